/*
 * Covers follow-up actions: a customer's 往来 tab (History_gr), adding actions through dialogs or
 * HistoryAddActivity, viewing, editing and deleting them, the whole History timeline with its
 * pull-to-refresh XListView, and ActionService paging and ActiDAO deletion. setUp stores one
 * customer, which also stores its first follow-up, so counts start at one. act writes actions
 * straight through the DAO with st1 set relative to now, which fixes the newest-first order the
 * tests expect. Screens load on other threads and are polled with TestEnv.await.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.History;
import xt.crm.mobi.order.activity.HistoryAddActivity;
import xt.crm.mobi.order.activity.HistoryEditActivity;
import xt.crm.mobi.order.activity.HistoryLookActivity;
import xt.crm.mobi.order.activity.History_gr;
import xt.crm.mobi.order.activity.History_gr_list;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.extview.ActionType1;
import xt.crm.mobi.order.extview.ActionType67;
import xt.crm.mobi.order.extview.ActionType8;
import xt.crm.mobi.order.extview.ActionType9;
import xt.crm.mobi.order.extview.History_grAdapter;
import xt.crm.mobi.order.extview.XListView;
import xt.crm.mobi.order.service.ActionService;
import xt.crm.mobi.order.test.XListViewActivity;

/** Contact history (jobs 22, 23): a customer's follow-ups in CustView's 往来 tab, and the whole timeline. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	Customer cu;

	@Before
	public void setUp() throws Exception {
		TestEnv.trialUser();
		// adding the customer also stores its first follow-up, "添加客户时间"
		cu = TestEnv.customer("张三", "甲公司", null);
	}

	/** Stores an action of the customer; st1 is seconds before now; sid > 0 marks it synced. */
	Action act(int type, String title, String memo, long ago, int sid) throws Exception {
		Action a = new Action();
		a.cu_id = cu.id;
		a.type = type;
		a.title = title;
		a.memo = memo;
		a.telnum = "13800000001";
		// st1 is seconds as text; a larger ago is older, so newest-first order puts the smallest
		// ago first.
		a.st1 = (System.currentTimeMillis() / 1000 - ago) + "";
		a.st2 = a.st1;
		a.sid = sid;
		new ActiDAO(TestEnv.app()).DAO.create(a);
		return a;
	}

	static Action stored(int id) throws Exception {
		// queryForId answers null once the row is gone, which the delete tests rely on.
		return (Action) new ActiDAO(TestEnv.app()).DAO.queryForId(id);
	}

	/** The customer's screen, then its 往来 tab started from the tab's own intent (Robolectric's TabHost starts none). */
	History_gr custTab() throws Exception {
		Intent in = new Intent(TestEnv.app(), CustView.class).putExtra("parm", cu);
		CustView cv = Robolectric.buildActivity(CustView.class, in).setup().get();
		TabHost tabs = (TabHost) cv.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("往来")).getContentAsIntent();
		return Robolectric.buildActivity(History_gr.class, tab).setup().get();
	}

	static History_grAdapter rows(History_gr gr) {
		ListView lv = (ListView) gr.findViewById(R.id.actionlist);
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter and
		// the real one is unwrapped.
		return (History_grAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static <T extends Activity> T open(Activity from, Class<T> c) throws Exception {
		// Takes the intent the screen started last and fails if it targets another class.
		Intent next = TestEnv.started(from);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock so delayed work runs, such as the list's refresh after
		// a pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static List<ScheduledAlarm> alarms(Activity a) {
		return shadowOf((AlarmManager) a.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void listShowsFollowUpsNewestFirst() throws Exception {
		// The SMS is newest, then the type 8 action, then the call; the customer's own row, stored
		// in setUp, is newer still and comes first.
		act(1, "来电", "", 3000, 0);
		act(6, "发短信", "你好", 100, 0);
		act(8, "拜访", "带样品", 2000, 0);
		final History_grAdapter ad = rows(custTab());
		TestEnv.await(() -> ad.list.size() == 4);
		assertEquals("添加客户时间", ad.list.get(0).get("memo"));
		assertEquals("发短信:你好", ad.list.get(1).get("memo"));
		assertEquals("拜访:带样品", ad.list.get(2).get("memo"));
		// A call row's memo joins the title, 0秒 and the number.
		assertEquals("来电:0秒.13800000001", ad.list.get(3).get("memo"));
	}

	@Test
	public void addFollowUpPicksTypeAndTimeAndSetsAlarm() throws Exception {
		final History_gr gr = custTab();
		final History_grAdapter ad = rows(gr);
		TestEnv.await(() -> ad.list.size() == 1);
		// actionadd opens a type dialog; actDgBf picks the type stored as 8, the memo is typed,
		// and next opens a separate time dialog.
		gr.findViewById(R.id.actionadd).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		types.findViewById(R.id.actDgBf).performClick();
		((EditText) types.findViewById(R.id.actDgMemoEt)).setText("带样品");
		types.findViewById(R.id.actDgNextBt).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		assertNotSame(types, time);
		time.findViewById(R.id.actTimeDgYdLt1).performClick(); // 明天 9 点
		time.findViewById(R.id.actTimeDgSaveBt).performClick();
		TestEnv.await(() -> ad.list.size() == 2);

		HashMap<String, Object> row = ad.list.get(ad.list.get(0).get("memo").equals("拜访:带样品") ? 0 : 1); // same second as the customer's own row
		assertEquals("拜访:带样品", row.get("memo"));
		Action a = (Action) row.get("bean");
		// Expected time is tomorrow at 9:00:00.000 local time; st2 holds it in seconds and an
		// alarm must be set at the same instant in milliseconds.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Action db = stored(a.id);
		assertEquals(8, db.type);
		assertEquals(cu.id, db.cu_id);
		assertEquals(5, db.sel);
		assertEquals(c.getTimeInMillis() / 1000 + "", db.st2);
		boolean armed = false;
		for (ScheduledAlarm al : alarms(gr)) {
			armed |= al.triggerAtTime == c.getTimeInMillis();
		}
		assertTrue("task alarm at its time", armed);
	}

	@Test
	public void viewEachKindEditTaskAndDelete() throws Exception {
		act(1, "来电", "", 400, 0);
		act(6, "发短信", "你好", 300, 0);
		Action task = act(8, "拜访", "带样品", 200, 0);
		act(9, "签约", "目标达成", 100, 0);
		History_gr gr = custTab();
		final History_grAdapter ad = rows(gr);
		TestEnv.await(() -> ad.list.size() == 5);
		ListView lv = (ListView) gr.findViewById(R.id.actionlist);
		// Rows 1 to 4 follow the customer's row, newest to oldest, so each opens
		// HistoryLookActivity with the view for types 9, 8, 6 and 1.
		Class<?>[] views = { ActionType9.class, ActionType8.class, ActionType67.class, ActionType1.class };
		HistoryLookActivity look = null;
		for (int i = 1; i <= 4; i++) {
			lv.performItemClick(null, i, i);
			look = open(gr, HistoryLookActivity.class);
			View shown = ((LinearLayout) look.findViewById(R.id.historylook_layout)).getChildAt(0);
			assertEquals(views[i - 1], shown.getClass());
			// Only the type 8 task shows the edit button.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, look.findViewById(R.id.actionlook_edit).getVisibility());
			if (i == 2) {
				// edit the task
				look.findViewById(R.id.actionlook_edit).performClick();
				HistoryEditActivity edit = open(look, HistoryEditActivity.class);
				((EditText) edit.findViewById(R.id.et)).setText("带样品和报价");
				edit.findViewById(R.id.bc).performClick();
				// Saving the edit ends with result code 11 and stores the new memo at once.
				assertEquals(11, shadowOf(edit).getResultCode());
				assertEquals("带样品和报价", stored(task.id).memo);
			}
		}
		// delete the call shown last
		Action call = (Action) ad.list.get(4).get("bean");
		look.findViewById(R.id.actionlook_del).performClick();
		// Confirming deletes the unsynced call outright and finishes the look screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored(call.id));
		assertTrue(look.isFinishing());
	}

	@Test
	public void grListAddsTaskWithDateTimeAndReminder() throws Exception {
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("customer", cu);
		Intent in = new Intent(TestEnv.app(), History_gr_list.class).putExtra("parm", parm);
		final History_gr_list list = Robolectric.buildActivity(History_gr_list.class, in).setup().get();
		final TextView count = (TextView) list.findViewById(R.id.all_count);
		// 共1条 is the total label; the customer's own row makes it one.
		TestEnv.await(() -> count.getText().toString().equals("共1条"));
		list.findViewById(R.id.actionadd).performClick();
		Intent addIn = TestEnv.started(list);
		HistoryAddActivity add = Robolectric.buildActivity(HistoryAddActivity.class, addIn).setup().get();
		add.findViewById(R.id.rb_bf).performClick();
		((EditText) add.findViewById(R.id.actionadd_qttext)).setText("带样品");
		add.findViewById(R.id.actionadd_zxx).performClick(); // no date and time picked yet: nothing is saved
		assertFalse(add.isFinishing());
		// A second HistoryAddActivity with no extras must start without failing; it is not used
		// further.
		Robolectric.buildActivity(HistoryAddActivity.class).setup(); // opened with no extras
		// Two days ahead is the date picked below.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);
		add.findViewById(R.id.tvrq).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the picker's handling before the time is picked.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.tvsj).performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(10, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// now is taken just before saving; st3 must be two hours later, allowing up to 5 seconds
		// for the save's own time.
		long now = System.currentTimeMillis() / 1000;
		add.findViewById(R.id.actionadd_zxx).performClick();
		assertEquals(11, shadowOf(add).getResultCode());

		// Waits for the background save before reading the stored actions.
		TestEnv.settle();
		List<?> all = ActionService.querycu_id(add, cu.id, -1);
		Action a = (Action) all.get(((Action) all.get(0)).title.equals("拜访") ? 0 : 1); // same second as the customer's own row
		assertEquals("拜访", a.title);
		assertEquals("带样品", a.memo);
		assertEquals(8, a.type);
		// st2 is the picked day at 10:30:00 in seconds.
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis() / 1000 + "", a.st2);
		long st3 = Long.parseLong(a.st3);
		assertTrue(st3 >= now + 7200 && st3 <= now + 7205);
		boolean reminder = false;
		for (ScheduledAlarm al : alarms(add)) {
			// Alarms use milliseconds, st3 seconds.
			reminder |= al.triggerAtTime == st3 * 1000;
		}
		assertTrue("reminder alarm", reminder);
		// Hands add's result back to the list, which reloads and must count two.
		shadowOf(list).receiveResult(addIn, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		TestEnv.await(() -> count.getText().toString().equals("共2条"));
	}

	static int shown(XListView lv) {
		// Answers -1 while no adapter is set, so awaits on a count keep polling.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 2; // less the pull header and footer
	}

	/** A finger dragging the list by dy pixels and letting go. */
	static void pull(XListView lv, float dy) {
		// Down at y 100, five moves 10 ms apart each adding dy/5, then up at 100 + dy; with dy 400
		// the moves reach 180, 260, 340, 420 and 500. Idling 2 s lets the refresh finish.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, 100 + dy * i / 5, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
		idleFor(2000);
	}

	/** Taps the list's footer, "查看更多". */
	static void loadMore(XListView lv) {
		// The footer is the adapter's last position; its view is built and clicked directly.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		idleFor(2000);
	}

	@Test
	public void timelineSearchesFiltersCountsRefreshesAndLoadsMore() throws Exception {
		// 20 calls, an SMS, a type 8 action and the customer's row make 23; the first page shows
		// 20.
		for (int i = 0; i < 20; i++) {
			act(1, "来电", "", 1000 + i, 0);
		}
		act(6, "发短信", "报价单", 500, 0);
		act(8, "拜访", "带样品", 600, 0);
		History h = Robolectric.buildActivity(History.class).setup().get();
		final XListView lv = (XListView) h.findViewById(R.id.xListView);
		final TextView all = (TextView) h.findViewById(R.id.history_count);
		TestEnv.await(() -> shown(lv) == 20);
		assertEquals("共23条", all.getText().toString());
		// Per kind: tasks 2, the type 8 action and the customer's row; calls 20; SMS 1; goals 0.
		assertEquals("2", ((TextView) h.findViewById(R.id.renwu_count)).getText().toString());
		assertEquals("20", ((TextView) h.findViewById(R.id.tonghua_count)).getText().toString());
		assertEquals("1", ((TextView) h.findViewById(R.id.sms_count)).getText().toString());
		assertEquals("0", ((TextView) h.findViewById(R.id.mubiao_count)).getText().toString());

		((EditText) h.findViewById(R.id.history_edit)).setText("报价");
		// The search narrows to the one SMS memo; cancelling it shows a page of 10.
		h.findViewById(R.id.history_search).performClick();
		TestEnv.await(() -> shown(lv) == 1);
		h.findViewById(R.id.history_qxsearch).performClick();
		TestEnv.await(() -> shown(lv) == 10);

		// hissmslel filters to SMS: one shown, total 1. A type 7 received SMS then appears after a
		// pull, so types 6 and 7 are counted together.
		h.findViewById(R.id.hissmslel).performClick();
		TestEnv.await(() -> shown(lv) == 1);
		assertEquals("共1条", all.getText().toString());
		act(7, "收短信", "好的", 10, 0);
		pull(lv, 400);
		TestEnv.await(() -> shown(lv) == 2);

		// A second click clears the filter to 10 rows; loading more adds 10.
		h.findViewById(R.id.hissmslel).performClick();
		TestEnv.await(() -> shown(lv) == 10);
		loadMore(lv);
		TestEnv.await(() -> shown(lv) == 20);

		// A title with an apostrophe must be found both by actionTypeSum and by the search box.
		act(9, "见O'Neil", "", 5, 0);
		assertEquals(1L, ActionService.actionTypeSum(h, "O'Neil").get("allcount"));
		((EditText) h.findViewById(R.id.history_edit)).setText("O'Neil");
		h.findViewById(R.id.history_search).performClick();
		TestEnv.await(() -> shown(lv) == 1);
		// back asks first: 取消 stays on the screen, 确定 leaves it
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// Back alone must not finish the screen before the prompt is answered.
			assertFalse(h.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(h.isFinishing());
	}

	@Test
	public void xListViewActivityRefreshesAndLoadsMore() throws Exception {
		XListViewActivity a = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		XListView lv = (XListView) a.findViewById(R.id.xListView);
		// The demo screen starts with 20 items; a pull puts a new item at position 1, after the
		// header, and load more adds 20.
		assertEquals(20, shown(lv));
		pull(lv, 400);
		assertEquals("refresh cnt 2", lv.getAdapter().getItem(1));
		loadMore(lv);
		assertEquals(40, shown(lv));
	}

	@Test
	public void followUpsComeNewestFirstAndPageByHundred() throws Exception {
		// 100 calls with ago 100 to 199, then a df 1 action newer than all. The 100-row page must
		// skip it, start with the customer's row, then 来电0 to 来电98; 来电99 falls on the next page.
		for (int i = 0; i < 100; i++) {
			act(1, "来电" + i, "", 100 + i, 0);
		}
		Action gone = act(1, "已删", "", 1, 0);
		gone.df = 1;
		new ActiDAO(TestEnv.app()).DAO.update(gone);
		List<?> page = ActionService.querycu_id(TestEnv.app(), cu.id, 100);
		assertEquals(100, page.size());
		assertEquals("添加客户时间", ((Action) page.get(0)).title);
		assertEquals("来电0", ((Action) page.get(1)).title);
		assertEquals("来电98", ((Action) page.get(99)).title);
		// -1 means no limit: 101 rows, so the df 1 row is left out.
		assertEquals(101, ActionService.querycu_id(TestEnv.app(), cu.id, -1).size());

		// Built without an intent, History_gr reads the customer from the static
		// CustView.customer.
		CustView.customer = cu;
		History_gr gr = Robolectric.buildActivity(History_gr.class).setup().get();
		final History_grAdapter ad = rows(gr);
		ListView lv = (ListView) gr.findViewById(R.id.actionlist);
		TestEnv.await(() -> ad.list.size() == 100);
		// scrolled to the end of a full page: the next hundred are asked for
		gr.onScroll(lv, 90, 10, 101);
		gr.onScrollStateChanged(lv, 0);
		TestEnv.await(() -> ad.list.size() == 101);
		assertEquals("来电99", ((Action) ad.list.get(100).get("bean")).title);
	}

	@Test
	public void followUpWithoutTimeIsStillListed() throws Exception {
		Action a = act(8, "拜访", "带样品", 100, 0);
		// An empty st1 must still be listed, both in the tab and in the timeline.
		a.st1 = "";
		new ActiDAO(TestEnv.app()).DAO.update(a);
		final History_grAdapter ad = rows(custTab());
		TestEnv.await(() -> ad.list.size() == 2);
		History h = Robolectric.buildActivity(History.class).setup().get();
		final XListView lv = (XListView) h.findViewById(R.id.xListView);
		TestEnv.await(() -> shown(lv) == 2);
	}

	@Test
	public void deleteRemovesUnsyncedAndMarksSynced() throws Exception {
		// sid 0 means unsynced, so del removes the row. sid 77 marks it synced, so del keeps it
		// with df 1, mst 1 and a postjso carrying "T":"D".
		Action local = act(8, "拜访", "", 100, 0);
		Action synced = act(8, "签约", "", 50, 77);
		ActiDAO dao = new ActiDAO(TestEnv.app());
		dao.del(local);
		assertNull(stored(local.id));
		dao.del(synced);
		Action marked = stored(synced.id);
		assertEquals(1, marked.df);
		assertEquals(1, marked.mst);
		assertTrue(marked.postjso, marked.postjso.contains("\"T\":\"D\""));
		// Only the customer's own row is still returned, so the marked row is left out of queries.
		assertEquals(1, ActionService.querycu_id(TestEnv.app(), cu.id, -1).size());
	}
}
