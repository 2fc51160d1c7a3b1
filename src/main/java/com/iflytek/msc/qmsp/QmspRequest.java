/*
 * Runs one QMSP request (login, upload, download or search) as a task. Each public entry stores
 * its listener and inputs in fields, sets requestType and then calls start(). execute() reads
 * those fields: when status is init it only advances to start. When status is start it logs the
 * event, calls QmspClient, hands any returned bytes to listener.onData and calls exit().
 * onFinish() reports the stored error through listener.onEnd unless the task was cancelled.
 */
package com.iflytek.msc.qmsp;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.task.BaseTask;
import com.iflytek.msc.util.EventLogger;
import com.iflytek.param.SessionParams;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

public class QmspRequest extends BaseTask {

    /**
     * Read only by search requests; an empty value makes execute throw SpeechError(13, 30000).
     */
    private String keyword = "";
    private RequestType requestType = RequestType.upload;
    private byte[] uploadData = null;
    private String uploadName = "";
    private String userName = "";
    private String password = "";

    /**
     * Used for upload, download and search; login goes through the static QmspClient.login
     * instead.
     */
    private QmspClient client = new QmspClient();
    private SpeechListener listener = null;

    public QmspRequest(Context context) {
        super(context);
    }

    public void download(SpeechListener listener, String sid) {
        this.listener = listener;
        setSessionId(sid);
        requestType = RequestType.download;
        start();
    }

    public void search(SpeechListener listener, String sid, String keyword) {
        this.listener = listener;
        setSessionId(sid);
        this.requestType = RequestType.search;

        this.keyword = keyword;
        start();
    }

    /**
     * Unlike the other entries, login sets no session id and takes explicit SessionParams through
     * setParams.
     */
    public void login(SpeechListener listener, String userName, String pwd, SessionParams params) {
        this.userName = userName;
        this.password = pwd;
        this.listener = listener;
        this.requestType = RequestType.login;

        setParams(params);
        start();
    }

    public void upload(SpeechListener listener, String name, String sid, byte[] data) {
        this.listener = listener;
        setSessionId(sid);
        this.uploadName = name;
        this.uploadData = data;
        this.requestType = RequestType.upload;
        start();
    }

    @Override
    protected void execute() throws Exception {

        if (status == Status.init) {
            setStatus(Status.start);
        } else if (status == Status.start) {
            // Stays null for login, which delivers nothing to the listener.
            byte[] datas = null;
            if (requestType == RequestType.login) {
                EventLogger.log("QMSPLogin", null);
                QmspClient.login(context, userName, password, getParams());
            } else if (requestType == RequestType.upload) {
                // A missing or empty payload fails before the client is called or the event is
                // logged.
                if (uploadData == null || uploadData.length <= 0) {
                    throw new SpeechError(13, 30000);
                }
                EventLogger.log("QMSPUploadData", null);
                datas = client.upload(context, uploadName, uploadData, getParams());
            } else if (requestType == RequestType.download) {
                EventLogger.log("QMSPDownloadData", null);
                datas = client.download(context, getParams());
            } else if (requestType == RequestType.search) {
                if (TextUtils.isEmpty(keyword))
                    throw new SpeechError(13, 30000);
                EventLogger.log("QMSPSearch", null);
                datas = client.search(context, getParams(), keyword);
            }
            // Every request except login must deliver a result to the listener
            if (requestType != RequestType.login) {
                // A null reply from upload, download or search becomes SpeechError(5, 30000), so
                // onData never receives null.
                if (datas == null)
                    throw new SpeechError(5, 30000);
                if (listener != null) {
                    listener.onData(datas);
                }
            }
            exit();
        }
        // Both phases fall through to the base implementation after their own work.
        super.execute();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // A cancelled task gets no onEnd callback.
        if (listener != null && !cancelled) {
            listener.onEnd(error);
        }
    }

    enum RequestType {
        login, upload, download, search
    }
}
