/*
 * Robolectric tests of a customer's tags, which CustDAO stores as a JSON mark. Going by the
 * asserts, M maps picked tag names to values, X maps a tag to its comma-separated sub-items, and T
 * maps family row numbers to row JSON, with key -1 holding the taboo text. setUp makes a trial
 * user and one customer and watches threads, and tearDown fails if any watched thread died. Tests
 * write a mark, open CustView's 喜好 tab, then drive BiaoQianExit's tab activities built from their
 * own intents. Each then checks the shown texts, the static jsonM and jsonT, and the mark stored
 * after saving.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.BiaoQian;
import xt.crm.mobi.order.activity.BiaoQianDgActivity;
import xt.crm.mobi.order.activity.BiaoQianExit;
import xt.crm.mobi.order.activity.BiaoQianExitFamily;
import xt.crm.mobi.order.activity.BiaoQianExitFeature;
import xt.crm.mobi.order.activity.BiaoQianExitJinji;
import xt.crm.mobi.order.activity.BiaoQianExitLove;
import xt.crm.mobi.order.activity.BiaoQianExitPrice;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.service.MarkService;
import xt.crm.mobi.order.tool.BaseSP;

/** Job 20: a customer's tags (CustView's 喜好 tab BiaoQian, edited in BiaoQianExit and its tabs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiaoQianTest.LayoutTabHost.class)
public class BiaoQianTest {

	/** Robolectric's TabActivity shadow hands out a bare TabHost; Android's gives the layout's @android:id/tabhost. */
	@Implements(TabActivity.class)
	public static class LayoutTabHost extends ShadowTabActivity {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			// Returning the layout's tabhost lets getTabHost hand back the host whose tab specs
			// the tests read by tag.
			return (TabHost) real.findViewById(android.R.id.tabhost);
		}
	}

	/**
	 * One family row: key "1" is the form of address and key "2" the name.
	 */
	private static final String FATHER = "{\"1\":\"父亲\",\"2\":\"王大海\"}";
	private Customer cu;

	@Before
	public void setUp() throws Exception {
		TestEnv.trialUser();
		cu = TestEnv.customer("王芳", "华星公司", "");
		TestEnv.watchThreads();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.noThreadDied();
	}

	/** Stores the customer's mark as the app keeps it. */
	private void mark(String json) {
		// Writes through CustDAO.modi and keeps cu in step, so later edits and reloads work on the
		// same mark.
		cu.mark = json;
		new CustDAO(TestEnv.app()).modi(cu);
	}

	private String storedMark() {
		CustDAO d = new CustDAO(TestEnv.app());
		// Reloads the customer from the database on each call, so the result shows only what a
		// save actually wrote.
		d.loadData(cu.id);
		return ((Customer) d.vo).mark;
	}

	/** Robolectric's TabHost starts no tab activity: the tab's own intent is started instead. */
	private static <T extends Activity> ActivityController<T> tab(TabHost host, String tag, Class<T> c) {
		// Reads the intent stored in the tab spec with that tag and builds and sets up the
		// activity from it.
		Intent i = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(c, i).setup();
	}

	/** CustView of the customer, and its 喜好 tab. */
	private ActivityController<BiaoQian> biaoQianTab() {
		// CustView receives the customer as the serializable extra "parm".
		CustView cv = Robolectric.buildActivity(CustView.class, new Intent(TestEnv.app(), CustView.class).putExtra("parm", cu)).setup().get();
		return tab((TabHost) cv.findViewById(android.R.id.tabhost), "喜好", BiaoQian.class);
	}

	/** BiaoQian's "编辑" and the BiaoQianExit it starts. */
	private static BiaoQianExit edit(BiaoQian bq) {
		bq.findViewById(R.id.editBqBt).performClick();
		// The edit button uses startActivityForResult, so the intent is taken from the next
		// activity started for a result.
		Intent i = shadowOf(bq).getNextStartedActivityForResult().intent;
		assertEquals(BiaoQianExit.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(BiaoQianExit.class, i).setup().get();
	}

	/** The visible texts under a view, joined with "/". */
	private static String texts(View v) {
		if (v instanceof ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					// Empty children are skipped, so no doubled "/" appears; e.g. a family row
					// gives "1./父亲/王大海".
					sb.append(sb.length() == 0 ? "" : "/").append(t);
				}
			}
			return sb.toString();
		}
		// EditText is a TextView, so typed text is included; hidden views and whitespace around
		// texts are dropped.
		return v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString().trim() : "";
	}

	private static String shown(Activity a, int id) {
		return texts(a.findViewById(id));
	}

	/** Saves in BiaoQianExit (doMark) and waits for its "保存成功". */
	private static void save(BiaoQianExit ex) throws Exception {
		// Clearing the toasts first stops an older 保存成功 from ending the wait before this save
		// completes.
		ShadowToast.reset();
		ex.findViewById(R.id.saveBqeBt).performClick();
		TestEnv.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsStoredTags() throws Exception {
		mark("{\"M\":{\"旅游\":\"0\",\"注重品质\":\"8\",\"男\":\"15\",\"年龄\":\"30-40\"},\"X\":{\"运动\":\"篮球,足球\"},"
				+ "\"T\":{\"1\":" + JSONObject.quote(FATHER) + ",\"-1\":\"不吃辣\"}}");
		BiaoQian bq = biaoQianTab().get();
		assertEquals(View.GONE, bq.findViewById(R.id.bqwuIv).getVisibility());
		// The 喜好 row shows the M tag 旅游 followed by the X sub-items of 运动. The other M entries
		// (注重品质 and 男 with 年龄) appear under 价值 and 体貌 instead.
		assertEquals("旅游/篮球/足球", shown(bq, R.id.bqLoveLt));
		// A family row is shown as its values joined with " | ".
		assertEquals("父亲 | 王大海", shown(bq, R.id.bqfamilyLt));
		assertEquals("注重品质", shown(bq, R.id.bqpriceLt));
		assertEquals("不吃辣", shown(bq, R.id.bqjinjiLt));
		assertEquals("男/30-40", shown(bq, R.id.bqtmLt));
		// a tag stored with an empty value drops none of the tags after it
		mark("{\"M\":{\"身材\":\"\",\"旅游\":\"0\",\"注重品质\":\"8\"},\"X\":{},\"T\":{}}");
		bq = biaoQianTab().get();
		assertEquals("旅游", shown(bq, R.id.bqLoveLt));
		assertEquals("注重品质", shown(bq, R.id.bqpriceLt));
	}

	@Test
	public void editInAllTabsAndSave() throws Exception {
		ActivityController<BiaoQian> bqc = biaoQianTab();
		assertEquals(View.VISIBLE, bqc.get().findViewById(R.id.bqwuIv).getVisibility());
		BiaoQianExit ex = edit(bqc.get());
		TabHost host = ex.getTabHost();
		// 喜好: 旅游, and 运动 opens its sub-items, where 篮球 is picked
		BiaoQianExitLove love = tab(host, "喜好", BiaoQianExitLove.class).get();
		View row = ((LinearLayout) love.findViewById(R.id.biaoqianfeatureLt)).getChildAt(0);
		// Both clicks are on the first row; clicking bqText1 opens BiaoQianDgActivity for 运动, as
		// the assert below shows.
		row.findViewById(R.id.bqText3).performClick();
		row.findViewById(R.id.bqText1).performClick();
		BiaoQianDgActivity dg = Robolectric.buildActivity(BiaoQianDgActivity.class, TestEnv.started(love)).setup().get();
		assertEquals("运动", ((TextView) dg.findViewById(R.id.bqLtxTv)).getText().toString());
		((LinearLayout) dg.findViewById(R.id.biaoqianfeatureLtx)).getChildAt(0).findViewById(R.id.bqText1).performClick();
		// Picking a sub-item in the dialog activity finishes it at once.
		assertTrue(dg.isFinishing());
		// 家庭: the first blank row
		BiaoQianExitFamily fam = tab(host, "家庭", BiaoQianExitFamily.class).get();
		View fr = ((LinearLayout) fam.findViewById(R.id.biaoqFyLt)).getChildAt(0);
		((EditText) fr.findViewById(R.id.bqftextChenHu)).setText("父亲");
		((EditText) fr.findViewById(R.id.bqftextName)).setText("王大海");
		// 价值: 注重品质
		BiaoQianExitPrice price = tab(host, "价值", BiaoQianExitPrice.class).get();
		((LinearLayout) price.findViewById(R.id.biaoqianfeatureLt)).getChildAt(0).findViewById(R.id.bqText2).performClick();
		// 禁忌
		BiaoQianExitJinji jinji = tab(host, "禁忌", BiaoQianExitJinji.class).get();
		((EditText) jinji.findViewById(R.id.bqjjEt)).setText("不吃辣");
		// 体貌: 男, age 30-40
		BiaoQianExitFeature fe = tab(host, "体貌", BiaoQianExitFeature.class).get();
		// bqFeBody adds 男, and age progress 35 falls in the 30-40 bracket, as the summary asserts
		// show.
		fe.findViewById(R.id.bqFeBody).performClick();
		((SeekBar) fe.findViewById(R.id.ageSb)).setProgress(35);
		// Running the main looper applies the posted updates before the summary texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// the summary above the tabs follows them
		assertEquals("篮球  |  旅游", shown(ex, R.id.loveBqeTv));
		assertEquals("父亲,王大海", shown(ex, R.id.familyBqeTv));
		assertEquals("注重品质", shown(ex, R.id.priceBqeLt));
		assertEquals("不吃辣", shown(ex, R.id.jinjiBqeLt));
		assertEquals("30-40  |  男", shown(ex, R.id.timaoBqeLt));

		save(ex);
		JSONObject m = new JSONObject(storedMark());
		// Saving writes each picked tag into M with its value: 0 for 旅游, 8 for 注重品质, 15 for 男, and
		// the bracket text for 年龄.
		assertEquals("{\"旅游\":\"0\",\"注重品质\":\"8\",\"男\":\"15\",\"年龄\":\"30-40\"}", m.getJSONObject("M").toString());
		assertEquals("{\"运动\":\"篮球\"}", m.getJSONObject("X").toString());
		assertEquals(FATHER, m.getJSONObject("T").getString("1"));
		assertEquals("不吃辣", m.getJSONObject("T").getString("-1"));
		// back on the tab
		BiaoQian bq = bqc.pause().resume().get();
		assertEquals("旅游/篮球", shown(bq, R.id.bqLoveLt));
		assertEquals("父亲 | 王大海", shown(bq, R.id.bqfamilyLt));
		assertEquals("男/30-40", shown(bq, R.id.bqtmLt));
	}

	/** A finger held on a view past the long-press time, then lifted. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// Presses down, then advances the clock 200 ms past the long-press timeout so the pending
		// long-press callback runs before the finger lifts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press edits a custom tag: a saved one stays saved, the placeholder opens only the edit box. */
	@Test
	public void longPressEditsCustomTags() throws Exception {
		mark("{\"M\":{\"茶艺\":\"3\"},\"X\":{},\"T\":{}}");
		BiaoQianExitLove love = tab(edit(biaoQianTab().get()).getTabHost(), "喜好", BiaoQianExitLove.class).get();
		LinearLayout rows = (LinearLayout) love.findViewById(R.id.biaoqianfeatureLt);
		// Row 1's first cell holds the saved custom tag 茶艺; a long press opens a dialog whose
		// EditText is prefilled with it.
		longPress(rows.getChildAt(1).findViewById(R.id.bqText1));
		assertEquals("茶艺", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// The long press leaves the tag in jsonM.
		assertTrue(BiaoQianExit.jsonM.has("茶艺"));
		int shown = ShadowDialog.getShownDialogs().size();
		longPress(rows.getChildAt(2).findViewById(R.id.bqText2)); // 自定义
		// Long-pressing the 自定义 placeholder opens exactly one more dialog.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void familyRowsAreSavedByRowNumber() throws Exception {
		mark("{\"M\":{},\"X\":{},\"T\":{\"1\":" + JSONObject.quote(FATHER) + ",\"-1\":\"不吃辣\"}}");
		ActivityController<BiaoQian> bqc = biaoQianTab();
		BiaoQianExit ex = edit(bqc.get());
		BiaoQianExitFamily fam = tab(ex.getTabHost(), "家庭", BiaoQianExitFamily.class).get();
		LinearLayout rows = (LinearLayout) fam.findViewById(R.id.biaoqFyLt);
		// the saved row, filled without being written back, and a blank second row
		assertEquals(2, rows.getChildCount());
		assertEquals("1./父亲/王大海", texts(rows.getChildAt(0)));
		// jsonT is checked for the unchanged stored T while the saved row sits filled on screen.
		assertEquals("{\"1\":" + JSONObject.quote(FATHER) + ",\"-1\":\"不吃辣\"}", BiaoQianExit.jsonT.toString());
		// The add button appends a third row, numbered 3.
		fam.findViewById(R.id.biaoqFyBt).performClick();
		View third = rows.getChildAt(2);
		((EditText) third.findViewById(R.id.bqftextChenHu)).setText("儿子");
		((EditText) third.findViewById(R.id.bqftextName)).setText("王小明");
		((EditText) rows.getChildAt(0).findViewById(R.id.bqftextMemo)).setText("退休");
		// Typing updates jsonT live. Row 3 is stored under key "3", and the memo on row 1 adds key
		// "3" inside that row's JSON. The blank row 2 adds no key, so there are three keys: 1, 3
		// and -1.
		JSONObject t = BiaoQianExit.jsonT;
		assertEquals("{\"1\":\"父亲\",\"2\":\"王大海\",\"3\":\"退休\"} {\"1\":\"儿子\",\"2\":\"王小明\"} 不吃辣 3",
				t.getString("1") + " " + t.getString("3") + " " + t.getString("-1") + " " + t.length());
		save(ex);
		// The saved T is exactly the JSON built while typing.
		assertEquals(t.toString(), new JSONObject(storedMark()).getJSONObject("T").toString());
		BiaoQian bq = bqc.pause().resume().get();
		assertEquals("父亲 | 王大海 | 退休/儿子 | 王小明", shown(bq, R.id.bqfamilyLt));
	}

	/** After a customer with three family rows, a customer without family numbers the added row 3, and it closes again. */
	@Test
	public void blankFamilyRowsRestartNumbering() throws Exception {
		String row = JSONObject.quote(FATHER);
		// Opening the family tab for a customer with three rows fills the static BiaoQianExit
		// state that the next customer's page starts from.
		mark("{\"M\":{},\"X\":{},\"T\":{\"1\":" + row + ",\"2\":" + row + ",\"3\":" + row + "}}");
		tab(edit(biaoQianTab().get()).getTabHost(), "家庭", BiaoQianExitFamily.class);
		cu = TestEnv.customer("李雷", "华星公司", "");
		BiaoQianExitFamily fam = tab(edit(biaoQianTab().get()).getTabHost(), "家庭", BiaoQianExitFamily.class).get();
		LinearLayout rows = (LinearLayout) fam.findViewById(R.id.biaoqFyLt);
		fam.findViewById(R.id.biaoqFyBt).performClick();
		// For the new customer, the added row is the third and is numbered "3.".
		assertEquals("3.", texts(rows.getChildAt(2)));
		((EditText) rows.getChildAt(2).findViewById(R.id.bqftextName)).setText("李小明");
		// Typing only a name stores a row holding just key "2" under row number 3.
		assertEquals("{\"2\":\"李小明\"}", BiaoQianExit.jsonT.getString("3"));
		// The row's close button removes it, leaving the two rows there before the add.
		rows.getChildAt(2).findViewById(R.id.bqftextClose).performClick();
		assertEquals(2, rows.getChildCount());
	}

	@Test
	public void markTemplateAndSelectMark() throws Exception {
		ActivityController<BiaoQian> bqc = biaoQianTab();
		Ctrler c = Ctrler.getInstance(null);
		// initJsonMark fills BaseSP.mark_json with the tag template; here it has two entries, 旅游
		// and 摄影, both with G 1 and T 0.
		MarkService.initJsonMark(new BaseSP(c), bqc.get());
		JSONObject tpl = new BaseSP(c).mark_json;
		assertEquals("{\"G\":1,\"name\":\"旅游\",\"T\":0} {\"G\":1,\"name\":\"摄影\",\"T\":0} 2",
				tpl.getString("0") + " " + tpl.getString("1") + " " + tpl.length());

		// The feature map goes from position to an index/value pair, and the love map from family
		// row number to row JSON; they become M and T in the stored mark.
		Map<Integer, Map<String, String>> feature = new HashMap<Integer, Map<String, String>>();
		Map<String, String> f = new HashMap<String, String>();
		f.put("index", "男");
		f.put("value", "15");
		feature.put(0, f);
		Map<Integer, String> love = new HashMap<Integer, String>();
		love.put(1, FATHER);
		// Passes CustView.customer, the customer whose CustView the test opened above.
		c.doAction("order.action.doSelectMark", feature, love, CustView.customer);
		// The action runs off the test thread, so the test polls the database until 男 appears.
		TestEnv.await(() -> storedMark().contains("男"));
		// Given no X data, the stored mark holds only M and T.
		assertEquals("{\"M\":{\"男\":\"15\"},\"T\":{\"1\":" + JSONObject.quote(FATHER) + "}}", storedMark());
		BiaoQian bq = bqc.pause().resume().get();
		assertEquals("男", shown(bq, R.id.bqtmLt));
		assertEquals("父亲 | 王大海", shown(bq, R.id.bqfamilyLt));
	}
}
