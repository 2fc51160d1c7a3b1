/*
 * Robolectric tests of the customer card CustView and its tabs, plus CustViewView, each run on a
 * customer that setUp stores. stored() registers a Gallery provider and gives Ctrler a current
 * activity. open() then opens the card the way the lists do, through Ctrler.dropTo. A tab's
 * activity is built from the intent saved in the TabHost spec, and forResult takes the intents the
 * card starts for a result. Checks read rows back through row() and actions(), which first let the
 * action threads settle.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.BiaoQian;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.CustViewView;
import xt.crm.mobi.order.activity.History_gr;
import xt.crm.mobi.order.activity.MemorialDay;
import xt.crm.mobi.order.activity.PicCust;
import xt.crm.mobi.order.activity.TuPianDgActivity;
import xt.crm.mobi.order.activity.newCust;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.extview.custViewHead;

/**
 * Issue E, the customer card: open, edit, star, delete, photo and CustViewView, each from a customer
 * the test stores, read back from the database or the started intents. The helpers serve CustGoalsTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class CustCardTest {
	Ctrler c;
	/**
	 * The customer from stored(); tests reload it with row() before changing it, so they work on
	 * the database's copy.
	 */
	Customer cu;

	@Before
	public void setUp() throws Exception {
		c = TestEnv.trialUser();
		cu = stored();
	}

	/** The list screen the card is opened from, and 张三 with a mobile and an e-mail. */
	static Customer stored() throws Exception {
		TestEnv.phoneRecords();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// dropTo starts its intents from Ctrler.currentActivity, so open() reads the next intent
		// off this plain activity.
		Ctrler.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Customer cu = TestEnv.customer("张三", "星通", "13800138000");
		cu.email = "zs@xt.cn";
		// The e-mail is set after the customer is created and written with modi;
		// custViewViewDeletesAndTellsTheCard expects it on screen.
		new CustDAO(TestEnv.app()).modi(cu);
		return cu;
	}

	/** The gallery: one row, the picked file after its name. */
	public static class Gallery extends TestEnv.PhoneProvider {
		/**
		 * The file path that the gallery returns as _data; it is set only by
		 * galleryPhotoIsStoredAndShown, before the card opens.
		 */
		static String picked;
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor m = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			// Whatever the uri, the cursor holds this single row.
			m.addRow(new Object[] { 1, "a.jpg", picked });
			return m;
		}
	}

	/** The stored row, deleted or not, once the action threads are done. */
	static Customer row(int id) throws Exception {
		TestEnv.settle();
		// The soft-delete tests read rows whose df is 1 through this same lookup by id.
		return (Customer) new CustDAO(TestEnv.app()).DAO.queryForId(id);
	}

	static List<Action> actions(int cuId) throws Exception {
		TestEnv.settle();
		return new ActiDAO(TestEnv.app()).DAO.queryForEq("cu_id", cuId);
	}

	/** Opens the card as the lists do: dropTo(CustView, customer). */
	static ActivityController<CustView> open(Customer cu) throws Exception {
		// The customer is reloaded from the database, so the card shows what was stored rather
		// than the test's in-memory object.
		Ctrler.getInstance(null).dropTo(CustView.class, row(cu.id));
		Intent i = shadowOf(Ctrler.currentActivity).getNextStartedActivity();
		ActivityController<CustView> v = Robolectric.buildActivity(CustView.class, i).setup();
		// Lets the card's background loads finish before the test reads any view.
		TestEnv.settle();
		return v;
	}

	/** Robolectric's TabHost only keeps the specs: a tab's screen is built from its intent. */
	static <T extends Activity> T tab(Activity v, String tag, Class<T> cls) throws Exception {
		ShadowTabHost h = shadowOf((TabHost) v.findViewById(android.R.id.tabhost));
		// The activity is given the spec's own intent, so it opens on the same customer the card
		// passed it.
		T t = Robolectric.buildActivity(cls, shadowOf(h.getSpecByTag(tag)).getContentAsIntent()).setup().get();
		TestEnv.settle();
		return t;
	}

	static TextView badge(Activity v, String tag) {
		ShadowTabHost h = shadowOf((TabHost) v.findViewById(android.R.id.tabhost));
		// The third child of the tab's indicator is the badge whose visibility the tests check.
		return (TextView) ((ViewGroup) shadowOf(h.getSpecByTag(tag)).getIndicatorAsView()).getChildAt(2);
	}

	/** The next intent started for a result (Robolectric lists plain starts there too, with code -1). */
	static Intent forResult(Activity a) {
		ShadowActivity.IntentForResult r;
		// Skips entries whose request code is below 0, which are plain starts (-1), until it
		// reaches one started for a result.
		do r = shadowOf(a).getNextStartedActivityForResult(); while (r.requestCode < 0);
		return r.intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog's buttons answer through a handler
	}

	static Object await(Callable<?> cond) throws Exception {
		return TestEnv.await(cond);
	}

	@Test
	public void openShowsWhatTheDatabaseHolds() throws Exception {
		cu = row(cu.id);
		// Values the header must show: the star, targ2 on the star button, and hold 30, shown as
		// "30%把握".
		cu.star = 1; cu.targ2 = "签约"; cu.hold = 30;
		new CustDAO(TestEnv.app()).modi(cu);
		Action a = new Action();
		// An Action of type 9 with status 2, and a task of type 8 with status 0, both for this
		// customer.
		a.cu_id = cu.id; a.type = 9; a.title = "目标达成"; a.st1 = "1"; a.status = 2;
		new ActiDAO(TestEnv.app()).add(a);
		Action task = new Action();
		task.cu_id = cu.id; task.type = 8; task.title = "回访"; task.st1 = "1"; task.status = 0;
		new ActiDAO(TestEnv.app()).add(task);
		Memday m = new Memday();
		// A memorial day dated today; the 纪念日 badge is expected to show.
		m.cu_id = cu.id; m.mdname = "生日"; m.status = 1; m.memst = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new MemdDAO(TestEnv.app()).add(m);

		final CustView v = open(cu).get();
		assertEquals("张三", text(v, R.id.custVNameTv));
		assertEquals("星通", text(v, R.id.custVComTv));
		assertEquals(View.VISIBLE, v.findViewById(R.id.custVStarTv).getVisibility());
		assertEquals("签约", text(v, R.id.custVStarBt));
		assertEquals("30%把握", text(v, R.id.custVBowoBt));
		// With no photo stored, the card shows the default drawable edit_mrtx.
		assertEquals(R.drawable.edit_mrtx, shadowOf(((ImageView) v.findViewById(R.id.custVPhotoIv)).getDrawable()).getCreatedFromResId());
		await(new Callable<Boolean>() { public Boolean call() {
			// custVtargTv shows "1", and both badges become visible once the background counts
			// arrive.
			return "1".equals(text(v, R.id.custVtargTv)) && badge(v, "往来").getVisibility() == View.VISIBLE
					&& badge(v, "纪念日").getVisibility() == View.VISIBLE; } });
		// the four tabs open with this customer
		PicCust pic = tab(v, "名片", PicCust.class);
		assertEquals("张三", text(pic, R.id.nameUserSTv));
		assertEquals("13800138000", text(pic, R.id.phoneUserSTv));
		tab(v, "往来", History_gr.class);
		tab(v, "喜好", BiaoQian.class);
		tab(v, "纪念日", MemorialDay.class);
	}

	@Test
	public void editFromPicCustIsSavedAndShown() throws Exception {
		cu = row(cu.id);
		// The row is written with DAO.update directly; a synced row, sid 7, keeps its change log,
		// which is checked below.
		cu.sid = 7; // a synced row: the change log is kept
		new CustDAO(TestEnv.app()).DAO.update(cu);
		ActivityController<CustView> cv = open(cu);
		final PicCust pic = tab(cv.get(), "名片", PicCust.class);
		click(pic, R.id.editPicCust);
		// The edit button starts newCust for a result; the test builds that screen itself from the
		// request intent.
		Intent req = forResult(pic);
		// The card is paused while the edit is open, and the resume below makes it redraw from the
		// database.
		cv.pause();
		final newCust edit = Robolectric.buildActivity(newCust.class, req).setup().get();
		TestEnv.settle();
		assertEquals("张三", text(edit, R.id.myEditName));
		((TextView) edit.findViewById(R.id.myEditName)).setText("李四");
		((TextView) edit.findViewById(R.id.myEditCompany)).setText("远航");
		click(edit, R.id.myBtSave);
		await(new Callable<Boolean>() { public Boolean call() { return edit.isFinishing(); } });
		Customer saved = row(cu.id);
		assertEquals("李四", saved.name);
		assertEquals("远航", saved.com);
		// The log's entry "0" records the new name; on failure the whole log is printed.
		assertTrue(saved.log, new JSONObject(saved.log).getJSONObject("0").getJSONObject("name").getString("new").equals("李四"));
		assertEquals(55, shadowOf(edit).getResultCode());
		// The edit's result code 55 and its result intent are handed to PicCust, which redraws
		// from them.
		shadowOf(pic).receiveResult(req, 55, shadowOf(edit).getResultIntent());
		assertEquals("李四", text(pic, R.id.nameUserSTv));
		assertEquals("远航", text(pic, R.id.companyUserSTv));
		cv.resume();
		assertEquals("李四", text(cv.get(), R.id.custVNameTv));
		assertEquals("远航", text(cv.get(), R.id.custVComTv));
	}

	@Test
	public void starToggles() throws Exception {
		final CustView v = open(cu).get();
		click(v, R.id.custVLieIv);
		// Item 0 of the menu stars the customer; the star shows at once, and the database catches
		// up on a background thread.
		shadowOf(alert()).clickOnItem(0); // 星标
		assertEquals(View.VISIBLE, v.findViewById(R.id.custVStarTv).getVisibility());
		await(new Callable<Boolean>() { public Boolean call() throws Exception { return row(cu.id).star == 1; } });
	}

	@Test
	public void deleteSoftDeletesCustomerActionsAndDaysThenLeaves() throws Exception {
		Memday m = new Memday();
		m.cu_id = cu.id; m.mdname = "生日"; m.status = 1; m.memst = "2000-01-01";
		new MemdDAO(TestEnv.app()).add(m);
		// The customer already has an Action, added when it was stored, so the loop below checks
		// at least one row.
		assertFalse(actions(cu.id).isEmpty()); // "添加客户时间", stored with the customer
		final CustView v = open(cu).get();
		click(v, R.id.custVLieIv);
		shadowOf(alert()).clickOnItem(1); // 删除
		// The second dialog asks for confirmation before the delete.
		yes(alert());
		await(new Callable<Boolean>() { public Boolean call() { return v.isFinishing(); } });
		// The delete only sets df to 1; the customer, its actions and its memorial days all stay
		// in the database.
		assertEquals(1, row(cu.id).df);
		for (Action a : actions(cu.id)) assertEquals(1, a.df);
		for (Object d : new MemdDAO(TestEnv.app()).DAO.queryForEq("cu_id", cu.id)) assertEquals(1, ((Memday) d).df);
	}

	@Test
	public void galleryPhotoIsStoredAndShown() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		// A real 400×300 JPEG is written, because the card decodes the picked file.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.picked = pic.getPath();
		final CustView v = open(cu).get();
		click(v, R.id.custVPhotoIv);
		// The dialog's negative button chooses the gallery; its answer arrives through the looper.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 图库
		shadowOf(Looper.getMainLooper()).idle();
		Intent req = forResult(v);
		assertEquals(Intent.ACTION_GET_CONTENT, req.getAction());
		// The returned uri goes to Gallery, whose _data column gives the file written above.
		shadowOf(v).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		final ImageView photo = (ImageView) v.findViewById(R.id.custVPhotoIv);
		await(new Callable<Boolean>() { public Boolean call() {
			// The photo is loaded off the main thread; the test waits until the view no longer
			// shows the default drawable.
			return photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.edit_mrtx; } });
		Customer saved = row(cu.id);
		// af is JSON keyed by the picture's MD5, and its F field is that MD5 with ".jpg".
		String md5 = new JSONObject(saved.af).keys().next();
		assertEquals(md5 + ".jpg", new JSONObject(saved.af).getJSONObject(md5).getString("F"));
		assertTrue(saved.postjso.contains(md5));
		// Files are grouped in folders by the MD5's first character; the full picture and an "s-"
		// copy are both written there.
		File dir = new File(Environment.getExternalStorageDirectory() + "/xtools/order/1/pic/" + md5.charAt(0));
		assertTrue(new File(dir, md5 + ".jpg").exists());
		assertTrue(new File(dir, "s-" + md5 + ".jpg").exists());
		// the list head's thumbnail opens the picture viewer
		custViewHead head = new custViewHead(c.getCurrentActivity());
		head.setText(saved, new HashMap<String, Object>());
		head.setonclick(0);
		// The head is built on Ctrler's current activity, so the viewer's intent is read from that
		// activity.
		head.findViewById(R.id.custviewtuIv1).performClick();
		Intent view = forResult(c.getCurrentActivity());
		assertEquals(TuPianDgActivity.class.getName(), view.getComponent().getClassName());
		TuPianDgActivity tp = Robolectric.buildActivity(TuPianDgActivity.class, view).setup().get();
		// a volume key leaves the shown picture drawable
		tp.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The picture's bitmap must still be usable after the volume key is handled.
		assertFalse(((BitmapDrawable) ((ImageView) tp.findViewById(R.id.pictudgActIv)).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void custViewViewDeletesAndTellsTheCard() throws Exception {
		ActivityController<CustView> cv = open(cu);
		c.dropTo(CustViewView.class, row(cu.id));
		// dropTo starts CustViewView from the card, so its intent is the card's next started
		// activity.
		final CustViewView vv = Robolectric.buildActivity(CustViewView.class, shadowOf(cv.get()).getNextStartedActivity()).setup().get();
		assertEquals("张三", text(vv, R.id.nameCvViewTv));
		assertEquals("zs@xt.cn", text(vv, R.id.emailCvViewTv));
		Customer edited = row(cu.id);
		edited.email = ""; // the edit cleared the e-mail
		// A result typed "edit" carries the edited customer in "cus", and the screen redraws from
		// it, here with an empty e-mail.
		shadowOf(vv).callOnActivityResult(5, 55, new Intent().putExtra("type", "edit").putExtra("cus", edited));
		assertEquals("", text(vv, R.id.emailCvViewTv));
		click(vv, R.id.delCvViewBt);
		yes(alert());
		await(new Callable<Boolean>() { public Boolean call() { return vv.isFinishing(); } });
		assertEquals(1, row(cu.id).df);
		// The card gets CustViewView's result and closes, because its customer was deleted.
		shadowOf(cv.get()).callOnActivityResult(5, shadowOf(vv).getResultCode(), shadowOf(vv).getResultIntent());
		assertTrue(cv.get().isFinishing());
		// Only checks that setup completes when parm is not a Customer.
		Robolectric.buildActivity(CustViewView.class, new Intent().putExtra("parm", "张三")).setup(); // parm that is no Customer
	}

	@Test
	public void starTogglesBackAndDeleteKeepsOtherCustomers() throws Exception {
		final Customer other = TestEnv.customer("王五", "", "13700137000");
		final CustView v = open(cu).get();
		// The test's comment says coming back from a task runs doRenWu "select"; settle lets it
		// finish before the star is toggled.
		shadowOf(v).callOnActivityResult(11, 11, null); // back from a task: doRenWu "select" answers a list
		TestEnv.settle();
		for (final int star : new int[] { 1, 0 }) {
			// Each "update" flips the star, first to 1 and then back to 0.
			c.doAction("order.action.doRenWu", "update", cu.id);
			await(new Callable<Boolean>() { public Boolean call() throws Exception { return row(cu.id).star == star; } });
		}
		final boolean[] done = { false };
		c.doAction("order.action.doCustomer", "delete", row(cu.id), new Handler() {
			// Message what 2 marks the delete as done.
			public void handleMessage(Message m) { done[0] = m.what == 2; }
		});
		await(new Callable<Boolean>() { public Boolean call() { return done[0]; } });
		assertEquals(1, row(cu.id).df);
		// Deleting one customer leaves the other's row and Actions with df 0.
		assertEquals(0, row(other.id).df);
		for (Action a : actions(other.id)) assertEquals(0, a.df);
		// When the reply goes to the controller's own handler, the open card finishes.
		c.doAction("order.action.doCustomer", "delete", row(other.id), c.mHandler); // a delete answered on the card's own handler
		await(new Callable<Boolean>() { public Boolean call() { return v.isFinishing(); } });
	}
}
