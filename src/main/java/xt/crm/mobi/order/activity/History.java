/*
 * Shows a pull-to-refresh list of past actions with four category counters, a keyword search and a
 * single-category filter, and opens a detail screen for a tapped row. Every load in this class
 * calls ctrler.doAction with the shared handler, a mode number (1 with a key, 2 with a search key,
 * 5 with a category index) and the row limit in rows. The handler passes each non-null message
 * object to initView, which swaps in the new rows, updates the counters and rebuilds the adapter.
 * initList picks the mode from key and unselected, so refresh, load-more, resume and the return
 * from the detail screen all reload through the same state.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.XListView;

public class History extends BaseActivity implements XListView.IXListViewListener{
    XListView mListView;
    Handler handler;
    /**
     * Replaced, not refilled, by each result in initView; item clicks read rows from it by list
     * position.
     */
    ArrayList<HashMap<String, Object>> listitems=new ArrayList<HashMap<String,Object>>();
    Button search,actionadd;
    TextView all_count,rw_count,th_count,sms_count,mb_count;
    /**
     * Row limit sent with every request; onLoadMore adds 10 and the cancel-search button sets it
     * back to 10, so 20 only holds until one of those runs.
     */
    int rows=20;
    EditText edit;
    /**
     * Empty means no keyword search, and initList then falls back to the category filter or the
     * plain list.
     */
    String key="";
    Button qxsearch;
    private LinearLayout actLel,callLel,smsLel,starLel;
    private boolean actbl=true,callbl=true,smsbl=true,starbl=true;
	private boolean[] unselected;
	TextView act;
	TextView call;
	TextView sms;
	TextView star;
	private TextView[] count;
	private TextView[] histv;
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.history);
		mListView=(XListView)findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		rw_count=(TextView)findViewById(R.id.renwu_count);
		th_count=(TextView)findViewById(R.id.tonghua_count);
		sms_count=(TextView)findViewById(R.id.sms_count);
		mb_count=(TextView)findViewById(R.id.mubiao_count);
		all_count=(TextView)findViewById(R.id.history_count);
		edit=(EditText)findViewById(R.id.history_edit);
		search=(Button)findViewById(R.id.history_search);
		qxsearch=(Button)findViewById(R.id.history_qxsearch);

		//按钮
		actLel=(LinearLayout)findViewById(R.id.hisactlel);
		callLel=(LinearLayout)findViewById(R.id.hiscalllel);
		smsLel=(LinearLayout)findViewById(R.id.hissmslel);
		starLel=(LinearLayout)findViewById(R.id.hisstarlel);
		
		act=(TextView)findViewById(R.id.hisact);
		call=(TextView)findViewById(R.id.hiscall);
		sms=(TextView)findViewById(R.id.hissms);
		star=(TextView)findViewById(R.id.hisstar);
		
		qxsearch.setVisibility(View.GONE);
		// count, unselected and histv are indexed alike, 0 to 3 matching the four click listeners
		// below, so click(num) can recolor and flag one category by a single index.
		count=new TextView[]{rw_count, th_count, sms_count, mb_count};
		// unselected takes copies of the four flags, so later changes go only to it and the named
		// fields keep their first values. True means the category is not selected and false means
		// it is selected. click leaves at most one entry false.
		unselected=new boolean[]{actbl,callbl,smsbl,starbl};
		histv=new TextView[]{act,call,sms,star};
		actLel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				click(0);
			}
		});
		callLel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				click(1);
			}
		});
		smsLel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				click(2);
			}
		});
		starLel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				click(3);
			}
		});
		
		
        qxsearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the key, resetting rows to 10 and requesting mode 1 with the empty key
                // returns to the unsearched list; the buttons then swap back so search is offered
                // again.
                key="";
                rows=10;
                ctrler.doAction("order.action.doAction", handler,1,key,rows);
                qxsearch.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                edit.setText(key);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                key=edit.getText().toString();
                // An empty box sends no request and keeps the search button showing; only a
                // non-empty key switches to the cancel button and requests mode 2.
                if(key.length()>0){
                    search.setVisibility(View.GONE);
                    qxsearch.setVisibility(View.VISIBLE);
                    ctrler.doAction("order.action.doAction", handler,2,key,rows);
                    
                }else{
                    Toast.makeText(History.this, "请输入关键字", 2000).show();
                }
            }
        });
        //项目点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
            {
            	// the list header takes position 0
            	position=position-1;
                HashMap<String,Object> parm=new HashMap<String, Object>();
                
                //获取详细任务信息
                Action action=(Action)listitems.get(position).get("bean");
                // The detail screen gets the row's Action and Customer plus act=1, and request
                // code 11 is what onActivityResult checks to reload the list afterwards.
                parm.put("bean", action);
                
                //获取详细客户信息
                Customer customer=(Customer)listitems.get(position).get("customer");
                parm.put("customer", customer);
                parm.put("act", 1);
                ctrler.dropToForResult(HistoryLookActivity.class, parm, 11);
            }
        });
        
        TextView history_lx=(TextView)findViewById(R.id.history_lx);
        history_lx.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		// This is built after the listeners but before initList below. The listeners read the
		// handler field only when clicked, but initList passes it straight to doAction, so it
		// must already be set.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.obj!=null){
					initView(msg);
				}
			}
		};
        initList();
	}
	/**
	 * Toggles category num: a first click marks it red, clears its flag and requests mode 5 with
	 * the index; a second click on the same category restores its colors and requests mode 1 with
	 * the current key. The loops below then reset every other category to unselected and default
	 * colors, so clicking index 1 while index 2 is selected moves the selection to index 1 alone.
	 */
	public void click(int num){
		if(unselected[num]){//红色
			histv[num].setTextColor(Color.RED);
			count[num].setTextColor(Color.RED);
			unselected[num]=false;
			ctrler.doAction("order.action.doAction", handler,5,num,rows);
		}else{//蓝色
			count[num].setTextColor(Color.argb(255, 75, 114, 171));
			histv[num].setTextColor(Color.BLACK);
			unselected[num]=true;
			ctrler.doAction("order.action.doAction", handler,1,key,rows);
		}
		for (int i = 0; i < unselected.length; i++) {//→变蓝状态
			if (i!=num) {
				unselected[i]=true;
			}
		}
		for (int i = 0; i < count.length; i++) {
			if (i!=num) {
				count[i].setTextColor(Color.argb(255, 75, 114, 171));
				histv[i].setTextColor(Color.BLACK);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the screen started with code 11 triggers a reload here, whatever result code it
		// returns.
		if(requestCode==11){
			initList();
		}
	}
	
	public void initList(){
		// Keyword first: with key "abc" mode 2 is sent whatever category is selected; with no key
		// and unselected {true,false,true,true} the loop leaves num at 1 and sends mode 5 with 1;
		// with all true num stays -1 and mode 1 with "" is sent.
		if(key.length()==0){//无关键字搜索时
			int num=-1;
			for (int i = 0; i < unselected.length; i++) {
				if (!unselected[i]) {
					num=i;
				}
			}
			if (num!=-1) {
				ctrler.doAction("order.action.doAction", handler,5,num,rows);
			} else {
				ctrler.doAction("order.action.doAction", handler,1,"",rows);
			}
		}else{//有关键字搜索时
			ctrler.doAction("order.action.doAction", handler,2,key,rows);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		initList();
	}
	private void initView(Message msg){
		// Only an object whose class is exactly HashMap is drawn; any other non-null object the
		// handler passes is ignored.
		if(msg.obj.getClass().getSimpleName().equals("HashMap")){
			listitems.clear();
			HashMap<String, Object> item=(HashMap<String, Object>)msg.obj;
			// The map must hold the row list under listitems and the counters under their four
			// keys; a missing counter prints as "null" through the string concatenation.
			listitems=(ArrayList<HashMap<String, Object>>)item.get("listitems");
			rw_count.setText(""+item.get("rw_count"));
			th_count.setText(""+item.get("th_count"));
			sms_count.setText(""+item.get("sms_count"));
			mb_count.setText(""+item.get("mb_count"));
				// The counters are set just above, so this loop can copy one. For
				// {true,false,true,true}, i=0 writes the map's all_count, then i=1 overwrites it
				// with count[1]'s text and breaks; with no category selected the all_count text
				// stays.
				for(int i=0;i<unselected.length;i++){
					if (!unselected[i]) {
						all_count.setText("共"+count[i].getText().toString()+"条");
						break;
					}
					all_count.setText("共"+item.get("all_count")+"条");
				}
				// Keys and view ids pair by position, so memo fills R.id.title, title fills
				// R.id.cu_name and cu_name fills R.id.time.
				SimpleAdapter adapter=new SimpleAdapter(this,listitems, R.layout.history_list,
						new String[]{"img","memo","title","cu_name"},
						new int[]{R.id.img,R.id.title,R.id.cu_name,R.id.time});
				mListView.setAdapter(adapter);
		}
		
	}
	
	 @Override
     public void onRefresh() {
         // The reload waits 2000 ms on the same handler that receives results, then onLoad closes
         // the pull indicator.
         handler.postDelayed(new Runnable() {
             @Override
                 public void run() {
            	 initList();
                 onLoad();
             }
         }, 2000);
     }

     @Override
     public void onLoadMore() {
         handler.postDelayed(new Runnable() {
             @Override
                 public void run() {
            	 // Each load-more widens the limit by 10, for example 20 to 30, and requests the
            	 // list again with it; initView then replaces the rows instead of appending.
            	 rows=rows+10;initList();onLoad();
             }
         }, 2000);
     }
    /**
     * Closes both the refresh header and the load-more footer, whichever one started, and stamps
     * the refresh time label.
     */
    private void onLoad() {
         mListView.stopRefresh();
         mListView.stopLoadMore();
         mListView.setRefreshTime("刚刚");
     }
     //返回键设置
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
             // The dialog is built on Ctrler.currentActivity rather than this; the positive button
             // carries the cancel label and only dismisses, while the negative button finishes the
             // activity.
             new AlertDialog.Builder(Ctrler.currentActivity).setTitle("退出做单").setMessage("真的退出做单？")
                     .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                         }
                     }).setNegativeButton("确定",new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             finish();
                         }
                     }).create().show();
             // The key is consumed so only "确定" leaves the screen.
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }
}
