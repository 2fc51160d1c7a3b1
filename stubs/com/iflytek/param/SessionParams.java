/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.param.SessionParams), which cannot be had.
 * Written from its callers (QmspRequest, and the SpeechUser / UploadDialog stand-ins).
 */
package com.iflytek.param;

/**
 * The parameters of a session, as the SDK takes them: "key=value,key=value".
 */
public class SessionParams {

	private final String params;

	public SessionParams(String params) {
		this.params = params == null ? "" : params;
	}

	@Override
	public String toString() {
		return params;
	}
}
