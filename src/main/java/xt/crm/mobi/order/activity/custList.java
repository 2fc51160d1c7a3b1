/*
 * Shows a customer list screen with three tabs: a plain list, a two-column grid and a summary of
 * custom views. The tab bar is hidden, and a dialog switches between the tabs. inintViewData turns
 * the intent's "parm" extras into a where-map and sends a request through ctrler. resumeView
 * receives a HashMap with the customers under "cust" and per-customer details under "custlit".
 * listcach keeps the full result, while list holds the filtered and sorted copy that every view is
 * built from. A filter change runs filtList, upSearchStat, setListvew and setview in that order,
 * and a sort change runs orderByList, setListvew and setview.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import xt.crm.mobi.c.base.BaseTabActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.custViewHead;
import xt.crm.mobi.order.tool.CnToSpell;
import xt.crm.mobi.order.tool.CustlistAdapter;
import xt.crm.mobi.order.tool.CustlistBlAdapter;
import xt.crm.mobi.order.tool.FildFunc;

/**
 * 客户列表界面
 */
public class custList extends BaseTabActivity {
	SimpleAdapter adapter, adapter1,adapter2;
	/**
	 * Recreated on every setListvew call and put into the tab layouts by setview.
	 */
	ListView listView, listView1,listView2;
	/**
	 * Filtered and sorted working copy, rebuilt from listcach by filtList; all three tab views are
	 * built from it.
	 */
	ArrayList<Customer> list = null;
	HashMap<String, String> parm = null;
	EditText searchEt;
	AlertDialog dialog;
	private Map<String, Object> map = null;// 全局变量
	/**
	 * Search mode from the "type" extra: 1 is name, company or pinyin, 2 is phone numbers, 3 is
	 * remarks, and 4 is action title and memo; 0 and other values add no conditions.
	 */
	int searchType = 0;
	/**
	 * Search text; when it is empty no conditions are added, whatever searchType is.
	 */
	String key = "";
	/**
	 * When true, only customers with a non-empty targ1 or targ2 are kept.
	 */
	Boolean isfilttarget = false;
	/**
	 * When true, customers whose star is 0 are dropped.
	 */
	Boolean isfiltstart = false;
	/**
	 * Unfiltered copy of the last loaded list; filtList restarts from a clone of it, so turning a
	 * filter off brings removed customers back.
	 */
	ArrayList<Customer> listcach;
	/**
	 * Also the item preselected in the sort dialog and the order that filtList applies again after
	 * filtering.
	 */
	int ordertype = 0;//排序方式 0=ct;1=name;2=company;
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.custlist);
		myTab = this.getTabHost();
		Log.d("cresatlist", "createlist");
		// Tabs are switched by the display mode dialog in resumeView, whose indices 0, 1 and 2
		// match the order in which the tabs are added here.
		myTab.getTabWidget().setVisibility(View.GONE);
		myTab.addTab(myTab.newTabSpec("列表").setIndicator("列表").setContent(R.id.linearLayout01));
		myTab.addTab(myTab.newTabSpec("并列").setIndicator("并列").setContent(R.id.linearLayout02));
		myTab.addTab(myTab.newTabSpec("概要").setIndicator("概要").setContent(R.id.linearLayout03));
		ltv=(TextView)this.findViewById(R.id.listtextView);
		// Starts on the summary tab and keeps ltv's text in step, because the mode dialog reads
		// that text to preselect its item.
		myTab.setCurrentTab(2);
		ltv.setText("概要");
		searchEt=(EditText)this.findViewById(R.id.editText1);
		listiv = (ImageView) this.findViewById(R.id.custlistImageButton01);
		paixuiv = (ImageView) this.findViewById(R.id.custlistImageButton02);
		mbiv = (ImageView) this.findViewById(R.id.custlistImageButton03);
		xbiv = (ImageView) this.findViewById(R.id.custlistImageButton04);
		Button b1=(Button)this.findViewById(R.id.button1);
		b1.requestFocus();
	
		// Tapping either the search field or button1 opens the search page instead of editing text
		// on this screen.
		View.OnClickListener searchKeyListener = new OnClickListener() {
			public void onClick(View v) {
				ctrler.jumpTo(SerachCustPage.class);
			}};
			searchEt.setOnClickListener(searchKeyListener);
			b1.setOnClickListener(searchKeyListener);
	
		Button b2=(Button)this.findViewById(R.id.button2);
		b2.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ctrler.jumpTo(addCust.class);
				
			}});
	}
	@Override
	public void inintViewData(){
		// Extras are optional; without them searchType, key and the filter flags keep their
		// current values, so a plain start loads every customer.
		if(this.getIntent().getExtras()!=null){
			parm = (HashMap)this.getIntent().getExtras().getSerializable("parm");
			// A missing "type" defaults to 0; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			searchType=Integer.valueOf(parm.get("type")==null?"0":parm.get("type"));
			key=parm.get("searchKey")==null?"":parm.get("searchKey");
			// Each filter flag changes only when its extra is present, and only the exact string
			// "true" turns it on.
			isfiltstart=parm.get("isfiltstart")==null?isfiltstart:parm.get("isfiltstart").equals("true");
			isfilttarget=parm.get("isfilttarget")==null?isfilttarget:parm.get("isfilttarget").equals("true");
			Log.d("search", searchType+"|"+key+"|"+parm.get("isfilttarget")+"|"+parm.get("isfiltstart"));
		} 
		
		HashMap<String, String> whereMap = new HashMap<String, String>();
		if(key.length()>0){
			switch(searchType){
			case 1:
				whereMap.put("name", key);
				whereMap.put("com", key); // 公司名
				whereMap.put("py", key); // 拼音简写
				break;
			case 2:
				whereMap.put("mphone1", key); // 手机和固定电话
				whereMap.put("mphone2", key); // 手机和固定电话
				whereMap.put("tel", key); // 手机和固定电话
				break;

			case 3:
				whereMap.put("mark", key); // 备注关键字
				break;
				// Case 4 runs on into the empty default, which adds nothing more.
				case 4:
				whereMap.put("title", key);
				whereMap.put("memo", key);
				
			default:
			}
		}
		HashMap<String, Boolean> orderMap = new HashMap<String, Boolean>();
		// Asks for ascending order by id.
		String sortField = "id"; // 排序字段为“id”
		boolean sortDesc = false; // 顺序排列
		orderMap.put(sortField, sortDesc);
		// An action search with text goes through the "Action" call with the order map; every
		// other case loads through "getlist" with ctrler.handler.
		if(searchType==4&&key.length()>0){
			
			ctrler.doAction("order.action.doGetList","Action", whereMap, orderMap, false, false);
		}else{
			try {    
                // The 100 ms pause blocks the calling thread before the request; an interrupt only
                // prints the stack trace, and the request is still sent.
                Thread.sleep(100);    
            } catch (InterruptedException e) {    
                e.printStackTrace();    
            }    
			ctrler.doAction("order.action.doGetList","getlist", whereMap, ctrler.handler, false, 0);
		}
	}
	
	@Override
	public void resumeView(Object o) {
		// Only an object whose class is exactly HashMap is handled; any other type, a HashMap
		// subclass included, is ignored.
		if (o.getClass().getSimpleName().equals("HashMap")) {
			map = (Map<String, Object>) o;
			list = (ArrayList<Customer>) map.get("cust");
			// ArrayList.clone is shallow, so both lists share the same Customer objects and differ
			// only in membership and order.
			listcach = (ArrayList<Customer>) list.clone();
			TextView tv=(TextView)this.findViewById(R.id.starttextView);
			TextView tagv=(TextView)this.findViewById(R.id.targettextView);
			// Label colours show the flags carried in from the intent: the blue value marks an
			// active filter and black an inactive one.
			if(!isfiltstart)
			tv.setTextColor(Color.BLACK);
			else
				tv.setTextColor(Color.argb(0xff, 75, 114, 171));
			if(!isfilttarget)
				tagv.setTextColor(Color.BLACK);
				else
					tagv.setTextColor(Color.argb(0xff, 75, 114, 171));
			View.OnClickListener showModeListener = new OnClickListener() {
				public void onClick(View v) {
					// The preselected item comes from ltv's current text; "列表" or any unknown text
					// gives 0.
					int defselect =0;
					if(ltv.getText().toString().equals("并列"))
						defselect=1;
					
					if(ltv.getText().toString().equals("概要"))
						defselect=2;
					
					// An open dialog is dismissed before the shared dialog field is replaced, so
					// the old one is not left on screen.
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = new AlertDialog.Builder(custList.this)
					.setIcon(null)
					.setTitle("客户显示方式")
					.setSingleChoiceItems(new String[] { "列表","并列","概要"},defselect,
							new DialogInterface.OnClickListener() {
						@Override
								public void onClick(DialogInterface dialog,int which) {
									// A which of 0, or any value other than 1 or 2, selects the
									// list tab.
									switch (which) {
									case 1:
										ltv.setText("并列");
										myTab.setCurrentTab(1);
										break;
									case 2:
										ltv.setText("概要");
										myTab.setCurrentTab(2);
										break;
									default:

										ltv.setText("列表");

										myTab.setCurrentTab(0);
										break;
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create();
					
					dialog.show();
						}
					};
					ltv.setOnClickListener(showModeListener);
					listiv.setOnClickListener(showModeListener);
					
					TextView stv=(TextView)this.findViewById(R.id.sorttextView);
					// The sort dialog preselects ordertype; picking an item sorts list in place
					// and rebuilds the views, without filtering again.
					OnClickListener px= new OnClickListener(){
						@Override
						public void onClick(View v){
							if (dialog != null) {
								dialog.dismiss();
							}
							dialog = new AlertDialog.Builder(custList.this).setIcon(null).setTitle("排序方式")
									.setSingleChoiceItems(new String[] { "新旧","姓名","公司"}, ordertype,
											new DialogInterface.OnClickListener() {
										@Override
												public void onClick(DialogInterface dialog,int which) {
													orderByList(which);
													setListvew();
													setview();
													dialog.dismiss();
												}
											}).setNegativeButton("取消", null).create();
							
							dialog.show();
						}
					};
					stv.setOnClickListener(px);
					paixuiv.setOnClickListener(px);
							final TextView tgv=(TextView)this.findViewById(R.id.targettextView);
							OnClickListener mb= new OnClickListener(){
								@Override
								public void onClick(View v){
									// Toggles the target filter and its label colour, then filters
									// again from the full copy and refreshes the count and all
									// views.
									if(isfilttarget){
										isfilttarget=false;
										tgv.setTextColor(Color.BLACK);
									}else{
										isfilttarget=true;
										tgv.setTextColor(Color.argb(0xff, 75, 114, 171));
									}
									filtList();
									upSearchStat();
									setListvew();
									setview();
								}
							};
							tgv.setOnClickListener(mb);
							mbiv.setOnClickListener(mb);
									final TextView strv=(TextView)this.findViewById(R.id.starttextView);
									OnClickListener xb= new OnClickListener(){
										@Override
										public void onClick(View v){
											// Same toggle-and-refresh sequence as the target
											// filter, but for starred customers.
											if(isfiltstart){
												isfiltstart=false;
												strv.setTextColor(Color.BLACK);
											}else{
												isfiltstart=true;
												strv.setTextColor(Color.argb(0xff, 75, 114, 171));
											}
											filtList();
											upSearchStat();
											setListvew();
											setview();
										}
									};
									strv.setOnClickListener(xb);
									xbiv.setOnClickListener(xb);
											
										// The first pass applies the intent's filters and the
										// current ordertype to freshly loaded data.
										filtList();
										upSearchStat();	
										
										setListvew();
										setview();
		}
	}
	
	/**
	 * Sorts list in place, stores which in ordertype and updates the sort label; 1 sorts by the
	 * spelling of the name, 2 by that of the company, and anything else by ct with the newest
	 * first.
	 */
	public void orderByList(int which){//排序
		TextView otv=(TextView)this.findViewById(R.id.sorttextView);
		ordertype=which;
		switch (which) {
		case 1:
			otv.setText("排序(姓名)");
			Collections.sort(list,new Comparator<Customer>(){
				@Override
				public int compare(Customer lhs, Customer rhs) {
					// A null name compares as an empty one. If the spelling conversion throws, the
					// pair compares as -1.
					int res = -1;
					try {
						res = CnToSpell.getFullSpell(lhs.name==null?"":lhs.name).compareToIgnoreCase(CnToSpell.getFullSpell(rhs.name==null?"":rhs.name));

					} catch (Exception e) {

					}
					return res;
				}});
			break;
		case 2:
			otv.setText("排序(公司)");
			// Works like the name comparator, but on com, with the same null and exception
			// handling.
			Collections.sort(list,new Comparator<Customer>(){
				@Override
				public int compare(Customer lhs, Customer rhs) {
					int res = -1;
					try {
						res = CnToSpell.getFullSpell(lhs.com==null?"":lhs.com).compareToIgnoreCase(CnToSpell.getFullSpell(rhs.com==null?"":rhs.com));

					} catch (Exception e) {

					}
					return res;
				}});
			break;
			default:otv.setText("排序(新旧)");
			Collections.sort(list,new Comparator<Customer>(){
				@Override
				public int compare(Customer lhs, Customer rhs) {
					int res = -1;
					try {
						// The arguments are swapped so the larger ct string comes first, e.g. "b"
						// before "a"; a null ct throws, and the catch turns that into -1.
						res = (rhs.ct).compareToIgnoreCase(lhs.ct);

					} catch (Exception e) {

					}
					return res;
				}});
			break;
		}
		
	}
	
	public void filtList(){//筛选
		// Starts from a fresh clone of listcach, so customers removed by an earlier filter come
		// back once that filter is off.
		list=(ArrayList<Customer>) listcach.clone();
		Log.d("isfiltstart_isfilttarget",isfiltstart+"|"+isfilttarget);
		if(isfiltstart){
			 // Iterator.remove drops elements while walking the list without a
			 // ConcurrentModificationException.
			 Iterator<Customer> it = list.iterator();
			 
			 while(it.hasNext()){
			     Customer cu = it.next();
			     if(cu.star==0){
			    	 it.remove();
			     }
			 }
			 
		}
		if(isfilttarget){
			 Iterator<Customer> it = list.iterator();
			 
			 while(it.hasNext()){
			     Customer cu = it.next();
			     // A customer stays if either target is non-null and non-empty; e.g. targ1 "" with
			     // targ2 null is dropped.
			     if((cu.targ1==null||cu.targ1.length()==0)&&(cu.targ2==null||cu.targ2.length()==0)){
			    	
			    	 it.remove();
			     }
			 }
			 
		}
		if(isfilttarget==false&&isfiltstart==false){
			list =(ArrayList<Customer>) listcach.clone();	
		}
		
		// Filtering keeps the cached order, so the current sort is applied again; e.g. 10
		// customers, 4 of them with star 0, give 6 sorted rows when the star filter is on.
		orderByList(ordertype);
	}
	
		
		public void upSearchStat(){
			final TextView tv1=(TextView)this.findViewById(R.id.textView11);
			// Shows key in the search box and, in textView11, the number of customers left after
			// filtering.
			searchEt.setText(key);
			tv1.setText(list.size()+"");
			final TextView tv2=(TextView)this.findViewById(R.id.textView2);
			// textView2 is shown only while a search or filter is active. Tapping it clears all of
			// them, removes the "parm" extra and calls inintViewData to load again.
			if(key.length()>0||isfiltstart||isfilttarget){
				tv2.setVisibility(View.VISIBLE);
			tv2.setOnClickListener(new OnClickListener(){

				
				@Override
				public void onClick(View v) {
					searchType=0;
					key="";
				
					isfiltstart=false;
					isfilttarget=false;
					TextView tv=(TextView)findViewById(R.id.starttextView);
					tv.setTextColor(Color.BLACK);
					tv=(TextView)findViewById(R.id.targettextView);
					tv.setTextColor(Color.BLACK);
					v.setVisibility(View.GONE);
					custList.this.getIntent().removeExtra("parm");
					inintViewData();
					
					
				}
				
			});
			}else{
				tv2.setVisibility(View.GONE);
			}
			
			
		}
		
	
		public void setListvew(){
			Log.d("list size", list.size()+"|"+listcach.size());
			// New ListViews are created on every call; setview must run afterwards to place them
			// in the tabs.
			listView=new ListView(this);
       	 listView1=new ListView(this);
			ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
			

			for (int i = 0; i < list.size(); i++) {
				// tb stays true unless an action or history entry supplies the row text; in that
				// case the targets are not used.
				boolean tb=true;//是否采用默认图标
				HashMap<String, Object> item = new HashMap<String, Object>();
				int id=list.get(i).id;
				item.put("id", id); // 编号
				// Per-customer details come from the "custlit" map, keyed by the id as a string;
				// each shown customer is expected to have an entry.
				Map<String, Object> maplist = (Map<String, Object>) map.get("custlit");
				Map<String, Object> custlist = (Map<String, Object>) maplist
						.get(id + "");
				Action act=(Action) custlist.get("action");
				// The row text is chosen in this order: a current action with a non-empty memo,
				// then a history entry, then the targets. A history entry of type 5 or below shows
				// title and telnum; otherwise it shows title and a non-empty memo.
				if(act !=null&&act.memo!=null&&!act.memo.equals("")){
					tb=false;
					item.put("img", R.drawable.rwwwc);
					item.put("targ", act.title+"/"+act.memo);
				}
				Action his=(Action) custlist.get("history");
				if(his !=null&&tb ){
					if(his.type<=5){
						tb=false;
						item.put("img", R.drawable.rwwwc);
						item.put("targ", his.title+"/"+his.telnum+".");
					}else if(his.memo!=null&&!his.memo.equals("")){
						tb=false;
						item.put("img", R.drawable.rwwwc);
						item.put("targ", his.title+"/"+his.memo);
					}
				}
				
				item.put("name1", list.get(i).name==null?"":list.get(i).name);
				item.put("name2", "");
				// The phone shown is the first non-empty result of FildFunc.showFilter with mode 2
				// for mphone1, mphone2 and then tel; if all are empty it shows "暂无".
				String tel=FildFunc.showFilter(list.get(i), "mphone1", 2);
				if(tel.length()==0)
				 tel=FildFunc.showFilter(list.get(i), "mphone2", 2);
				if(tel.length()==0)
					 tel=FildFunc.showFilter(list.get(i), "tel", 2);
				if(tel.length()==0)
					tel="暂无";
				
				item.put("mphone1",tel);
				item.put("email", list.get(i).email);
				// String.valueOf turns a null headship into "null", which is treated like empty;
				// e.g. com "ABC" with headship "Manager" gives "ABC.Manager", and with a null
				// headship it gives "ABC".
				item.put("comheadship",(list.get(i).com==null?"":list.get(i).com)
						+(String.valueOf(list.get(i).headship).equals("null")
								||String.valueOf(list.get(i).headship).equals("")?
								"":("."+list.get(i).headship)));
		item.put("star",(list.get(i).star==0?"☆":"★"));
		String targ1=FildFunc.showFilter(list.get(i), "targ1", 0);
		String targ2=FildFunc.showFilter(list.get(i), "targ2", 0);
		if(tb){
			// The targets are joined with "/" only when both are non-empty, e.g. "A" and "" give
			// "A".
			item.put("targ",targ1+(targ1.length()>0&&targ2.length()>0?"/":"")+targ2);
			item.put("img",R.drawable.mb);
		}
				listitems.add(item);
			}
			adapter = new CustlistAdapter(this, listitems, R.layout.custlist_list1,
					new String[] { "id", "name1","name2", "comheadship","img","targ", "mphone1",
				                   "star"},
					new int[] { R.id.id,
							R.id.tvxing,R.id.tvming,R.id.comheadship,R.id.targImg,R.id.targ, R.id.tel,R.id.star});
			///////////2列
			ArrayList<HashMap<String, Object>> listitems2 = new ArrayList<HashMap<String, Object>>();
			

			// Each row holds customers i and i+1; 5 customers give 3 rows, and the last row has
			// only the left-side keys.
			for (int i = 0; i < list.size(); i += 2) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", list.get(i).id); // 编号
				item.put("name1", list.get(i).name==null?"":list.get(i).name);
				item.put("star1",(list.get(i).star==0?"☆":"★"));
				item.put("comheadship",(list.get(i).com==null?"":list.get(i).com)+(String.valueOf(list.get(i).headship).equals("null")||String.valueOf(list.get(i).headship).equals("")?
						"":("."+list.get(i).headship)));
				if((i+1)<list.size()){
					item.put("id2", list.get(i+1).id); // 编号
					item.put("star2",(list.get(i+1).star==0?"☆":"★"));
					item.put("name12", list.get(i+1).name==null?"":list.get(i+1).name);
					item.put("comheadship2",(list.get(i+1).com==null?"":list.get(i+1).com)+(String.valueOf(list.get(i+1).headship).equals("null")||String.valueOf(list.get(i+1).headship).equals("")?
						"":("."+list.get(i+1).headship)));
				}
				
				listitems2.add(item);
			}
			adapter1 = new CustlistBlAdapter(this, listitems2, R.layout.custlist_list,
					new String[] { "id","star1", "name1","comheadship","id2","star2", "name12","comheadship2"},
					new int[] { R.id.id,R.id.star1,
							R.id.tvxing,R.id.comheadship,R.id.id2,R.id.star2, R.id.tvxing2,R.id.comheadship2});
			LinearLayout layout3 = (LinearLayout) this.findViewById(R.id.linearLayout03);
		
			// The summary tab gets one custViewHead per customer added directly, so it is cleared
			// first to avoid duplicates on each rebuild.
			layout3.removeAllViews();
		
			for(Iterator<Customer> it=list.iterator();it.hasNext();){
				Customer customer=it.next();	
			 custViewHead custview = new custViewHead(this);
				Map<String, Object> maplist = (Map<String, Object>) map.get("custlit");
				Map<String, Object> custlist = (Map<String, Object>) maplist
						.get(customer.id + "");
				custview.setText(customer,custlist);
				custview.setonclick(0);
				layout3.addView(custview);
			}
			
			listView.setAdapter(adapter);
			listView1.setAdapter(adapter1);
		}
	@Override
	public void setview(){
		// Fills the tabs with the ListViews from the last setListvew call; before the first such
		// call these fields are still null.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout01);// 获取到当前的layout
		layout.removeAllViews();
		layout.addView(listView);
		
		
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.linearLayout02);// 获取到当前的layout
		layout1.removeAllViews();
		layout1.addView(listView1);
	}
	@Override
	protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	setIntent(intent);//must store the new intent unless getIntent() will return the old one  
	Log.d("new intent", "new intent");

	}
	
	/**
	 * Header buttons for display mode, sort, target filter and star filter, wired in resumeView;
	 * ltv shows the current display mode name.
	 */
	private ImageView listiv,paixuiv,mbiv,xbiv;
	private TextView ltv;
	TabHost myTab;
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// Back and Home both ask for confirmation and return true to consume the key. The positive
		// button, labelled "取消", only dismisses the dialog, while the negative "确定" finishes the
		// activity; the dialog uses Ctrler.currentActivity as its context.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME) { 
			new AlertDialog.Builder(Ctrler.currentActivity) 
			.setTitle("退出做单").setMessage("真的退出做单？") 
			.setPositiveButton("取消", 
			new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
			dialog.dismiss(); 
			} 
			}) 
			.setNegativeButton("确定", 
			new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
			dialog.dismiss();
			 custList.this.finish(); }
			}) 
			.create().show(); 
			return true;
			} 
			
			return super.onKeyDown(keyCode, event); 
			} 
}
