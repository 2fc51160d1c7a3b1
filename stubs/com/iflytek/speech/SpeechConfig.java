/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.speech.SpeechConfig), which cannot be had.
 * Written from its callers (MscUtil uses SpeechConfig.RATE.rate16k).
 */
package com.iflytek.speech;

public class SpeechConfig {

	/** Audio sample rate of a recognition session. */
	public enum RATE {
		rate16k
	}
}
