/*
 * Tests reading a business card into a new customer. It covers the help and select dialogs on the
 * home screen and the offer to fetch a card reader when none is installed. It also covers the
 * hand-off to an installed reader through Util.API_ACTION, with the returned vCard shown in
 * ShowResultActivity, filled into newCust and saved. Finally it checks the doVCF action against
 * the local CrmServer. Each test starts from TestEnv.trialUser(). The dialog steps read latest(),
 * which idles the main looper first so that a dialog shown from a posted step is already there.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.CreateCust;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.newCust;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.vcard.c.activity.ShowResultActivity;
import xt.crm.mobi.vcard.m.remoapi.Util;

/** Issue O: reading a business card into a new customer. */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {
	/**
	 * One vCard with a company and a department, a formatted mobile number, a work number, a work
	 * e-mail and an address in the third ADR field. The tests expect "+86-138-0013-8000" to become
	 * 13800138000 and the work number to stay as 010-12345678.
	 */
	static final String VCF = "BEGIN:VCARD\nVERSION:3.0\nN;CHARSET=utf-8:张;三;;;\nORG;WORK;CHARSET=utf-8:示例公司;销售部\n"
			+ "TEL;CELL:+86-138-0013-8000\nTEL;WORK:010-12345678\nEMAIL;WORK:zs@example.com\n"
			+ "ADR;WORK;CHARSET=utf-8:;;北京市海淀区;;;;\nEND:VCARD";
	Ctrler ctrler;

	@Before
	public void setUp() throws Exception {
		ctrler = TestEnv.trialUser();
	}

	/**
	 * Idling before the lookup lets dialogs that are shown from posted steps appear; the cast
	 * fails if the latest dialog is not an AlertDialog.
	 */
	static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void helpShowsOnceAndTheMissingReaderIsOffered() throws Exception {
		SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		home.findViewById(R.id.serachPicV).performClick();
		AlertDialog help = latest();
		// The first tap shows the help dialog; confirming it opens the select dialog, a different
		// dialog object.
		assertEquals("了解", shadowOf(help).getTitle());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog select = latest();
		assertNotSame(help, select);
		// Without a reader installed, the pmp choice brings up the 提示 dialog, and confirming that
		// dialog starts an ACTION_VIEW intent.
		select.findViewById(R.id.pmp).performClick();
		AlertDialog download = latest();
		assertEquals("提示", shadowOf(download).getTitle());
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, TestEnv.started(home).getAction());
		// A second tap goes straight to the 请选择 dialog, so the help is shown only the first time.
		home.findViewById(R.id.serachPicV).performClick();
		assertEquals("请选择", shadowOf(latest()).getTitle());
	}

	@Test
	public void cardReadBecomesACustomer() throws Exception {
		// With mp_dialog_ts stored as false, the help dialog is skipped, so the first dialog after
		// bt3 is the select dialog.
		ctrler.sp.edit().putBoolean("mp_dialog_ts", false).commit();
		ResolveInfo reader = new ResolveInfo();
		reader.activityInfo = new ActivityInfo();
		reader.activityInfo.packageName = "card.reader";
		reader.activityInfo.name = "card.reader.Scan";
		// Registering a resolver for Util.API_ACTION makes the reader count as installed, so pmp
		// starts the scan for a result instead of offering a download.
		shadowOf(TestEnv.app().getPackageManager()).addResolveInfoForIntent(new Intent(Util.API_ACTION), reader);

		CreateCust create = Robolectric.buildActivity(CreateCust.class).setup().get();
		create.findViewById(R.id.bt3).performClick();
		latest().findViewById(R.id.pmp).performClick();
		Intent scan = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Util.API_ACTION, scan.getAction());
		// the card reader answers as that app would
		shadowOf(create).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Util.EXTRA_VCF_RESULT, VCF));
		ShowResultActivity show = Robolectric.buildActivity(ShowResultActivity.class, TestEnv.started(create)).setup().get();
		// The company and the name are joined by two spaces, and the department from ORG is left
		// out.
		assertEquals("示例公司  张三", ((TextView) show.findViewById(R.id.show_result_comandname)).getText().toString());
		show.findViewById(R.id.cust).performClick();

		newCust form = Robolectric.buildActivity(newCust.class, TestEnv.started(show)).setup().get();
		assertEquals("13800138000", ((TextView) form.findViewById(R.id.myEditPhone1)).getText().toString());
		assertEquals("zs@example.com", ((TextView) form.findViewById(R.id.myEditEmail)).getText().toString());
		assertEquals("北京市海淀区", ((TextView) form.findViewById(R.id.myEditAddress)).getText().toString());
		form.findViewById(R.id.myBtSave).performClick();
		// The save runs on an action thread; returning null from the condition keeps TestEnv.await
		// polling until a customer named 张三 exists.
		Customer saved = TestEnv.await(new Callable<Customer>() {
			@SuppressWarnings("unchecked")
			public Customer call() throws Exception {
				List<Customer> l = (List<Customer>) BaseDAO.instanseDao(TestEnv.app(), Customer.class).queryForEq("name", "张三");
				return l.isEmpty() ? null : l.get(0);
			}
		});
		assertEquals("示例公司", saved.com);
		assertEquals("13800138000", saved.mphone1);
		assertEquals("010-12345678", saved.mphone2);
		// The same card without a department has to show the same header.
		Intent plain = new Intent().putExtra(Util.EXTRA_VCF_RESULT, VCF.replace("示例公司;销售部", "示例公司")); // no department
		ShowResultActivity one = Robolectric.buildActivity(ShowResultActivity.class, plain).setup().get();
		assertEquals("示例公司  张三", ((TextView) one.findViewById(R.id.show_result_comandname)).getText().toString());
	}

	@Test
	public void doVCFPostsTheCardAndReturnsTheAnswer() throws Exception {
		// doVCF posts to the local CrmServer, which must be listening before the action runs.
		CrmServer.start(CrmServer.PORT);
		File pic = File.createTempFile("card", ".jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		final Object[] got = new Object[1];
		// Only non-null message objects are kept, and a later one overwrites an earlier one; await
		// returns the first non-null value it sees after an idle.
		ctrler.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					got[0] = msg.obj;
				}
			}
		};
		// The arguments follow the action's order; the last one is the path of a three-byte
		// picture file.
		ctrler.doAction("vcard.control.action.doVCF", "1", "s1", "c1", "1", VCF, "pic", pic.getPath());
		JSONObject res = (JSONObject) TestEnv.await(new Callable<Object>() {
			public Object call() {
				return got[0];
			}
		});
		assertEquals("1", res.getString("ok"));
		assertEquals("张三", res.getJSONObject("cu").getString("name"));
		assertEquals("示例公司", res.getJSONObject("cu").getString("com"));
	}
}
