/*
 * Builds a name-to-mobile-number map of all customers, hands the comma-joined names to MscUtil.Isr
 * along with this screen's handler, and turns each StringBuilder the handler receives into rows of
 * names and numbers. Tapping a row dials its number with ACTION_CALL, and a result holding exactly
 * one name dials at once.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.tool.MscUtil;

public class VoiceCall extends BaseActivity{
	List<Customer>list;
	ListView listview;
	/**
	 * Backs the adapter, so a tapped row's position indexes straight into it; each result message
	 * appends its rows to it.
	 */
	ArrayList<HashMap<String,Object>> listitems = new ArrayList<HashMap<String,Object>>();
	/**
	 * Maps each customer name to mphone1; it is filled before MscUtil starts, so the handler can
	 * look names up.
	 */
	JSONObject cusJson=null;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.voicecall);
		listview=(ListView)this.findViewById(R.id.voicecall_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row whose lookup failed has no phonenumber key, so get returns null and the
				// tap does nothing.
				String phonenumber=(String)listitems.get(position).get("phonenumber");
				if(phonenumber!=null&&phonenumber.length()>0){
		            Intent dianhua = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phonenumber));
		            startActivity(dianhua); //直接打开并拨号
				}
			}});
		ctrler.mHandler = new Handler(){
			public void handleMessage(Message msg){	
				super.handleMessage(msg);
				if(msg.obj==null){
					return;
				}
				// Anything other than a StringBuilder, compared by simple class name, is ignored.
				if(msg.obj==null||!msg.obj.getClass().getSimpleName().equals("StringBuilder")){
					return;
				}
				String str=((StringBuilder)msg.obj).toString();
				if(str.length()<=0){
					return;
				}
				// The text is comma-separated, e.g. "Li,Wang" gives two rows; a name absent from
				// cusJson makes getString throw, and that row keeps only its name.
				String[] spokenNames=str.split(",");
				for(int i=0;i<spokenNames.length;i++){
					HashMap<String,Object> item = new HashMap<String,Object>();
					try {
						item.put("name", spokenNames[i]);
						item.put("phonenumber", cusJson.getString(spokenNames[i]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listitems.add(item);
				}
				SimpleAdapter adapter = new SimpleAdapter(VoiceCall.this,listitems,R.layout.voicecall_list_item
						,new String[]{"name","phonenumber"},new int[]{R.id.voicecall_list_item_name,R.id.voicecall_list_item_phonenumber});
				listview.setAdapter(adapter);
				// A single name is dialled straight away without waiting for a tap.
				if(spokenNames.length==1){
					try {
						String phonenumber=cusJson.getString(spokenNames[0]);
						if(phonenumber.length()>0){
				            Intent dianhua = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phonenumber));
				            startActivity(dianhua); //直接打开并拨号
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}};
		// put replaces an existing key, so with two customers of the same name the later number is
		// kept.
		cusJson= new JSONObject();
		list = CustomerService.selectCus(ctrler.getCurrentActivity(),"");
		String names="";
		for(Customer customer:list){
			// The list ends with a trailing comma, e.g. "Li,Wang,", and "m," is appended to it
			// when MscUtil is started.
			names=names+customer.name+",";
			try {
				cusJson.put(customer.name, customer.mphone1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("姓名 是什么----"+names);
		new MscUtil(this,ctrler.mHandler).Isr(names+"m,");
	}

}
