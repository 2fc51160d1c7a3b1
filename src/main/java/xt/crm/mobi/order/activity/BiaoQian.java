/*
 * Shows a customer's tags from CustView.customer.mark, a JSON object whose "M", "X" and "T"
 * entries are parsed into jsonM, jsonX and jsonT. init runs from setContent and again on each
 * resume, so tags changed in BiaoQianExit appear on return. An empty mark shows a placeholder
 * image and hides every section. Each section clears its container and rebuilds it: plain strings
 * are packed four to a row by view, while the family section builds one line per entry. The Back
 * key plays the finish animation before default handling.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.v.extview.BiaoQianFmText;
import xt.crm.mobi.v.extview.BiaoQianLt;
import xt.crm.mobi.v.extview.BiaoQianText;

public class BiaoQian extends BaseActivity{
	/**
	 * Request code passed to dropToForResult when opening the edit screen.
	 */
	public static final int BQ_MSG=1;
	
	private LinearLayout lovelt;
	private LinearLayout familylt;
	private LinearLayout pricelt;
	private TextView jinjilt;
	private LinearLayout tmlt;
	
	private TextView loveTv;
	private TextView familyTv;
	private TextView priceTv;
	private TextView jinjiTv;
	private TextView tmTv;
	
	/**
	 * Holds the application context rather than the activity; every row view is created with it.
	 */
	private static Context context;
	
	private Button editBt;
	
	/**
	 * The three tag groups start empty, and init replaces them only when mark is non-empty.
	 */
	public JSONObject jsonM=new JSONObject(),
						jsonX=new JSONObject(),
						jsonT=new JSONObject();
	
	private ImageView wubqIv;
	
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqian);
		// context must be set before init, because the row builders in init use it.
		context=getApplicationContext();
		getById();
		init();
		
		// The controller's handler is replaced with one that does only the default handling.
		ctrler.mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};
	}
	
	public void getById(){
		lovelt=(LinearLayout) findViewById(R.id.bqLoveLt);
		familylt=(LinearLayout) findViewById(R.id.bqfamilyLt);
		pricelt=(LinearLayout) findViewById(R.id.bqpriceLt);
		jinjilt=(TextView) findViewById(R.id.bqjinjiLt);
		tmlt=(LinearLayout) findViewById(R.id.bqtmLt);
		
		loveTv=(TextView) findViewById(R.id.loveBqe);
		familyTv=(TextView) findViewById(R.id.familyBqe);
		priceTv=(TextView) findViewById(R.id.priceBqe);
		jinjiTv=(TextView) findViewById(R.id.jinjiBqe);
		tmTv=(TextView)findViewById(R.id.timaoBqe);
		
		editBt=(Button)findViewById(R.id.editBqBt);
		
		wubqIv=(ImageView)findViewById(R.id.bqwuIv);
		
		editBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the editor with a null extra; its result comes back to onActivityResult
				// under BQ_MSG.
				ctrler.dropToForResult(BiaoQianExit.class, null,BQ_MSG);
				Anim.activityStar(ctrler);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up edits made while the edit screen was on top; each section
		// clears its rows first, so nothing is duplicated.
		init();
	}
	
	public void init(){
		if(CustView.customer.mark==null||CustView.customer.mark.equals("")){
			wubqIv.setVisibility(View.VISIBLE);
			gone();
		}else{
			wubqIv.setVisibility(View.GONE);
			vis();
			try {
				System.out.println("BiaoQianExit -- "+CustView.customer.mark);
				JSONObject json=new JSONObject(CustView.customer.mark);
				// A missing or null group is read as {}, so later lookups see an empty object.
				jsonM=new JSONObject(json.isNull("M")?"{}":json.getString("M"));
				System.out.println(json.isNull("X")?"{}":json.getString("X"));
				jsonX=new JSONObject(json.isNull("X")?"{}":json.getString("X"));
				System.out.println(jsonM.toString()+" "+jsonX.toString());
				jsonT=new JSONObject(json.isNull("T")?"{}":json.getString("T"));
				
				// These calls sit inside the try, so a JSONException while parsing skips all five
				// sections.
				initLove();
				initJinji();
				initTm();
				initPrice();
				initFm();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initFm(){
		List<Map<String,String>> list=BiaoQianLt.getFm(jsonT);
		System.out.println(list.toString());
		familylt.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			BiaoQianFmText tLt=new BiaoQianFmText(context,null,"");
			String separator=" | ";
			// Joins the non-empty values under "1", "2" and "3" in that order with " | ", e.g.
			// 1="A", 2="", 3="C" gives "A | C", and all empty gives "". Each entry needs all three
			// keys, because equals is called on each value.
			String s=list.get(i).get("3").equals("")?
					list.get(i).get("2").equals("")?
							list.get(i).get("1").equals("")?"":list.get(i).get("1")
						:list.get(i).get("1").equals("")?list.get(i).get("2"):list.get(i).get("1")+separator+list.get(i).get("2")
					:list.get(i).get("2").equals("")?
							list.get(i).get("1").equals("")?list.get(i).get("3"):list.get(i).get("1")+separator+list.get(i).get("3")
						:list.get(i).get("1").equals("")?list.get(i).get("2")+separator+list.get(i).get("3"):list.get(i).get("1")+separator+list.get(i).get("2")+separator+list.get(i).get("3");
			tLt.setTextBQ(s);
			familylt.addView(tLt);
		}
	}
	
	public void initTm(){
		try {
			// The four body fields are appended after getTextP's items, each only when present in
			// jsonM.
			List<String> list=BiaoQianLt.getTextP(jsonM, 15, 15);
			if(!jsonM.isNull("年龄"))
				list.add(jsonM.getString("年龄"));
			if(!jsonM.isNull("身材"))
				list.add(jsonM.getString("身材"));
			if(!jsonM.isNull("身高"))
				list.add(jsonM.getString("身高"));
			if(!jsonM.isNull("肤色"))
				list.add(jsonM.getString("肤色"));
			
			view(list,tmlt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void initPrice(){
		List<String> list=BiaoQianLt.getTextP(jsonM, 14, 7);
		
		view(list,pricelt);
	}
	
	public void initJinji(){
		// jinjilt shows jsonT's "-1" value; when that key is absent it is hidden again after vis()
		// made it visible.
		if(jsonT.isNull("-1"))
			jinjilt.setVisibility(View.GONE);
		else
			try {
				jinjilt.setText(jsonT.getString("-1"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Hides every container and its label; vis below is the exact reverse.
	 */
	public void gone(){
		lovelt.setVisibility(View.GONE);
		familylt.setVisibility(View.GONE);
		pricelt.setVisibility(View.GONE);
		jinjilt.setVisibility(View.GONE);
		tmlt.setVisibility(View.GONE);
		
		loveTv.setVisibility(View.GONE);
		familyTv.setVisibility(View.GONE);
		priceTv.setVisibility(View.GONE);
		jinjiTv.setVisibility(View.GONE);
		tmTv.setVisibility(View.GONE);
	}
	
	public void vis(){
		lovelt.setVisibility(View.VISIBLE);
		familylt.setVisibility(View.VISIBLE);
		pricelt.setVisibility(View.VISIBLE);
		jinjilt.setVisibility(View.VISIBLE);
		tmlt.setVisibility(View.VISIBLE);
		
		loveTv.setVisibility(View.VISIBLE);
		familyTv.setVisibility(View.VISIBLE);
		priceTv.setVisibility(View.VISIBLE);
		jinjiTv.setVisibility(View.VISIBLE);
		tmTv.setVisibility(View.VISIBLE);
	}
	
	public void initLove(){
		List<String> list=BiaoQianLt.getTextP(jsonM, 6, 0);
		System.out.println(list.toString());
		System.out.println(jsonX.toString());
		// Items that viewDate builds from jsonX follow the jsonM items in the same rows.
		list.addAll(BiaoQianLt.viewDate(jsonX));
		System.out.println("dd      "+list.toString());
		
		view(list,lovelt);
	}
	
	
	public void view(List<String> list,LinearLayout lt){
		
		lt.removeAllViews();
		// The row count is the ceiling of size/4. E.g. 6 items give 2 rows, and the second row
		// holds items 4 and 5 plus two empty slots. An empty list adds no rows.
		for (int i = 0; i < (list.size()%4==0?list.size()/4:list.size()/4+1); i++) {
			BiaoQianText biao=new BiaoQianText(context,null,null);
			biao.setTextBQ(
					list.get(i*4),
					list.size()>i*4+1? list.get(i*4+1):"",
					list.size()>i*4+2? list.get(i*4+2):"",
					list.size()>i*4+3? list.get(i*4+3):""
					);
			lt.addView(biao);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is refreshed here; onResume, which also runs on return, reloads the tags.
		System.out.println("BiaoQIAN---返回--");
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The animation runs only for Back, and super still receives every key, so default Back
		// handling proceeds.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
