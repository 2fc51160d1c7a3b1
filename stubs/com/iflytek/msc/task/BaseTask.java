/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.msc.task.BaseTask), which cannot be had.
 * Written from its subclass in src/main/java (com.iflytek.msc.qmsp.QmspRequest): the Status
 * values, the fields status/context/error/cancelled, setStatus, exit, start, setSessionId,
 * setParams/getParams, and the execute/onFinish hooks.
 */
package com.iflytek.msc.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.param.SessionParams;
import com.iflytek.speech.SpeechError;

/**
 * A request run step by step: start() calls execute() again and again until the task exits (or
 * is cancelled, or a step throws), then onFinish(). A SpeechError thrown by a step becomes the
 * task's error. The stand-in does no network work, so the steps run on the main looper, where the
 * SDK's callers (dialogs) expect their callbacks.
 */
public class BaseTask {

	public enum Status {
		init, start, exit
	}

	protected Context context;
	protected Status status = Status.init;
	protected SpeechError error = null;
	protected boolean cancelled = false;

	private String sessionId;
	private SessionParams params;
	private Handler handler;

	public BaseTask(Context context) {
		this.context = context;
	}

	public void setSessionId(String sid) {
		this.sessionId = sid;
	}

	public void setParams(SessionParams params) {
		this.params = params;
	}

	public SessionParams getParams() {
		return params;
	}

	protected void setStatus(Status status) {
		this.status = status;
	}

	protected void exit() {
		setStatus(Status.exit);
	}

	public void start() {
		handler = new Handler(Looper.getMainLooper());
		handler.post(step);
	}

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (!cancelled) {
				try {
					execute();
				} catch (SpeechError e) {
					error = e;
					exit();
				} catch (Exception e) {
					error = new SpeechError(1, 30000);
					exit();
				}
			}
			if (cancelled || status == Status.exit) {
				onFinish();
			} else {
				handler.post(step);
			}
		}
	};

	/**
	 * One step of the request; subclasses do their work here and call super.execute() last. The
	 * base step has no work of its own.
	 */
	protected void execute() throws Exception {
	}

	/**
	 * Called once when the task has ended; subclasses report the end to their listener.
	 */
	protected void onFinish() {
	}
}
