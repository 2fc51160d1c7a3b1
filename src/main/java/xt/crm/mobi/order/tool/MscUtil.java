/*
 * Wraps iFlytek speech recognition dialogs and delivers the recognized text to a caller's Handler.
 * Iat opens a free-dictation dialog; Isr opens keyword recognition after logging in and, when no
 * grammar ID is cached, uploading the keyword list to obtain one. Both append results to the
 * shared builder and, on the last result, send what 0 to resultHandler, which forwards builder to
 * the caller's handler. Creating a new Iat or Isr replaces builder, so a session still running
 * then appends to the new one.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MscUtil {
	private Context context;
	private Handler resultHandler;
	private RecognizerDialog iatDialog=null;
	private RecognizerDialog isrDialog=null;
	private StringBuilder builder;

	public MscUtil(Context context,final Handler handler) {
		this.context =context;
		// Runs on the constructing thread's Looper; the caller receives the StringBuilder object
		// itself as msg.obj, not a String copy.
		resultHandler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Message m =handler.obtainMessage();
					m.obj=builder;
					m.sendToTarget();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Each call starts a new dialog session; the Iat object lives on only as the dialog's
	 * listener.
	 */
	public void Iat() {
		new Iat();
	}
	public void Isr( String keys) {
		new Isr(keys);
	}


	public class Iat implements RecognizerDialogListener{

		public Iat() {
			builder = new StringBuilder();
			iatDialog= new RecognizerDialog(context, "appid=YOUR_APP_ID");
			iatDialog.setListener(this);
			iatDialog.setEngine("sms", null, null);
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			iatDialog.show();
		}

		@Override
		public void onEnd(SpeechError error) {
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean islast) {
			for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
			}
			// Results can arrive in several batches; only the batch marked last triggers delivery
			// of the whole accumulated text.
			if (islast) {
				resultHandler.sendEmptyMessage(0);
			}
		}

	}
	public class Isr implements RecognizerDialogListener {
		String grammarID = null;
		SharedPreferences sp;
		String keys;
		public Isr(String keys) {
			builder = new StringBuilder();
			sp = context.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			// "-1" means no keyword grammar has been uploaded yet; the ID is cached in the
			// "UserInfo" preferences across runs.
			grammarID = sp.getString("Isr_grammarID", "-1");
			System.out.println("grammarId ----"+grammarID);
			this.keys=keys;
			// The order is login, then upload if needed, then init; the login and upload listeners
			// continue this chain when they finish.
			if (SpeechUser.getUser().getLoginState() == SpeechUser.Login_State.Unlogin) {
				SpeechUser.getUser().login(
						context,
						null,
						null,
						"appid=YOUR_APP_ID",
						loginListener);
			} else if (grammarID.equals("-1")) {
				upload();
			} else {
				init();
			}
		}

		public void init() {
			isrDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
			isrDialog.setListener(this);
			isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			isrDialog.setEngine("asr", null, grammarID);
			isrDialog.show();
		}

		public void upload() {
			UploadDialog uploadDialog = new UploadDialog(context);
			uploadDialog.setListener(uploadListener);
			try {
				// The keyword list is sent as UTF-8 bytes; if encoding throws, the dialog is still
				// shown.
				uploadDialog.setContent("keys", keys.getBytes("UTF-8"),
						"subject=asr,data_type=keylist");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			uploadDialog.show();
		}

		final SpeechListener uploadListener = new SpeechListener() {
			@Override
			public void onData(byte[] buffer) {
				// The reply bytes are the grammar ID, stored so later sessions skip the upload.
				grammarID = new String(buffer);
				sp.edit().putString("Isr_grammarID", grammarID).commit();

			}

			@Override
			public void onEnd(SpeechError error) {
				// Any error stops the chain here, so no recognition dialog opens.
				if (error == null) {
					Log.i("######", "upload success" + error);
					init();
				}
				
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		};

		SpeechListener loginListener = new SpeechListener() {

			@Override
			public void onData(byte[] buffer) {
			}

			@Override
			public void onEnd(SpeechError error) {
				if (error == null) {
					Log.i("#######", "login success" + error);
					if (grammarID.equals("-1")) {
						upload();
					} else {
						init();
					}
				}
				
			}

			@Override
			public void onEvent(int eventType, Bundle params) {

			}
		};

		@Override
		public void onEnd(SpeechError error) {

			System.out.println("取消语音拨号");

		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean islast) {
			System.out.println("-------取消语音拨号");
			for (RecognizerResult recognizerResult : results) {
				// Each result is followed by a comma, so results "one" and "two" give "one,two,".
				builder.append(recognizerResult.text + ",");
			}
			if (islast) {
				resultHandler.sendEmptyMessage(0);
			}
		}
	}

}
