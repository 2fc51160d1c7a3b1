/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.ui.RecognizerDialog), which cannot be had.
 * Written from its caller (MscUtil): new RecognizerDialog(context, params), setListener, setEngine,
 * setSampleRate, show.
 * There is no microphone or speech cloud here: the dialog has a text box (id android.R.id.edit) in
 * which one types what one would say; its positive button ("说完了") hands that text to the
 * listener as the recognition result, its negative button cancels.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.iflytek.msc.qmsp.QmspClient;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

/**
 * Engine "asr" with a grammar id recognises only the words of that uploaded grammar: the word said
 * exactly, or else every word holding what was said (the candidates); nothing when none matches.
 * Any other engine (e.g. "sms", dictation) returns the text as said.
 */
public class RecognizerDialog extends AlertDialog {

	private RecognizerDialogListener listener;
	private String engine = "sms";
	private String grammarId;
	private SpeechConfig.RATE rate = SpeechConfig.RATE.rate16k;
	private final EditText input;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说话");
		input = new EditText(context);
		input.setId(android.R.id.edit);
		input.setHint("在此输入要说的话");
		input.setSingleLine(true);
		setView(input);
		setButton(BUTTON_POSITIVE, "说完了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recognize(input.getText().toString().trim());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onEnd(null);
				}
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * engine: "sms" (dictation) or "asr" (grammar); grammarId: the id an upload answered with.
	 */
	public void setEngine(String engine, String params, String grammarId) {
		this.engine = engine;
		this.grammarId = grammarId;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.rate = rate;
	}

	private void recognize(String said) {
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		if ("asr".equals(engine)) {
			List<String> words = QmspClient.words(getContext(), grammarId);
			if (words.contains(said)) {
				results.add(new RecognizerResult(said));
			} else if (said.length() > 0) {
				for (String word : words) {
					if (word.contains(said)) {
						results.add(new RecognizerResult(word));
					}
				}
			}
		} else if (said.length() > 0) {
			results.add(new RecognizerResult(said));
		}
		if (listener != null) {
			listener.onResults(results, true);
			listener.onEnd(null);
		}
	}
}
