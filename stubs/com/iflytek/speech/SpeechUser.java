/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.speech.SpeechUser), which cannot be had.
 * Written from its caller (MscUtil.Isr): getUser(), getLoginState(), Login_State.Unlogin, login(...).
 * The login runs as a QmspRequest (com.iflytek.msc.qmsp in src/main/java) against the QmspClient stand-in.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.msc.qmsp.QmspRequest;
import com.iflytek.param.SessionParams;

/**
 * The one speech user of the process and its login state.
 */
public class SpeechUser {

	public enum Login_State {
		Unlogin, Login
	}

	private static SpeechUser user;
	private Login_State state = Login_State.Unlogin;

	public static synchronized SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	public Login_State getLoginState() {
		return state;
	}

	/**
	 * Logs in (a null user name logs in anonymously with the appid in params); the listener's onEnd
	 * gets null once the user is logged in.
	 */
	public void login(Context context, String userName, String password, String params,
			final SpeechListener listener) {
		new QmspRequest(context).login(new SpeechListener() {
			@Override
			public void onData(byte[] buffer) {
				if (listener != null) {
					listener.onData(buffer);
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				if (error == null) {
					state = Login_State.Login;
				}
				if (listener != null) {
					listener.onEnd(error);
				}
			}

			@Override
			public void onEvent(int eventType, Bundle bundle) {
				if (listener != null) {
					listener.onEvent(eventType, bundle);
				}
			}
		}, userName, password, new SessionParams(params));
	}
}
