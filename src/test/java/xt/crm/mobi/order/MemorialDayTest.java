/*
 * Robolectric tests for a customer's memorial days: listing them, adding, editing and deleting
 * them from the dialog and the edit and show screens, the calendar event each save writes, the
 * background actions, and the lunar/solar and day-distance rules. A fake calendar provider is
 * registered in setUp, and tests read its static EVENTS list. Days are stored directly through
 * MemdDAO, or entered through the screens. Screens fill their lists and write events off the test
 * thread, so each check that follows a save polls with TestEnv.await. Each test ends by checking
 * that no watched thread died.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.DateParse;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.MemorialDay;
import xt.crm.mobi.order.activity.MemorialDayEdit;
import xt.crm.mobi.order.activity.MemorialDayShow;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.extview.MemorialDayLa;
import xt.crm.mobi.order.service.MemodayService;

/** Job 21: a customer's memorial days (CustView's 纪念日 tab), their calendar reminder and the date rules. */
@RunWith(RobolectricTestRunner.class)
public class MemorialDayTest {

	/** The system calendar as CalendarUtil uses it: one calendar, and the events written to it. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Column order is what events() relies on when it reads by index: 0 title, 1 dtstart, 2
		 * rrule, 3 hasAlarm, 4 calendar_id.
		 */
		static final String[] COLS = { "title", "dtstart", "rrule", "hasAlarm", "calendar_id" };
		/**
		 * Static so tests can inspect inserts directly, and synchronized because the save runs on
		 * another thread while the test thread polls its size.
		 */
		static final List<ContentValues> EVENTS = Collections.synchronizedList(new ArrayList<ContentValues>());

		/**
		 * Registering the provider in each setUp runs onCreate, which empties EVENTS so a test
		 * never sees an earlier test's events.
		 */
		public boolean onCreate() { EVENTS.clear(); return true; }

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Only the calendars path answers with the single calendar of id 3; that id is why
			// every expected event string ends in 3.
			if (uri.getPath().equals("/calendars")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
				c.addRow(new Object[] { 3, "本机" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(COLS);
			for (ContentValues v : EVENTS) {
				Object[] row = new Object[COLS.length];
				for (int i = 0; i < COLS.length; i++) {
					// A column the inserted values lack reads back as null, and events() then
					// prints it as "null".
					row[i] = v.get(COLS[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The new event's id is the list size after the add, so the first event of a test gets id
		 * 1.
		 */
		public Uri insert(Uri uri, ContentValues v) { EVENTS.add(v); return ContentUris.withAppendedId(uri, EVENTS.size()); }

		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Customer cu;

	@Before
	public void setUp() throws Exception {
		TestEnv.trialUser();
		// The provider must be registered before any screen opens, since saving looks up the
		// calendar through it.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		cu = TestEnv.customer("王芳", "华星公司", "");
		// an action thread that dies (e.g. on a call in another form) must fail the test
		TestEnv.watchThreads();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.noThreadDied();
	}

	/** The day `offset` days from today (China time), as a stored solar Memday of the test customer. */
	private Memday stored(String name, int offset, int ftype, int mtype) {
		// The date is taken in GMT+8 so that the offset counts whole days of China time; the month
		// from Calendar is zero-based and is stored as-is in m.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.add(Calendar.DATE, offset);
		return store(day(name, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), ftype, mtype));
	}

	private static Memday store(Memday m) {
		MemdDAO dao = new MemdDAO(TestEnv.app());
		dao.add(m);
		// dao.id holds the id given by the add; copying it back lets showIntent and update_msts
		// address this exact row.
		m.id = dao.id;
		return m;
	}

	private Memday day(String name, int y, int m0, int d, int ftype, int mtype) {
		Memday m = new Memday();
		m.cu_id = cu.id;
		m.mdname = name;
		m.y = y;
		m.m = m0;
		m.d = d;
		m.ftype = ftype;
		m.mtype = mtype;
		// Every day built here has status 1.
		m.status = 1;
		return m;
	}

	/** CustView for the customer and its 纪念日 tab, once the tab's list has come. */
	private MemorialDay openTab() throws Exception {
		// setup() runs create, start and resume; the customer travels as the "parm" extra.
		CustView cv = Robolectric.buildActivity(CustView.class, new Intent(TestEnv.app(), CustView.class).putExtra("parm", cu)).setup().get();
		// Robolectric's TabHost starts no tab activity: start the 纪念日 tab's own intent
		Intent tab = shadowOf(shadowOf((TabHost) cv.findViewById(android.R.id.tabhost)).getSpecByTag("纪念日")).getContentAsIntent();
		final MemorialDay md = Robolectric.buildActivity(MemorialDay.class, tab).setup().get();
		// The list loads asynchronously, so a non-null adapter marks that the first load has
		// arrived.
		TestEnv.await(() -> list(md).getAdapter() != null);
		return md;
	}

	private static ListView list(MemorialDay md) {
		return (ListView) md.findViewById(R.id.memdLv);
	}

	/** Waits until the tab shows a new adapter with n rows. */
	/** Waits until the tab's list shows n rows, the first named name. */
	private static void awaitRows(MemorialDay md, int n, String name) throws Exception {
		// Checking the first name as well as the count keeps the wait from passing on an older
		// adapter that merely has the same number of rows.
		TestEnv.await(() -> list(md).getAdapter().getCount() == n && rowText(md, 0, R.id.nameMeLaTv).equals(name));
	}

	private static String rowText(MemorialDay md, int pos, int id) {
		return ((TextView) row(md, pos).findViewById(id)).getText().toString().trim();
	}

	private static View row(MemorialDay md, int pos) {
		// A null convertView makes the adapter inflate a fresh row on each call; tests click that
		// fresh view to reach the row's handlers.
		return list(md).getAdapter().getView(pos, null, list(md));
	}

	private List<Memday> days() {
		return MemodayService.selectMemday(TestEnv.app(), cu.id);
	}

	/** The events in the calendar provider: title, start, repeat rule, alarm flag and calendar. */
	private static String events() {
		// Each event becomes "title dtstart rrule hasAlarm calendar_id", and events are joined
		// with "; ", e.g. "入职 <ms> FREQ=MONTHLY;WKST=SU;BYMONTHDAY=15 1 3".
		Cursor c = TestEnv.app().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : "; ").append(c.getString(0) + " " + c.getLong(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getString(4));
		}
		return sb.toString();
	}

	/** An all-day event's start: the day's midnight in UTC. */
	private static long dayStart(String ymd) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing in UTC gives the all-day start, e.g. "2020-01-15" becomes midnight of that day
		// in UTC, in milliseconds.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(ymd).getTime();
	}

	@Test
	public void listShowsDaysWithTheirLine() throws Exception {
		// Three days ahead, yearly (ftype 1), solar (mtype 0): the row's line reads "3天后", and
		// memdwuIv is hidden once there is a row.
		stored("结婚", 3, 1, 0);
		MemorialDay md = openTab();
		assertEquals(1, list(md).getAdapter().getCount());
		assertEquals("结婚", rowText(md, 0, R.id.nameMeLaTv));
		assertEquals("3天后", rowText(md, 0, R.id.nameMeLaDay));
		assertEquals(View.GONE, md.findViewById(R.id.memdwuIv).getVisibility());
	}

	@Test
	public void addFromDialogStoresAndWritesMonthlyEvent() throws Exception {
		final MemorialDay md = openTab();
		// With no days stored, memdwuIv is visible.
		assertEquals(View.VISIBLE, md.findViewById(R.id.memdwuIv).getVisibility());
		md.findViewById(R.id.memdBt).performClick();
		Dialog dg = ShadowDialog.getLatestDialog();
		((EditText) dg.findViewById(R.id.memdgEt)).setText("入职");
		((RadioButton) dg.findViewById(R.id.monthMeRb)).setChecked(true);
		// Month index 0 is January, so m stays 0 while memst reads "2020-01-15".
		pickDate(dg.findViewById(R.id.showdateMeEt), 2020, 0, 15);
		dg.findViewById(R.id.actDgSaveBt).performClick();
		awaitRows(md, 1, "入职");
		Memday m = days().get(0);
		assertEquals("入职 2020-0-15 ftype2 mtype0 2020-01-15", m.mdname + " " + m.y + "-" + m.m + "-" + m.d + " ftype" + m.ftype + " mtype" + m.mtype + " " + m.memst);
		// The monthly radio gives ftype 2 and a MONTHLY rule on day 15; hasAlarm 1 and calendar 3
		// follow.
		assertEquals("入职 " + dayStart("2020-01-15") + " FREQ=MONTHLY;WKST=SU;BYMONTHDAY=15 1 3", events());
	}

	/** A date picked in the DatePickerDialog the view opens. */
	private static void pickDate(View dateTv, int y, int m0, int d) {
		dateTv.performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(y, m0, d);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the positive button posted, so the date field is set
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms whatever alert dialog opened last, such as the delete prompt.
		a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent showIntent(Memday m) {
		return new Intent(TestEnv.app(), MemorialDayShow.class).putExtra("parm", m).putExtra("id", m.id).putExtra("cu_name", cu.name);
	}

	@Test
	public void addLunarFromEditScreenAndShowIt() throws Exception {
		openTab();
		// opened with no extras at all, the add screen shows no name
		MemorialDayEdit bare = Robolectric.buildActivity(MemorialDayEdit.class, new Intent(TestEnv.app(), MemorialDayEdit.class)).setup().get();
		assertEquals("", text(bare, R.id.nameMeTv));
		MemorialDayEdit ed = Robolectric.buildActivity(MemorialDayEdit.class, new Intent(TestEnv.app(), MemorialDayEdit.class).putExtra("cu_name", cu.name)).setup().get();
		((EditText) ed.findViewById(R.id.infoMeEt)).setText("中秋相识");
		// Month index 8 is September: 2024-09-17 is lunar 8月十五, which the field shows once the
		// lunar radio is checked.
		pickDate(ed.findViewById(R.id.showdateMeEt), 2024, 8, 17);
		((RadioButton) ed.findViewById(R.id.yinliMeRb)).setChecked(true);
		assertTrue(text(ed, R.id.showdateMeEt).startsWith("2024 8月十五"));
		ed.findViewById(R.id.saveMeBt).performClick();
		// All three must hold: the row is stored, the event is written, and the static memoday has
		// received its id.
		TestEnv.await(() -> days().size() == 1 && CalendarProvider.EVENTS.size() == 1 && MemorialDayEdit.memoday.id != 0);
		Memday m = days().get(0);
		assertEquals("中秋相识 2024-8-17 mtype1 ftype1", m.mdname + " " + m.y + "-" + m.m + "-" + m.d + " mtype" + m.mtype + " ftype" + m.ftype);
		assertEquals(m.id, MemorialDayEdit.memoday.id);
		// A lunar day gets a plain yearly rule starting on the solar date picked.
		assertEquals("中秋相识 " + dayStart("2024-09-17") + " FREQ=YEARLY 1 3", events());
		// the screen that shows the day just added, as MemorialDayEdit leaves it
		MemorialDayShow show = Robolectric.buildActivity(MemorialDayShow.class, new Intent(TestEnv.app(), MemorialDayShow.class).putExtra("parm", cu.name)).setup().get();
		// 2024-09-17 fell on a Tuesday, hence 周二.
		assertEquals("2024 8月十五  周二", text(show, R.id.dateMeShowTv));
		assertEquals("每年8月十五", text(show, R.id.reMeShowRb));
		assertEquals(cu.name, text(show, R.id.userMeShowTv));
	}

	@Test
	public void editFromRowAndFromShowScreen() throws Exception {
		// Forty days ahead and monthly (ftype 2), so the edit must switch it to yearly.
		stored("相识", 40, 2, 0);
		MemorialDay md = openTab();
		row(md, 0).performClick();
		Dialog dg = ShadowDialog.getLatestDialog();
		assertEquals("相识", ((EditText) dg.findViewById(R.id.memdgEt)).getText().toString());
		// No name is typed; after actDgCallEd and the yearly radio, the row is awaited under the
		// name 生日.
		dg.findViewById(R.id.actDgCallEd).performClick();
		((RadioButton) dg.findViewById(R.id.yearMeRb)).setChecked(true);
		dg.findViewById(R.id.actDgSaveBt).performClick();
		awaitRows(md, 1, "生日");
		Memday m = days().get(0);
		assertEquals("生日 ftype1", m.mdname + " ftype" + m.ftype);

		MemorialDayShow show = Robolectric.buildActivity(MemorialDayShow.class, showIntent(m)).setup().get();
		assertEquals("生日", text(show, R.id.infoMeShowTv));
		show.findViewById(R.id.editMeShowBt).performClick();
		// The edit button finishes the show screen and starts the edit screen; that started intent
		// is built directly so its extras carry over.
		Intent next = shadowOf(show).getNextStartedActivity();
		assertTrue(show.isFinishing());
		MemorialDayEdit ed = Robolectric.buildActivity(MemorialDayEdit.class, next).setup().get();
		assertEquals("生日", text(ed, R.id.infoMeEt));
		((EditText) ed.findViewById(R.id.infoMeEt)).setText("农历生日");
		((RadioButton) ed.findViewById(R.id.yinliMeRb)).setChecked(true);
		ed.findViewById(R.id.saveMeBt).performClick();
		TestEnv.await(() -> days().get(0).mtype == 1);
		m = days().get(0);
		assertEquals("农历生日 mtype1 ftype1", m.mdname + " mtype" + m.mtype + " ftype" + m.ftype);
		// Still one row: saving an existing day updates it instead of adding another.
		assertEquals(1, days().size());
	}

	@Test
	public void deleteFromRowAndFromShowScreen() throws Exception {
		stored("结婚", 100, 1, 0);
		Memday other = stored("入职", 200, 1, 0);
		MemorialDay md = openTab();
		assertEquals(2, list(md).getAdapter().getCount());
		// The first row is 结婚 (100 days ahead); a long click and a confirm remove it, leaving 入职
		// first.
		row(md, 0).performLongClick();
		confirm();
		awaitRows(md, 1, "入职");
		assertEquals(1, days().size());

		// Opening the show screen for the other day, then delete and confirm, removes it and
		// finishes the screen.
		MemorialDayShow show = Robolectric.buildActivity(MemorialDayShow.class, showIntent(other)).setup().get();
		show.findViewById(R.id.deleteMeShowBt).performClick();
		confirm();
		assertTrue(show.isFinishing());
		TestEnv.await(() -> days().isEmpty());
		// soft delete: the rows stay with df = 1
		assertEquals(2, new MemdDAO(TestEnv.app()).dao.queryForEq("df", 1).size());
	}

	@Test
	public void memodayBranchesNoScreenSends() throws Exception {
		Calendar now = Calendar.getInstance();
		// Year 2000 with the current month and date in the device's default zone, yearly and
		// solar, so the home list reads it as today.
		Memday today = store(day("生日", 2000, now.get(Calendar.MONTH), now.get(Calendar.DATE), 1, 0));
		store(day("中秋", 2024, 8, 17, 1, 1));
		openTab();
		final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
		// Results of these actions arrive as messages to mHandler; each message's obj is collected
		// in order.
		Ctrler c = Ctrler.getInstance(null);
		c.mHandler = h;
		c.doAction("order.action.doMemoday", "select");
		// Waiting between the two actions keeps got in call order: index 0 holds the select
		// result, index 1 the home-list map.
		awaitSize(got, 1);
		c.doAction("order.action.doMemoday", "orderMainGetList", h);
		awaitSize(got, 2);
		// "select" asks for the days of customer id 0: none
		assertEquals(0, ((List<?>) got.get(0)).size());
		HashMap<?, ?> main = (HashMap<?, ?>) got.get(1);
		assertEquals("memday", main.get("key"));
		List<?> items = (List<?>) main.get("listitems");
		assertEquals(2, items.size());
		HashMap<?, ?> a = (HashMap<?, ?>) items.get(0), b = (HashMap<?, ?>) items.get(1);
		// The title adds 1 to the zero-based month, e.g. m 4 and d 9 give "5月9日".
		assertEquals((today.m + 1) + "月" + today.d + "日 今天 王芳生日/", a.get("title") + " " + a.get("datetime") + " " + a.get("info"));
		assertEquals("8月十五 王芳", b.get("title") + " " + b.get("cu_name"));

		// After update_msts on today's day, only 中秋 is still listed by days().
		c.doAction("order.action.doMemoday", "update_msts", today);
		TestEnv.await(() -> days().size() == 1 && days().get(0).mdname.equals("中秋"));
	}

	private static void awaitSize(List<?> l, int n) throws Exception {
		TestEnv.await(() -> l.size() == n);
	}

	private static String ymd(Date d) {
		// No zero padding, and a null date stays null, so "2024-1-1" rather than "2024-01-01".
		return d == null ? null : new SimpleDateFormat("yyyy-M-d").format(d);
	}

	@Test
	public void dateParseLunarAndSolarOnKnownDates() {
		// solar -> lunar (a leap month carries the number of the month before it)
		assertEquals("2024-1-1", ymd(DateParse.getLunarCalendar("2024-2-10")));
		assertEquals("2023-12-30", ymd(DateParse.getLunarCalendar("2024-2-9")));
		assertEquals("2024-8-15", ymd(DateParse.getLunarCalendar("2024-9-17")));
		assertEquals("2023-2-1", ymd(DateParse.getLunarCalendar("2023-2-20")));
		// 2023 has a leap second month, so 2023-3-22 maps to lunar 2-1 just as 2023-2-20 does.
		assertEquals("2023-2-1", ymd(DateParse.getLunarCalendar("2023-3-22")));
		assertEquals("1900-1-1", ymd(DateParse.getLunarCalendar("1900-1-31")));
		// A date before 1900-1-31 comes back with its own numbers.
		assertEquals("1899-12-31", ymd(DateParse.getLunarCalendar("1899-12-31")));
		// lunar -> solar (the ordinary month, after the leap one; a day past the month's end takes its last)
		assertEquals("2025-1-29", ymd(DateParse.getSolarCalendar(2025, 1, 1)));
		assertEquals("2025-5-31", ymd(DateParse.getSolarCalendar(2025, 5, 5)));
		assertEquals("2023-4-20", ymd(DateParse.getSolarCalendar(2023, 3, 1)));
		assertEquals("2024-9-17", ymd(DateParse.getSolarCalendar(2024, 8, 15)));
		// Lunar 2024-12-30 falls on 2025-01-28; year 1899 yields null.
		assertEquals("2025-1-28", ymd(DateParse.getSolarCalendar(2024, 12, 30)));
		assertNull(DateParse.getSolarCalendar(1899, 1, 1));
		// Both 0 and 10 map to 十.
		assertEquals("五 十 十", DateParse.getdate(5) + " " + DateParse.getdate(0) + " " + DateParse.getdate(10));
	}

	@Test
	public void daysLineTodayAgoAndAhead() throws Exception {
		View row = LayoutInflater.from(TestEnv.app()).inflate(R.layout.memdadapter, null);
		MemorialDayLa la = (MemorialDayLa) row.findViewById(R.id.memdAdaV);
		// -5 and 15 still get a line; -6 and 16 get none, which marks the edges of the window
		// checked here.
		int[] offsets = { 0, -5, 15, -6, 16 };
		String[] lines = { "今天", "5天前", "15天后", "", "" };
		for (int i = 0; i < offsets.length; i++) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			c.add(Calendar.DATE, offsets[i]);
			la.setText(day("d" + i, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 1, 0));
			assertEquals("offset " + offsets[i], lines[i], ((TextView) row.findViewById(R.id.nameMeLaDay)).getText().toString().trim());
			// the corner marks show only beside a line
			assertEquals(lines[i].isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.memdLtdss1).getVisibility());
		}
		// the yearly / monthly occurrence that TimeUtil counts for the home list
		Calendar now = Calendar.getInstance();
		// Arguments are year, one-based month, day, ftype and mtype; yearly with today's month and
		// date is today.
		assertEquals("今天", xt.crm.mobi.o.util.TimeUtil.getBwttunDay(1990, now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 1, 0));
		// Monthly ignores the month passed, so month 1 with today's date still reads today.
		assertEquals("今天", xt.crm.mobi.o.util.TimeUtil.getBwttunDay(1990, 1, now.get(Calendar.DATE), 2, 0));
		now.add(Calendar.DATE, -3);
		// ftype 0 counts from the full date, so a date three days back reads "3天前".
		assertEquals("3天前", xt.crm.mobi.o.util.TimeUtil.getBwttunDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 0, 0));
	}
}
