/*
 * Feeds a chat-style history list where each row is a map: "type" picks a left or right bubble
 * layout, "st", "st2", "m" and "img" fill the time, text and icon, and "bean" and "customer" are
 * handed on when the text is tapped. getItemViewType and getView apply the same type test, so a
 * recycled row always has the layout its type expects. Tapping opens HistoryLookActivity through
 * the Ctrler with request code 11.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.HistoryLookActivity;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;

public class History_gr_listAdapter extends BaseAdapter{

	private static final String TAG  = History_gr_listAdapter.class.getSimpleName();

	private ArrayList<HashMap<String, Object>> coll;
	
	private Context ctx;
	
	private LayoutInflater mInflater;
	
	public History_gr_listAdapter(Context ctx, ArrayList<HashMap<String, Object>> coll) {
		this.ctx = ctx;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
		ctrler=Ctrler.getInstance(ctx);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Types 1, 2, 3 and 7 map to view type 0 (left layout) and all others to 1; "type" must be a
	 * non-null Integer or the unboxing throws.
	 */
	public int getItemViewType(int position) {
	    int coltype=(Integer) coll.get(position).get("type");
		if (coltype==2||coltype ==1||coltype ==3||coltype ==7)
		{
			return IMsgViewType.IMVT_COM_MSG;
		}else
		{
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	static class ViewHolder {
		public TextView tvUserName;
		public ImageView img;
		public TextView tvSendTime;
		public TextView tvContent;
	}

	Action action;
	Customer customer;
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	Ctrler ctrler;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		HashMap<String, Object> item=coll.get(position);
		
		int coltype=(Integer) item.get("type");
		
		action=(Action) item.get("bean");
		
		customer=(Customer)item.get("customer");
		
		ViewHolder viewHolder;

		if (convertView == null) {
			
			// This type list must match getItemViewType exactly, or a recycled view could carry
			// the wrong layout.
			if(coltype==7||coltype ==1||coltype ==3 ||coltype ==2){
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}
			else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();

			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			
			viewHolder.img=(ImageView)convertView.findViewById(R.id.img);
	
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// "st" and "st2" must be non-null, since toString is called on them directly.
		viewHolder.tvSendTime.setText(item.get("st").toString());
		if (item.get("m") != null) {
			// With a message present the text reads "st2:m", for example "Call:no answer";
			// otherwise it is just "st2".
			viewHolder.tvContent.setText(item.get("st2").toString()+":"+item.get("m").toString());
		}else {
			viewHolder.tvContent.setText(item.get("st2").toString());
		}
		
		// "img" must hold an Integer drawable resource id.
		viewHolder.img.setBackgroundResource((Integer)item.get("img"));
		
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The row is read from coll by position at click time, so the passed objects
				// reflect the list then, not when the row was bound; "act" is always 1.
				HashMap<String, Object> parm=new HashMap<String, Object>();
				HashMap<String, Object> items = coll.get(position);
				parm.put("bean", items.get("bean"));
				parm.put("customer", items.get("customer"));
				parm.put("act",1);
				ctrler.dropToForResult(HistoryLookActivity.class,parm,11);
			}
		});
		return convertView;
	}
}
