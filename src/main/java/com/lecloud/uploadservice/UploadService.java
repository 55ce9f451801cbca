package com.lecloud.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lecloud.uploadservice.utils.UploaderLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传服务: 接收 UploadRequest 发来的 Intent,在后台线程执行其上传任务,
 * 并在主线程把上传状态交给该上传 id 的监听器。
 */
public class UploadService {

    private static final String ACTION_UPLOAD = "com.lecloud.uploadservice.action.upload";

    private static final String DEFAULT_ZIP_DIR = "upload_zip";

    private static final Map<String, UploadStatusListener> sListeners =
            new ConcurrentHashMap<String, UploadStatusListener>();

    private static final Map<String, UploadTask> sTasks = new ConcurrentHashMap<String, UploadTask>();

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static String sZipDir;

    /**
     * @param zipDir 压缩包目录;为 null 时用应用缓存目录下的 upload_zip
     */
    public static void doInit(Context context, String zipDir) {
        sZipDir = zipDir != null ? zipDir : new File(context.getCacheDir(), DEFAULT_ZIP_DIR).getAbsolutePath();
    }

    public static String getZipDir() {
        return sZipDir;
    }

    public static String getActionUpload() {
        return ACTION_UPLOAD;
    }

    public static void setUploadStatusListener(String uploadId, UploadStatusListener listener) {
        if (listener == null) {
            sListeners.remove(uploadId);
        } else {
            sListeners.put(uploadId, listener);
        }
    }

    /**
     * 取出 Intent 中的上传参数和任务类型,在后台执行
     */
    @SuppressWarnings("deprecation")
    public static void onStartCommand(Intent intent) {
        if (intent == null || !ACTION_UPLOAD.equals(intent.getAction())) {
            return;
        }
        final UploadTaskParameters params = (UploadTaskParameters) intent.getSerializableExtra("taskParameters");
        final UploadTask task;
        try {
            task = (UploadTask) Class.forName(intent.getStringExtra("taskClass")).newInstance();
        } catch (Exception e) {
            UploaderLog.e(e, "Can not create upload task %s", intent.getStringExtra("taskClass"));
            return;
        }
        final String uploadId = params.getId();
        task.init(params, new MainThreadListener(sListeners.get(uploadId)));
        sTasks.put(uploadId, task);
        sExecutor.execute(task);
    }

    public static void stopUpload(String uploadId) {
        final UploadTask task = sTasks.get(uploadId);
        if (task != null) {
            task.cancel();
        }
    }

    public static void stopAllUploads() {
        for (UploadTask task : sTasks.values()) {
            task.cancel();
        }
    }

    /**
     * 把任务线程上的状态转到主线程;任务结束时从服务中移除
     */
    private static class MainThreadListener implements UploadStatusListener {

        private final UploadStatusListener mTarget;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadListener(UploadStatusListener target) {
            mTarget = target;
        }

        private void end(String uploadId) {
            sTasks.remove(uploadId);
            sListeners.remove(uploadId);
        }

        private void post(Runnable r) {
            if (mTarget != null) {
                mHandler.post(r);
            }
        }

        @Override
        public void onGetHelpNumber(final String uploadId, final String helpNumber) {
            post(new Runnable() {
                public void run() {
                    mTarget.onGetHelpNumber(uploadId, helpNumber);
                }
            });
        }

        @Override
        public void onProgress(final String uploadId, final int progress) {
            post(new Runnable() {
                public void run() {
                    mTarget.onProgress(uploadId, progress);
                }
            });
        }

        @Override
        public void onError(final String uploadId, final int errCode, final String errMsg) {
            end(uploadId);
            post(new Runnable() {
                public void run() {
                    mTarget.onError(uploadId, errCode, errMsg);
                }
            });
        }

        @Override
        public void onCompleted(final String uploadId) {
            end(uploadId);
            post(new Runnable() {
                public void run() {
                    mTarget.onCompleted(uploadId);
                }
            });
        }

        @Override
        public void onCancelled(final String uploadId) {
            end(uploadId);
            post(new Runnable() {
                public void run() {
                    mTarget.onCancelled(uploadId);
                }
            });
        }
    }
}
