/*
 * Shows one customer's detail screen: a header with name, company, star mark, photo and target
 * buttons, above four tab pages that run as embedded activities. The customer arrives as the
 * serializable "parm" extra and is kept in a static field that dialogs and later callbacks read.
 * Work goes to the controller through doAction with string action names. Replies come back on
 * three handlers: the static handlers sets the tab badges, the instance handler refreshes the
 * customer, target count, photo and deletion, and ctrler.mHandler closes the screen after a
 * delete. Tab pages are reloaded by switching to another tab and back.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import xt.crm.mobi.c.base.BaseTabActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.BawoDg;
import xt.crm.mobi.order.extview.StarDg;
import xt.crm.mobi.order.extview.TargSucessDg;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.CallAndSms;
import xt.crm.mobi.order.tool.Msg;
import xt.crm.mobi.order.tool.PhotoCompress;
import xt.crm.mobi.v.extview.CircleImageView;

/**
 * 联系人信息详情界面ACtivity
 */
public class CustView extends BaseTabActivity implements View.OnClickListener {
	/**
	 * Holds four tabs added in init; their order fixes the indices used by setCurrentTab: 0 名片, 1
	 * 往来, 2 喜好, 3 纪念日.
	 */
	private TabHost myTab;
	private TabWidget myWidget;
	private Button callBt, sendEmailBt, sendSmsBt, delBt, starBt, bowoBt, starSucessBt;
	private LinearLayout bwlt, // 攥紧布局
			tglt, // 共同布局
			sult, returnLt, delLt;

	/**
	 * Static, so it outlives this instance; init replaces it only when the intent has extras,
	 * otherwise the last customer stays.
	 */
	public static Customer customer; // 当前联系人
	private ImageView starIv, returnIv;
	private TextView nameTv, comTv;
	private static TextView targSumTv;
	private CircleImageView photoIv;
	/**
	 * Static so the static handlers can reach the badges; each init reassigns them, so replies
	 * update the views of the most recently built screen.
	 */
	private static TextView picTabTv, historyTabTv, labelTabTv, memorialTabTv;
	/**
	 * Mirrors customer.star != 0; edit toggles both together.
	 */
	private boolean isStar = false;
	private boolean isAction = false;
	/**
	 * False once a target (targ2) is set, which stops the target button from opening StarDg again.
	 */
	private boolean isStarSet = true; // 目标设置按钮是否可用

	/**
	 * Set when the photo is tapped. onResume then skips the count request, and the next Customer
	 * reply redraws the photo instead of running setTarg; it is cleared after that.
	 */
	private boolean isPhoto = false;
	/**
	 * Set by the tab-change listener, true only for a tab id of "历史"; onActivityResult reads it to
	 * decide whether to reload tab 1.
	 */
	private boolean isHistory = false;// 判断是否 为历史任务页面

	/**
	 * Label of the target button while no target is set.
	 */
	private final String CUSTV_STAR = "目标设置";
	private ProgressDialog pdialogAdd;

	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.custviewactiivty);
		// getById must run before init, because init writes into the views it looks up.
		getById();
		init();
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("" + msg.what);
				switch (msg.what) {
				// what == 2 means the delete finished: close any progress dialog, toast, then
				// finish this screen.
				case 2:
					if (pdialogAdd != null) {
						pdialogAdd.dismiss();
					}
					Toast.makeText(CustView.this, "删除成功", 3000).show();
					CustView.this.finish();
					break;
				}
			}

		};
	}

	/**
	 * Set by the call and SMS buttons so that onResume refreshes the 往来 tab only after returning
	 * from those screens.
	 */
	private boolean isSmsPto = false; // true 短信或者拨打电话页面

	/**
	 * 再次进入时执行的方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("再次进入页面----------");
		if (!isPhoto) {
			// Request code 7 asks for activity and memorial counts; the static handlers receives
			// the reply.
			ctrler.doAction("order.action.doAction", handlers, 7, customer.id);
		}
		if (customer != null) {
			nameTv.setText(customer.name);
			comTv.setText(customer.com == null ? "" : customer.com);
		}
		// 从短信和拨打电话页面返回后 刷新往来信息
		if (isSmsPto) {
			ctrler.doAction("order.action.doCustomer", "action");
			// Switching to tab 0 and back to 1 recreates the 往来 page. The 500 ms sleep blocks the
			// UI thread before the page is recreated.
			if (myTab.getCurrentTab() == 1) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myTab.setCurrentTab(0);
				myTab.setCurrentTab(1);
			}
		}
		// Reset so that a later resume does not refresh again.
		this.isSmsPto = false;
	}

	/**
	 * Expects a map with both "act" and "mem" keys, since both values are dereferenced. A value of
	 * "0" hides that tab's badge. Any other value shows it with empty text.
	 */
	public static Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				System.out.println(map.toString());
				// 活动数
				Object actNum = map.get("act");
				// 纪念日
				Object memNum = map.get("mem");
				if (actNum.toString().trim().equals("0")) {
					historyTabTv.setVisibility(View.GONE);
				} else {
					historyTabTv.setVisibility(View.VISIBLE);
					historyTabTv.setText("");
				}
				if (memNum.toString().trim().equals("0")) {
					memorialTabTv.setVisibility(View.GONE);
				} else {
					memorialTabTv.setVisibility(View.VISIBLE);
					memorialTabTv.setText("");
				}

			}
		}
	};

	/**
	 * Looks up the header views and registers this activity as the click listener of each button
	 * and layout.
	 */
	public void getById() {
		myTab = (TabHost) findViewById(android.R.id.tabhost);
		delBt = (Button) findViewById(R.id.custVLieIv);
		returnIv = (ImageView) findViewById(R.id.custVRturnIv); // 返回上一级界面
		starIv = (ImageView) findViewById(R.id.custVStarTv); // 星标
		nameTv = (TextView) findViewById(R.id.custVNameTv); // 联系人姓名
		comTv = (TextView) findViewById(R.id.custVComTv); // 联系人公司
		callBt = (Button) findViewById(R.id.custVoCallBt); // 拨打电话
		sendEmailBt = (Button) findViewById(R.id.custVsEmailBt); // 发送邮箱
		sendSmsBt = (Button) findViewById(R.id.custVsSmsBt); // 发送短信
		starBt = (Button) findViewById(R.id.custVStarBt); // 目标按钮
		bowoBt = (Button) findViewById(R.id.custVBowoBt); // 攥紧按钮
		starSucessBt = (Button) findViewById(R.id.custVSucessBt); // 最终结果按钮

		bwlt = (LinearLayout) findViewById(R.id.custVBwLv);
		tglt = (LinearLayout) findViewById(R.id.custVTgLv);
		sult = (LinearLayout) findViewById(R.id.custVSuLv);
		delLt = (LinearLayout) findViewById(R.id.delLt);
		returnLt = (LinearLayout) findViewById(R.id.returnlLt);

		targSumTv = (TextView) findViewById(R.id.custVtargTv); // 目标累计
		photoIv = (CircleImageView) findViewById(R.id.custVPhotoIv);
		photoIv.setOnClickListener(this);
		returnLt.setOnClickListener(this);
		returnIv.setOnClickListener(this);
		callBt.setOnClickListener(this);
		sendEmailBt.setOnClickListener(this);
		sendSmsBt.setOnClickListener(this);
		starBt.setOnClickListener(this);
		bowoBt.setOnClickListener(this);
		starSucessBt.setOnClickListener(this);
		delBt.setOnClickListener(this);
		delLt.setOnClickListener(this);

	}

	/**
	 * Loads the customer, fills the header, then builds the four tabs with custom indicators.
	 */
	public void init() {
		if (this.getIntent().getExtras() != null) {
			customer = (Customer) this.getIntent().getExtras().getSerializable("parm");
		}

		if (customer != null) {
			nameTv.setText(customer.name);
			comTv.setText(customer.com == null ? "" : customer.com);
			// star 0 hides the star icon; any other value shows the filled icon and sets isStar.
			starIv.setImageResource(customer.star == 0 ? R.drawable.star : R.drawable.star_xz);
			starIv.setVisibility(customer.star == 0 ? View.GONE : View.VISIBLE);
			isStar = customer.star != 0;
			setTarg();
			PhotoCompress.setPhoto(customer.af, photoIv);
		}
		// setup with the local activity manager must come before addTab, because each tab's
		// content is an Intent.
		myTab.setup(this.getLocalActivityManager());
		myWidget = myTab.getTabWidget();
		/*****************************************************************************/
		RelativeLayout tabIndicator0 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustviewpic, myWidget, false);
		((TextView) tabIndicator0.getChildAt(1)).setText("名片");
		// In every indicator layout, child 1 is the title and child 2 is the badge; each badge
		// starts hidden.
		picTabTv = (TextView) tabIndicator0.getChildAt(2);
		picTabTv.setVisibility(View.GONE);
		/*****************************************************************************/
		RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustviewhis, myWidget, false);
		((TextView) tabIndicator1.getChildAt(1)).setText("往来");
		historyTabTv = (TextView) tabIndicator1.getChildAt(2);
		historyTabTv.setVisibility(View.GONE);
		/*****************************************************************************/
		RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustviewbq, myWidget, false);
		((TextView) tabIndicator2.getChildAt(1)).setText("喜好");
		labelTabTv = (TextView) tabIndicator2.getChildAt(2);
		labelTabTv.setVisibility(View.GONE);
		/*****************************************************************************/
		RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustviewmem, myWidget, false);
		((TextView) tabIndicator3.getChildAt(1)).setText("纪念日");
		memorialTabTv = (TextView) tabIndicator3.getChildAt(2);
		memorialTabTv.setVisibility(View.GONE);
		/*****************************************************************************/
		myTab.addTab(myTab.newTabSpec("名片").setContent(new Intent(this, PicCust.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator0)); // 开启Activity
		myTab.addTab(myTab.newTabSpec("往来").setContent(new Intent(this, History_gr.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator1));
		myTab.addTab(myTab.newTabSpec("喜好").setContent(new Intent(this, BiaoQian.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator2));
		myTab.addTab(myTab.newTabSpec("纪念日").setContent(new Intent(this, MemorialDay.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setIndicator(tabIndicator3));
		// The default tab is set before the listener is added, so the listener does not run for
		// it.
		myTab.setCurrentTab(1);
		myTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("历史")) {
					isHistory = true;
				} else {
					isHistory = false;
				}
			}
		});
	}

	/**
	 * A Customer reply refreshes either the photo or the target views, and an Integer reply sets
	 * the target total. With no object, what 2 means deleted and what 3 reloads the photo from
	 * local storage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println("custview handler----" + msg.obj);
			if (msg.obj != null) {
				// 更新联系人信息
				if (msg.obj instanceof Customer) {
					customer = (Customer) msg.obj;
					System.out.println(customer.af + "+  ===================dd   " + customer.toString() +"  "+isPhoto);
					if (isPhoto) {
						PhotoCompress.setPhoto(customer.af, photoIv);
						isPhoto = false;
					} else {
						setTarg();
					}
				}
				// 刷新活动累计
				if (msg.obj instanceof Integer) {
					int count = (Integer) msg.obj;
					System.out.println(count + " ---");
					targSumTv.setText(count + "");
				}
			}else{
			
				// 删除之后执行
				if (msg.what == 2) {
					Toast.makeText(CustView.this, "删除成功", 3000).show();
					Anim.activityFinish(ctrler);
				}
				// 读取相册中的图片
				if (msg.what == 3) {
					// Folder is external storage + the "picpath" property + customer id + "/". For
					// id 42 the file read is ".../42/" + PhotoCompress.name.
					String path = Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("picpath") + customer.id + "/";
					photoIv.setImageBitmap(PhotoCompress.getBitmap(path + PhotoCompress.name));
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("custView 返回---" + data + "  " + requestCode + "  " + resultCode);
		if (data != null) {
			// 添加任务 刷新界面
			if (resultCode == 11 && myTab.getCurrentTab() == 1) {
				ctrler.doAction("order.action.doAction", handlers, 7, customer.id);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				myTab.setCurrentTab(0);
				myTab.setCurrentTab(1);
			}
			if (resultCode == 55) {
				System.out.println("删除联系人");
				// Result 55 must carry a "type" extra; "delete" closes this screen, and "edit"
				// carries the changed customer as "cus".
				if (data.getExtras().getString("type").equals("delete")) {
					// 删除or编辑回传
					this.finish();
				} else if (data.getExtras().getString("type").equals("edit")) {
					// 执行编辑界面
					customer = (Customer) data.getExtras().getSerializable("cus");
					// Going to tab 1 and then 0 recreates the 名片 page with the edited customer.
					myTab.setCurrentTab(1);
					myTab.setCurrentTab(0);
					nameTv.setText(customer.name);
					comTv.setText(customer.com == null ? "" : customer.com);
				}
			}
			// 读取相册
			if (requestCode == Msg.CUSTVIEW_PIC_RESULT) {
				Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
				if (cursor != null) {
					// The picture path is taken from the data column of the first row. If the query
					// returns null, PhotoCompress.dir keeps its previous value, and the substring
					// below then works on that value.
					cursor.moveToFirst();
					PhotoCompress.dir = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				System.out.println("系统图库---- " + PhotoCompress.dir);
				// The name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg"; with no slash, lastIndexOf gives -1 and the whole path is kept.
				PhotoCompress.name = PhotoCompress.dir.substring(PhotoCompress.dir.lastIndexOf("/") + 1, PhotoCompress.dir.length());

				// Uploads the picture; isPhoto is still true, so the Customer reply on handler
				// redraws the photo.
				ctrler.doAction("order.action.doCustomer", "update_file", customer, PhotoCompress.dir, "图片", handler);
			}
		} else {
			// Result 11 without data: reload the customer's tasks through handler and recreate tab
			// 1 if isHistory is set.
			if (resultCode == 11) { // 历史返回
				System.out.println("历史任务返回" + isAction);
				isAction = false;
				System.out.println("历史任务返回");
				System.out.println(isHistory);
				ctrler.doAction("order.action.doRenWu", "select", customer.id, handler);
				if (isHistory) {
					myTab.setCurrentTab(0);
					myTab.setCurrentTab(1);
				}
			}
		}
		// Request 11 recreates tab 1 whatever the result, so it can run after one of the reloads
		// above.
		if (requestCode == 11) { // 任务添加返回
			myTab.setCurrentTab(0);
			myTab.setCurrentTab(1);
		}
		System.out.println(requestCode);
		// Request 1 always ends on the 喜好 tab.
		if (requestCode == 1) {
			myTab.setCurrentTab(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnlLt:
		case R.id.custVRturnIv:
			Anim.activityFinish(ctrler);
			break;
		case R.id.delLt:
		case R.id.custVLieIv:
			this.edit();
			break;
		case R.id.custVPhotoIv:
			// Set before the picker dialog opens, so that the resume and the upload reply that
			// follow treat this as a photo change.
			this.isPhoto = true;
			PhotoCompress.dialogTu(this);
			break;

		case R.id.custVoCallBt: // 拨打电话按钮
			// 拨号之后才更新界面
			this.isSmsPto = true;
			CallAndSms.clicktel(customer, this);
			break;
		case R.id.custVsSmsBt: // 发送短信按钮
			// 发送短信之后才更新界面
			this.isSmsPto = true;
			CallAndSms.clicksms(customer, this, "");
			break;
		case R.id.custVsEmailBt: // 发送邮件按钮
			// Requires email to be non-null; an empty string shows a toast instead of sending.
			if (!customer.email.equals("")) {
				ctrler.doAction("order.action.doSendEmail", customer, ctrler.sp.getString("mb_email", ""));
			} else {
				Toast.makeText(this, "没有email,请编辑", 3000).show();
			}
			break;
		case R.id.custVStarBt: // 目标按钮
			// Opens the target dialog only while no target is set; StarDg replies on handler.
			if (isStarSet) {
				StarDg dg = new StarDg(this, customer, handler);
				dg.dialog();
			}
			break;
		case R.id.custVBowoBt: // 攥紧按钮
			BawoDg bwdg = new BawoDg(this, customer, handler);
			bwdg.dialog();
			break;
		case R.id.custVSucessBt: // 最终目标按钮
			TargSucessDg sucdg = new TargSucessDg(this, customer, handler);
			sucdg.dialog();
			break;
		}
	}

	/**
	 * 右上角 编辑 弹出框
	 */
	public void edit() {
		// The first item's label depends on customer.star. Choosing it toggles the star, saves it,
		// and redraws the icon. The second item asks to confirm a delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setItems(new String[] { customer.star == 0 ? "星标" : "取消星标", "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Toggles based on isStar, which stays in step with customer.star because both
					// are set together here and in init.
					if (isStar) {
						customer.star = 0;
						isStar = false;
					} else {
						customer.star = 1;
						isStar = true;
					}

					ctrler.doAction("order.action.doRenWu", "update", customer.id);
					// 设置星标图标
					starIv.setImageResource(customer.star == 0 ? R.drawable.star : R.drawable.star_xz);
					starIv.setVisibility(customer.star == 0 ? View.GONE : View.VISIBLE);
				} else if (which == 1) {
					// 删除请求
					del();
				}
			}
		});
		builder.create().show();
	}

	public void del() {
		// The dialog is built on Ctrler.currentActivity, not on this, so it appears on whichever
		// activity the controller records as current.
		new AlertDialog.Builder(Ctrler.currentActivity).setIcon(null).setTitle("删除").setMessage("确认删除").setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets df to 1 before the delete action; the handler then gets msg.what == 2 and
				// closes the screen.
				customer.df = 1;
				ctrler.doAction("order.action.doCustomer", "delete", customer, handler);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * Request code 8 asks for the target total, which returns as an Integer on handler. A
	 * non-empty targ2 shows the hold layouts, e.g. hold 80 gives "80%把握", and locks the target
	 * button. Otherwise the button is reset and unlocked.
	 */
	public void setTarg() {
		ctrler.doAction("order.action.doAction", handler, 8, customer.id); // 获取累计目标计划数
		if (customer.targ2 != null && !customer.targ2.equals("")) {
			starBt.setText(customer.targ2);
			// 目标设置完成之后显示攥紧及最终结果布局
			bwlt.setVisibility(View.VISIBLE);
			sult.setVisibility(View.VISIBLE);
			bowoBt.setText(customer.hold + "%把握");
			isStarSet = false;
		} else {
			starBt.setText(CUSTV_STAR);
			isStarSet = true; // 目标设置按钮可点击
			// INVISIBLE, not GONE, so the hidden layouts still take their space.
			bwlt.setVisibility(View.INVISIBLE);
			sult.setVisibility(View.INVISIBLE);
			// Recreates the 往来 page when it is showing, so it matches the cleared target.
			if (myTab.getCurrentTab() == 1) {
				myTab.setCurrentTab(0);
				myTab.setCurrentTab(1);
			}
		}
	}

	/**
	 * 返回键 结束当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes through Anim. Every key returns true, so no key reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return true;
	}

}
