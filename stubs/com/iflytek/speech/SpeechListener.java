/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.speech.SpeechListener), which cannot be had.
 * Written from its callers (MscUtil, QmspRequest, SpeechUser and UploadDialog stand-ins).
 */
package com.iflytek.speech;

import android.os.Bundle;

/**
 * Callback of a speech request (login, upload, download, search): the data it returns, then its end
 * (error is null on success).
 */
public interface SpeechListener {

	void onData(byte[] buffer);

	void onEnd(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
