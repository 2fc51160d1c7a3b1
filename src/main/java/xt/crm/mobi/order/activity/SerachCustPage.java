/*
 * Home screen of the app. setContent wires the search box, the eight recent-customer slots and the
 * feature buttons, and makes handler the controller's result channel. Each onResume asks
 * doSearchTip for recent customers and alert counts, and its Map reply fills the slots and the
 * badge. JSONObject replies go to version, which offers an update and then follows its download.
 * Most clicks open other screens through ctrler, passing a HashMap or a Customer as "parm".
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.vcard.c.activity.Choose;

/**
 * 首页：搜索客户，最近联系的客户，提醒数，以及各功能入口
 */
public class SerachCustPage extends BaseActivity implements View.OnClickListener {

	private EditText searchEt;
	private TextView alertNumTv;
	// 最近联系的客户（按 mt 倒序的前8个）
	private TextView[] hisTv = new TextView[8];
	/**
	 * Its length sets the number of customers requested in onResume and the number of slots that
	 * handler fills.
	 */
	private static final int[] HIS_IDS = { R.id.searchTv1, R.id.searchTv2, R.id.searchTv3, R.id.searchTv4,
			R.id.searchTv5, R.id.searchTv6, R.id.searchTv7, R.id.searchTv8 };
	// custList 的搜索类型 1~4
	private static final String[] SEARCH_TYPES = { "姓名/公司/拼音", "电话", "标签备注", "往来记录" };
	// 新版本下载进度
	private ProgressDialog pBar;

	@Override
	protected void setContent() {
		// handler is a field initializer, so it already exists when onCreate runs this method and
		// hands it to ctrler.
		super.setContent();
		setContentView(R.layout.searchcust);
		// 启动时发出的版本检查（upapk doCheckVersion）把结果交给 ctrler.mHandler
		ctrler.mHandler = handler;
		searchEt = (EditText) findViewById(R.id.edittext);
		alertNumTv = (TextView) findViewById(R.id.alertSearchNumTv);
		for (int i = 0; i < HIS_IDS.length; i++) {
			hisTv[i] = (TextView) findViewById(HIS_IDS[i]);
			// Every slot shares onClick; its tag, set by handler, holds the customer to open.
			hisTv[i].setOnClickListener(this);
		}
		findViewById(R.id.searchjumpLt).setOnClickListener(this);
		findViewById(R.id.searchHisLat).setOnClickListener(this);
		findViewById(R.id.serachAllV).setOnClickListener(this);
		findViewById(R.id.serachalterV).setOnClickListener(this);
		findViewById(R.id.alertRlt).setOnClickListener(this);
		findViewById(R.id.serachAddV).setOnClickListener(this);
		findViewById(R.id.serachPicV).setOnClickListener(this);
		findViewById(R.id.serachBfV).setOnClickListener(this);
		findViewById(R.id.serachSetV).setOnClickListener(this);
		findViewById(R.id.serachYuYinV).setOnClickListener(this);
		findViewById(R.id.searchYuYinImg).setOnClickListener(this);
		// 键盘上的搜索键与 searchjumpLt 相同
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 每次回到首页都重新读取最近联系的客户和提醒数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Passes the slot count and this screen's handler; it runs on every resume, so changes
		// made on other screens show on return.
		ctrler.doAction("order.action.doSearchTip", "Customer", null, HIS_IDS.length, handler, "get");
	}

	/**
	 * doSearchTip "get" 的结果：{"list": 最近联系的客户, "arlerNum": {"act": 未完成任务数, "mem": 近期纪念日数}}；
	 * 以及版本检查的结果和新版本下载进度（JSONObject，见 version）
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				List<Customer> list = (List<Customer>) map.get("list");
				for (int i = 0; i < hisTv.length; i++) {
					// Slots beyond the list are cleared and made INVISIBLE, which keeps their
					// layout space; customers beyond eight are not shown.
					if (list != null && i < list.size()) {
						hisTv[i].setText(list.get(i).name);
						hisTv[i].setTag(list.get(i));
						hisTv[i].setVisibility(View.VISIBLE);
					} else {
						// Clearing the tag makes a click on a hidden slot do nothing.
						hisTv[i].setTag(null);
						hisTv[i].setVisibility(View.INVISIBLE);
					}
				}
				Map<String, Object> num = (Map<String, Object>) map.get("arlerNum");
				long n = 0;
				if (num != null) {
					// Casting to Number accepts Integer or Long counts; e.g. act 3 and mem 2 show
					// a badge of 5, and a total of 0 hides it.
					if (num.get("act") != null) n += ((Number) num.get("act")).longValue();
					if (num.get("mem") != null) n += ((Number) num.get("mem")).longValue();
				}
				alertNumTv.setText(n + "");
				alertNumTv.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			} else if (msg.obj instanceof JSONObject) {
				version((JSONObject) msg.obj);
			}
		}
	};

	/**
	 * 版本检查结果：versionCode 比本应用新时询问是否下载（upapk doDownApk）；
	 * 下载进度 {"type":"df","err","stat":begin/downloading/end,"jd":百分比}：结束后交给系统安装，err 不为空时提示并关闭进度
	 */
	private void version(JSONObject o) {
		// Anything not marked "df" is the version check result.
		if (!o.optString("type").equals("df")) {
			try {
				// A missing versionCode reads as 0, so no prompt appears; the same or an older
				// code also returns.
				if (o.optInt("versionCode") <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) return;
			} catch (NameNotFoundException e) {
				return;
			}
			new AlertDialog.Builder(this).setTitle("版本更新").setMessage("发现新版本 " + o.optString("versionName") + "，是否下载？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(SerachCustPage.this);
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setMessage("正在下载新版本，请稍候...");
							pBar.show();
							// Points the system channel at this screen's handler so the download's
							// JSON progress reaches version.
							ctrler.handler = handler;
							ctrler.doAction("upapk.c.action.doDownApk");
						}
					}).setNegativeButton("取消", null).create().show();
		} else if (!o.optString("err").equals("")) {
			pBar.dismiss();
			Toast.makeText(this, o.optString("err"), Toast.LENGTH_LONG).show();
		} else if (o.optString("stat").equals("downloading")) {
			// jd must be integer text, e.g. "42" sets the bar to 42.
			pBar.setProgress(Integer.parseInt(o.optString("jd")));
		} else if (o.optString("stat").equals("end") && pBar.isShowing()) {
			// Only reached while the dialog is showing, so an end that follows a closing error
			// does not launch the installer.
			pBar.dismiss();
			// The file is found under the external storage root joined with the apkpath property,
			// with the name given by apkname.
			File apk = new File(Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("apkpath"), ctrler.getSystemProperty("apkname"));
			// The package-archive type hands the file to the system installer.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
		}
	}

	/**
	 * 选择搜索范围后把关键字交给客户列表（custList 的 parm：type 1~4、searchKey）
	 */
	private void search() {
		// Read before the dialog opens, so edits made while it shows are not used; an empty key is
		// passed on too.
		final String key = searchEt.getText().toString().trim();
		new AlertDialog.Builder(this).setTitle("搜索范围")
				.setItems(SEARCH_TYPES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> parm = new HashMap<String, String>();
						// which is 0-based, e.g. choosing "电话" (index 1) sends type "2".
						parm.put("type", (which + 1) + "");
						parm.put("searchKey", key);
						ctrler.dropTo(custList.class, parm);
						Anim.activityStar(ctrler);
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		// Created for each click; only the all-customers and alert cases send it.
		HashMap<String, String> parm = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.searchjumpLt:
			search();
			break;
		case R.id.searchTv1:
		case R.id.searchTv2:
		case R.id.searchTv3:
		case R.id.searchTv4:
		case R.id.searchTv5:
		case R.id.searchTv6:
		case R.id.searchTv7:
		case R.id.searchTv8:
			if (v.getTag() != null) {
				// The tagged Customer itself is passed as "parm".
				ctrler.dropTo(CustView.class, (Customer) v.getTag());
				Anim.activityStar(ctrler);
			}
			break;
		case R.id.searchHisLat:
			// parm 为 null 时 Cust 打开最近联系页
			ctrler.dropTo(Cust.class, null);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachAllV:
			// 空 parm：全部客户
			ctrler.dropTo(Cust.class, parm);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachalterV:
		case R.id.alertRlt:
			parm.put("isAlert", "1");
			ctrler.dropTo(Cust.class, parm);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachAddV:
			ctrler.jumpTo(CreateCust.class);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachPicV:
			new Choose(this);
			break;
		case R.id.serachBfV:
			ctrler.jumpTo(SyncPage.class);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachSetV:
			ctrler.jumpTo(UserSet.class);
			Anim.activityStar(ctrler);
			break;
		case R.id.serachYuYinV:
		case R.id.searchYuYinImg:
			ctrler.jumpTo(VoiceCall.class);
			Anim.activityStar(ctrler);
			break;
		default:
			break;
		}
	}

	/**
	 * 输入框改写内容后把光标放回末尾（不调用 setText，免得再次触发 TextWatcher）
	 */
	public static void setFlag(EditText et) {
		et.setSelection(et.getText().length());
	}

	// 名片识别结果（Choose 以 101、102 启动）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result, whatever its code, is passed to Choose.onResult.
		Choose.onResult(this, requestCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先确认再退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The positive button is labelled 取消 and only closes the dialog; the negative 确定
			// closes this screen.
			new AlertDialog.Builder(this).setTitle("退出做单").setMessage("真的退出做单？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							SerachCustPage.this.finish();
						}
					}).create().show();
			// Consuming the key stops the default back handling from closing the screen before the
			// user confirms.
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
