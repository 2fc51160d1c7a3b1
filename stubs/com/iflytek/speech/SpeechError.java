/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.speech.SpeechError), which cannot be had.
 * Written from its callers (MscUtil, QmspRequest); only the members they use.
 */
package com.iflytek.speech;

/**
 * An error reported by a speech session: its kind and its code.
 */
public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	public SpeechError(int errorType, int errorCode) {
		super("speech error " + errorType + " (" + errorCode + ")");
	}
}
