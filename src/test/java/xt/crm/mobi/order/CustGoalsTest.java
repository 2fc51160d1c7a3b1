/*
 * Exercises a customer's card (CustView) and a list row head (custViewHead) under Robolectric,
 * then reads the stored customer row and its actions back to check goals, confidence, field edits,
 * call, SMS, e-mail and the doCustomer branches. Each test starts from a fresh trial user and one
 * stored customer made in setUp, and uses static helpers imported from CustCardTest. Saves that
 * run in the background are followed by await polls on a shown text or the stored row, so later
 * asserts only see finished writes.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xt.crm.mobi.order.CustCardTest.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.editTarg;
import xt.crm.mobi.order.activity.setTarg;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.extview.FildEditDialog;
import xt.crm.mobi.order.extview.custViewHead;

/** Issue E, the card's goals, field edits, call/SMS/e-mail and doCustomer's unsent branches (helpers in CustCardTest). */
@RunWith(RobolectricTestRunner.class)
public class CustGoalsTest {
	Ctrler c;
	Customer cu;

	@Before
	public void setUp() throws Exception {
		// Every test gets a new trial user and one stored customer, read back by id through row
		// after each action.
		c = TestEnv.trialUser();
		cu = stored();
	}

	/** A list row's head (custViewHead) showing the stored customer. */
	static custViewHead head(Customer cu, int isEdit) throws Exception {
		// The head is built on the current activity and filled from the stored row, not from the
		// object passed in. isEdit goes to setonclick as given: fieldsEditedFromHead passes 1, the
		// goal and phone tests pass 0.
		custViewHead h = new custViewHead(Ctrler.currentActivity);
		h.setText(row(cu.id), new HashMap<String, Object>());
		h.setonclick(isEdit);
		return h;
	}

	@Test
	public void targetConfidenceAndGoalReachedFromCard() throws Exception {
		// The star button opens the goal dialog; an option, the dgStarQyBt target and yes are
		// clicked in that order. The test expects that choice to set targ2 to 签约 and hold to 70.
		final CustView v = open(cu).get();
		click(v, R.id.custVStarBt);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.xingbiaodialog7).performClick();
		d.findViewById(R.id.dgStarQyBt).performClick();
		d.findViewById(R.id.dgStarYes).performClick();
		// The confidence label changes last, so waiting on it covers the save before the star
		// label and the stored row are checked.
		await(new Callable<Boolean>() { public Boolean call() { return "70%把握".equals(text(v, R.id.custVBowoBt)); } });
		assertEquals("签约", text(v, R.id.custVStarBt));
		assertEquals("签约", row(cu.id).targ2);
		assertEquals(70, row(cu.id).hold);

		click(v, R.id.custVBowoBt);
		// The bawola group holds rows of options; child 2 of row 1 is the one the test expects to
		// store 80.
		ViewGroup holds = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bawola);
		((ViewGroup) holds.getChildAt(1)).getChildAt(2).performClick(); // 80%
		await(new Callable<Boolean>() { public Boolean call() { return "80%把握".equals(text(v, R.id.custVBowoBt)); } });
		assertEquals(80, row(cu.id).hold);

		// Marking the goal reached is expected to reset the card: star label back to 目标设置, the
		// reached counter to 1, targ2 emptied, hold and scolevel both 10.
		click(v, R.id.custVSucessBt);
		ShadowDialog.getLatestDialog().findViewById(R.id.dgStarYes).performClick();
		await(new Callable<Boolean>() { public Boolean call() {
			return "目标设置".equals(text(v, R.id.custVStarBt)) && "1".equals(text(v, R.id.custVtargTv)); } });
		Customer saved = row(cu.id);
		assertEquals("", saved.targ2);
		assertEquals(10, saved.hold);
		assertEquals(10, saved.scolevel);
		Action met = null;
		// Keeps the last type 9 action in list order; its memo must carry the goal that was
		// reached.
		for (Action a : actions(cu.id)) if (a.type == 9) met = a;
		assertEquals("签约", met.memo);
	}

	@Test
	public void setTickAndClearGoalsFromHead() throws Exception {
		// The list screen is kept because the head's clicks start screens on it, read through
		// getNextStartedActivity.
		Activity list = c.getCurrentActivity();
		custViewHead head = head(cu, 0);
		// With no goals the head invites setting one and its click starts setTarg; once goals
		// exist the same click starts editTarg.
		assertEquals("目标：点此设定", ((TextView) head.findViewById(R.id.targ)).getText().toString());
		head.findViewById(R.id.targ).performClick();
		setTarg set = Robolectric.buildActivity(setTarg.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((TextView) set.findViewById(R.id.targ1)).setText("见面");
		((TextView) set.findViewById(R.id.targ2)).setText("签约");
		click(set, R.id.settargsave);
		await(new Callable<Boolean>() { public Boolean call() throws Exception { return "签约".equals(row(cu.id).targ2); } });
		assertEquals("见面", row(cu.id).targ1);

		// The list is made current again, then the head is refreshed from the stored row so it
		// shows small and big goal together.
		c.setCurrentActivity(list);
		head.setText(row(cu.id), new HashMap<String, Object>());
		assertEquals("目标：见面/签约", ((TextView) head.findViewById(R.id.targ)).getText().toString());
		head.findViewById(R.id.targ).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		editTarg edit = Robolectric.buildActivity(editTarg.class, toEdit).setup().get();
		click(edit, R.id.targ); // tick the small goal
		// Ticking the small goal and confirming is expected to clear targ1, keep targ2, set
		// scolevel to 5 and log a type 9 action whose memo is the ticked goal.
		yes(alert());
		Customer saved = row(cu.id);
		assertEquals("", saved.targ1);
		assertEquals("签约", saved.targ2);
		assertEquals(5, saved.scolevel);
		boolean logged = false;
		for (Action a : actions(cu.id)) logged |= a.type == 9 && "见面".equals(a.memo);
		assertTrue(logged);

		// putExtra changes toEdit itself and returns it, so the new editTarg receives the customer
		// as saved after the tick.
		edit = Robolectric.buildActivity(editTarg.class, toEdit.putExtra("parm", saved)).setup().get();
		click(edit, R.id.del); // clear both goals
		yes(alert());
		// Clearing saves in the background, hence the await before both goals are checked empty.
		await(new Callable<Boolean>() { public Boolean call() throws Exception { return "".equals(row(cu.id).targ2); } });
		assertEquals("", row(cu.id).targ1);
	}

	@Test
	public void fieldsEditedFromHead() throws Exception {
		final custViewHead head = head(cu, 1);
		// Parallel arrays: the head field clicked and the value typed into the shared
		// FildEditDialog.edit box. After confirming, only the value's first character is matched
		// in the shown text, not the whole value.
		final int[] ids = { R.id.tvxing, R.id.tvcom, R.id.tvheadship };
		final String[] vals = { "王五", "新星", "经理" };
		for (int i = 0; i < 3; i++) {
			head.findViewById(ids[i]).performClick();
			FildEditDialog.edit.setText(vals[i]);
			yes(alert());
			// k copies i because the anonymous Callable may only capture effectively final locals.
			final int k = i;
			await(new Callable<Boolean>() { public Boolean call() {
				return ((TextView) head.findViewById(ids[k])).getText().toString().contains(vals[k].substring(0, 1)); } });
		}
		Customer saved = row(cu.id);
		assertEquals("王五", saved.name);
		assertEquals("新星", saved.com);
		assertEquals("经理", saved.headship);
	}

	@Test
	public void callSmsAndMailCarryTheCustomersNumberAndAddress() throws Exception {
		CustView v = open(cu).get();
		// The call button offers a list of numbers; item 0 must start ACTION_CALL with a tel: URI
		// of the stored mobile.
		click(v, R.id.custVoCallBt);
		shadowOf(alert()).clickOnItem(0);
		Intent call = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		click(v, R.id.custVsSmsBt);
		assertEquals("13800138000", shadowOf(v).getNextStartedActivity().getStringExtra("address"));
		// The mail body comes from the mb_email preference, so it is stored before the click. The
		// send intent sits inside the started intent's EXTRA_INTENT, the way Intent.createChooser
		// wraps it.
		c.sp.edit().putString("mb_email", "我的名片").commit();
		click(v, R.id.custVsEmailBt);
		Intent mail = (Intent) TestEnv.started(v).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "zs@xt.cn" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("您好 ：张三 星通", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我的名片", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void customerBranchesNoScreenSends() throws Exception {
		// Each row holds doCustomer's arguments: a branch name, the customer id, then the new
		// values; update_com_hed takes company and headship together.
		Object[][] sends = { { "update_mphone", cu.id, "13900139000" }, { "update_email", cu.id, "w@xt.cn" },
				{ "update_memo", cu.id, "老客户" }, { "update_com_hed", cu.id, "远航", "经理" }, { "update_hold", cu.id, 60 } };
		for (final Object[] s : sends) {
			// The row's toString before the send is the baseline; waiting until it differs lets
			// each send land before the next one starts.
			final String before = row(cu.id).toString();
			c.doAction("order.action.doCustomer", s);
			await(new Callable<Boolean>() { public Boolean call() throws Exception { return !before.equals(row(cu.id).toString()); } });
		}
		Customer saved = row(cu.id);
		assertEquals("13900139000", saved.mphone1);
		assertEquals("w@xt.cn", saved.email);
		assertEquals("老客户", saved.memo);
		assertEquals("远航", saved.com);
		assertEquals("经理", saved.headship);
		assertEquals(60, saved.hold);
	}

	@Test
	public void numberAndMailRules() throws Exception {
		// nothing stored: call, SMS and mail say so
		Customer bare = TestEnv.customer("李四", "", "");
		// A customer with no number or address: every button only shows a toast.
		CustView v = open(bare).get();
		click(v, R.id.custVoCallBt);
		assertEquals("没有电话号码,请编辑", ShadowToast.getTextOfLatestToast());
		// The call and SMS toasts read the same, so clearing the toast here keeps the SMS check
		// from passing on the earlier one.
		ShadowToast.reset();
		click(v, R.id.custVsSmsBt);
		assertEquals("没有电话号码,请编辑", ShadowToast.getTextOfLatestToast());
		click(v, R.id.custVsEmailBt);
		assertEquals("没有email,请编辑", ShadowToast.getTextOfLatestToast());
		// two numbers: SMS asks which, and refuses one that is no mobile
		bare = row(bare.id);
		bare.mphone1 = "13900139000";
		bare.mphone2 = "01012345678";
		new CustDAO(TestEnv.app()).modi(bare);
		v = open(bare).get();
		click(v, R.id.custVsSmsBt);
		assertArrayEquals(new CharSequence[] { "13900139000", "01012345678" }, shadowOf(alert()).getItems());
		shadowOf(alert()).clickOnItem(1);
		assertEquals("不是手机号", ShadowToast.getTextOfLatestToast());
		// the list head's phone dialog: dial, or SMS with the stored template; a bad number answers 3
		c.sp.edit().putString("mb_sms", "您好").commit();
		custViewHead h = head(cu, 0);
		h.findViewById(R.id.tvtel).performClick();
		yes(alert());
		assertEquals("tel:138-0013-8000", TestEnv.started(v).getDataString()); // as the head shows it
		h.findViewById(R.id.tvtel).performClick();
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = TestEnv.started(v);
		assertEquals("138-0013-8000", sms.getStringExtra("address"));
		assertEquals("您好", sms.getStringExtra("sms_body"));
		// A one-element array lets the anonymous Handler record the last message's what for the
		// await; the unusable number 12345 must end with what equal to 3.
		final int[] what = { 0 };
		c.mHandler = new Handler() { public void handleMessage(Message m) { what[0] = m.what; } };
		c.doAction("order.action.doCallPhone", "12345");
		await(new Callable<Boolean>() { public Boolean call() { return what[0] == 3; } });
	}
}
