/*
 * Shows a grid of pending entries that can be turned into customers, plus three buttons to create
 * a customer directly, from the address book, or from a business-card photo. The entries are
 * fetched with the "order.action.doGetNoContentLog" action both at setup and on each resume. The
 * reply is a List in msg.obj. It is stored in the static nocontactList and then used to rebuild
 * the grid adapter. Tapping a cell sends the map at that position to newCust, so nocontactList
 * must match the list the grid shows. The back key and both return views share one exit rule based
 * on BaseSP.once.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;
import xt.crm.mobi.v.extview.GridAdapter;
import xt.crm.mobi.v.extview.NewButton;
import xt.crm.mobi.vcard.c.activity.Choose;

/**
 * 待建客户
 */
public class CreateCust extends BaseActivity {

	private ImageView returnIv;
	private GridView gv;
	private NewButton bt1, bt2, bt3;// 直接新建、通讯录新建、拍名片新建
	/**
	 * Static and written by both handlers; the grid click listener indexes it by position, so it
	 * has to be the same list most recently given to GridAdapter.
	 */
	public static List<Map<String, List<String>>> nocontactList;

	private LinearLayout returnLt;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.createcust);
		getViewFindById();
		initDate();

		// A List reply delivered through ctrler.mHandler is handled the same way as one sent to
		// the handler field, so either path refreshes the grid.
		ctrler.mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				if (msg.obj instanceof List) {

					nocontactList = (List<Map<String, List<String>>>) msg.obj;
					init(nocontactList);

				}
			};
		};

	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			if (msg.obj instanceof List) {
				nocontactList = (List<Map<String, List<String>>>) msg.obj;
				init(nocontactList);

			}
		};
	};

	private void initDate() {
		// The handler field is passed as the reply target; the result arrives as a List in msg.obj
		// and any other payload is ignored.
		ctrler.doAction("order.action.doGetNoContentLog", 6, 14, handler);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requests the list again whenever the page comes back to the foreground, for example
		// after a create screen opened from here closes.
		ctrler.doAction("order.action.doGetNoContentLog", 6, 14, handler);

	}

	@SuppressWarnings("deprecation")
	private void init(List<Map<String, List<String>>> list) {
		// A selector with colour 0 is transparent, so pressing a cell shows no highlight.
		gv.setSelector(new ColorDrawable(0));
		gv.setAdapter(new GridAdapter(this, list));

	}

	/***
	 * id查找
	 */
	private void getViewFindById() {

		gv = (GridView) findViewById(R.id.GridView1);

		bt1 = (NewButton) findViewById(R.id.bt1);
		bt2 = (NewButton) findViewById(R.id.bt2);
		bt3 = (NewButton) findViewById(R.id.bt3);

		returnLt = (LinearLayout) findViewById(R.id.returnlLt);
		returnLt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseSP Bsp = new BaseSP(ctrler);
				// When once is 0, it is set to 1, SerachCustPage opens and this page finishes; on
				// any later press only the finish animation runs.
				if (Bsp.once == 0) {
					Bsp.set("once", 1);
					ctrler.jumpTo(SerachCustPage.class);
					Anim.activityStar(ctrler);
					finish();
				} else {

					Anim.activityFinish(ctrler);
				}

			}
		});
		// 页面各元素初始化
		returnIv = (ImageView) findViewById(R.id.custVRturnIv);

		bt1.setInfo("直接新建", R.drawable.xjkh_01);
		bt2.setInfo("通讯录新建", R.drawable.xjkh_02);
		bt3.setInfo("拍名片新建", R.drawable.xjkh_03);
		bt1.setView(R.color.loginfgtv, 16);
		bt2.setView(R.color.loginfgtv, 16);
		bt3.setView(R.color.loginfgtv, 16);

		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseSP Bsp = new BaseSP(ctrler);
				if (Bsp.once == 0) {
					Bsp.set("once", 1);
					ctrler.jumpTo(SerachCustPage.class);
					Anim.activityStar(ctrler);
					finish();
				} else {

					Anim.activityFinish(ctrler);
				}
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctrler.jumpTo(newCust.class);
				Anim.activityStar(ctrler);
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctrler.jumpTo(contactCust.class);
				Anim.activityStar(ctrler);

			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card-photo result is passed to Choose.onResult from onActivityResult below.
				new Choose(CreateCust.this);

			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes nocontactList directly, and that map is sent to
				// newCust as a Serializable.
				ctrler.dropTo(newCust.class,
						(Serializable) nocontactList.get(position));
				Anim.activityStar(ctrler);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseSP Bsp = new BaseSP(ctrler);
			System.out.println(Bsp.once + "  -----------");
			// Uses the same once rule as the two return views, so the back key and the on-screen
			// return behave alike.
			if (Bsp.once == 0) {
				Bsp.set("once", 1);
				ctrler.jumpTo(SerachCustPage.class);
				Anim.activityStar(ctrler);
				finish();
			} else {

				Anim.activityFinish(ctrler);
			}
		}

		// Returns true for every key, not only back, so no key reaches the default handling.
		return true;

	}

	// 名片识别结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is forwarded with its requestCode and intent; resultCode is not passed on.
		Choose.onResult(this, requestCode, intent);
	}

}
