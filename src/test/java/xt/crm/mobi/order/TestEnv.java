package xt.crm.mobi.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.service.AccountService;
import xt.crm.mobi.order.tool.BaseSP;

/** Shared test set-up: a fresh app state per test, a trial user area, and waiting for the action threads. */
public final class TestEnv {

	/** Clears what the app keeps in statics from an earlier test and mounts the storage. */
	public static Ctrler reset() throws Exception {
		// Static fields outlive a test in the same JVM, so each one the app keeps is set back here
		// before the next test builds on it.
		settle(); // an earlier test's action threads end first
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a phone in China: android.text.format.Time reads Robolectric's clock, and the app counts days in China time
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		BaseDAO.DATABASE_PATH = "/data/data/packageName/databases/";
		// baseDAO is private, so only reflection can clear it; left set, the next DAO would reuse
		// the previous test's helper.
		Field helper = BaseDAO.class.getDeclaredField("baseDAO");
		helper.setAccessible(true);
		helper.set(null, null);
		BaseDAO.dao = null;
		Ctrler.currentActivity = null;
		Ctrler.currentContext = null;
		// getInstance may return the instance built in an earlier test, so the handlers that test
		// installed are dropped too.
		Ctrler c = Ctrler.getInstance(app());
		c.handler = null;
		c.mHandler = null;
		return c;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** reset(), then a trial user area with its database, as FirstPage's "tiyan" makes it. */
	public static Ctrler trialUser() throws Exception {
		Ctrler c = reset();
		AccountService.CretaOnceUser(new BaseSP(c), app(), Environment.getExternalStorageDirectory() + c.getSystemProperty("picpath"));
		return c;
	}

	/** The phone's call log and SMS, as providers the test can fill (Robolectric has none); adding a customer with a phone number reads both. */
	public static void phoneRecords() {
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, "sms");
	}

	/** One table with the call-log and SMS columns the app reads. */
	public static class PhoneProvider extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database, so every provider instance starts with an
			// empty table.
			db = SQLiteDatabase.create(null);
			// The call-log and SMS authorities share this one table, so it carries the columns of
			// both.
			db.execSQL("create table t(_id integer primary key, number text, name text, type integer, date integer,"
					+ " duration integer, numberlabel text, new integer, address text, person text, body text, read integer,"
					+ " thread_id integer, protocol integer)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return db.query("t", p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			long id = db.insert("t", null, v);
			// Observers registered on the call-log or SMS Uri hear about each insert.
			getContext().getContentResolver().notifyChange(u, null);
			return ContentUris.withAppendedId(u, id);
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	/** Stores a customer through CustDAO.add and returns it with its id. */
	public static Customer customer(String name, String com, String phone) {
		if (Ctrler.currentActivity == null) {
			// the app stores from a screen: the action alarms set on the way need one
			Ctrler.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
		}
		Customer cu = new Customer();
		cu.name = name;
		cu.com = com;
		cu.mphone1 = phone;
		CustDAO dao = new CustDAO(app());
		dao.add(cu);
		// The DAO keeps the id of the row it last added; the customer is returned with that id
		// set.
		cu.id = dao.id;
		return cu;
	}

	/** Runs the main looper until the condition holds (actions run on their own threads); fails after 10 s. */
	public static <T> T await(Callable<T> cond) throws Exception {
		// The limit is 200 rounds of a 50 ms sleep, so about 10 s plus the time spent idling.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = cond.call();
			// Any non-null value other than Boolean.FALSE counts as reached, so cond may return
			// the wanted object itself (an Intent, a Customer) or a Boolean.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** Waits until no action thread (BaseAction.execute) runs: the DAOs share static state, so a test reads only then. */
	public static void settle() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// Only threads whose class is nested in BaseAction ("BaseAction$…") count;
					// other threads never hold up a test.
					if (t.isAlive() && t.getClass().getName().startsWith(BaseAction.class.getName() + "$")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

	/** From now on a thread that dies (an action thread on a call in another form, say) is kept for noThreadDied(). */
	public static void watchThreads() {
		crashes.clear();
		// Threads alive now are left out, so only deaths after this call are recorded.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				if (!before.contains(t)) {
					crashes.add(e);
				}
			}
		});
	}

	/** settle(), then fails if a thread died since watchThreads(). */
	public static void noThreadDied() throws Exception {
		settle();
		// The handler is removed before the check, so threads from a later test never land in this
		// list.
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (!crashes.isEmpty()) {
			throw new AssertionError("action threads crashed: " + crashes);
		}
	}

	/** The next activity that a screen started (waits for it). */
	public static Intent started(final Activity a) throws Exception {
		return await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(a).getNextStartedActivity();
			}
		});
	}
}
