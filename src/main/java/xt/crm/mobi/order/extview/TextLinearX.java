/*
 * Renders one row of up to four second-level tag labels that belong to the parent entry passed as
 * map, and toggles them as a multi-selection. Selections live in BiaoQianExit.jsonX under the
 * parent's "shen" text as one comma-joined string. That string is read once into listS for
 * highlighting and read again on every click. Each click rewrites the string, posts Msg.BQ_LOVE to
 * BiaoQianExit.handler and finishes the hosting Activity, so context must be an Activity.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.BiaoQianExit;
import xt.crm.mobi.order.tool.Msg;

public class TextLinearX extends LinearLayout  implements View.OnClickListener{
	private Map<String, Object> map;
	private List<String> list;
	/**
	 * Selections already saved for this parent, read by setText to highlight labels; stays empty
	 * when nothing is saved or map is null.
	 */
	private List<String> listS=new ArrayList<String>();
	private LinearLayout lt;//父布局【加载bq1】
	private int page;
	private Context context;
	private TextView bq1;
	private TextView bq2;
	private TextView bq3;
	private TextView bq4;
	
	public TextLinearX(Context context) {
		super(context);
	}
	public TextLinearX(Context context,AttributeSet attrs,Map<String, Object> map) {
		super(context,attrs);
		this.context = context;
		this.map=map;
		LayoutInflater.from(context).inflate(R.layout.biaoqianftext, this, true);
		bq1 = (TextView) findViewById(R.id.bqText1);
		bq2 = (TextView) findViewById(R.id.bqText2);
		bq3 = (TextView) findViewById(R.id.bqText3);
		bq4 = (TextView) findViewById(R.id.bqText4);
		// With a null map the labels get no click listener, so the row is display-only.
		if(map!=null){
		bq1.setOnClickListener(this);
		bq2.setOnClickListener(this);
		bq3.setOnClickListener(this);
		bq4.setOnClickListener(this);
		if(!BiaoQianExit.jsonX.isNull((String)map.get("shen"))){
			try {
				// Arrays.asList gives a fixed-size view of the split pieces; listS is only read
				// afterwards.
				listS=Arrays.asList(BiaoQianExit.jsonX.getString((String)map.get("shen")).split(","));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
	}
	public  void init(LinearLayout lt,int tag){
		
	}
	/**
	 * 自定义默认设置
	 * @param tv1
	 * @param tv2
	 * @param tv3
	 * @param tv4
	 */
	public void setTextBQ(String tv1,String tv2,String tv3,String tv4){
		// An empty string hides that label with INVISIBLE, which keeps its space so the other
		// labels stay in their columns.
		if(tv1.equals(""))bq1.setVisibility(View.INVISIBLE);else bq1.setText(tv1);
		if(tv2.equals(""))bq2.setVisibility(View.INVISIBLE);else bq2.setText(tv2);
		if(tv3.equals(""))bq3.setVisibility(View.INVISIBLE);else bq3.setText(tv3);
		if(tv4.equals(""))bq4.setVisibility(View.INVISIBLE);else bq4.setText(tv4);
	}


	/**
	 * 加载省
	 */
	public void setText(String tv1,String tv2,String tv3,String tv4){
		// Same as setTextBQ, but also highlights labels whose text is in listS.
		if(tv1.equals(""))bq1.setVisibility(View.INVISIBLE);else{
			bq1.setText(tv1);
			if(listS.contains(tv1))bq1.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
		if(tv2.equals(""))bq2.setVisibility(View.INVISIBLE);else{
			bq2.setText(tv2);
			if(listS.contains(tv2))bq2.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
		if(tv3.equals(""))bq3.setVisibility(View.INVISIBLE);else{
			bq3.setText(tv3);
			if(listS.contains(tv3))bq3.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
		if(tv4.equals(""))bq4.setVisibility(View.INVISIBLE);else{
			bq4.setText(tv4);
			if(listS.contains(tv4))bq4.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
	}
	/**
	 * Ignores every visibility change requested on this row itself; the labels' own setVisibility
	 * calls are unaffected.
	 */
	@Override
	public void setVisibility(int visib) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bqText1:
				setOnClick(bq1);
				break;
			case R.id.bqText2:
				System.out.println(bq2.getText().toString());
				setOnClick(bq2);
				break;
			case R.id.bqText3:
				System.out.println(bq3.getText().toString());
				setOnClick(bq3);
				break;
			case R.id.bqText4:
				setOnClick(bq4);
				break;
		}
	}
	/**
	 * @param text 控件
	 */
	public void setOnClick(TextView text){
		System.out.println();
		// With nothing saved for this parent, the clicked tag becomes the whole stored value.
		if(BiaoQianExit.jsonX.isNull((String)map.get("shen"))){
			addMarkList(text,text.getText().toString());
			text.setBackgroundResource(R.drawable.biaoqiantextyes);
		}else{
			try {
				String[] s=BiaoQianExit.jsonX.getString((String)map.get("shen")).split(",");
				System.out.println(s.length);
				list=new ArrayList<String>();
				// Empty pieces are dropped, so a stored value such as "a,,b" reads as [a, b].
				for(int i=0;i<s.length;i++){
					if(!s[i].equals(""))
						list.add(s[i]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			System.out.println(list.size()+"-----------"+list.toString());
			text.setBackgroundResource(R.drawable.biaoqiantextyes);
			// Toggle: a stored "a,b" clicked on "b" becomes "a", and clicked on "c" becomes
			// "a,b,c". The background is set to selected first and reverted only on removal.
			if(list.contains(text.getText().toString())){//包含 移除 设置非画中
				list.remove(text.getText().toString());
				text.setBackgroundResource(R.drawable.biaoqiantext);
			}else{
				list.add(text.getText().toString());
			}
			System.out.println(list.size()+"-----------"+list.toString());
			addMarkList(text, getStr(list));
		}
	}
	/**
	 * Joins with commas and no trailing comma, matching the split in setOnClick.
	 */
	public String getStr(List<String> list){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<list.size();i++){
			sb.append(list.size()==i+1?list.get(i):list.get(i)+",");
		}
		System.out.println("zifuc  "+sb.toString());
		return sb.toString();
	}
	/**
	 * Overwrites the parent's whole entry with str, then closes the screen, so one tap ends the
	 * selection.
	 */
	public void addMarkList(TextView text,String str){
		System.out.println("标签添加前-"+BiaoQianExit.jsonX.toString());
		try {
			BiaoQianExit.jsonX.put((String)map.get("shen"), str);
			Message msg=new Message();
			msg.what=Msg.BQ_LOVE;
			BiaoQianExit.handler.sendMessage(msg);
			((Activity)context).finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("标签添加后-"+BiaoQianExit.jsonX.toString());
	}
	/**
	 * Removes the label's text as a key from jsonM, not jsonX, and posts no message.
	 */
	public void removeMarkList(TextView text){
		System.out.println("标签删除前-"+BiaoQianExit.jsonM.toString());
		BiaoQianExit.jsonM.remove(text.getText().toString());
		text.setBackgroundResource(R.drawable.biaoqiantext);
		System.out.println("标签删除后-"+BiaoQianExit.jsonM.toString());
	}
}
