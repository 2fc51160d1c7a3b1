/*
 * Checks the screens that find customers (the home search page, custList and Cust) and the
 * dashboard actions run through the controller's doAction. setUp makes a trial user, loads phone
 * records and registers the Contacts provider below under the contacts authority. store seeds
 * three customers and then overwrites their ct and mt through raw SQL, so orders by creation and
 * by last touch are fixed. Actions run on other threads and answer through Handlers, so tests poll
 * with TestEnv.await and drain lets those threads finish before the next test.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.Cust;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.addCust;
import xt.crm.mobi.order.activity.custList;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.extview.custViewHead;

/** Finding customers: the home screen's search, figures and lists (Cust, custList) and the actions behind them. */
@RunWith(RobolectricTestRunner.class)
public class FindCustTest {
	Ctrler c;
	/**
	 * Set only by store; tests that never call store leave them null.
	 */
	Customer zhang, li, wang;

	@Before
	public void setUp() throws Exception {
		c = TestEnv.trialUser();
		TestEnv.phoneRecords();
		// Sends the app's contact queries to the Contacts provider below, which the contacts
		// action in the dashboard test reads.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Lets the action threads of a test end before the next test resets the app. */
	@After
	public void drain() throws Exception {
		TestEnv.settle();
	}

	/**
	 * 张三 (甲公司, created last, touched long ago, a contract talk in his history), 李四 (乙公司, created first, touched 5 days
	 * ago, starred with a goal, an open task), 王五 (丙公司, touched now, tagged VIP, a birthday today).
	 */
	void store() throws Exception {
		zhang = TestEnv.customer("张三", "甲公司", "13800000001");
		li = TestEnv.customer("李四", "乙公司", "13900000002");
		// Starring the second customer and giving it a small goal lets the star filter, the goal
		// filter and doCountStartTarg each find exactly one customer.
		li.star = 1;
		li.targ1 = "签单";
		new CustDAO(TestEnv.app()).modi(li);
		wang = TestEnv.customer("王五", "丙公司", "");
		// mark holds JSON; the type 3 search matches the VIP tag inside it.
		wang.mark = "{\"T\":\"VIP\"}";
		new CustDAO(TestEnv.app()).modi(wang);
		// Both actions are type 8; the tests expect only the status 0 one, on the second customer,
		// to count as an open task among reminders and in doAction's task list.
		action(zhang, "拜访", "谈合同", 2);
		action(li, "回访", "送样品", 0);
		Memday m = new Memday();
		m.cu_id = wang.id;
		m.mdname = "生日";
		m.status = 1;
		// A birthday dated today with status 1 puts the third customer among the reminders as
		// well.
		m.memst = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new MemdDAO(TestEnv.app()).add(m);
		// Values are seconds. ct 300, 100, 200 make the first customer newest, then the third,
		// then the second; mt puts the first long ago, the second five days back and the third
		// now, which drives the recent lists.
		String q = "UPDATE customer SET ct = ?, mt = ? WHERE id = ?";
		sql(Customer.class, q, 300, 100, zhang.id);
		sql(Customer.class, q, 100, now() - 5 * 86400, li.id);
		sql(Customer.class, q, 200, now(), wang.id);
	}

	static long now() {
		// Unix seconds, the unit of the stored ct, mt, st1 and st2 values.
		return System.currentTimeMillis() / 1000;
	}

	static Action action(Customer cu, String title, String memo, int status) {
		Action a = new Action();
		a.cu_id = cu.id;
		a.type = 8;
		a.status = status;
		a.title = title;
		a.memo = memo;
		// st1 and st2 are the same time, now in seconds, stored as text.
		a.st1 = a.st2 = "" + now();
		ActiDAO d = new ActiDAO(TestEnv.app());
		d.add(a);
		// The DAO holds the new row's id after add; it is copied so the caller can later update
		// this row by id.
		a.id = d.id;
		return a;
	}

	static void sql(Class<?> table, String q, Object... args) throws Exception {
		String[] a = new String[args.length];
		// Each argument becomes text through string concatenation, so numbers bind as strings and
		// a null argument becomes the text null.
		for (int i = 0; i < a.length; i++) a[i] = "" + args[i];
		BaseDAO.instanseDao(TestEnv.app(), table).updateRaw(q, a);
	}

	/** Builds the screen an intent opens. */
	static <T extends Activity> T open(Class<T> cls, Intent in) {
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	static Intent parm(Class<?> cls, Serializable p) {
		// custList and Cust read their arguments from the parm extra.
		return new Intent(TestEnv.app(), cls).putExtra("parm", p);
	}

	/** custList opened with a search parm; waits until its list has arrived. */
	static custList search(String type, final String key) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("type", type);
		p.put("searchKey", key);
		final custList cl = open(custList.class, parm(custList.class, p));
		// The search counts as run once custList shows the key in its search box.
		TestEnv.await(() -> key.equals(((EditText) cl.findViewById(R.id.editText1)).getText().toString()));
		return cl;
	}

	/** Names shown in custList's summary mode (custViewHead rows). */
	static List<String> summary(Activity a) {
		List<String> r = new ArrayList<String>();
		// linearLayout03 holds one custViewHead per customer in summary mode; the cast fails on a
		// child of another type.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.linearLayout03);
		for (int i = 0; i < g.getChildCount(); i++) {
			r.add(((custViewHead) g.getChildAt(i)).tvXing.getText().toString());
		}
		return r;
	}

	/** Names in a ListView, read from the views its adapter builds. */
	static List<String> rows(ListView lv, int nameId) {
		List<String> r = new ArrayList<String>();
		Adapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// getView with no recycled view builds each row afresh, so every adapter item is read,
			// not only rows on screen.
			r.add(((TextView) ad.getView(i, null, lv).findViewById(nameId)).getText().toString());
		}
		return r;
	}

	static Object result(final Box b) throws Exception {
		// Polls until the handler has received a message with a non-null obj and returns that
		// payload.
		return TestEnv.await(() -> b.got);
	}

	static class Box extends Handler {
		Object got;

		Box() {
			// Bound to the main looper, so messages sent from action threads are handled on the
			// test's looper.
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message m) {
			// Messages without obj are ignored, so only a real payload ends result's wait; a later
			// payload replaces an earlier one.
			if (m.obj != null) got = m.obj;
		}
	}

	static void pick(int item) {
		// Clicks an item of the latest alert dialog, the picker that the search, mode and sort
		// buttons open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void homeShowsRecentCustomersAndReminderCount() throws Exception {
		store();
		final SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		final TextView[] tv = { (TextView) home.findViewById(R.id.searchTv1), (TextView) home.findViewById(R.id.searchTv2),
				(TextView) home.findViewById(R.id.searchTv3), (TextView) home.findViewById(R.id.searchTv4) };
		// The names fill in on another thread, ordered by mt with the newest touch first; the
		// fourth slot stays invisible as only three customers exist.
		TestEnv.await(() -> tv[0].getText().length() > 0);
		assertEquals("王五 李四 张三", tv[0].getText() + " " + tv[1].getText() + " " + tv[2].getText());
		assertEquals(View.INVISIBLE, tv[3].getVisibility());
		assertEquals("2", ((TextView) home.findViewById(R.id.alertSearchNumTv)).getText().toString()); // a task, a birthday
		// A recent name opens CustView with that customer as parm.
		tv[1].performClick();
		Intent in = TestEnv.started(home);
		assertEquals(CustView.class.getName(), in.getComponent().getClassName());
		assertEquals("李四", ((Customer) in.getSerializableExtra("parm")).name);
	}

	@Test
	public void homeSearchOpensTheMatchingCustomers() throws Exception {
		store();
		SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		((EditText) home.findViewById(R.id.edittext)).setText("zs");
		home.findViewById(R.id.searchjumpLt).performClick();
		pick(0);
		final custList cl = open(custList.class, TestEnv.started(home));
		TestEnv.await(() -> ((TextView) cl.findViewById(R.id.textView11)).getText().toString().equals("1"));
		assertEquals(Arrays.asList("张三"), summary(cl));
	}

	@Test
	public void eachSearchTypeFindsItsMatchOnlyAndNoMatchShowsEmpty() throws Exception {
		store();
		// Each case is type, key and the one expected name: type 1 matches name, company or latin
		// spellings, 2 a phone prefix, 3 a tag in mark, 4 an action memo.
		String[][] cases = { { "1", "李四", "李四" }, { "1", "丙公司", "王五" }, { "1", "zhangsan", "张三" }, { "1", "lsy", "李四" },
				{ "2", "139000", "李四" }, { "3", "VIP", "王五" }, { "4", "合同", "张三" } };
		for (String[] k : cases) {
			// The message names type and key, so a failing case identifies itself.
			assertEquals(k[0] + " " + k[1], Arrays.asList(k[2]), summary(search(k[0], k[1])));
		}
		custList none = search("1", "无此人");
		assertEquals("0", ((TextView) none.findViewById(R.id.textView11)).getText().toString());
		assertEquals(0, summary(none).size());
		// the link that clears the search is shown, and brings back every customer
		View clear = none.findViewById(R.id.textView2);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		TestEnv.await(() -> summary(none).size() == 3);
		// a quote in the text searched for
		TestEnv.customer("赵六", "O'Neil贸易", "13700000003");
		assertEquals(Arrays.asList("赵六"), summary(search("1", "O'Neil")));
	}

	@Test
	public void custListShowsThreeModesSortsFiltersAndAdds() throws Exception {
		store();
		final custList cl = open(custList.class, new Intent(TestEnv.app(), custList.class));
		TestEnv.await(() -> summary(cl).size() == 3);
		assertEquals(Arrays.asList("张三", "王五", "李四"), summary(cl)); // summary mode, newest first
		// the other display modes: list (one customer a row), side by side (two a row)
		TabHost tabs = cl.getTabHost();
		// listtextView opens the mode picker: item 0 selects tab 0, one customer a row in
		// linearLayout01; item 1 selects tab 1, two a row in linearLayout02.
		cl.findViewById(R.id.listtextView).performClick();
		pick(0);
		assertEquals(0, tabs.getCurrentTab());
		ListView list = (ListView) ((LinearLayout) cl.findViewById(R.id.linearLayout01)).getChildAt(0);
		assertEquals(Arrays.asList("张三", "王五", "李四"), rows(list, R.id.tvxing));
		cl.findViewById(R.id.listtextView).performClick();
		pick(1);
		assertEquals(1, tabs.getCurrentTab());
		ListView pairs = (ListView) ((LinearLayout) cl.findViewById(R.id.linearLayout02)).getChildAt(0);
		// In pair mode row 0 holds the first and third customers, the third in tvxing2, and row 1
		// holds the second alone.
		assertEquals(Arrays.asList("张三", "李四"), rows(pairs, R.id.tvxing));
		assertEquals("王五", ((TextView) pairs.getAdapter().getView(0, null, pairs).findViewById(R.id.tvxing2)).getText());
		// Passing row 0's view as convertView makes the adapter reuse a row that had a second
		// customer; the lone row must not keep it.
		View last = pairs.getAdapter().getView(1, pairs.getAdapter().getView(0, null, pairs), pairs); // 李四 alone, in a reused row
		// Clicking star2 in that lone row must leave no background and star nobody: the third
		// customer, last shown in that slot, keeps star 0.
		last.findViewById(R.id.star2).performClick();
		assertEquals(null, last.findViewById(R.id.custlistLa2).getBackground());
		CustDAO d = new CustDAO(TestEnv.app());
		d.loadData(wang.id);
		assertEquals(0, ((Customer) d.vo).star);

		// Sort picker: item 1 orders by the name's latin spelling, item 2 by the company's, as the
		// trailing comments show.
		cl.findViewById(R.id.sorttextView).performClick();
		pick(1);
		assertEquals(Arrays.asList("李四", "王五", "张三"), summary(cl)); // lisi, wangwu, zhangsan
		cl.findViewById(R.id.sorttextView).performClick();
		pick(2);
		assertEquals(Arrays.asList("王五", "张三", "李四"), summary(cl)); // bing, jia, yi
		// The list-mode view is fetched again after sorting and must show the same company order.
		list = (ListView) ((LinearLayout) cl.findViewById(R.id.linearLayout01)).getChildAt(0);
		assertEquals(Arrays.asList("王五", "张三", "李四"), rows(list, R.id.tvxing));
		// starttextView toggles the starred filter: on it shows only the starred customer, a
		// second click brings all three back. targettextView then shows only customers with a
		// goal.
		cl.findViewById(R.id.starttextView).performClick();
		assertEquals(Arrays.asList("李四"), summary(cl));
		cl.findViewById(R.id.starttextView).performClick();
		assertEquals(3, summary(cl).size());
		cl.findViewById(R.id.targettextView).performClick();
		assertEquals(Arrays.asList("李四"), summary(cl));
		cl.findViewById(R.id.button2).performClick();
		assertEquals(addCust.class.getName(), TestEnv.started(cl).getComponent().getClassName());
		// Back asks to confirm; the positive button is 取消 and stays, the negative is 确定 and
		// finishes the screen.
		back(cl).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消 stays
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cl.isFinishing());
		back(cl).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定 leaves
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cl.isFinishing());
	}

	/** Presses and releases back; returns the dialog it opens. */
	static AlertDialog back(Activity a) {
		// A full press, down then up, is sent; idling lets the prompt show before it is read.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Checking the message makes sure the dialog read is the exit prompt and not one left from
		// an earlier click.
		assertEquals("真的退出做单？", shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void custListSortsCustomersWithoutCompany() throws Exception {
		TestEnv.customer("张三", "甲公司", "");
		// com becomes SQL NULL, not an empty string; sorting by company must still work and puts
		// that customer first.
		sql(Customer.class, "UPDATE customer SET com = NULL WHERE id = ?", TestEnv.customer("李四", "", "").id);
		TestEnv.customer("王五", "丙公司", "");
		final custList cl = open(custList.class, new Intent(TestEnv.app(), custList.class));
		TestEnv.await(() -> summary(cl).size() == 3);
		cl.findViewById(R.id.sorttextView).performClick();
		pick(2);
		assertEquals(Arrays.asList("李四", "王五", "张三"), summary(cl)); // none, bing, jia
	}

	/** Short numbers (an extension, a two-digit code) are shown as stored. */
	@Test
	public void custListShowsShortNumbers() throws Exception {
		TestEnv.customer("赵六", "", "8");
		TestEnv.customer("钱七", "", "02");
		final custList cl = open(custList.class, new Intent(TestEnv.app(), custList.class));
		TestEnv.await(() -> summary(cl).size() == 2);
		ViewGroup g = (ViewGroup) cl.findViewById(R.id.linearLayout03);
		List<String> tels = new ArrayList<String>();
		for (int i = 0; i < 2; i++) tels.add(((custViewHead) g.getChildAt(i)).tvTel.getText().toString());
		// Sorted because row order is not what this test checks; a null comparator means natural
		// String order.
		tels.sort(null);
		assertEquals(Arrays.asList("02", "8"), tels);
	}

	@Test
	public void custShowsAllRemindersAndRecentAndOpensACustomer() throws Exception {
		store();
		ActivityController<SerachCustPage> hc = Robolectric.buildActivity(SerachCustPage.class).setup();
		SerachCustPage home = hc.get();
		// serachAllV opens Cust with every customer, listed by latin spelling of the name;
		// clicking position 2 opens the first customer.
		home.findViewById(R.id.serachAllV).performClick();
		Cust all = open(Cust.class, TestEnv.started(home));
		final ListView lv = (ListView) all.findViewById(R.id.custLv);
		TestEnv.await(() -> lv.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("李四", "王五", "张三"), rows(lv, R.id.custLvNameTv));
		lv.performItemClick(null, 2, 2);
		assertEquals("张三", ((Customer) TestEnv.started(all).getSerializableExtra("parm")).name);

		hc.pause().resume(); // back on the home screen
		// serachalterV opens the reminders: the customer with an open task and the one with a
		// birthday today.
		home.findViewById(R.id.serachalterV).performClick();
		Cust alert = open(Cust.class, TestEnv.started(home));
		final ListView alv = (ListView) alert.findViewById(R.id.custLv);
		TestEnv.await(() -> alv.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("李四", "王五"), rows(alv, R.id.custLvNameTv)); // an open task, a birthday

		hc.pause().resume();
		// searchHisLat lists customers by mt, newest first; the newest shows 今天 as its date.
		home.findViewById(R.id.searchHisLat).performClick();
		Cust red = open(Cust.class, TestEnv.started(home));
		final ListView rlv = (ListView) red.findViewById(R.id.custRedLv);
		TestEnv.await(() -> rlv.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("王五", "李四", "张三"), rows(rlv, R.id.custRedNameTv));
		assertEquals("今天", ((TextView) rlv.getAdapter().getView(0, null, rlv).findViewById(R.id.custRedDateTv)).getText());
		rlv.performItemClick(null, 1, 1);
		Intent in = TestEnv.started(red);
		assertEquals(CustView.class.getName(), in.getComponent().getClassName());
		assertEquals("李四", ((Customer) in.getSerializableExtra("parm")).name);
	}

	@Test
	public void custEmptyStates() throws Exception {
		// With no customers Cust only shows a toast inviting to add one.
		open(Cust.class, parm(Cust.class, new HashMap<String, String>()));
		TestEnv.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还没有添加客户，点击右上角\"+\"可快速加客户", ShadowToast.getTextOfLatestToast());
		TestEnv.customer("张三", "甲公司", "");
		Cust all = open(Cust.class, parm(Cust.class, new HashMap<String, String>()));
		TestEnv.await(() -> ((ListView) all.findViewById(R.id.custLv)).getAdapter().getCount() == 1);
		((EditText) all.findViewById(R.id.custSearchEt)).setText("无此人");
		// A search with no match toasts the key back and leaves the list empty.
		all.findViewById(R.id.custSearchBt).performClick();
		TestEnv.await(() -> ShadowToast.getTextOfLatestToast().startsWith("未搜索到"));
		assertEquals("未搜索到姓名或公司为无此人的客户", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) all.findViewById(R.id.custLv)).getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dashboardActionsReturnWhatTheirServicesCompute() throws Exception {
		store();
		// An extra status 2 action on the second customer, its mt moved one day back, gives
		// doActionLook a known row and doAction its yesterday count.
		Action done = action(li, "回访", "已完成", 2);
		sql(Action.class, "UPDATE action SET mt = ? WHERE id = ?", now() - 86400, done.id);
		Box b = new Box();
		// doSearchTip searches the Customer table on the name and com columns for 甲 and sends the
		// Box a map whose list holds the matches.
		c.doAction("order.action.doSearchTip", "Customer", new ArrayList<String>(Arrays.asList("name", "com")), "甲", b, "search");
		List<Customer> found = (List<Customer>) ((Map<String, Object>) result(b)).get("list");
		assertEquals(1, found.size());
		assertEquals("张三", found.get(0).name);

		// doCountStartTarg answers two strings, the starred count and the with-goal count, one
		// each here.
		c.doAction("order.action.doCountStartTarg", b = new Box());
		assertEquals(Arrays.asList("1", "1"), result(b)); // starred, with goals

		// Some actions answer through the controller's handler or mHandler field instead of an
		// argument, so the Box is installed there first.
		c.handler = b = new Box();
		c.doAction("order.action.doGetBean", "Customer", wang.id);
		assertEquals("王五", ((Customer) result(b)).name);

		c.mHandler = b = new Box();
		c.doAction("order.action.doActionLook", done.id);
		assertEquals("已完成", ((Action) result(b)).memo);

		c.mHandler = b = new Box();
		// The contacts action compares phone contacts with customers: the second contact has the
		// first customer's number and is left out, leaving one entry.
		c.doAction("order.action.doContactCustContact", "");
		List<String> contacts = (List<String>) result(b);
		assertEquals(1, contacts.size()); // 张三 is a customer already
		assertTrue(contacts.get(0).contains("赵六"));

		// doAction with 4 answers the task map: the one open task in listitems and counts of 1 for
		// today, week and yesterday.
		c.doAction("order.action.doAction", b = new Box(), 4);
		Map<String, Object> tasks = (Map<String, Object>) result(b);
		assertEquals(1, ((List<?>) tasks.get("listitems")).size()); // 李四's open task
		assertEquals(1, tasks.get("today_count"));
		assertEquals(1, tasks.get("week_count"));
		assertEquals(1, tasks.get("yesterday_count"));
	}

	/** The phone's contacts: 赵六, and 张三 whose number is a customer's. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Echoes the requested projection, or a lone _id column if none; addRow needs exactly
			// one value per column, so the rows below fit three-column and two-column projections.
			MatrixCursor m = new MatrixCursor(p == null ? new String[] { "_id" } : p);
			if (u.equals(ContactsContract.Contacts.CONTENT_URI)) {
				m.addRow(new Object[] { "赵六", "1", "1" });
				m.addRow(new Object[] { "张三", "2", "1" });
			} else if (u.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				// Phone rows depend on the selection text: ending in 1 gives a number no customer
				// has, anything else the first customer's number.
				m.addRow(new Object[] { s.endsWith("1") ? "13700000003" : "13800000001", "2" });
			}
			return m;
		}

		/**
		 * The remaining operations do nothing and return null or 0; only query serves data.
		 */
		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
