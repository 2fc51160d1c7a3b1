/*
 * Robolectric tests of the account flows: trying without an account, registering, logging in,
 * changing the password, binding a phone number and logging out. They also cover the rules of
 * CustDAO.add and the error form of HttpUtil replies. Each test resets the app through
 * TestEnv.reset and starts CrmServer on the port of the api_url property. It also swaps in a
 * handler that counts action-thread start (92) and end (93) messages, which awaitActions and
 * tearDown poll. Helpers drive the real pages by typing into EditTexts, clicking views and
 * building the next activity from the intent that was started.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.activity.ChangePwd;
import xt.crm.mobi.order.activity.FirstPage;
import xt.crm.mobi.order.activity.LoginPage;
import xt.crm.mobi.order.activity.RegPage;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.SyncPage;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Sys;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.UserDAO;
import xt.crm.mobi.order.remoapi.RemoAPI;
import xt.crm.mobi.order.service.AccountService;
import xt.crm.mobi.order.tool.BaseSP;

/** Issues B and C: trying without an account, the CustDAO rules, and the account jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit builds a new instance for each test method, so begun and ended start at zero in every
	 * test.
	 */
	Ctrler ctrler;
	SharedPreferences sp;
	String api;
	int begun, ended;

	@Before
	public void setUp() throws Exception {
		ctrler = TestEnv.reset();
		sp = ctrler.sp;
		api = ctrler.getSystemProperty("api_url");
		CrmServer.start(new URL(api).getPort());
		// Replaces the controller's handler so action threads report through it; the counts change
		// only when the main looper runs these messages.
		ctrler.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 92) {
					begun++;
				} else if (msg.what == 93) {
					ended++;
				}
			}
		};
	}

	/** Lets the action threads a test started end before the next test resets the app. */
	@After
	public void tearDown() throws Exception {
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// Equal counts mean every action thread a test started has sent its end message,
				// so no thread from this test is still writing into the next test's freshly reset
				// preferences.
				return begun == ended;
			}
		});
	}

	/** Waits until n action threads have ended. */
	void awaitActions(final int n) throws Exception {
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// Uses >= rather than == because the count only grows and more threads may end
				// before the poll sees the value.
				return ended >= n;
			}
		});
	}

	static String hash(String pwd) {
		// Matches how the app stores passwords, e.g. "abcd" is hashed as getMD5Str("abcdxpwd");
		// the asserts compare the stored pass value against this.
		return MD.getMD5Str(pwd + "xpwd");
	}

	/** A new account on the server with that password; returns its uid. */
	String account(String pwd) throws Exception {
		// Every call registers a fresh account under the same fixed number; only the returned uid
		// tells the accounts apart.
		return new RemoAPI().Reg(api, "13000000000", hash(pwd)).getString("uid");
	}

	/** An account logged in on this device, as LoginPage leaves it; returns its uid. */
	String loggedIn(String pwd) throws Exception {
		String uid = account(pwd);
		// Logs in with pid "0" and a fixed imei, writing the session into BaseSP just as the login
		// page would; a non-"1" ok fails the test here.
		JSONObject res = AccountService.LoginAuth(api, uid, hash(pwd), "0",
				Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("picpath"),
				new JSONObject("{\"imei\":\"1234567891\"}"), new BaseSP(ctrler), TestEnv.app());
		assertEquals("1", res.getString("ok"));
		return uid;
	}

	/** Waits for an alert dialog other than the one given. */
	static AlertDialog dialogAfter(final AlertDialog before) throws Exception {
		return TestEnv.await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Skips the dialog passed in, so after confirming one dialog the test can wait for
				// the next; it returns null until a different dialog is showing.
				return d != before && d != null && d.isShowing() ? d : null;
			}
		});
	}

	static void awaitToast(final String text) throws Exception {
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent toast counts, so an earlier matching toast followed by
				// another one does not satisfy the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String target(Intent i) {
		// Identifies the started activity by its component class name.
		return i.getComponent().getClassName();
	}

	/** SyncPage as the home screen's backup entry opens it. */
	SyncPage syncPage() throws Exception {
		SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		// The home page's backup entry (serachBfV) is the route into SyncPage; SyncPage is then
		// built from that exact intent so its extras carry over.
		home.findViewById(R.id.serachBfV).performClick();
		Intent i = TestEnv.started(home);
		assertEquals(SyncPage.class.getName(), target(i));
		return Robolectric.buildActivity(SyncPage.class, i).setup().get();
	}

	// ---------------- jobs ----------------

	@Test
	public void tryWithoutAccount() throws Exception {
		// The 体验 button on FirstPage enters try mode and opens SerachCustPage.
		FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
		first.findViewById(R.id.firstpage_tiyan).performClick();
		assertEquals(SerachCustPage.class.getName(), target(TestEnv.started(first)));
		// Try mode puts the user in area 1 with uid and pid "0" and status 0. It also creates that
		// area's database and picture folder and one UserDAO row.
		assertEquals(1, sp.getInt("userarea", 0));
		assertEquals(0, new JSONObject(sp.getString("area", "")).getInt("1"));
		assertEquals(0, new JSONObject(sp.getString("areapid", "")).getInt("1"));
		assertEquals("0", sp.getString("uid", ""));
		assertEquals("0", sp.getString("pid", ""));
		assertEquals(0, sp.getInt("user_status", -1));
		assertTrue(new File(TestEnv.app().getApplicationInfo().dataDir + "/databases/1/zddb.db").isFile());
		assertEquals(1, new UserDAO(TestEnv.app()).DAO.countOf());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "xtools/order/1/pic").isDirectory());
	}

	@Test
	public void registerSetPasswordAndLogIn() throws Exception {
		final RegPage reg = Robolectric.buildActivity(RegPage.class).setup().get();
		// Polls until the first password field can be found before typing into it.
		TestEnv.await(new Callable<Object>() {
			public Object call() {
				return reg.findViewById(R.id.regpage2_pass1);
			}
		});
		type(reg, R.id.regpage2_pass1, "abcd");
		type(reg, R.id.regpage2_pass2, "abcd");
		reg.findViewById(R.id.regpage2_btn).performClick();
		// Confirms the dialog that the register button opens; only after this does the page move
		// on to SerachCustPage.
		dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SerachCustPage.class.getName(), target(TestEnv.started(reg)));
		String uid = sp.getString("uid", "");
		// Registration stores a numeric uid and maps area "1" to it. It leaves user empty, stores
		// the hashed password, gets a non-zero pid and sets status 2.
		assertTrue(uid.matches("\\d+"));
		assertEquals(uid, new JSONObject(sp.getString("area", "")).getString("1"));
		assertEquals("", sp.getString("user", "x"));
		assertEquals(hash("abcd"), sp.getString("pass", ""));
		assertNotEquals("0", sp.getString("pid", "0"));
		assertEquals(2, sp.getInt("user_status", 0));
	}

	@Test
	public void logIn() throws Exception {
		String uid = account("pw12");
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		// The login field accepts the uid returned by registration.
		type(login, R.id.loginpage_user, uid);
		type(login, R.id.loginpage_pass, "pw12");
		login.findViewById(R.id.loginpage_login).performClick();
		assertEquals(SerachCustPage.class.getName(), target(TestEnv.started(login)));
		assertEquals(1, sp.getInt("userarea", 0));
		assertEquals(uid, sp.getString("uid", ""));
		assertEquals(hash("pw12"), sp.getString("pass", ""));
		assertNotEquals("0", sp.getString("pid", "0"));
		assertEquals(2, sp.getInt("user_status", 0));
		// Logging in on a clean device leaves exactly one UserDAO row.
		assertEquals(1, new UserDAO(TestEnv.app()).DAO.countOf());
	}

	@Test
	public void changePassword() throws Exception {
		String uid = loggedIn("old1");
		SyncPage sync = syncPage();
		sync.findViewById(R.id.change_pwd).performClick();
		Intent i = TestEnv.started(sync);
		assertEquals(ChangePwd.class.getName(), target(i));
		ChangePwd page = Robolectric.buildActivity(ChangePwd.class, i).setup().get();
		// A wrong old password is refused on the page itself, so its toast can be checked at once
		// without waiting.
		type(page, R.id.oldChangePwdEt, "bad1");
		type(page, R.id.newChangePwdEt, "new1");
		type(page, R.id.newSureChangePwdEt, "new1");
		page.findViewById(R.id.ChangePwdbtn).performClick();
		assertEquals("老密码不正确", ShadowToast.getTextOfLatestToast());
		type(page, R.id.oldChangePwdEt, "old1");
		page.findViewById(R.id.ChangePwdbtn).performClick();
		// The success path runs on action threads; the test waits for the toast and then for two
		// threads to end before reading the stored password.
		awaitToast("修改密码成功");
		awaitActions(2);
		assertEquals(hash("new1"), sp.getString("pass", ""));
		String pid = sp.getString("pid", "");
		// The server now accepts the new hash and refuses the old one for the same uid and pid.
		assertEquals("1", new RemoAPI().Login(api, uid, hash("new1"), pid, null).getString("ok"));
		assertEquals("0", new RemoAPI().Login(api, uid, hash("old1"), pid, null).getString("ok"));
		// the other path to a new password keeps it for the next automatic login too
		AccountService.changPasswd(api, hash("new2"), sp);
		assertEquals(hash("new2"), sp.getString("pass", ""));
	}

	@Test
	public void bindPhoneNumber() throws Exception {
		loggedIn("pw34");
		SyncPage sync = syncPage();
		sync.findViewById(R.id.syncpage1_bind).performClick();
		// The bind dialog holds its EditText as the first child of R.id.linearlayout; confirming
		// it opens a second dialog, which is confirmed too.
		AlertDialog ask = dialogAfter(null);
		ViewGroup box = (ViewGroup) ask.findViewById(R.id.linearlayout);
		((EditText) box.getChildAt(0)).setText("13912345678");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogAfter(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The bind finishes on another thread, and status 3 marks it as done.
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getInt("user_status", 0) == 3;
			}
		});
		// After binding, user holds the number and binduser is cleared. The area-1 entry of
		// areauser and the UserInfo row's mphone both hold the number.
		assertEquals("13912345678", sp.getString("user", ""));
		assertEquals("", sp.getString("binduser", "x"));
		assertEquals("13912345678", new JSONObject(sp.getString("areauser", "")).getString("1"));
		UserDAO users = new UserDAO(TestEnv.app());
		users.loadData(1);
		assertEquals("13912345678", ((UserInfo) users.vo).mphone);
		// a bind still pending when the app starts again: the new page asks and stores the number
		sp.edit().putString("binduser", "13912345678").putInt("user_status", 0).putString("areauser", "{}").commit();
		((UserInfo) users.vo).mphone = "";
		users.modi((UserInfo) users.vo);
		// Only opening SyncPage is needed; the wait below shows it completes the pending bind
		// without any clicks.
		syncPage();
		TestEnv.await(() -> sp.getInt("user_status", 0) == 3);
		assertEquals("13912345678", new JSONObject(sp.getString("areauser", "")).getString("1"));
		users.loadData(1);
		assertEquals("13912345678", ((UserInfo) users.vo).mphone);
		// the bound number logs in as well
		assertEquals("1", new RemoAPI().Login(api, "13912345678", hash("pw34"), sp.getString("pid", ""), null).getString("ok"));
	}

	/** A number bound in the second area logs in to that area with its pid, though the first area has no number. */
	@Test
	public void logInByNumberBoundInLaterArea() throws Exception {
		// With the try-mode user already in area 1, the logged-in account goes to area 2, as
		// asserted below.
		TestEnv.trialUser();
		String uid = loggedIn("pw90");
		String pid = sp.getString("pid", "");
		assertEquals(2, sp.getInt("userarea", 0));
		// The number is bound straight through RemoAPI, so the app's own bind flow never runs and
		// areauser must be set by hand.
		assertEquals("1", new RemoAPI().Bind(api, uid, hash("pw90"), "13912345670", "").getString("ok"));
		new BaseSP(ctrler).set("areauser", "{\"2\":\"13912345670\"}"); // as SyncPage leaves it after binding
		// the stand-in gives another device's pid when asked with pid 0
		JSONObject res = AccountService.LoginAuth(api, "13912345670", hash("pw90"), "0",
				Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("picpath"),
				new JSONObject("{\"imei\":\"1234567892\"}"), new BaseSP(ctrler), TestEnv.app());
		assertEquals("1", res.getString("ok"));
		// The login by number must resolve to area 2 and keep the pid stored earlier, not the pid
		// in the server's reply.
		assertEquals(2, sp.getInt("userarea", 0));
		assertEquals(pid, sp.getString("pid", ""));
	}

	@Test
	public void logOut() throws Exception {
		loggedIn("pw56");
		SyncPage sync = syncPage();
		// backup on: its alarm is armed, and logout must stop it
		sync.findViewById(R.id.backup).performClick();
		// Exactly one alarm is scheduled once backup is switched on.
		assertEquals(1, shadowOf((AlarmManager) TestEnv.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// The logout button asks for confirmation; confirming leads to LoginPage with the extra
		// parm map holding t = "1".
		sync.findViewById(R.id.cancel_user).performClick();
		dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent i = TestEnv.started(sync);
		assertEquals(LoginPage.class.getName(), target(i));
		assertEquals("1", ((HashMap<?, ?>) i.getSerializableExtra("parm")).get("t"));
		// Logout resets area, uid, password, pid, status and sync stamp to their empty or zero
		// values and cancels the backup alarm.
		assertEquals(0, sp.getInt("userarea", -1));
		assertEquals("0", sp.getString("uid", ""));
		assertEquals("", sp.getString("pass", "x"));
		assertEquals("0", sp.getString("pid", ""));
		assertEquals(0, sp.getInt("user_status", -1));
		assertEquals("0", sp.getString("sync_stamp", ""));
		assertEquals(0, shadowOf((AlarmManager) TestEnv.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	// ---------------- rules ----------------

	/** Log out is refused while trying without an account; nothing is reset. */
	@Test
	public void logOutRefusedInTryMode() throws Exception {
		TestEnv.trialUser();
		// LogOut is called on the service directly; the asserts check the refusal reply and that
		// area 1 is still set.
		JSONObject res = AccountService.LogOut(new BaseSP(ctrler));
		assertEquals("0", res.getString("ok"));
		assertEquals("当前在试用，不能退出", res.getString("err_msg"));
		assertEquals(1, sp.getInt("userarea", 0));
	}

	/** CustDAO.add: the pinyin search key and the Sys row; a duplicate phone, and a duplicate name among customers without a phone, are refused. */
	@Test
	public void customerRules() throws Exception {
		// Runs TestEnv.phoneRecords before the trial user and customers are set up.
		TestEnv.phoneRecords();
		TestEnv.trialUser();
		Customer zs = TestEnv.customer("张三", "阿里巴巴", "13800000001");
		// A positive id means the row was inserted; a refused add returns a customer with id 0.
		assertTrue(zs.id > 0);
		CustDAO dao = new CustDAO(TestEnv.app());
		// The search key joins the full pinyin and the initials of name plus company between #
		// marks, e.g. 张三阿里巴巴 gives #zhangsanalibaba#zsalbb#.
		assertEquals("#zhangsanalibaba#zsalbb#", ((Customer) dao.DAO.queryForId(zs.id)).py);
		// Each added customer also gets a Sys row keyed by table name "customer" and the customer
		// id, whose txt holds the name and company.
		Sys row = (Sys) BaseDAO.instanseDao(TestEnv.app(), Sys.class).queryBuilder().where().eq("tabname", "customer")
				.and().eq("tid", zs.id).queryForFirst();
		assertTrue(row.txt.contains("张三阿里巴巴"));

		// A second customer with an existing phone is refused, whatever the name, and the reason
		// is collected in BaseDAO.wars.
		assertEquals(0, TestEnv.customer("李四", "", "13800000001").id);
		assertTrue(BaseDAO.wars.contains("手机13800000001重复,请修改后重新提交"));

		assertTrue(TestEnv.customer("王五", "", "").id > 0);
		// Without a phone, the same name is refused even when the company differs.
		assertEquals(0, TestEnv.customer("王五", "腾讯", "").id);
		assertTrue(BaseDAO.wars.contains("姓名重复,请修改后重新提交"));
		// with a phone number the same name is allowed
		assertTrue(TestEnv.customer("王五", "", "13800000002").id > 0);
		// A name with an apostrophe is accepted once and refused as a duplicate the second time.
		assertTrue(TestEnv.customer("O'Neil", "", "").id > 0);
		assertEquals(0, TestEnv.customer("O'Neil", "", "").id);
		// Four rows remain: 张三, 王五 without a phone, 王五 with a phone, and O'Neil.
		assertEquals(4, dao.DAO.countOf());
	}

	/** A wrong password and an unknown user show the server's err_msg; empty fields the app's own message. */
	@Test
	public void refusedLogin() throws Exception {
		String uid = account("pw78");
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		// With both fields empty, the page answers at once with its own toast, so no wait is
		// needed.
		login.findViewById(R.id.loginpage_login).performClick();
		assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginpage_user, uid);
		type(login, R.id.loginpage_pass, "nope");
		login.findViewById(R.id.loginpage_login).performClick();
		// The server's err_msg is shown as the toast, so the wait for the exact text checks that
		// the reply reached the page.
		awaitToast("密码错误");
		type(login, R.id.loginpage_user, "999999999");
		login.findViewById(R.id.loginpage_login).performClick();
		awaitToast("用户不存在");
		// Failed logins leave no area and no stored password.
		assertEquals(0, sp.getInt("userarea", 0));
		assertEquals("", sp.getString("pass", ""));
	}

	/** HttpUtil answers {"ok":"0","err_msg":…} when nothing listens, or the reply is no JSON object or no 200. */
	@Test
	public void httpErrorForm() throws Exception {
		// Binding to port 0 gets a free port; closing it again gives an address where nothing
		// listens.
		ServerSocket free = new ServerSocket(0);
		int down = free.getLocalPort();
		free.close();
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String p = ex.getRequestURI().getPath();
				// /arr answers a JSON array and /html answers HTML. Every other path, including
				// /500, answers a valid JSON object, and /500 sends it with status 500.
				byte[] b = (p.equals("/arr") ? "[{\"ok\":\"1\"}]" : p.equals("/html") ? "<html>ok</html>" : "{\"ok\":\"1\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(p.equals("/500") ? 500 : 200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		bad.start();
		try {
			String base = "http://127.0.0.1:" + bad.getAddress().getPort();
			// Each URL fails in a different way: refused connection, array body, non-JSON body,
			// and a non-200 status.
			String[] urls = { "http://127.0.0.1:" + down + "/api", base + "/arr", base + "/html", base + "/500" };
			for (String url : urls) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("url", url);
				m.put("key", "user.login");
				JSONObject get = HttpUtil.baseGet(m);
				// Both GET and POST must give ok "0", but only the GET reply's err_msg is checked
				// to be non-empty.
				JSONObject post = HttpUtil.basePost(m, new JSONObject());
				assertEquals(url, "0", get.getString("ok"));
				assertEquals(url, "0", post.getString("ok"));
				assertFalse(url, get.getString("err_msg").isEmpty());
			}
		} finally {
			// Stopping the server in finally frees the port even when an assert fails.
			bad.stop(0);
		}
	}
}
