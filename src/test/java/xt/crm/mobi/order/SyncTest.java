/*
 * Robolectric tests of the app's two-way sync with CrmServer, which setUp starts on the port of
 * the api_url property and registers a new account on. install builds a device by clearing
 * preferences, the card folder and that device's database, logging in and opening SyncPage, whose
 * backup switch arms the SyncReceiver alarm; use swaps preferences and the database path, so two
 * devices take turns in one process. sync fires the backup alarm and waits for SyncPage's toast,
 * which each test compares with "同步完成" or an error text. Some tests wrap Ctrler.mHandler to step
 * in while a run passes messages to the page.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.activity.SyncPage;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.service.AccountService;
import xt.crm.mobi.order.test.daoTestActivity;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * Sync with the server (the scheduled backup) against the server stand-in, started from the sync alarm
 * that SyncPage's backup switch arms; two installs of one account are two databases and preference sets.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Replaced by use through TestEnv.reset, so after a device switch it is always the current
	 * controller.
	 */
	Ctrler c;
	/**
	 * The account as uid and password hash, shared by every install in a test.
	 */
	String[] acc;

	@Before
	public void setUp() throws Exception {
		c = TestEnv.reset();
		CrmServer.start(new URL(c.getSystemProperty("api_url")).getPort());
		acc = account();
	}

	/** A new account on the server: uid and password hash. */
	String[] account() throws Exception {
		// nanoTime makes the password, and so the registered account, differ on each call; the MD5
		// string is what both user.reg and LoginAuth receive.
		String pass = MD.getMD5Str(System.nanoTime() + "xpwd");
		return new String[] { api("user.reg", "pass", pass).getString("uid"), pass };
	}

	/**
	 * kv holds alternating keys and values, so it must have an even length; url and key are added
	 * first and could be overwritten by a kv entry of the same name.
	 */
	JSONObject api(String key, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("url", c.getSystemProperty("api_url"));
		m.put("key", key);
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return HttpUtil.baseGet(m);
	}

	/** A fresh install on device dev (empty preferences, database and card) logged in as acc, on SyncPage. */
	SyncPage install(String dev, boolean backup) throws Exception {
		c.sp.edit().clear().commit();
		delete(new File(Environment.getExternalStorageDirectory(), "xtools"));
		delete(new File(TestEnv.app().getApplicationInfo().dataDir, "databases/" + dev));
		// Points BaseDAO at this device's database folder before logging in, so the login and
		// everything after write into that device's database.
		use(dev, new HashMap<String, Object>());
		AccountService.LoginAuth(c.getSystemProperty("api_url"), acc[0], acc[1], "0", pic(""),
				new JSONObject("{\"imei\":\"1234567891\"}"), new BaseSP(c), TestEnv.app());
		SyncPage page = Robolectric.buildActivity(SyncPage.class).setup().get();
		if (backup) {
			page.findViewById(R.id.backup).performClick();
		}
		return page;
	}

	/** Switches to device dev with its preferences; returns the preferences left. */
	Map<String, ?> use(String dev, Map<String, ?> prefs) throws Exception {
		// Copied before the clear, because getAll reflects the preferences as they change.
		Map<String, ?> old = new HashMap<String, Object>(c.sp.getAll());
		SharedPreferences.Editor e = c.sp.edit().clear();
		for (Map.Entry<String, ?> en : prefs.entrySet()) {
			// Only Integer and String values are written back, so preferences to restore must hold
			// only those two types.
			if (en.getValue() instanceof Integer) {
				e.putInt(en.getKey(), (Integer) en.getValue());
			} else {
				e.putString(en.getKey(), (String) en.getValue());
			}
		}
		e.commit();
		c = TestEnv.reset();
		// Set after the reset so the data access objects built from now on open the database
		// folder named after the device.
		BaseDAO.DATABASE_PATH = "/data/data/packageName/databases/" + dev + "/";
		return old;
	}

	static void delete(File f) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// go first because File.delete does not remove a directory that still has entries.
		File[] l = f.listFiles();
		if (l != null) {
			for (File x : l) {
				delete(x);
			}
		}
		f.delete();
	}

	/** A file of the account's attachment folder (picpath). */
	String pic(String name) {
		// The {number} placeholder becomes userarea, or 0 when none is stored; attachments are
		// kept under their md5, in a folder named by its first character, and a thumbnail carries
		// the prefix s-.
		return (Environment.getExternalStorageDirectory() + c.getSystemProperty("picpath")).replace("{number}",
				c.sp.getInt("userarea", 0) + "") + name;
	}

	static File jpeg(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// A blank 200 by 150 RGB image saved as JPEG is enough for the attachment code to store
		// and scale.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) TestEnv.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled SyncReceiver alarm with this request code (0 backup, 1 retry), or null. */
	ScheduledAlarm alarm(int code) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Matches the PendingIntent's request code and returns the first alarm that has it.
			if (shadowOf(a.operation).getRequestCode() == code) {
				return a;
			}
		}
		return null;
	}

	/** Fires the backup alarm (SyncReceiver → doSync) and returns what SyncPage toasts. */
	String sync() throws Exception {
		// Resetting first means await can only see a toast from this run.
		ShadowToast.reset();
		// Throws if no backup alarm is armed, so every caller installs with backup on or turns it
		// on first.
		alarm(0).operation.send();
		return TestEnv.await(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	static List<Customer> customers(String name) throws Exception {
		return new CustDAO(TestEnv.app()).DAO.queryForEq("name", name);
	}

	static Memday memday(Customer cu, String name) {
		Memday m = new Memday();
		m.cu_id = cu.id;
		m.mdname = name;
		m.y = 1980;
		// Stores 1980, 5, 6 as given in y, m and d; the tests only find it again by name.
		m.m = 5;
		m.d = 6;
		new MemdDAO(TestEnv.app()).add(m);
		return m;
	}

	/** The md5 key of the customer's one attachment. */
	static String md5(Customer cu) throws Exception {
		// Reads the stored row again by name, since af is filled in when the attachment is added;
		// with one attachment, the first key of af is its md5.
		return new JSONObject(customers(cu.name).get(0).af).keys().next();
	}

	@Test
	public void backupReachesSecondInstallAndDeletesFollow() throws Exception {
		install("A", true);
		Customer cu = TestEnv.customer("张三", "甲公司", "");
		Customer li = TestEnv.customer("李四", "乙公司", "");
		// The Java literal stores the JSON text A\\B, which decodes to A\B.
		li.mark = "{\"M\":{},\"T\":{\"2\":\"US$1万\",\"3\":\"A\\\\B\"}}"; // tags with a dollar sign and a backslash
		new CustDAO(TestEnv.app()).modi(li);
		new CustDAO(TestEnv.app()).addAttachment(cu, jpeg(pic("in.jpg")).getPath(), "图片");
		memday(cu, "生日");
		Action a = new Action();
		a.cu_id = cu.id;
		a.title = "拜访";
		a.type = 1;
		new ActiDAO(TestEnv.app()).add(a);
		assertTrue(new ActiDAO(TestEnv.app()).addAttachment(a, jpeg(pic("act.jpg")).getPath(), "图片")); // an action takes one too
		String amd5 = new JSONObject(((Action) new ActiDAO(TestEnv.app()).DAO.queryForId(a.id)).af).keys().next();
		String md5 = md5(cu);
		// A's stored original, kept so the copy B downloads can be compared byte for byte.
		byte[] photo = Files.readAllBytes(new File(pic(md5.charAt(0) + "/" + md5 + ".jpg")).toPath());
		assertEquals("同步完成", sync());
		// Two customers on the server after A's first sync, one for each created locally.
		assertEquals(2, CrmServer.records(acc[0], "customer").length());
		// A's preferences as they stand after the sync, restored later by use so A continues from
		// here.
		Map<String, ?> prefsA = c.sp.getAll();

		install("B", true);
		assertEquals("同步完成", sync());
		Customer got = customers("张三").get(0);
		assertEquals("甲公司", got.com);
		// The action and the memday point to B's local id of the customer, not A's.
		assertEquals(got.id, ((Action) new ActiDAO(TestEnv.app()).DAO.queryForEq("title", "拜访").get(0)).cu_id);
		assertEquals(got.id, ((Memday) new MemdDAO(TestEnv.app()).DAO.queryForEq("mdname", "生日").get(0)).cu_id);
		assertTrue(new File(pic(md5.charAt(0) + "/s-" + md5 + ".jpg")).exists());
		assertArrayEquals(photo, Files.readAllBytes(new File(pic(md5.charAt(0) + "/" + md5 + ".jpg")).toPath()));
		assertTrue(new File(pic(amd5.charAt(0) + "/s-" + amd5 + ".jpg")).exists());

		assertEquals(li.mark, customers("李四").get(0).mark);
		// Re-read so the delete uses B's own row.
		li = customers("李四").get(0);
		new CustDAO(TestEnv.app()).del(li);
		assertEquals("同步完成", sync());
		assertTrue(customers("李四").isEmpty());
		use("A", prefsA);
		Robolectric.buildActivity(SyncPage.class).setup();
		// Read before the sync so the check that its actions went with it uses A's local id.
		int liA = customers("李四").get(0).id;
		assertEquals("同步完成", sync());
		assertTrue(customers("李四").isEmpty());
		assertTrue(new ActiDAO(TestEnv.app()).DAO.queryForEq("cu_id", liA).isEmpty()); // its action went with it
		// A has kept its customer that was not deleted, and the sync did not add it a second time.
		assertEquals(1, customers("张三").size());
	}

	@Test
	public void changesOnOtherInstallComeDown() throws Exception {
		install("A", true);
		Customer cu = TestEnv.customer("张三", "甲公司", "");
		new CustDAO(TestEnv.app()).addAttachment(cu, jpeg(pic("in.jpg")).getPath(), "图片");
		memday(cu, "生日");
		assertEquals("同步完成", sync());
		String md5 = md5(cu);
		File photo = new File(pic(md5.charAt(0) + "/" + md5 + ".jpg"));
		byte[] bytes = Files.readAllBytes(photo.toPath());
		Map<String, ?> prefsA = c.sp.getAll();

		install("B", true);
		assertEquals("同步完成", sync());
		Customer b = customers("张三").get(0);
		b.com = "丙公司";
		new CustDAO(TestEnv.app()).modi(b);
		// Removes the attachment by its md5 on B; on A this later shows as isdel 1 in af with the
		// file gone.
		new CustDAO(TestEnv.app()).delAttachment(b, md5);
		new MemdDAO(TestEnv.app()).del((Memday) new MemdDAO(TestEnv.app()).DAO.queryForEq("mdname", "生日").get(0));
		assertEquals("同步完成", sync());

		use("A", prefsA);
		Files.write(photo.toPath(), bytes); // A's own copy (the two installs share one card here)
		Robolectric.buildActivity(SyncPage.class).setup();
		assertEquals("同步完成", sync());
		Customer a = customers("张三").get(0);
		assertEquals("丙公司", a.com);
		// The change of company, the removed attachment and the deleted memday all reach A in one
		// sync.
		assertEquals(1, new JSONObject(a.af).getJSONObject(md5).getInt("isdel"));
		assertFalse(photo.exists());
		assertTrue(new MemdDAO(TestEnv.app()).DAO.queryForEq("mdname", "生日").isEmpty());
	}

	/** A package that comes down cut short, or with a record lacking df, is reported; nothing of it is kept and the next run fetches it again. */
	@Test
	public void brokenPackageIsReportedAndFetchedAgain() throws Exception {
		install("A", true);
		TestEnv.customer("张三", "甲公司", "");
		assertEquals("同步完成", sync());
		install("B", true);
		Handler page = c.mHandler;
		// Two rounds: null cuts the package to half its length, the other adds a record that has
		// no df field.
		for (String line : new String[] { null, "[{\"id\":99}]" }) {
			// Emptying the sync folder first means listFiles()[0] in breakPackage is this round's
			// package.
			delete(new File(pic("sync")));
			breakPackage(page, line);
			String t = sync();
			assertFalse(t, "同步完成".equals(t));
			assertTrue(customers("张三").isEmpty());
		}
		// Puts back the page's handler so the third sync runs with nothing broken.
		c.mHandler = page;
		assertEquals("同步完成", sync());
		// The customer arrives only once, so nothing of the broken rounds was kept.
		assertEquals(1, customers("张三").size());
	}

	/** The first package downloaded is cut to half (line null) or gets the line added, once it is on the card. */
	void breakPackage(final Handler page, final String line) {
		c.mHandler = new Handler(Looper.getMainLooper()) {
			// Only the first "end" message changes the package; later ones pass through untouched.
			boolean done;

			public boolean sendMessageAtTime(Message msg, long when) {
				if (!done && msg.obj instanceof JSONObject && "end".equals(((JSONObject) msg.obj).optString("stat"))) {
					done = true;
					try {
						// The first file in the account's sync folder, which the caller emptied
						// before this round.
						File gz = new File(pic("sync")).listFiles()[0];
						byte[] b = Files.readAllBytes(gz.toPath());
						if (line == null) {
							// Half the bytes leaves a gzip stream that cannot be read to its end.
							Files.write(gz.toPath(), Arrays.copyOf(b, b.length / 2));
						} else {
							// Unpacks the whole text, adds a newline and the extra line, and
							// writes it back compressed over the same file.
							byte[] text = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
							GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
							out.write((new String(text, "UTF-8") + "\n" + line).getBytes("UTF-8"));
							out.close();
						}
					} catch (Exception e) {
						// Wrapped because sendMessageAtTime cannot throw checked exceptions.
						throw new RuntimeException(e);
					}
				}
				// Every message, changed or not, still goes on to the real page handler.
				return page.sendMessageAtTime(msg, when);
			}
		};
	}

	/** An upload answered with a warning and no readable results ends the round; the batch stays for the next sync. */
	@Test
	public void uploadWarningWithoutResultsEndsRound() throws Exception {
		TestEnv.trialUser();
		TestEnv.customer("张三", "甲公司", "");
		// An array so the anonymous handler can change the count; the first request gets ok 12
		// with a warning and an empty jsonarr, any later request gets ok 0.
		final int[] posts = { 0 };
		// Port 0 lets the system pick a free port, read back for the URL.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = (++posts[0] == 1 ? "{\"ok\":\"12\",\"err_msg\":\"[\\\"稍后处理\\\"]\",\"jsonarr\":\"\"}" : "{\"ok\":\"0\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		s.start();
		CustDAO dao = new CustDAO(TestEnv.app());
		dao.dbInit();
		dao.upsync2("http://127.0.0.1:" + s.getAddress().getPort() + "/api", "1", 16, new Handler(), 12);
		s.stop(0);
		// One request only: after the warning the upload stops instead of trying again.
		assertEquals(1, posts[0]);
		assertTrue(BaseDAO.errs.isEmpty());
		// The customer's mst is still 1 after the round and no error is recorded.
		assertEquals(1, customers("张三").get(0).mst);
	}

	@Test
	public void backupSettingsArmAndStopTheAlarm() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestEnv.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Starts on a mobile connection so the Wi-Fi-only switch below has something to block.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SyncPage page = install("A", false);
		assertEquals(null, alarm(0));
		page.findViewById(R.id.backup).performClick();
		// 86400000 ms is 24 hours.
		assertEquals(86400000L, alarm(0).interval); // once a day unless chosen otherwise
		page.findViewById(R.id.syncCheckTimer).performClick();
		// Item 1 of the interval dialog stores 14400000 ms, four hours, as text, and the label
		// follows it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("14400000", c.sp.getString("backup_time", ""));
		assertEquals("每四小时", ((TextView) page.findViewById(R.id.syncpage_hour)).getText().toString());
		page.findViewById(R.id.backup).performClick();
		assertEquals(0, c.sp.getInt("backup", -1));
		assertEquals(null, alarm(0));
		page.findViewById(R.id.backup).performClick();
		// Turning backup on again uses the stored four-hour interval, not the daily default.
		assertEquals(14400000L, alarm(0).interval);

		page.findViewById(R.id.backup_iswifi).performClick();
		assertEquals(1, c.sp.getInt("backup_iswifi", 0));
		ShadowLog.clear();
		alarm(0).operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The alarm fires but with Wi-Fi only set on a mobile network the receiver writes no log
		// line; on Wi-Fi the same alarm completes a sync.
		assertTrue(ShadowLog.getLogsForTag("alarm SyncReceiver").isEmpty()); // no sync on a mobile network
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("同步完成", sync());
	}

	@Test
	public void failedSyncReportsErrorAndArmsRetry() throws Exception {
		install("A", true);
		TestEnv.customer("王五", "丙公司", "");
		final CrmServer server = CrmServer.start(new URL(c.getSystemProperty("api_url")).getPort());
		// The page's own handler, which the wrapper forwards each message to after its check.
		final Handler page = c.mHandler;
		c.mHandler = new Handler(android.os.Looper.getMainLooper()) {
			public boolean sendMessageAtTime(Message msg, long when) {
				if (msg.what == 12) {
					server.stop(); // the server goes away after the lock, as the customers go up
				}
				return page.sendMessageAtTime(msg, when);
			}
		};
		String t = sync();
		assertTrue(t, t.contains("上行错误"));
		// The failed upload arms the retry alarm, request code 1, repeating every 30 minutes, and
		// nothing reaches the server.
		assertEquals(30 * 60 * 1000L, alarm(1).interval);
		assertEquals(0, CrmServer.records(acc[0], "customer").length());

		c.mHandler = page; // still down when the alarm fires: the lock fails (ok 0), which stops the retry alarm
		t = sync();
		assertTrue(t, t.contains("连接错误"));
		assertEquals(null, alarm(1));
	}

	@Test
	public void syncLockKeepsOneRunPerAccount() throws Exception {
		install("A", true);
		TestEnv.customer("赵六", "丁公司", "");
		String pid = c.sp.getString("pid", "0");
		// Another lock taken with the same pid, as a second device of the account would.
		JSONObject other = api("sync.lock", "uid", acc[0], "pass", acc[1], "pid", pid);
		assertEquals("1", other.getString("ok"));
		String t = sync();
		// The run is refused with this toast, the retry alarm is armed every 30 minutes and no
		// customer is uploaded.
		assertTrue(t, t.startsWith("其他设备正在同步"));
		assertEquals(30 * 60 * 1000L, alarm(1).interval);
		assertEquals(0, CrmServer.records(acc[0], "customer").length());
		// A read with seid 1 while the other lock is held answers ok 0.
		assertEquals("0", api("customer.get", "seid", "1", "ls_stamp", "0").getString("ok"));

		api("sync.unlock", "seid", other.getString("seid"));
		// After the other lock is released the retry run completes, uploads the customer and the
		// retry alarm is gone.
		assertEquals("同步完成", sync());
		assertEquals(1, CrmServer.records(acc[0], "customer").length());
		assertEquals(null, alarm(1));
		JSONObject next = api("sync.lock", "uid", acc[0], "pass", acc[1], "pid", pid);
		assertEquals("1", next.getString("ok")); // the run unlocked at its end
		api("sync.unlock", "seid", next.getString("seid"));
	}

	@Test
	public void testDataScreenStoresAndOpensSyncPage() throws Exception {
		TestEnv.trialUser();
		// The image this button copies as a customer attachment must exist in the photo folder
		// before the click.
		jpeg(FileUtil.sdPath + c.getSystemProperty("photopath") + "xt.jpg");
		daoTestActivity page = Robolectric.buildActivity(daoTestActivity.class).setup().get();
		page.findViewById(R.id.textView1).performClick();
		assertEquals(SyncPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		List<Customer> two = new CustDAO(TestEnv.app()).DAO.queryForAll();
		// The first button makes two customers, one with the photo stored under its md5, two
		// memdays and an action titled title1, then opens SyncPage.
		assertEquals(2, two.size());
		String md5 = md5(two.get(0));
		assertTrue(new File(pic(md5.charAt(0) + "/" + md5 + ".jpg")).exists());
		assertEquals(2, new MemdDAO(TestEnv.app()).DAO.queryForAll().size());
		assertEquals(1, new ActiDAO(TestEnv.app()).DAO.queryForEq("title", "title1").size());

		c.sp.edit().clear().commit(); // the other button on a fresh trial database (its names are name0…)
		delete(new File(TestEnv.app().getApplicationInfo().dataDir, "databases"));
		TestEnv.trialUser();
		page = Robolectric.buildActivity(daoTestActivity.class).setup().get();
		page.findViewById(R.id.textView2).performClick();
		assertEquals(SyncPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// 701 rows with names numbered from 0, so title700 and m700 are the last of each kind.
		assertEquals(701, new CustDAO(TestEnv.app()).DAO.queryForAll().size());
		assertEquals(1, new ActiDAO(TestEnv.app()).DAO.queryForEq("title", "title700").size());
		assertEquals(1, new MemdDAO(TestEnv.app()).DAO.queryForEq("mdname", "m700").size());
	}
}
