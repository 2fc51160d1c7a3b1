/*
 * Tests the version check, its offer on the home screen, the download and hand-off to the
 * installer, a download cut off mid-way, the weather action and the upload of a crash log. All run
 * against CrmServer, which is started before TestEnv.reset() in each setUp. A shared Handler on
 * the main looper puts every non-null message object into got. awaitLast scans got for a match,
 * and startHome drives StartPage with a stored userarea until it starts the home screen.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.StartPage;
import xt.crm.mobi.order.remoapi.RemoAPI;
import xt.crm.mobi.order.service.UniversalService;

/** Issues P and R: the version check from the start path, offered on the home screen and downloaded, the weather, and a crash log uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VersionWeatherCrashTest {
	Ctrler ctrler;
	/**
	 * Filled only when the main looper runs, as TestEnv.await and the tests' explicit idle() calls
	 * make it run.
	 */
	final List<Object> got = new ArrayList<Object>();
	final Handler collect = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				got.add(msg.obj);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		CrmServer.start(CrmServer.PORT);
		ctrler = TestEnv.reset();
	}

	/**
	 * Returns the earliest object in got whose text contains "stat":"<stat>"; with stat null it
	 * returns the earliest object of any kind, and it fails after TestEnv.await's 10 s.
	 */
	Object awaitLast(final String stat) throws Exception {
		return TestEnv.await(new Callable<Object>() {
			public Object call() {
				for (Object o : got) {
					if (stat == null || o.toString().contains("\"stat\":\"" + stat + "\"")) {
						return o;
					}
				}
				return null;
			}
		});
	}

	/** StartPage with a stored account: its timer opens the home screen and broadcasts the version check. */
	SerachCustPage startHome() throws Exception {
		// A stored userarea makes StartPage treat an account as present, so its timer goes to the
		// home screen.
		ctrler.sp.edit().putInt("userarea", 1).commit();
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		Intent next = null;
		// the main looper is not run here, so the home screen is up before the broadcast is received
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(page).getNextStartedActivity();
		}
		assertEquals(SerachCustPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SerachCustPage.class, next).setup().get();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		SerachCustPage home = startHome();
		// Waits for an alert dialog that is showing, the offer of the newer version that CrmServer
		// reports.
		AlertDialog offer = TestEnv.await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() ? d : null;
			}
		});
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer starts the download with a progress dialog, which the idle above
		// makes the latest dialog.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The installer intent is started only after the download, so waiting for it also waits
		// for the bar to reach 100 and close.
		Intent install = TestEnv.started(home);
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());
		// The file lies under external storage at the apkpath and apkname system properties, and
		// its bytes have to equal what CrmServer served.
		File apk = new File(Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("apkpath"), ctrler.getSystemProperty("apkname"));
		assertArrayEquals(CrmServer.apk(), Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The connection drops during a download: an error is reported, never an "end" for the installer. */
	@Test
	public void droppedDownloadEndsInAnError() throws Exception {
		// Port 0 takes any free port. The thread reads the request, promises 100000 bytes, sends
		// only 3000, and sets linger to zero so that closing the socket at the end of the try
		// sends a reset.
		final ServerSocket ss = new ServerSocket(0);
		new Thread() {
			public void run() {
				try (Socket s = ss.accept()) {
					s.getInputStream().read(new byte[1024]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					s.getOutputStream().write(new byte[3000]);
					s.getOutputStream().flush();
					Thread.sleep(200);
					s.setSoLinger(true, 0);// 连接被重置
				} catch (Exception e) {
				}
			}
		}.start();
		// The asserts follow one idle, so the test relies on downFile having posted its messages
		// to collect by the time it returns.
		new RemoAPI().downFile("http://127.0.0.1:" + ss.getLocalPort() + "/crm.apk", Environment.getExternalStorageDirectory() + "/down/", "crm.apk", collect);
		ss.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.toString(), got.toString().contains("下载中断"));
		assertFalse(got.toString(), got.toString().contains("\"end\""));
	}

	/** The app's own version (1) is not offered. */
	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// Reporting version 1 makes the server offer the app's own version; the finally block
		// restores version 2 so that other tests still see a newer one.
		byte[] apk = CrmServer.apk();
		CrmServer.setVersion(1, "1.0", apk);
		try {
			startHome();
			// settle() waits for the action threads and the idle delivers their messages, so a
			// dialog would be there by now if one had been offered.
			TestEnv.settle();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			CrmServer.setVersion(2, "1.1", apk);
		}
	}

	@Test
	public void weatherComesFromTheWeatherService() throws Exception {
		// The server's weather answer for one city code; doWeather posts a HashMap to collect, and
		// awaitLast(null) takes the first object collected.
		CrmServer.setWeather("101010100", "北京", "小雪", "-2℃~-9℃");
		ctrler.doAction("order.action.doWeather", collect);
		HashMap<?, ?> w = (HashMap<?, ?>) awaitLast(null);
		assertEquals("北京", w.get("city"));
		assertEquals("小雪", w.get("weather1"));
		assertEquals("-2℃~-9℃", w.get("temp1"));
	}

	@Test
	public void crashIsLoggedThenUploadedAndRemoved() throws Exception {
		// An uncaught exception on a new thread is expected to leave exactly one log file in
		// /xtools/orderlog/.
		Thread t = new Thread() {
			public void run() {
				throw new IllegalStateException("crash-for-the-log");
			}
		};
		t.start();
		t.join();
		File dir = new File(Environment.getExternalStorageDirectory() + "/xtools/orderlog/");
		assertEquals(1, dir.list().length);
		int before = CrmServer.logs().size();
		// log() is expected to upload the file before it returns; the test takes the entry at
		// index before as the new one, checks it holds the exception text, and then expects the
		// directory to be empty.
		UniversalService.log();
		assertEquals(before + 1, CrmServer.logs().size());
		assertTrue(new String(new ArrayList<byte[]>(CrmServer.logs().values()).get(before), "UTF-8").contains("crash-for-the-log"));
		assertFalse(dir.list().length > 0);
	}
}
