/*
 * Hosts three tab pages for adding a customer: direct entry (newCust), from contacts (contactCust)
 * and from call records (callRecordCust). An optional serializable map under "parm" is forwarded
 * to the direct-entry page and makes it the opening tab; without it the call-record tab opens.
 * Back or home leaves the screen, first opening BaseManActivity unless the stored value once
 * equals 1.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseTabActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.BaseManActivity;

public class addCust extends BaseTabActivity{
	private TabHost myTab;
	private TabWidget myWidget;
	/**
	 * Stays null unless the starting intent carries parm; it also decides which tab opens first.
	 */
	private Map<String,List<String>> map=null;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent(){
		super.setContent();
		setContentView(R.layout.addcust);

		myTab = (TabHost)this.findViewById(android.R.id.tabhost);
		if(getIntent().getExtras()!=null){
			map=(Map<String, List<String>>) getIntent().getExtras().getSerializable("parm");
		}

		// setup with the local activity manager is needed before tabs whose content is an Intent
		// can be added.
		this.myTab.setup(getLocalActivityManager());
		myWidget = myTab.getTabWidget();
		
		Intent it1 = null;
		if(map!=null){
			it1 = new Intent(this, newCust.class);
			Bundle b=new Bundle();
			b.putSerializable("parm", (Serializable) map);
			it1.putExtras(b);
		}else{
			it1 = new Intent(this, newCust.class);
		}
		// Each indicator comes from its own layout; only the first has its label set in code,
		// through the TextView at child index 1.
		RelativeLayout tabIndicator1 = (RelativeLayout)LayoutInflater.from(this).
				inflate(R.layout.tabcustact,myWidget,false);
		((TextView)tabIndicator1.getChildAt(1)).setText("直接新建");
		
		RelativeLayout tabIndicator2 = (RelativeLayout)LayoutInflater.from(this).
				inflate(R.layout.tabcustact1,myWidget,false);
		
		RelativeLayout tabIndicator3 = (RelativeLayout)LayoutInflater.from(this).
				inflate(R.layout.tabcustact2,myWidget,false);
		
		// These tab ids are the strings the change listener compares against, so they must stay
		// identical.
		myTab.addTab(myTab.newTabSpec("直接新建").setContent(it1.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator1));
		myTab.addTab(myTab.newTabSpec("通讯录加入").setContent(new Intent(this, contactCust.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator2));
		myTab.addTab(myTab.newTabSpec("通话记录").setContent(new Intent(this, 
				callRecordCust.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator3));
		if(map==null){
			// Index 2 is the third tab added, the call-record page.
			myTab.setCurrentTab(2);
		}else{
			myTab.setCurrentTab(0);
		}
		
		myTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				System.out.println(tabId);
				
				if(tabId.equals("直接新建")){
					myTab.removeViewInLayout(tabIndicator2);
					myTab.removeViewInLayout(tabIndicator3);
				}else if(tabId.equals("通讯录加入")){
					myTab.removeView(tabIndicator1);
					myTab.removeView(tabIndicator3);
				}else if(tabId.equals("通话记录")){
					myTab.removeView(tabIndicator1);
					myTab.removeView(tabIndicator2);
					myTab.removeView(tabIndicator3);
				}
				
				
			};
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK  || keyCode == KeyEvent.KEYCODE_HOME){
			// With once equal to 1 the screen just closes; otherwise, including when the key is
			// absent and the default 0 is read, BaseManActivity is opened first.
			if(ctrler.sp.getInt("once", 0)==1){
				finish();
			}else{
				ctrler.jumpTo(BaseManActivity.class);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
