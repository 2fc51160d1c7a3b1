/*
 * Backs a list with the given Memday list, filling each row's MemorialDayLa. Clicking a row opens
 * a MemDg for that item. A long press asks for confirmation, then passes "delete", the item and
 * the handler to Ctrler. The adapter itself only reads items; changes are left to MemDg and the
 * Ctrler action, which both receive the handler.
 */
package xt.crm.mobi.order.extview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;

/**
 * 客户的纪念日列表：每行一个 MemorialDayLa；点一下用 MemDg 修改，长按确认后删除。
 * 修改、删除后新的列表都发给 handler。
 */
public class MemdAdapter extends BaseAdapter {
	private Context context;
	private List<Memday> items;
	private Handler handler;

	public MemdAdapter(Context context, List<Memday> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the list position, not anything stored in Memday.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the listeners below are set again on every call. That way a reused
		// row acts on the Memday now at this position, not the one it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.memdadapter, null);
		}
		MemorialDayLa la = (MemorialDayLa) convertView.findViewById(R.id.memdAdaV);
		final Memday memday = items.get(position);
		la.setText(memday);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MemDg(context, handler, memday).dialog();
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context).setTitle("删除纪念日")
						.setMessage("确定删除“" + memday.mdname + "”？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Ctrler.getInstance(null).doAction("order.action.doMemoday",
										"delete", memday, handler);
							}
						}).setNegativeButton("取消", null).create().show();
				// Returning true consumes the long press, so the normal click (edit) does not also
				// fire.
				return true;
			}
		});
		return convertView;
	}
}
