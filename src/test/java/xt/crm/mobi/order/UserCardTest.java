/*
 * Exercises the user's own card and profile screens and the sending of that card to stored
 * customers, all under Robolectric. Each test starts from TestEnv.trialUser(), then registers the
 * phone-record providers and the Gallery provider under lm.gallery, so any screen that reads call
 * logs, SMS or pictures finds a provider. A test drives a screen by clicking its views, takes the
 * intent it started from the shadow, and opens the next activity with that intent. Results go back
 * to the caller with receiveResult. Checks on stored data wait through TestEnv.await or the local
 * await(Activity), because saves run on action threads.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.activity.CusSelect;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.TuPianDgActivity;
import xt.crm.mobi.order.activity.UserEditCard;
import xt.crm.mobi.order.activity.UserEditInfo;
import xt.crm.mobi.order.activity.UserSet;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.UserDAO;

/** My card and profile (UserSet, UserEditCard, UserEditInfo) and sending the card to customers (CusSelect). */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest {

	/** The phone's gallery (authority lm.gallery): one picture, its path after its name; no cursor while picture is null. */
	public static class Gallery extends TestEnv.PhoneProvider {
		/**
		 * Robolectric creates the provider instance itself, so a static field is how a test sets
		 * the picture before the pick; profilePicksPlacesAndAvatar sets a path and
		 * avatarFromCameraAndFailedPick sets it to null.
		 */
		static String picture;

		/**
		 * The Uri, projection and selection are ignored: every query answers with the same single
		 * row, or with no cursor at all while picture is null.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			if (picture == null) {
				return null;
			}
			// For picture sdPath + "/DCIM/me.jpg" the row is (1, "me.jpg", that full path); the
			// test later expects the full path in UserSet.photoDri and "me.jpg" as the name of the
			// compressed copy.
			MatrixCursor m = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			m.addRow(new Object[] { 1, new File(picture).getName(), picture });
			return m;
		}
	}

	/** The media scanner that the camera intent's output file is handed to: it answers with the file's own Uri. */
	public static class Media extends TestEnv.PhoneProvider {
		/**
		 * The method and extras are ignored and arg is taken as a file path, so arg "/x/shot.jpg"
		 * comes back as the EXTRA_STREAM file Uri of that same file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}

	/**
	 * Comes from trialUser() in setUp; its sp holds the mb_sms and mb_email card texts that the
	 * tests set and check.
	 */
	Ctrler c;

	@Before
	public void setUp() throws Exception {
		// trialUser() resets the app's statics and creates the user area and database, so it has
		// to run before the providers are registered and before any screen is built.
		c = TestEnv.trialUser();
		TestEnv.phoneRecords();
		Robolectric.setupContentProvider(Gallery.class, "lm.gallery");
	}

	/**
	 * trialUser() created exactly one user, so row 0 is "me"; each call reads the table again,
	 * which lets waits see rows that action threads wrote later.
	 */
	static UserInfo me() throws Exception {
		return (UserInfo) new UserDAO(TestEnv.app()).DAO.queryForAll().get(0);
	}

	/**
	 * The view with that id has to be a TextView or a subclass such as EditText, or the cast
	 * fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Stores my card's name and company. */
	static void name(String name, String com) throws Exception {
		// Loads the stored user, changes only name and company and writes it back through modi, so
		// every other field keeps its stored value.
		UserInfo u = me();
		u.name = name;
		u.com = com;
		new UserDAO(TestEnv.app()).modi(u);
	}

	/** UserSet as a screen opened it, once it shows the stored name. */
	static UserSet userSet(Intent i, final String name) throws Exception {
		// The name TextView is compared in a loop rather than asserted once; the helper returns
		// only after it shows the stored name, or fails after TestEnv.await's 10 s.
		final UserSet set = Robolectric.buildActivity(UserSet.class, i).setup().get();
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(set, R.id.nameUserSTv).equals(name);
			}
		});
		return set;
	}

	/**
	 * setup() takes the activity through create, start and resume; the intent may be null, as
	 * cardGoesOutBySmsAndEmail passes through userSet.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * The save buttons finish their screen once they have stored the data, so isFinishing() marks
	 * the end of a save; the condition is checked after each idle of the main looper.
	 */
	static void await(final Activity a) throws Exception {
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void myCardShowsAndEdits() throws Exception {
		name("王经理", "星辰公司");
		// The old card text is stored first, so the test can see UserSet show it and then see the
		// save replace it.
		c.sp.edit().putString("mb_sms", "旧的名片短信").commit();
		SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		home.findViewById(R.id.serachSetV).performClick();
		Intent toSet = TestEnv.started(home);
		assertEquals(UserSet.class.getName(), toSet.getComponent().getClassName());
		UserSet set = userSet(toSet, "王经理");
		assertEquals("星辰公司", text(set, R.id.companyUserSTv));
		assertEquals("旧的名片短信", text(set, R.id.infoEditMoB));

		set.findViewById(R.id.editUserSBt).performClick();
		// UserSet starts the editor for a result; the same intent is needed later for
		// receiveResult to reach UserSet's result handling.
		Intent toEdit = shadowOf(set).getNextStartedActivityForResult().intent;
		UserEditCard edit = open(UserEditCard.class, toEdit);
		assertEquals("王经理", text(edit, R.id.nameUserSeTv));
		((EditText) edit.findViewById(R.id.phoneUserSeTv)).setText("13812345678");
		((EditText) edit.findViewById(R.id.qqUserSeTv)).setText("10001");
		edit.findViewById(R.id.saveUserSeBt).performClick();
		await(edit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13812345678", me().mphone);
		// The saved card is built from company, name, mobile number and QQ, and it replaces both
		// the SMS and the e-mail card texts.
		String card = "你好，我是星辰公司,王经理。以下是我的联系方式，请惠存。手机:13812345678，QQ:10001。";
		assertEquals(card, c.sp.getString("mb_sms", ""));
		assertEquals(card, c.sp.getString("mb_email", ""));

		// A cancelled result with no data is enough: the test expects UserSet to reload the stored
		// profile and show the new phone number and card text anyway.
		shadowOf(set).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(set, R.id.phoneUserSTv).equals("13812345678");
			}
		});
		assertEquals(card, text(set, R.id.infoEditMoB));
	}

	@Test
	public void profilePicksPlacesAndAvatar() throws Exception {
		// The picture is created before the pick, so that answering the pick has a real file to
		// compress.
		Gallery.picture = FileUtil.sdPath + "/DCIM/me.jpg";
		SyncTest.jpeg(Gallery.picture);
		UserEditInfo info = open(UserEditInfo.class, new Intent().putExtra("parm", me()));
		Spinner shen = (Spinner) info.findViewById(R.id.shenUserSeISp);
		// Idling the main looper lets the province spinner's selection handling run and refill the
		// city spinner before the next selection; without it, index 0 of the city spinner would
		// point into the old list.
		shen.setSelection(4); // 广东省
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((Spinner) info.findViewById(R.id.shiUserSeISp)).setSelection(0); // 广州市
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((Spinner) info.findViewById(R.id.workUserSeISp)).setSelection(1); // 北京路
		((Spinner) info.findViewById(R.id.businessUserSeISp)).setSelection(2);
		((Spinner) info.findViewById(R.id.seniorUserSeISp)).setSelection(3);
		info.findViewById(R.id.dingweiUserSeIRb).performClick();

		info.findViewById(R.id.photoalbumUserSeIBt).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The data Uri reaches Gallery.query; the screen then writes a compressed copy named after
		// the row's display name and keeps the row's full path as UserSet.photoDri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://lm.gallery/1")));
		String compressed = FileUtil.sdPath + c.getSystemProperty("photocompresspath") + "me.jpg";
		assertTrue(new File(compressed).exists());
		assertEquals(Gallery.picture, UserSet.photoDri);

		// The screen finishes before the picture field is stored, so the test waits a second time,
		// until af names me.jpg.
		info.findViewById(R.id.saveUserSeIBt).performClick();
		await(info);
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return me().af != null && me().af.contains("me.jpg");
			}
		});
		UserInfo u = me();
		assertEquals("广东省", u.state);
		assertEquals(1, u.citytype);
		assertEquals(2, u.industry);
		assertEquals(3, u.level);
		assertEquals("广州市", u.city);
		assertEquals("北京路", u.area);
		// af is a JSON object keyed by MD.getMD5Str of the picture path, and the entry's F field
		// holds the path itself.
		assertEquals(Gallery.picture, new JSONObject(u.af).getJSONObject(MD.getMD5Str(Gallery.picture)).getString("F"));

		// Opens the profile again with the saved user, so the stored picture can be opened in the
		// viewer and deleted there.
		UserEditInfo again = open(UserEditInfo.class, new Intent().putExtra("parm", u));
		again.findViewById(R.id.photoUserSeIBt).performClick();
		Intent view = shadowOf(again).getNextStartedActivityForResult().intent;
		TuPianDgActivity pic = open(TuPianDgActivity.class, view);
		pic.findViewById(R.id.deleteTuDgActBt).performClick();
		// Activities built one by one are not linked, so the viewer's result code and intent are
		// handed back to the profile screen by hand.
		shadowOf(again).receiveResult(view, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Deleting the only picture leaves af as the empty JSON object "{}" and clears
				// UserSet.photoDri to "".
				return me().af.equals("{}");
			}
		});
		assertEquals("", UserSet.photoDri);
	}

	@Test
	public void avatarFromCameraAndFailedPick() throws Exception {
		// The camera step goes through the MediaStore authority; Media answers with a Uri of the
		// file path it is given.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		UserEditInfo info = open(UserEditInfo.class, new Intent().putExtra("parm", me()));
		// a pick the gallery answers with no cursor
		Gallery.picture = null;
		info.findViewById(R.id.photoalbumUserSeIBt).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://lm.gallery/1")));
		assertEquals("头像保存失败", ShadowToast.getTextOfLatestToast());
		// a camera that hands back an intent too: the shot it wrote is the avatar
		info.findViewById(R.id.photographUserSeIBt).performClick();
		Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes a picture
		// there, as a camera would, before it returns the result.
		String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		SyncTest.jpeg(path);
		// The result carries an empty but non-null intent, and the avatar is still expected to be
		// the EXTRA_OUTPUT file rather than anything read from that intent.
		shadowOf(info).receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertEquals(path, UserSet.photoDri);
	}

	/** Opens CusSelect from UserSet's button, selects every listed customer and sends; returns what it started. */
	/** Opens the sender, which lists the n customers that have a mobile number (SMS) or an address (e-mail), and sends to all. */
	static Intent send(UserSet set, int button, final int n) throws Exception {
		set.findViewById(button).performClick();
		// The button starts CusSelect; the started intent tells it which kind of sending to list.
		CusSelect sel = open(CusSelect.class, TestEnv.started(set));
		final ListView lv = (ListView) sel.findViewById(R.id.cusseLv);
		// The list is filled after the screen is set up, so the helper waits until the adapter
		// exists and holds exactly n rows; with too many or too few rows it fails after 10 s.
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
		for (int i = 0; i < n; i++) {
			// getView with a null convertView builds a new row that is not attached to the list;
			// clicking its myContactView1 selects that customer.
			lv.getAdapter().getView(i, null, lv).findViewById(R.id.myContactView1).performClick();
		}
		sel.findViewById(R.id.cusstsendBt).performClick();
		return TestEnv.started(sel);
	}

	@Test
	public void cardGoesOutBySmsAndEmail() throws Exception {
		// Both customers with a phone number are expected in the SMS list (n = 2), but only
		// 13800000001 reaches the composer's address, so 12345 is left out when sending.
		TestEnv.customer("甲", "", "13800000001");
		TestEnv.customer("乙", "", "12345");
		Customer bing = new Customer();
		bing.name = "丙";
		// 丙 has no phone; his e-mail field holds a valid address and a malformed one separated by
		// a comma, and only the first is expected in EXTRA_EMAIL.
		bing.email = "bing@example.com,not-an-address";
		new CustDAO(TestEnv.app()).add(bing);
		c.sp.edit().putString("mb_sms", "短信名片").putString("mb_email", "邮件名片").commit();
		name("王经理", "");
		UserSet set = userSet(null, "王经理");

		Intent composer = send(set, R.id.smsUserSBt, 2);
		assertEquals("vnd.android-dir/mms-sms", composer.getType());
		assertEquals("13800000001", composer.getStringExtra("address"));
		assertEquals("短信名片", composer.getStringExtra("sms_body"));

		// The e-mail send starts an intent whose EXTRA_INTENT extra carries the actual ACTION_SEND
		// intent; the test reads that inner intent.
		Intent mail = send(set, R.id.emailUserSBt, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bing@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals("您好 ：丙 ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("邮件名片", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
