/*
 * Robolectric tests of voice input: each test opens a screen, clicks its microphone control, and
 * drives the recogniser dialog through say(), which types the spoken words into the dialog's text
 * box and presses its positive button. setUp gives every test a trial user and three customers, so
 * that a spoken name can match one, two or no customers. The grammar test reads the stored grammar
 * id through ctrler's shared preferences, and uploaded() sees only the dialogs shown since the
 * last ShadowDialog.reset().
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.UploadDialog;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.Cust;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.VoiceCall;
import xt.crm.mobi.order.bean.Customer;

/** Issue N: dialling by saying a name, the grammar upload, and dictation into the customer search. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	Ctrler ctrler;

	@Before
	public void setUp() throws Exception {
		ctrler = TestEnv.trialUser();
		TestEnv.phoneRecords();
		// Two names begin with 张, so saying 张 matches two customers, 李五 matches one and 王 matches
		// none.
		TestEnv.customer("张三", "甲公司", "13800000001");
		TestEnv.customer("张四", "乙公司", "13800000002");
		TestEnv.customer("李五", "丙公司", "13800000003");
	}

	/** Says the words into the stand-in's dialog, which is open now. */
	static void say(String words) {
		// Runs the tasks queued on the main looper so that the dialog opened by the preceding
		// click is shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d instanceof RecognizerDialog);
		((EditText) d.findViewById(android.R.id.edit)).setText(words);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the callbacks that the click posted to the main looper run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean uploaded() {
		// A closed upload dialog still counts, because this scans every dialog shown since the
		// last reset.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UploadDialog) {
				return true;
			}
		}
		return false;
	}

	VoiceCall voiceCall() throws Exception {
		SerachCustPage home = Robolectric.buildActivity(SerachCustPage.class).setup().get();
		home.findViewById(R.id.serachYuYinV).performClick();
		Intent open = TestEnv.started(home);
		assertEquals(VoiceCall.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(VoiceCall.class, open).setup().get();
	}

	@Test
	public void sayingANameListsAndDialsTheCustomer() throws Exception {
		VoiceCall call = voiceCall();
		say("李五");
		ListView list = (ListView) call.findViewById(R.id.voicecall_listview);
		assertEquals(1, list.getAdapter().getCount());
		// With a single match the customer is dialled at once: the next started activity carries
		// tel: followed by that customer's number.
		assertEquals("tel:13800000003", shadowOf(call).getNextStartedActivity().getData().toString());

		call = voiceCall();
		say("张");
		list = (ListView) call.findViewById(R.id.voicecall_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertNull(shadowOf(call).getNextStartedActivity());

		call = voiceCall();
		say("王");
		// With no match the list gets no adapter at all, rather than an empty one.
		assertNull(((ListView) call.findViewById(R.id.voicecall_listview)).getAdapter());
	}

	@Test
	public void grammarIsUploadedOnceAndAgainAfterANewCustomer() throws Exception {
		voiceCall();
		assertTrue(uploaded());
		// -1 is the default when no grammar id is stored, so any other value means that the upload
		// saved an id.
		String id = ctrler.sp.getString("Isr_grammarID", "-1");
		assertNotEquals("-1", id);

		// Forgets the dialogs shown so far, so that uploaded() judges only the second VoiceCall.
		ShadowDialog.reset();
		voiceCall();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(uploaded());
		assertEquals(id, ctrler.sp.getString("Isr_grammarID", "-1"));

		TestEnv.customer("赵六", "丁公司", "13800000004");
		// Adding a customer resets the stored id to -1, and the next VoiceCall then uploads the
		// grammar again.
		assertEquals("-1", ctrler.sp.getString("Isr_grammarID", "-1"));
		VoiceCall call = voiceCall();
		assertTrue(uploaded());
		say("赵六");
		assertEquals("tel:13800000004", shadowOf(call).getNextStartedActivity().getData().toString());
	}

	@Test
	public void dictationSearchesTheCustomers() throws Exception {
		Intent open = new Intent(TestEnv.app(), Cust.class).putExtra("parm", new HashMap<String, String>());
		final Cust cust = Robolectric.buildActivity(Cust.class, open).setup().get();
		cust.findViewById(R.id.custSearchYuyIv).performClick();
		// The trailing full stop is part of what is said; the assertions below expect it to be
		// dropped from both the search box and the search.
		say("李五。");
		final ListView lv = (ListView) cust.findViewById(R.id.custLv);
		TestEnv.await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertEquals("李五", ((Customer) lv.getAdapter().getItem(0)).name);
		assertEquals("李五", ((EditText) cust.findViewById(R.id.custSearchEt)).getText().toString());
	}
}
