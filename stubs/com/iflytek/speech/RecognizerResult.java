/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.speech.RecognizerResult), which cannot be had.
 * Written from its callers (MscUtil reads text).
 */
package com.iflytek.speech;

/**
 * One piece of recognised text.
 */
public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
