/*
 * Robolectric tests that follow the app's phone-call handling from a ring to what it leaves
 * behind: the caller card and alerts in the window manager, the after-call HangUpSendSms screen,
 * saved Action rows, sent SMS and scheduled alarms. setUp makes a trial user, zeroes static time
 * fields and adds one customer under PHONE, so lookups by number find that customer. A typical
 * test calls ring, then state, then logCall; state can only reach a listener already registered
 * with the TelephonyManager. saved settles the action threads before it queries, so assertions
 * read finished writes.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.HangUpSendSms;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.broadcast.ActionReceiver;
import xt.crm.mobi.order.broadcast.MissCallReceiver;
import xt.crm.mobi.order.broadcast.MissedCallContentObserver;
import xt.crm.mobi.order.broadcast.PhoneBootReceiver;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.tool.TelListener;

/** Issue K: the caller card, the after-call screen, the SMS after a hang-up, the missed-call alert and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
	/** The phone's call log and SMS store, as the system keeps them: typed columns; an insert notifies the observers. */
	static final String PHONE = "13812345678";
	/**
	 * Controller returned by TestEnv.trialUser; the doAction tests and the SMS and alert
	 * preference test go through it.
	 */
	Ctrler ctrler;
	Customer cu;
	TelephonyManager tm;
	/**
	 * Shadow of the system AlarmManager; alarmFor scans its scheduled alarms.
	 */
	ShadowAlarmManager alarms;
	/**
	 * Every MediaPlayer created during the test, added by the create listener set in setUp; the
	 * missed-call tests read it to see whether a sound was started.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		ctrler = TestEnv.trialUser();
		// These fields are static, so their values carry from one test to the next in the same
		// JVM; setLong with a null target works only because of that, and setAccessible lets the
		// reflection write them whatever their access.
		for (Field f : new Field[] { PhoneBootReceiver.class.getDeclaredField("timer"), PhoneBootReceiver.class.getDeclaredField("time"),
				MissedCallContentObserver.class.getDeclaredField("time") }) {
			f.setAccessible(true);
			f.setLong(null, 0);// 上一个测试的来电/通话记录时间
		}
		TestEnv.phoneRecords();
		Robolectric.buildActivity(SerachCustPage.class).setup();// 用户打开过的首页
		TestEnv.settle();
		// The customer's number is PHONE, so every ring and call-log row in these tests matches
		// this customer.
		cu = TestEnv.customer("张三", "华信公司", PHONE);
		TestEnv.settle();
		tm = (TelephonyManager) TestEnv.app().getSystemService(Context.TELEPHONY_SERVICE);
		alarms = shadowOf((AlarmManager) TestEnv.app().getSystemService(Context.ALARM_SERVICE));
		// ShadowMediaPlayer needs MediaInfo for a data source before it can prepare it; every
		// source here is given a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);// roujie.mp3
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer s) {
				players.add(p);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.settle();// 不把动作线程留给下一个测试
	}

	/** The phone rings: the system's PHONE_STATE broadcast reaches PhoneBootReceiver. */
	void ring(String number) {
		// The shadow reports RINGING with the number; restricting the broadcast to the app's
		// package means only the app's own receivers get it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		TestEnv.app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").setPackage(TestEnv.app().getPackageName()));
		// Idling the main looper runs the receiver's onReceive and anything it posts before the
		// test inspects the window.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A later call state, as the system gives it to the registered listener (no number when not ringing). */
	void state(int state) {
		// Goes straight to the listener the TelephonyManager holds, skipping the broadcast; it
		// passes an empty number, as a state that is not ringing carries none.
		shadowOf(tm).getListener().onCallStateChanged(state, "");
	}

	/** The system logs the call that just ended. */
	static void logCall(String number, int type, int duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis());
		v.put(CallLog.Calls.DURATION, duration);
		// NEW 1 makes the row look like an unread call; idling afterwards lets the call-log
		// content observer's onChange run on the main looper.
		v.put(CallLog.Calls.NEW, 1);
		TestEnv.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The customer's newest Action with that title, once the action threads are done. */
	@SuppressWarnings("unchecked")
	Action saved(String title) throws Exception {
		// Settling first means the background action threads have finished writing, otherwise the
		// query could come back empty.
		TestEnv.settle();
		List<Action> l = new ActiDAO(TestEnv.app()).DAO.queryBuilder().where().eq("cu_id", cu.id).and().eq("title", title).query();
		assertFalse(title, l.isEmpty());
		// Returns the last row the query gives for that customer and title, so a test that saves
		// the same title twice reads the later one.
		return l.get(l.size() - 1);
	}

	static View window() {
		// The shadow window manager lists the views added through addView; the last one is the
		// most recent, and null comes back when none remain, so window() != alert shows the alert
		// was removed.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(TestEnv.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent startedFromApp() throws Exception {
		return TestEnv.await(new Callable<Intent>() {
			public Intent call() {
				// getNextStartedActivity removes the intent it returns, so each call to
				// startedFromApp yields a different start.
				return shadowOf(TestEnv.app()).getNextStartedActivity();
			}
		});
	}

	static HangUpSendSms afterCallScreen(Intent i) {
		assertEquals(HangUpSendSms.class.getName(), i.getComponent().getClassName());
		// Builds a fresh activity instance from the same intent each time;
		// afterCallScreenSavesWhatWasEntered relies on this to get three screens from one intent.
		return Robolectric.buildActivity(HangUpSendSms.class, i).setup().get();
	}

	Action task(String title, long st2) {
		Action task = new Action();
		task.type = 8;
		task.title = title;
		task.cu_id = cu.id;
		// st1 and st2 both hold the due time in epoch seconds as text; alarmsReachTheirReceivers
		// passes now plus 600 and then expects the ActionReceiver alarm at that value times 1000.
		task.st1 = task.st2 = st2 + "";
		new ActiDAO(TestEnv.app()).add(task);
		return task;
	}

	ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Matches on the component class of the intent saved in the PendingIntent and returns
			// the first match, or null when no alarm targets that receiver.
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void incomingCallShowsTheCallerCard() throws Exception {
		// A task due in an hour (now in seconds plus 3600) should be named at the end of the
		// card's action line.
		task("送样品", System.currentTimeMillis() / 1000 + 3600);
		ring(PHONE);
		View card = window();
		assertEquals("来电  " + PHONE, text(card, R.id.newftlTv));
		assertEquals("张三", text(card, R.id.newftlName));
		assertEquals("华信公司", text(card, R.id.newftlCom));
		assertTrue(text(card, R.id.newftlActTv).endsWith("送样品"));
		state(TelephonyManager.CALL_STATE_OFFHOOK);
		// After going off-hook the card is hidden with GONE but stays in the window manager's
		// list, so the same view is checked.
		assertEquals(View.GONE, card.getVisibility());
	}

	@Test
	public void callsKeepOneListenerAndOneCallLogObserver() throws Exception {
		for (int i = 0; i < 2; i++) {
			ring(PHONE);
			state(TelephonyManager.CALL_STATE_OFFHOOK);
			state(TelephonyManager.CALL_STATE_IDLE);
		}
		// ShadowTelephonyManager keeps its listener registrations in this field; reading its size
		// after two full ring, off-hook and idle cycles shows that each ring does not add another
		// listener.
		Field reg = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
		reg.setAccessible(true);
		assertEquals(1, ((Map<?, ?>) reg.get(shadowOf(tm))).size());
		// The same check for the call-log content observer: still one after two calls.
		assertEquals(1, shadowOf(TestEnv.app().getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());
	}

	@Test
	public void answeredCallSavesNoteAndReminder() throws Exception {
		ring(PHONE);
		state(TelephonyManager.CALL_STATE_OFFHOOK);
		state(TelephonyManager.CALL_STATE_IDLE);
		// A 65-second incoming call; the after-call screen shows the number grouped 3-4-4.
		logCall(PHONE, CallLog.Calls.INCOMING_TYPE, 65);
		HangUpSendSms screen = afterCallScreen(startedFromApp());
		assertEquals("138-1234-5678", ((TextView) screen.findViewById(R.id.numberHangUpTv)).getText().toString());
		((EditText) screen.findViewById(R.id.hangupnewEt)).setText("要报价单");
		((CheckBox) screen.findViewById(R.id.hangupalertcb)).setChecked(true);
		screen.findViewById(R.id.sendHangUpBt).performClick();
		Action a = saved("通话跟进");
		assertEquals(8, a.type);
		assertEquals("要报价单", a.memo);
		assertEquals(0, a.status);
		assertTrue(screen.isFinishing());
		// With the reminder box checked, the saved follow-up's st3 (seconds) times 1000 is where
		// the ActionReceiver alarm is set.
		assertEquals(Long.parseLong(a.st3) * 1000, alarmFor(ActionReceiver.class).getTriggerAtMs());
	}

	@Test
	public void rejectedCallSendsTheSms() throws Exception {
		ring(PHONE);
		// No off-hook step: the call goes from ringing straight to idle and is logged as rejected.
		state(TelephonyManager.CALL_STATE_IDLE);
		logCall(PHONE, CallLog.Calls.REJECTED_TYPE, 0);
		HangUpSendSms screen = afterCallScreen(startedFromApp());
		// The rejected call is saved as a type 3 Action before any button is pressed.
		assertEquals(3, saved("来电拒接").type);
		screen.findViewById(R.id.hangupEdHyBt).performClick();
		screen.findViewById(R.id.hangupsendBt).performClick();
		Action sms = saved("短信(发)");
		assertEquals(6, sms.type);
		assertEquals("您好,非常抱歉,我正在会议中,稍后立即给您回电. 【做单】", sms.memo);
		assertEquals(PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The saved type 6 Action's memo and the text handed to SmsManager are the same string.
		assertEquals(sms.memo, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rejectedCallSmsThenCallBackReminder() throws Exception {
		ring(PHONE);
		state(TelephonyManager.CALL_STATE_IDLE);
		logCall(PHONE, CallLog.Calls.REJECTED_TYPE, 0);
		HangUpSendSms screen = afterCallScreen(startedFromApp());
		// The first press of sendHangUpBt sends the SMS; the second saves the call-back reminder,
		// so the button must be shown for both.
		assertTrue(screen.findViewById(R.id.sendHangUpBt).isShown());
		screen.findViewById(R.id.sendHangUpBt).performClick();
		assertEquals(6, saved("短信(发)").type);
		assertEquals(PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// Taken before the second press; the reminder's st3 must fall within 5 seconds of now plus
		// 300 (five minutes).
		long now = System.currentTimeMillis() / 1000;
		screen.findViewById(R.id.sendHangUpBt).performClick(); // the call-back panel, five minutes by default
		Action back = saved("提醒去电");
		assertEquals(PHONE, back.telnum);
		assertTrue(Math.abs(Long.parseLong(back.st3) - (now + 300)) <= 5);
	}

	@Test
	public void missedCallShowsTheAlert() throws Exception {
		// Turns an asset file descriptor into a key holding its start offset, so the data source
		// the player got can be compared with the roujie.mp3 asset opened below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "roujie.mp3 " + offset);
		ring(PHONE);
		state(TelephonyManager.CALL_STATE_IDLE);
		logCall(PHONE, CallLog.Calls.MISSED_TYPE, 0);
		// A logged missed call is saved as a type 2 Action; the alert then shows name and company,
		// a count of one, a playing sound and a held wake lock.
		assertEquals(2, saved("电话漏接").type);
		View alert = window();
		assertEquals("张三  华信公司", text(alert, R.id.ftaltertv1));
		assertEquals("1次", text(alert, R.id.ftaltertvtimes));
		assertTrue(players.get(0).isPlaying());
		AssetFileDescriptor sound = TestEnv.app().getAssets().openFd("roujie.mp3");
		assertEquals(DataSource.toDataSource("roujie.mp3 " + sound.getStartOffset()), shadowOf(players.get(0)).getDataSource());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The alert's send button sends the SMS to the caller, removes the alert view and stops
		// the sound.
		alert.findViewById(R.id.ftaltersend).performClick();
		assertEquals(6, saved("短信(发)").type);
		assertEquals(PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(window() != alert);
		assertFalse(players.get(0).isPlaying());
	}

	/** TelListener on its own: the caller card while ringing, the after-call screen once an incoming or an outgoing call ends. */
	@Test
	public void telListenerShowsTheCardAndTheAfterCallScreen() throws Exception {
		// Built directly, so no broadcast or registration is involved; the states are fed by hand.
		TelListener l = new TelListener(TestEnv.app());
		l.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, PHONE);
		assertEquals("张三", text(window(), R.id.newftlName));
		logCall(PHONE, CallLog.Calls.INCOMING_TYPE, 65);
		l.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, PHONE);
		// After a logged incoming call, idle with the number starts the after-call screen carrying
		// the customer in the extra "parm".
		assertEquals(cu.id, ((Customer) startedFromApp().getSerializableExtra("parm")).id);
		logCall(PHONE, CallLog.Calls.OUTGOING_TYPE, 30);
		l.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		// After a logged outgoing call the number extra is PHONE, even though this state change
		// passes an empty number.
		assertEquals(PHONE, startedFromApp().getStringExtra("number"));
	}

	@Test
	public void alarmsReachTheirReceivers() throws Exception {
		long at = System.currentTimeMillis() / 1000 + 600;
		task("回访", at);
		List<String> missed = new ArrayList<String>();
		// Type 3 is CallLog's missed-call type; sending it through save_action_record follows the
		// same path the call-log observer uses.
		missed.add(callJson(3, 0));
		ctrler.doAction("order.action.doHangUpSendSms", "save_action_record", missed, cu.id);// 观察者记漏接的方式
		// The missed call is saved with status 1, and a MissCallReceiver alarm repeating every 5
		// minutes (300000 ms) is set next to the task's alarm.
		assertEquals(1, saved("电话漏接").status);
		ShadowAlarmManager.ScheduledAlarm task = alarmFor(ActionReceiver.class);
		assertEquals(at * 1000, task.getTriggerAtMs());
		ShadowAlarmManager.ScheduledAlarm miss = alarmFor(MissCallReceiver.class);
		assertEquals(5 * 60 * 1000L, miss.interval);
		// Fires both PendingIntents by hand; after idling, each receiver has written exactly one
		// log line under its tag.
		task.operation.send();
		miss.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("alarm ActionReceiver").size());
		assertEquals(1, ShadowLog.getLogsForTag("MissCallReceiver").size());
	}

	@Test
	public void selectPhoneRecordReturnsTheCalls() throws Exception {
		logCall(PHONE, CallLog.Calls.OUTGOING_TYPE, 30);
		logCall("13900000000", CallLog.Calls.INCOMING_TYPE, 10);
		final Object[] got = new Object[1];
		// select_phoneRecord hands its result to ctrler.mHandler; this handler keeps the message's
		// obj so await can pick it up once it is set.
		ctrler.mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = m.obj;
			}
		};
		ctrler.doAction("order.action.doHangUpSendSms", "select_phoneRecord", PHONE);
		List<?> l = (List<?>) TestEnv.await(new Callable<Object>() {
			public Object call() {
				return got[0];
			}
		});
		// Of the two logged calls only the one to PHONE comes back, with type and duration as
		// quoted strings.
		assertEquals(1, l.size());
		assertTrue(l.get(0).toString().contains("\"type\":\"2\""));
		assertTrue(l.get(0).toString().contains("\"duration\":\"30\""));
	}

	/**
	 * Builds one call-record JSON string in the same form select_phoneRecord returns, with the
	 * time set to now and the given type and duration.
	 */
	static String callJson(int type, int duration) {
		return "{\"number\":\"" + PHONE + "\",\"name\":\"\",\"type\":\"" + type + "\",\"time\":\"" + System.currentTimeMillis()
				+ "\",\"duration\":\"" + duration + "\",\"news\":\"1\"}";
	}

	@Test
	public void callRecordsBecomeActionsByType() throws Exception {
		List<String> calls = new ArrayList<String>();
		// Types follow CallLog: 1 incoming, 2 outgoing, 5 rejected; an outgoing call of 0 seconds
		// and one of 42 seconds get different titles.
		calls.add(callJson(1, 0));
		calls.add(callJson(2, 0));
		calls.add(callJson(2, 42));
		calls.add(callJson(5, 0));
		ctrler.doAction("order.action.doHangUpSendSms", "save_action_record", calls, cu.id);
		assertEquals(4, saved("无人接听").type);
		Action out = saved("去电");
		assertEquals(5, out.type);
		// The outgoing call's 42 seconds become the Action's tlong.
		assertEquals(42, out.tlong);
		assertEquals(3, saved("来电拒接").type);
		assertEquals(2, new ActiDAO(TestEnv.app()).DAO.queryForEq("title", "来电拒接").size());
		// None of the four records is a missed call, and no MissCallReceiver alarm is set.
		assertNull(alarmFor(MissCallReceiver.class));
	}

	@Test
	public void missedCallAlertWithoutSmsOrSound() throws Exception {
		// With both preferences at 0 a different alert layout (the fthangup views) appears and no
		// MediaPlayer is created.
		ctrler.sp.edit().putInt("sendSms", 0).putInt("missAlert", 0).commit();
		ring(PHONE);
		state(TelephonyManager.CALL_STATE_IDLE);
		logCall(PHONE, CallLog.Calls.MISSED_TYPE, 0);
		View alert = window();
		assertEquals("张三", text(alert, R.id.fthangupName));
		assertEquals("刚刚", text(alert, R.id.fthangupTime));
		assertTrue(players.isEmpty());
		// The call button dials PHONE with ACTION_CALL and removes the alert from the window.
		alert.findViewById(R.id.fthangupCall).performClick();
		Intent dial = startedFromApp();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + PHONE, dial.getDataString());
		assertTrue(window() != alert);
	}

	@Test
	public void afterCallScreenSavesWhatWasEntered() throws Exception {
		ring(PHONE);
		state(TelephonyManager.CALL_STATE_IDLE);
		logCall(PHONE, CallLog.Calls.INCOMING_TYPE, 65);
		Intent started = startedFromApp();
		HangUpSendSms screen = afterCallScreen(started);
		screen.findViewById(R.id.sendHangUpBt).performClick();// 什么都没填：只记这通电话
		// Pressing send with nothing entered saves the call alone as "来电", carrying the 65-second
		// duration.
		assertEquals(65, saved("来电").tlong);
		screen = afterCallScreen(started);
		((EditText) screen.findViewById(R.id.hangupnewEt)).setText("已谈妥");
		screen.findViewById(R.id.sendHangUpBt).performClick();// 只写记录：已完成的跟进，不提醒
		assertEquals(2, saved("通话跟进").status);
		// A note without the reminder box is saved with status 2, and no ActionReceiver alarm is
		// set.
		assertNull(alarmFor(ActionReceiver.class));
		screen = afterCallScreen(started);
		Thread.sleep(1100);// 一秒内的响铃不再查客户
		ring(PHONE);// 又来电：关掉挂机页面
		// The screen from the third build finishes when the new ring arrives.
		assertTrue(screen.isFinishing());
	}
}
