/*
 * Keeps one process-wide log uploader that starts log upload tasks, tracks each by a random id and
 * relays their status. init builds the instance once, and getInstance throws until it has. The
 * request map, main-thread handler and upload service exist only when the client does not report
 * logs itself and at least one log directory was found. The upload methods return early otherwise.
 * startUpload stores a request, then hands it to a task on the task engine with one of two status
 * listeners: the internal one only logs and drops finished requests, while the external one
 * forwards events to the caller's listener on the main thread. A registered broadcast receiver
 * starts an internal upload when a matching query action arrives.
 */
package com.braroto.cmf.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lecloud.uploadservice.UploadService;
import com.lecloud.uploadservice.UploadStatusListener;
import com.braroto.cmf.CmfHelper;
import com.braroto.cmf.common.TaskEngine;
import com.braroto.cmf.task.LogReportTask;
import com.braroto.cmf.utils.Logger;
import com.braroto.cmf.utils.SPHelper;
import com.braroto.cmf.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LogReporter {

    /**
     * 是否客户端自己上报日志
     */
    public static final String CLIENT_REPORT_LOG = "client_report_log";

    /**
     * 其他日志路径
     */
    public static final String OTHER_LOG_DIRS = "other_log_dirs";

    /**
     * Bundle keys that carry the help number and error details from the external status listener
     * to MainHandle.
     */
    private static final String KEY_HELP_NUMBER = "help_number";
    private static final String KEY_ERR_CODE = "err_code";
    private static final String KEY_ERR_MSG = "err_msg";

    /**
     * Keys read from the init parameter map, alongside CLIENT_REPORT_LOG and OTHER_LOG_DIRS.
     */
    private static final String UID = "uid";

    private static final String APP_ID = "app_id";

    private static final String APP_CHANNEL = "app_channel";

    /**
     * Message codes that MainHandle switches on; codes 3, 4 and 5 (error, completed, cancelled)
     * also remove the request from the map.
     */
    private static final int MSG_ON_GET_HELP_NUMBER = 1;

    private static final int MSG_ON_PROGRESS = 2;

    private static final int MSG_ON_ERROR = 3;

    private static final int MSG_ON_COMPLETED = 4;

    private static final int MSG_ON_CANCELLED = 5;

    /**
     * Runs the caller's listener on the main looper; msg.obj always carries the upload id. An
     * error, completion or cancellation ends the request, so it is then dropped from the map.
     */
    private class MainHandle extends Handler {

        private final LogReporter mLogUploader;

        public MainHandle(Looper looper, LogReporter uploader) {
            super(looper);
            mLogUploader = uploader;
        }

        @Override
        public void handleMessage(Message msg) {
            // Precondition: the request for this id is still in the map; the external listener
            // posts only after finding it there with a listener, and only the terminal cases below
            // remove it.
            final String uploadId = (String) msg.obj;
            final UploadStatusListener listener =
                    mLogUploader.mReportRequestMap.get(uploadId).listener;
            Bundle bundle;
            switch (msg.what) {
                case MSG_ON_GET_HELP_NUMBER:
                    String helpNumber = msg.getData().getString(KEY_HELP_NUMBER);
                    listener.onGetHelpNumber(uploadId, helpNumber);
                    break;
                case MSG_ON_PROGRESS:
                    // arg1 holds the progress value set by the external listener.
                    listener.onProgress(uploadId, msg.arg1);
                    break;
                case MSG_ON_ERROR:
                    bundle = msg.getData();
                    listener.onError(uploadId, bundle.getInt(KEY_ERR_CODE),
                            bundle.getString(KEY_ERR_MSG));
                    mLogUploader.mReportRequestMap.remove(uploadId);
                    break;
                case MSG_ON_COMPLETED:
                    listener.onCompleted(uploadId);
                    mLogUploader.mReportRequestMap.remove(uploadId);
                    break;
                case MSG_ON_CANCELLED:
                    listener.onCancelled(uploadId);
                    mLogUploader.mReportRequestMap.remove(uploadId);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Chosen by startUpload when internal is true: events are only logged and never reach a
     * caller, and any of error, completion or cancellation removes the request so it no longer
     * counts as active.
     */
    private final UploadStatusListener mInternalUploadStatusListener = new UploadStatusListener() {

        @Override
        public void onGetHelpNumber(String uploadId, String helpNumber) {
            Logger.i("internal uploadId(%s), helpNumber(%s)", uploadId, helpNumber);
        }

        @Override
        public void onProgress(String uploadId, int progress) {
            Logger.i("internal uploadId(%s), progress(%s)", uploadId, progress);
        }

        @Override
        public void onError(String uploadId, int errCode, String errMsg) {
            Logger.i("internal uploadId(%s), errCode(%s), errMsg(%s)", uploadId, errCode, errMsg);
            if (mReportRequestMap.containsKey(uploadId)) {
                mReportRequestMap.remove(uploadId);
            }
        }

        @Override
        public void onCompleted(String uploadId) {
            Logger.i("internal uploadId(%s)", uploadId);
            if (mReportRequestMap.containsKey(uploadId)) {
                mReportRequestMap.remove(uploadId);
            }
        }

        @Override
        public void onCancelled(String uploadId) {
            Logger.i("internal uploadId(%s)", uploadId);
            if (mReportRequestMap.containsKey(uploadId)) {
                mReportRequestMap.remove(uploadId);
            }
        }

    };

    /**
     * Chosen for non-internal uploads: it never calls the caller's listener itself but posts a
     * message, so MainHandle makes the call on the main looper.
     */
    private final UploadStatusListener mExternalUploadStatusListener = new UploadStatusListener() {

        @Override
        public void onGetHelpNumber(String uploadId, String helpNumber) {
            Logger.i("external uploadId(%s), helpNumber(%s)", uploadId, helpNumber);
            // Events for ids no longer in the map, because they already finished or were never
            // started here, are ignored.
            if (!mReportRequestMap.containsKey(uploadId)) {
                return;
            }
            UploadStatusListener listener = mReportRequestMap.get(uploadId).listener;
            // With no caller listener, a non-terminal event needs no delivery, and the request
            // stays in the map until a terminal event.
            if (listener == null) {
                return;
            }
            final Message msg = mMainHandle.obtainMessage(MSG_ON_GET_HELP_NUMBER, uploadId);
            final Bundle bundle = new Bundle();
            bundle.putString(KEY_HELP_NUMBER, helpNumber);
            msg.setData(bundle);
            mMainHandle.sendMessage(msg);
        }

        @Override
        public void onProgress(String uploadId, int progress) {
            Logger.i("external uploadId(%s), progress(%s)", uploadId, progress);
            if (!mReportRequestMap.containsKey(uploadId)) {
                return;
            }
            UploadStatusListener listener = mReportRequestMap.get(uploadId).listener;
            if (listener == null) {
                return;
            }
            final Message msg = mMainHandle.obtainMessage(MSG_ON_PROGRESS, uploadId);
            // Progress travels in arg1, so no Bundle is needed.
            msg.arg1 = progress;
            mMainHandle.sendMessage(msg);
        }

        @Override
        public void onError(String uploadId, int errCode, String errMsg) {
            Logger.i("external uploadId(%s), errCode(%s), errMsg(%s)", uploadId, errCode, errMsg);
            if (!mReportRequestMap.containsKey(uploadId)) {
                return;
            }
            UploadStatusListener listener = mReportRequestMap.get(uploadId).listener;
            if (listener == null) {
                // With no listener to notify, the request is dropped right here. With a listener,
                // it stays in the map so the handler can still look it up, and the handler drops
                // it once the listener has the event.
                mReportRequestMap.remove(uploadId);
                return;
            }
            final Message msg = mMainHandle.obtainMessage(MSG_ON_ERROR, uploadId);
            final Bundle bundle = new Bundle();
            bundle.putInt(KEY_ERR_CODE, errCode);
            bundle.putString(KEY_ERR_MSG, errMsg);
            msg.setData(bundle);
            mMainHandle.sendMessage(msg);
        }

        @Override
        public void onCompleted(String uploadId) {
            Logger.i("external uploadId(%s)", uploadId);
            if (!mReportRequestMap.containsKey(uploadId)) {
                return;
            }
            UploadStatusListener listener = mReportRequestMap.get(uploadId).listener;
            if (listener == null) {
                mReportRequestMap.remove(uploadId);
                return;
            }
            mMainHandle.sendMessage(mMainHandle.obtainMessage(MSG_ON_COMPLETED, uploadId));
        }

        @Override
        public void onCancelled(String uploadId) {
            Logger.i("external uploadId(%s)", uploadId);
            if (!mReportRequestMap.containsKey(uploadId)) {
                return;
            }
            UploadStatusListener listener = mReportRequestMap.get(uploadId).listener;
            if (listener == null) {
                mReportRequestMap.remove(uploadId);
                return;
            }
          mMainHandle.sendMessage(mMainHandle.obtainMessage(MSG_ON_CANCELLED, uploadId));
        }

    };

    /**
     * Starts an internal upload on the query action. A broadcast is acted on only when its
     * broadcast_flag extra equals this app's package name, so one carrying another name or none is
     * ignored.
     */
    public class LogTaskBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_QUERY_LOG_TASK = "com.letv.pp.action.QUERY_LOG_TASK";

        public static final String KEY_BROADCAST_FLAG = "broadcast_flag";

        private String mAction;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (null == intent
                        || !context.getPackageName().equals(intent.getStringExtra(KEY_BROADCAST_FLAG))) {
                    return;
                }
                mAction = intent.getAction();
                Logger.i("action(%s)", mAction);
                if (ACTION_QUERY_LOG_TASK.equals(mAction)) {
                    // Internal upload with no contact and no listener, and a fixed remark; results
                    // are only logged by the internal status listener.
                    LogReporter.getInstance().startUpload(true, null, "日志上报任务定时自动上报", null);
                }
            } catch (Exception e) {
                Logger.e(e, null);
            }
        }

    };

    private String[] mLogDirs;

    private String mUid;

    private String mAppId;

    private String mAppChannel;

    /**
     * Active requests keyed by upload id. Entries are added under the instance lock but removed
     * from the status listeners and from MainHandle without it, which is why a concurrent map is
     * used.
     */
    private Map<String, LogReportRequest> mReportRequestMap;

    private MainHandle mMainHandle;

    private LogTaskBroadcastReceiver mLogTaskBroadcastReceiver;

    /**
     * True when the params set client_report_log to "1"; startUpload then returns null and both
     * stop methods do nothing.
     */
    private boolean mClientReport;

    /**
     * True only when parseParams found at least one log directory.
     */
    private boolean mLogDirsValid;

    private static LogReporter sSingleton;

    private LogReporter(Context context, HashMap<String, String> params) {
        CmfHelper.getInstance().setContext(context);
        parseParams(context, params);
        // When either check fails, the map, upload service and handler stay null; startUpload and
        // both stop methods test the same flags before touching the map.
        if (!mClientReport && mLogDirsValid) {
            mReportRequestMap = new ConcurrentHashMap<String, LogReportRequest>();
            UploadService.doInit(context, null);
            // Bound to the main looper, so the caller's listener callbacks run on the main thread
            // whichever thread reports the upload.
            mMainHandle = new MainHandle(Looper.getMainLooper(), this);
        }
    }

    private void parseParams(Context context, HashMap<String, String> params) {
        // A null map leaves both flags false, so a later startUpload reports the invalid-directory
        // error.
        if (null == params) {
            mLogDirsValid = false;
            return;
        }
        String clientReportFlag = params.get(CLIENT_REPORT_LOG);
        // Only the exact string "1" turns on client reporting; no other parameter is read then.
        if ("1".equals(clientReportFlag)) {
            mClientReport = true;
            return;
        }
        mUid = params.get(UID);
        mAppId = params.get(APP_ID);
        mAppChannel = params.get(APP_CHANNEL);
        // A missing or empty app id falls back to "0".
        if (StringUtils.isEmpty(mAppId)) {
            mAppId = "0";
        }
        // The default directory comes from SPHelper under log_dir and the extras from a
        // comma-separated param. For example, default "/a" with "/b,/c" gives {"/a", "/b", "/c"},
        // with the default first.
        String defLogDir = SPHelper.getInstance(context).getString("log_dir");
        String logDirsStr = params.get(OTHER_LOG_DIRS);
        String[] logDirs = null;
        if (!StringUtils.isEmpty(logDirsStr)) {
            // split drops trailing empty strings, so "/b," gives {"/b"}, and a value of only
            // commas gives an empty array that counts as no extras.
            logDirs = logDirsStr.split(",");
        }
        if (!StringUtils.isEmpty(defLogDir) && (logDirs == null || logDirs.length == 0)) {
            mLogDirs = new String[] {defLogDir};
            mLogDirsValid = true;
            return;
        }
        if (StringUtils.isEmpty(defLogDir) && logDirs != null && logDirs.length > 0) {
            mLogDirs = logDirs;
            mLogDirsValid = true;
            return;
        }
        // If neither source yields a directory, no branch matches and mLogDirsValid stays false.
        if (!StringUtils.isEmpty(defLogDir) && (logDirs != null && logDirs.length > 0)) {
            mLogDirs = new String[logDirs.length + 1];
            mLogDirs[0] = defLogDir;
            for (int i = 0; i < logDirs.length; i++) {
                mLogDirs[i + 1] = logDirs[i];
            }
            mLogDirsValid = true;
        }
    }

    /**
     * Double-checked creation: only the first call's context and params take effect, and later
     * calls are ignored.
     */
    public static void init(Context context, HashMap<String, String> params) {
        if (sSingleton == null) {
            synchronized (LogReporter.class) {
                if (sSingleton == null) {
                    sSingleton = new LogReporter(context, params);
                }
            }
        }
    }

    public static LogReporter getInstance() {
        if (sSingleton == null) {
            throw new IllegalStateException("Not initialized");
        }
        return sSingleton;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public String getAppid() {
        return mAppId;
    }

    public String getAppChannel() {
        return mAppChannel;
    }

    /**
     * Returns the field itself, null when no directory was found.
     */
    public String[] getLogDirs() {
        return mLogDirs;
    }

    /**
     * A second call does nothing; the context comes from CmfHelper, set by the constructor during
     * init.
     */
    public void registerLogTaskReceiver() {
        if (mLogTaskBroadcastReceiver != null) {
            return;
        }
        try {
            mLogTaskBroadcastReceiver = new LogTaskBroadcastReceiver();
            CmfHelper.getInstance().getContext().registerReceiver(mLogTaskBroadcastReceiver,
                    new IntentFilter(LogTaskBroadcastReceiver.ACTION_QUERY_LOG_TASK));
        } catch (Exception e) {
            Logger.e(e, null);
        }
    }

    public void unregisterLogTaskReceiver() {
        if (mLogTaskBroadcastReceiver == null) {
            return;
        }
        try {
            CmfHelper.getInstance().getContext().unregisterReceiver(mLogTaskBroadcastReceiver);
            // Cleared only after a successful unregister, so a failed attempt keeps the reference
            // for another try.
            mLogTaskBroadcastReceiver = null;
        } catch (Exception e) {
            Logger.e(e, null);
        }
    }

    /**
     * Returns the new upload id, or null when client reporting is on or no directory is valid. In
     * that invalid case, a given listener gets onError at once with a null id and code 1.
     */
    public synchronized String startUpload(boolean internal, String contact, String remarks,
            UploadStatusListener listener) {
        if (mClientReport) {
            return null;
        }
        if (!mLogDirsValid) {
            Logger.i("log directory is invalid, do not support the upload log.");
            if (listener != null) {
                listener.onError(null, 1, "上传目录为空");
            }
            return null;
        }
        // A random UUID with its dashes removed, giving 32 hex characters.
        final String uploadId = UUID.randomUUID().toString().replace("-", "");
        LogReportRequest reportRequest = new LogReportRequest(internal, contact, remarks, uploadId,
                listener);
        // Stored before the task is submitted, so status events from the task can find the
        // request.
        mReportRequestMap.put(uploadId, reportRequest);
        final UploadStatusListener statusListener =
                internal ? mInternalUploadStatusListener : mExternalUploadStatusListener;
        LogReportTask logReportTask = new LogReportTask(reportRequest, statusListener);
        TaskEngine.getInstance().submit(logReportTask);
        return uploadId;
    }

    /**
     * Marks the request canceled and asks the upload service to stop it; unknown or already
     * removed ids are ignored. Removal from the map is left to the status listeners and
     * MainHandle.
     */
    public synchronized void stopUpload(String uploadId) {
        if (mClientReport || !mLogDirsValid || !mReportRequestMap.containsKey(uploadId)) {
            return;
        }
        mReportRequestMap.get(uploadId).cancel();
        UploadService.stopUpload(uploadId);
    }

    /**
     * Flags only external requests as canceled, while UploadService.stopAllUploads is called once
     * with no id.
     */
    public synchronized void stopAllUploads() {
        if (mClientReport || !mLogDirsValid || mReportRequestMap.isEmpty()) {
            return;
        }
        Iterator<String> iterator = mReportRequestMap.keySet().iterator();
        while (iterator.hasNext()) {
            LogReportRequest reportRequest = mReportRequestMap.get(iterator.next());
            if (!reportRequest.internal) {
                reportRequest.cancel();
            }
        }
        UploadService.stopAllUploads();
    }

}
