/*
 * Robolectric tests for the screens that create customers and for turning a phone's SMS and call
 * history into Actions. Contacts is an in-memory SQLite provider registered under the contacts
 * authority, and setUp rebuilds its tables for each test. The contact, call and sms helpers seed
 * the contacts, the call log and the SMS store before a screen opens. Each test clicks through the
 * activities and takes each next intent from TestEnv.started. It waits for background work with
 * TestEnv.await, then checks the rows stored through CustDAO and ActiDAO.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.CreateCust;
import xt.crm.mobi.order.activity.Cust;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.addCust;
import xt.crm.mobi.order.activity.callRecordCust;
import xt.crm.mobi.order.activity.contactCust;
import xt.crm.mobi.order.activity.newCust;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.extview.BaseManActivity;
import xt.crm.mobi.order.tool.ContactView;
import xt.crm.mobi.v.extview.NewButton;

/** Creating customers (jobs 11-13) and importing their SMS and call history (job 29). */
@RunWith(RobolectricTestRunner.class)
public class CreateCustTest {

	/** The phone's contacts: contacts, and their phones, e-mails and addresses in data (by path). */
	public static class Contacts extends ContentProvider {
		/**
		 * Shared by every provider instance that Robolectric creates; setUp replaces it before
		 * each test, so rows never carry over between tests.
		 */
		static SQLiteDatabase db;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] proj, String sel, String[] args, String sort) {
			List<String> seg = u.getPathSegments();
			// A two-segment path such as data/phones becomes a subquery over data rows whose kind
			// is the second segment ('phones', 'emails' or 'postals', as contact() writes them); a
			// one-segment path such as contacts queries that table directly.
			String t = seg.size() == 2 ? "(select * from data where kind='" + seg.get(1) + "')" : seg.get(0);
			// Any "COLLATE LOCALIZED" is removed from the sort order before it reaches the plain
			// SQLite table; a null sort stays null.
			return db.query(t, proj, sel, args, null, null, sort == null ? null : sort.replace("COLLATE LOCALIZED", ""));
		}

		/**
		 * Writes are ignored, so contacts() is the only way rows get into the provider.
		 */
		public Uri insert(Uri u, ContentValues v) {
			return null;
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

	/**
	 * The trial user's controller; its preferences sp hold "once" and "sms_date", which the tests
	 * set and read.
	 */
	Ctrler c;

	@Before
	public void setUp() throws Exception {
		c = TestEnv.trialUser();
		TestEnv.phoneRecords();
		// A null path gives a new in-memory database for each test, so one test's contacts never
		// reach the next.
		Contacts.db = SQLiteDatabase.create(null);
		Contacts.db.execSQL("create table contacts(_id integer primary key, display_name, has_phone_number)");
		// Phones, e-mails and addresses share one table, told apart by kind; data1 to data10 are
		// the columns that query() can pass through.
		Contacts.db.execSQL("create table data(_id integer primary key, contact_id, kind, mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
		// Registered only after the tables exist, because a screen may query the provider as soon
		// as it opens.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	static void contact(int id, String name, String phone, String email, String city) {
		// has_phone_number is "1" only when a phone is given; 孙七, added with no phone, is stored
		// with "0".
		Contacts.db.execSQL("insert into contacts values(?,?,?)", new Object[] { id, name, phone == null ? "0" : "1" });
		if (phone != null)
			Contacts.db.execSQL("insert into data(contact_id,kind,data1,data2) values(?,'phones',?,'2')", new Object[] { id, phone });
		if (email != null)
			Contacts.db.execSQL("insert into data(contact_id,kind,data1,data2) values(?,'emails',?,'1')", new Object[] { id, email });
		if (city != null)
			Contacts.db.execSQL("insert into data(contact_id,kind,data2,data4,data7) values(?,'postals','1','长安街1号',?)", new Object[] { id, city });
	}

	/** A call hoursAgo hours ago; type 1 in, 2 out, 3 missed. */
	static void call(String number, String name, int type, int hoursAgo, int duration) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("name", name);
		v.put("type", type);
		// The long constant keeps the product in long arithmetic; with hoursAgo 3 the call is
		// dated 10,800,000 ms before now.
		v.put("date", System.currentTimeMillis() - hoursAgo * 3600000L);
		v.put("duration", duration);
		v.put("new", 0);
		TestEnv.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** An SMS; type 1 received, 2 sent. */
	static void sms(String address, int type, long date, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("date", date);
		v.put("body", body);
		v.put("thread_id", 1);
		TestEnv.app().getContentResolver().insert(Uri.parse("content://sms/"), v);
	}

	static <T extends Activity> T open(Intent i, Class<T> cls) {
		// Fails early if the screen under test started a different activity than the one the test
		// goes on to drive.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() runs the activity through create, start and resume with the intent that was
		// given, so the screen reads its extras as it would on a device.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<Action> actions(int cuId) throws Exception {
		// Returns every Action stored for that customer id, in the order the DAO gives them.
		return new ActiDAO(TestEnv.app()).DAO.queryForEq("cu_id", cuId);
	}

	static List<Customer> customers(String name) throws Exception {
		return new CustDAO(TestEnv.app()).DAO.queryForEq("name", name);
	}

	/** Job 11: home "+" → CreateCust "直接新建" → newCust; each keystroke shows the percentage; save stores and opens CustView. */
	@Test
	public void createByHand() throws Exception {
		Activity home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		home.findViewById(R.id.serachAddV).performClick();
		CreateCust create = open(TestEnv.started(home), CreateCust.class);
		create.findViewById(R.id.bt1).performClick();
		final newCust form = open(TestEnv.started(create), newCust.class);
		// Name 0, company 15, mobile 15: each call waits for that keystroke's total, so the screen
		// shows 0%, then 15%, then 30%.
		type(form, R.id.myEditName, "张三", 0);
		type(form, R.id.myEditCompany, "星火公司", 15);
		type(form, R.id.myEditPhone1, "13800000001", 30);
		form.findViewById(R.id.myBtSave).performClick();
		Intent view = TestEnv.started(form);
		assertEquals(CustView.class.getName(), view.getComponent().getClassName());
		Customer cu = customers("张三").get(0);
		assertEquals("13800000001", cu.mphone1);
		// The stored completeness equals the last percentage shown on screen, 30.
		assertEquals(30, cu.ilevel);
		// CustView receives the new customer as the Serializable extra "parm", with the id it was
		// stored under.
		assertEquals(cu.id, ((Customer) view.getSerializableExtra("parm")).id);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	/** Job 12: CreateCust "通讯录新建" → contactCust lists the contacts that are not customers, filters, adds the chosen ones. */
	@Test
	public void createFromContacts() throws Exception {
		// 赵六's number already belongs to the customer 老赵, so 赵六 must be left out; only 孙七, 李四 and
		// 王五 remain, two per row, which makes two rows.
		TestEnv.customer("老赵", "", "13800000001");
		contact(1, "赵六", "13800000001", null, null);
		// The spaced number must be stored without its spaces, as 13900000002.
		contact(2, "李四", "139 0000 0002", "li@x.com", "北京");
		contact(3, "王五", "13900000003", null, null);
		contact(4, "孙七", null, null, null);
		CreateCust create = Robolectric.buildActivity(CreateCust.class).setup().get();
		create.findViewById(R.id.bt2).performClick();
		final contactCust page = open(TestEnv.started(create), contactCust.class);
		final ListView lv = (ListView) page.findViewById(R.id.contactCustLv);
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// Each row holds two contacts in myContactView1 and myContactView2.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 2; // 孙七 李四 | 王五
			}
		});
		((TextView) page.findViewById(R.id.contactCustsearchet)).setText("李"); // typed quickly: two filters pending
		((TextView) page.findViewById(R.id.contactCustsearchet)).setText("李四");
		// Lets both pending filters run, so the list ends on the "李四" filter rather than on "李".
		TestEnv.settle();
		View row = TestEnv.await(new Callable<View>() {
			public View call() {
				// With one match the list has a single row, whose second slot is empty.
				return lv.getAdapter().getCount() == 1 ? lv.getAdapter().getView(0, null, lv) : null;
			}
		});
		assertEquals("", ((ContactView) row.findViewById(R.id.myContactView2)).getNameTv().getText().toString());
		row.findViewById(R.id.myContactView1).performClick(); // 李四, chosen in the filtered list
		page.findViewById(R.id.contactCustBtAdd).performClick();
		// The dialog reports one customer added and no duplicates.
		AlertDialog done = summary(" 加入客户1个,排除0个重复");
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 继续添加: the full list without 李四
		shadowOf(Looper.getMainLooper()).idle();
		// The row view shown for 李四 is passed back as the convertView, so a reused view must show
		// 孙七 with an empty phone, because 孙七 has none.
		ContactView first = (ContactView) lv.getAdapter().getView(0, row, lv).findViewById(R.id.myContactView1);
		// Name, a space and the phone are joined; "孙七 " means the phone text is empty.
		assertEquals("孙七 ", first.getNameTv().getText() + " " + first.getPhoneTv().getText()); // 李四's row, reused
		row = lv.getAdapter().getView(0, null, lv);
		// With 李四 added, 孙七 and 王五 fill a single row.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("孙七", ((ContactView) row.findViewById(R.id.myContactView1)).getNameTv().getText().toString());
		assertEquals("王五", ((ContactView) row.findViewById(R.id.myContactView2)).getNameTv().getText().toString());
		row.findViewById(R.id.myContactView2).performClick();
		page.findViewById(R.id.contactCustBtAdd).performClick();
		summary(" 加入客户1个,排除0个重复").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 去看客户
		// The negative button, 去看客户, leads to the customer list Cust.
		assertEquals(Cust.class.getName(), TestEnv.started(page).getComponent().getClassName());
		Customer li = customers("李四").get(0);
		assertEquals("13900000002", li.mphone1);
		assertEquals("li@x.com", li.email);
		// The e-mail and the postal address come from the contact's data rows as well as the
		// phone.
		assertTrue(li.addr.startsWith("北京 长安街1号"));
		assertEquals(1, customers("王五").size());
	}

	static AlertDialog summary(final String text) throws Exception {
		return TestEnv.await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				// Waits for a dialog that is showing and carries exactly this message, and returns
				// it so the caller can press a button.
				return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString()) ? d : null;
			}
		});
	}

	/** Job 13: CreateCust's grid shows recent callers that are saved contacts, not customers, not family; a tap prefills newCust. */
	@Test
	public void suggestedFromRecentCalls() throws Exception {
		recentCalls();
		CreateCust create = Robolectric.buildActivity(CreateCust.class).setup().get();
		final GridView gv = (GridView) create.findViewById(R.id.GridView1);
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// Of the callers in recentCalls, only 王五 should appear: 赵六's number belongs to a
				// customer, and the other two numbers have no contact row.
				return gv.getAdapter() != null && gv.getAdapter().getCount() == 1;
			}
		});
		View cell = gv.getAdapter().getView(0, null, gv);
		assertEquals("王五", ((NewButton) cell.findViewById(R.id.custVNameTv)).getText());
		// Clicking position 0 opens newCust, filled with that caller's contact details.
		gv.performItemClick(cell, 0, 0);
		newCust form = open(TestEnv.started(create), newCust.class);
		assertEquals("王五", text(form, R.id.myEditName));
		assertEquals("13900000003", text(form, R.id.myEditPhone1));
		// The e-mail comes from the contact's data row, not from the call log.
		assertEquals("w@x.com", text(form, R.id.myEditEmail));
	}

	/** 王五 (contact, 3 calls), 老赵 (customer), 妈妈 (family), an unknown number. */
	static void recentCalls() {
		TestEnv.customer("老赵", "", "13800000001");
		contact(3, "王五", "13900000003", "w@x.com", null);
		// 王五 has two incoming calls (type 1) and one outgoing call (type 2);
		// callRecordCustSuggests reads these counts back as 2 and 1.
		call("13900000003", "王五", 1, 1, 60);
		call("13900000003", "王五", 2, 2, 30);
		call("13900000003", "王五", 1, 3, 10);
		// The name in the call log, 赵六, differs from the customer's name, 老赵; only the number ties
		// this call to the customer.
		call("13800000001", "赵六", 1, 4, 10);
		call("13700000000", "妈妈", 1, 5, 10);
		call("13600000000", null, 3, 6, 0);
	}

	/** Types into a newCust field and waits for the percentage doNewCust reports for it (one report per keystroke). */
	static void type(final newCust form, int id, String s, final int percent) throws Exception {
		((TextView) form.findViewById(R.id.myTvCount)).setText("");
		((TextView) form.findViewById(id)).setText(s);
		// The count view was blanked just before, so a match must be a fresh report from this
		// keystroke, even when the total stays the same, as it does for 15 twice in
		// duplicateWarning.
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(form, R.id.myTvCount).equals("完整度达" + percent + "%");
			}
		});
	}

	/** Job 13 (addCust tab "通话记录"): callRecordCust lists the top callers, or with once=1 the callers not yet customers; a tap opens addCust prefilled. */
	@Test
	public void callRecordCustSuggests() throws Exception {
		recentCalls();
		// With once=0 the screen shows the top-callers layout; with once=1, set later, it shows
		// the layout with the recordName fields.
		c.sp.edit().putInt("once", 0).commit();
		// addCust's tab "通话记录" (Robolectric's TabHost starts no tab content, so the tabs are built here)
		final Activity top = Robolectric.buildActivity(callRecordCust.class).setup().get();
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(top, R.id.tv1_name).equals("王五");
			}
		});
		// tv1_in and tv1_out count 王五's incoming and outgoing calls from recentCalls.
		assertEquals("2", text(top, R.id.tv1_in));
		assertEquals("1", text(top, R.id.tv1_out));
		assertEquals("赵六", text(top, R.id.tv2_name));
		top.findViewById(R.id.bt1).performClick();
		Intent picked = TestEnv.started(top);
		open(picked, addCust.class);
		// The tab's intent gets the same extras that were passed to addCust, so newCust is built
		// as the tab would build it.
		Intent tab = new Intent(TestEnv.app(), newCust.class).putExtras(picked.getExtras()); // its tab "直接新建"
		assertEquals("王五", text(Robolectric.buildActivity(newCust.class, tab).setup().get(), R.id.myEditName));

		c.sp.edit().putInt("once", 1).commit();
		final Activity once = Robolectric.buildActivity(callRecordCust.class).setup().get();
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// A caller is shown as name and number in brackets.
				return text(once, R.id.recordName1).equals("王五(13900000003)");
			}
		});
		assertEquals("", text(once, R.id.recordName2));
		once.findViewById(R.id.contactbt).performClick();
		Intent again = TestEnv.started(once);
		assertEquals(addCust.class.getName(), again.getComponent().getClassName());
		// The extra "parm" is a Map keyed by phone number.
		assertTrue(((Map<?, ?>) again.getSerializableExtra("parm")).containsKey("13900000003"));
	}

	/** First use (once=0): leaving addCust or callRecordCust goes to BaseManActivity, which sets once=1 and opens home; CreateCust's back does the same. */
	@Test
	public void firstUseReturnsHome() throws Exception {
		c.sp.edit().putInt("once", 0).commit();
		Activity tabs = Robolectric.buildActivity(addCust.class).setup().get();
		// On first use the back key finishes addCust and starts BaseManActivity instead of just
		// closing.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
		Activity man = open(TestEnv.started(tabs), BaseManActivity.class);
		// Building BaseManActivity is what sets once to 1 here; it then starts the home page
		// SerachCustPage.
		assertEquals(1, c.sp.getInt("once", 0));
		assertEquals(SerachCustPage.class.getName(), TestEnv.started(man).getComponent().getClassName());
		Activity calls = Robolectric.buildActivity(callRecordCust.class).setup().get();
		// With once now 1, this cancel button only finishes the screen and starts nothing.
		calls.findViewById(R.id.myBtCancelcallonce).performClick();
		assertTrue(calls.isFinishing());
		assertNull(shadowOf(calls).getNextStartedActivity());

		c.sp.edit().putInt("once", 0).commit();
		calls = Robolectric.buildActivity(callRecordCust.class).setup().get();
		calls.findViewById(R.id.myBtCancelcall).performClick();
		// With once reset to 0, the other cancel button goes to BaseManActivity.
		assertEquals(BaseManActivity.class.getName(), TestEnv.started(calls).getComponent().getClassName());
		Activity create = Robolectric.buildActivity(CreateCust.class).setup().get();
		create.findViewById(R.id.returnlLt).performClick();
		assertEquals(SerachCustPage.class.getName(), TestEnv.started(create).getComponent().getClassName());
		// Once was reset to 0 and BaseManActivity was not built since, so the 1 must come from
		// CreateCust's return button.
		assertEquals(1, c.sp.getInt("once", 0));
	}

	/** Job 29: a new customer's earlier SMS and calls become Actions; doCustomer("action") later adds SMS that arrived since sms_date. */
	@Test
	public void historyBecomesActions() throws Exception {
		long now = System.currentTimeMillis();
		// The "+86 " and "+86" forms in this test must still match the customer's plain number
		// 13500000005; this SMS is dated two hours ago (7,200,000 ms).
		sms("+86 13500000005", 1, now - 7200000, "你好");
		sms("13500000005", 2, now - 3600000, "报价已发");
		// A 65-second incoming call, an outgoing call of 0 seconds and a missed call, dated three,
		// two and one hours ago.
		call("13500000005", null, 1, 3, 65);
		call("13500000005", null, 2, 2, 0);
		call("+8613500000005", null, 3, 1, 0);
		// Storing the customer is what turns the earlier history into Actions.
		final Customer cu = TestEnv.customer("周八", "", "13500000005");
		// A TreeSet keeps each type once, in ascending order, so the string compares equal
		// whatever order the rows come back in.
		Set<Integer> types = new TreeSet<Integer>();
		for (Action a : actions(cu.id))
			types.add(a.type);
		assertEquals("[1, 2, 4, 6, 7, 8]", types.toString()); // 来电, 漏接, 无人接听, 短信(发), 短信(收), 添加客户时间

		// The first run only records sms_date and adds no Actions; the await below waits for that
		// mark.
		c.doAction("order.action.doCustomer", "action"); // at start-up: only marks sms_date
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return !c.sp.getString("sms_date", "").equals("");
			}
		});
		sms("13500000005", 1, System.currentTimeMillis(), "明天见");
		// 10086 is no customer's number, so its SMS must not become an Action; the total count of
		// 7 below checks this.
		sms("10086", 1, System.currentTimeMillis(), "话费提醒");
		c.doAction("order.action.doCustomer", "action");
		List<Action> all = TestEnv.await(new Callable<List<Action>>() {
			public List<Action> call() throws Exception {
				List<Action> l = actions(cu.id);
				// 7 = the six Actions from the first check plus the new SMS from the customer.
				return l.size() == 7 ? l : null;
			}
		});
		// The newest row is last; type 7 is a received SMS.
		assertEquals("明天见", all.get(6).memo);
		assertEquals(7, all.get(6).type);
		assertEquals(7, new ActiDAO(TestEnv.app()).DAO.countOf());
	}

	/** The warnings: a blank name is refused; a used mobile number is refused; a used name only when the new customer has no mobile number. */
	@Test
	public void duplicateWarning() throws Exception {
		TestEnv.customer("张三", "", "13800000001");
		TestEnv.customer("李四", "", "");
		final newCust form = Robolectric.buildActivity(newCust.class).setup().get();
		// The mobile alone counts 15, but a blank name is refused first.
		type(form, R.id.myEditPhone1, "13611112222", 15);
		save(form, "姓名为空,请修改后重新提交");
		type(form, R.id.myEditName, "王五", 15);
		type(form, R.id.myEditPhone1, "13800000001", 15);
		save(form, "手机13800000001重复,请修改后重新提交");
		type(form, R.id.myEditName, "李四", 15);
		// Clearing the mobile drops the total back to 0, and with no mobile the used name 李四 is
		// refused.
		type(form, R.id.myEditPhone1, "", 0);
		save(form, "姓名重复,请修改后重新提交");
		assertNull(shadowOf(form).getNextStartedActivity());
		// None of the three refused saves stored a row.
		assertEquals(2, new CustDAO(TestEnv.app()).DAO.countOf());
		type(form, R.id.myEditName, "张三", 0);
		type(form, R.id.myEditPhone1, "13900000009", 15);
		form.findViewById(R.id.myBtSave).performClick();
		assertEquals(CustView.class.getName(), TestEnv.started(form).getComponent().getClassName());
		// The name 张三 is already used, but with a new mobile the save goes through, leaving two
		// customers named 张三.
		assertEquals(2, customers("张三").size());
	}

	static void save(final newCust form, String warning) throws Exception {
		form.findViewById(R.id.myBtSave).performClick();
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				// The test takes the save as finished once the save button is enabled again, and
				// only then reads the toast.
				return form.findViewById(R.id.myBtSave).isEnabled();
			}
		});
		// The latest toast must be this exact warning.
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
	}

	/** Completeness: position 10, company 15, mobile 15, phone 10, e-mail 15, QQ 15, address 10, memo 10; the name, mobile 2, 微博 and 备注 count nothing. */
	@Test
	public void completenessPercentage() throws Exception {
		final newCust form = Robolectric.buildActivity(newCust.class).setup().get();
		type(form, R.id.myEditName, "吴九", 0);
		// Each step adds its field's weight: 10, then +15 = 25, +15 = 40, +10 = 50, +15 = 65, +15
		// = 80.
		type(form, R.id.myEditPosition, "经理", 10);
		type(form, R.id.myEditCompany, "星火", 25);
		type(form, R.id.myEditPhone1, "13800000007", 40);
		type(form, R.id.myEditTel, "01088886666", 50);
		type(form, R.id.myEditEmail, "wu@x.com", 65);
		type(form, R.id.myEditQQ, "12345", 80);
		((TextView) form.findViewById(R.id.myEditPhone2)).setText("13900000007");
		// The second mobile, set without waiting, adds nothing, so the address's 10 brings the
		// total to 90.
		type(form, R.id.myEditAddress, "北京", 90);
		form.findViewById(R.id.myBtSave).performClick();
		TestEnv.started(form);
		Customer cu = customers("吴九").get(0);
		assertEquals(90, cu.ilevel);
		// scolevel is stored next to ilevel and changes with it: 1 at 90 here.
		assertEquals(1, cu.scolevel);
		cu.memo = "老客户";
		// modi recomputes both values: adding the memo raises ilevel from 90 to 100 and scolevel
		// from 1 to 3.
		new CustDAO(TestEnv.app()).modi(cu);
		cu = customers("吴九").get(0);
		assertEquals(100, cu.ilevel);
		assertEquals(3, cu.scolevel);
	}
}
