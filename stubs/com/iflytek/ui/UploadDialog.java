/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.ui.UploadDialog), which cannot be had.
 * Written from its caller (MscUtil.Isr.upload): new UploadDialog(context), setListener, setContent,
 * show. The upload runs as a QmspRequest (com.iflytek.msc.qmsp in src/main/java) against the
 * QmspClient stand-in, which keeps the words and answers with a grammar id derived from them.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.msc.qmsp.QmspRequest;
import com.iflytek.param.SessionParams;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

/**
 * Shows "uploading" while the content is uploaded; the listener gets the grammar id in onData,
 * then onEnd (null on success), after the dialog has closed.
 */
public class UploadDialog extends AlertDialog {

	private SpeechListener listener;
	private String name;
	private byte[] data;
	private String params;

	public UploadDialog(Context context) {
		super(context);
		setMessage("正在上传...");
		setCancelable(false);
	}

	public void setListener(SpeechListener listener) {
		this.listener = listener;
	}

	/**
	 * name: the data's name; data: the content (e.g. a keyword list in UTF-8); params: e.g.
	 * "subject=asr,data_type=keylist".
	 */
	public void setContent(String name, byte[] data, String params) {
		this.name = name;
		this.data = data;
		this.params = params;
	}

	@Override
	public void show() {
		super.show();
		QmspRequest request = new QmspRequest(getContext());
		request.setParams(new SessionParams(params));
		request.upload(new SpeechListener() {
			@Override
			public void onData(byte[] buffer) {
				if (listener != null) {
					listener.onData(buffer);
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				dismiss();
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
		}, name, null, data);
	}
}
