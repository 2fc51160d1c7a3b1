package xt.crm.mobi.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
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

import server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.StartPage;
import xt.crm.mobi.order.service.UniversalService;

/** Issue P: the version check from the start path, the APK download, the weather, and a crash log uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VersionWeatherCrashTest {
	Ctrler ctrler;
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

	@Test
	public void versionCheckRunsFromTheStartPath() throws Exception {
		ctrler.sp.edit().putInt("userarea", 1).commit();
		Robolectric.buildActivity(StartPage.class).create();
		ctrler.mHandler = collect; // after StartPage set its own, before its timer's broadcast is received
		JSONObject info = (JSONObject) awaitLast(null);
		assertEquals(CrmServer.versionCode(), info.getInt("versionCode"));
	}

	@Test
	public void apkDownloadsWithItsProgress() throws Exception {
		ctrler.handler = collect;
		ctrler.doAction("order.action.doDownApk");
		awaitLast("end");
		assertTrue(got.toString().contains("\"stat\":\"begin\""));
		assertTrue(got.toString().contains("\"jd\":\"100\""));
		File apk = new File(Environment.getExternalStorageDirectory() + ctrler.getSystemProperty("apkpath"), ctrler.getSystemProperty("apkname"));
		assertArrayEquals(CrmServer.apk(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void weatherComesFromTheWeatherService() throws Exception {
		CrmServer.setWeather("101010100", "北京", "小雪", "-2℃~-9℃");
		ctrler.doAction("order.action.doWeather", collect);
		HashMap<?, ?> w = (HashMap<?, ?>) awaitLast(null);
		assertEquals("北京", w.get("city"));
		assertEquals("小雪", w.get("weather1"));
		assertEquals("-2℃~-9℃", w.get("temp1"));
	}

	@Test
	public void crashIsLoggedThenUploadedAndRemoved() throws Exception {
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
		UniversalService.log();
		assertEquals(before + 1, CrmServer.logs().size());
		assertTrue(new String(new ArrayList<byte[]>(CrmServer.logs().values()).get(before), "UTF-8").contains("crash-for-the-log"));
		assertFalse(dir.list().length > 0);
	}
}
