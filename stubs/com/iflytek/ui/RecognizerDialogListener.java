/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.ui.RecognizerDialogListener), which cannot be
 * had. Written from its callers (MscUtil.Iat and MscUtil.Isr implement it).
 */
package com.iflytek.ui;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

/**
 * Receives what a RecognizerDialog recognised (isLast marks the last batch), then the end of the
 * session (error is null unless it failed).
 */
public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
