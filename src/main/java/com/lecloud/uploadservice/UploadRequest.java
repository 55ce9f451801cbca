package com.lecloud.uploadservice;

import android.content.Intent;

import com.lecloud.uploadservice.exception.NoFileToUploadException;
import com.lecloud.uploadservice.exception.TaskClassNotSpecifyException;
import com.lecloud.uploadservice.exception.UnknownProtocolException;
import com.lecloud.uploadservice.utils.UploaderLog;
import com.lecloud.uploadservice.utils.Utils;

import java.net.MalformedURLException;
import java.util.UUID;

/**
 * @category 文件上传
 * @describe Generic instances of this class represent how to upload a specific file to a server.
 * Use this class to easy setup an upload task.
 */
@SuppressWarnings("unused")
public abstract class UploadRequest {
    private static final String TAG = "UploadRequest";

    @SuppressWarnings("UnusedDeclaration")
    protected final UploadTaskParameters params = new UploadTaskParameters();

    protected UploadStatusListener listener;

    /**
     * Initializes the request with minimum needed parameters.
     *
     * @param serverUrl the string representing the server url
     */
    public UploadRequest(final String uploadId, final String serverUrl) {
        // Null or empty IDs get a random UUID, so every request has an ID to key the listener and
        // to return.
        if (Utils.isEmpty(uploadId)) {
            UploaderLog.i("Null or empty upload ID. Generating it");
            params.setId(UUID.randomUUID().toString());

        } else {
            UploaderLog.i("setting provided upload ID");
            params.setId(uploadId);
        }

        params.setServerUrl(serverUrl);

        UploaderLog.i("Created new upload request to %s, with ID: %s", params.getServerUrl(), params.getId());
    }



    /**
     * Starts the upload, creating the intent and passing the upload parameters.
     *
     * @return the uploadId as String, or null if the upload could not be started
     */
    protected final String startUpload() {
        // Each misconfiguration reports its own error code (10, 11, 14) to the listener if set and
        // returns null without starting anything.
        try {
            validate();
        } catch (MalformedURLException exc) {
            if (listener != null) {
                listener.onError(params.getId(), 10, "非法的上传地址");
            }
            UploaderLog.e("Start upload task failed");
            return null;
        } catch (NoFileToUploadException exc) {
            if (listener != null) {
                listener.onError(params.getId(), 11, "请至少指定一个上传文件或目录");
            }
            UploaderLog.e("Start upload task failed");
            return null;
        } catch (UnknownProtocolException exc) {
            if (listener != null) {
                listener.onError(params.getId(), 14, "请使用http://或https://协议进行上传");
            }
            UploaderLog.e("Start upload task failed");
            return null;
        }

        // Registered under the upload ID before the service is started with the intent below.
        UploadService.setUploadStatusListener(params.getId(), listener);


        final Intent intent = new Intent();

        try {
            initializeIntent(intent);
        } catch (TaskClassNotSpecifyException exc) {
            if (listener != null) {
                listener.onError(params.getId(), 12, "请指定上传任务类型");
            }
            UploaderLog.e("Start upload task failed");
            return null;
        }


        // Set after initializeIntent, which may abort the start with error code 12.
        intent.setAction(UploadService.getActionUpload());

        // Called directly as a static method rather than through an Android Context.
        UploadService.onStartCommand(intent);
        UploaderLog.i("Start upload task:" + params.getId());

        // The same ID the listener was registered under.
        return params.getId();
    }

    /**
     * Initialize an intent setting the task class to be used and the parameters.
     *
     * @param intent your intent
     */
    protected void initializeIntent(final Intent intent)
            throws TaskClassNotSpecifyException {
        // Readers of the intent must use the same "taskParameters" and "taskClass" keys; the task
        // class travels by name only.
        intent.putExtra("taskParameters", params);
        Class<? extends UploadTask> taskClass = getTaskClass();
        if (taskClass == null) {
            UploaderLog.e("The request must specify a task class!");
            throw new TaskClassNotSpecifyException();
        }
        intent.putExtra("taskClass", taskClass.getName());
    }

    /**
     * @return the task class which executes the upload.
     */
    protected abstract Class<? extends UploadTask> getTaskClass();

    /**
     * Throw an exception in case of misconfiguration.
     *
     * @throws MalformedURLException, NoFileToUploadException, UnknownProtocolException
     */
    protected void validate()
            throws MalformedURLException, NoFileToUploadException, UnknownProtocolException {
        // Only null or empty is rejected here; the URL format itself is not checked.
        if (params.getServerUrl() == null || "".equals(params.getServerUrl())) {
            UploaderLog.e("Server URL cannot be null or empty");
            throw new MalformedURLException();
        }

        // getFiles() must not return null, or this throws NullPointerException.
        if (params.getFiles().isEmpty()) {
            UploaderLog.e("You have to add at least one file to upload");
            throw new NoFileToUploadException();
        }

    }



    /**
     * Set to true in order to delete successfully uploaded files.
     *
     * @param autoDeleteFiles true to auto delete files, false to keep them
     * @return UploadRequest
     */
    public UploadRequest setAutoDeleteFilesAfterSuccessfulUpload(final boolean autoDeleteFiles) {
        params.setAutoDeleteSuccessfullyUploadedFiles(autoDeleteFiles);
        return this;
    }

    /**
     * Set a custom max number of retries in case of uploads failure.
     *
     * @param maxRetries the number of max retries
     * @return UploadRequest
     */
    public UploadRequest setMaxRetries(final int maxRetries) {
        // Stored unchanged; no range check is done here.
        params.setMaxRetries(maxRetries);
        return this;
    }

    /**
     * A null listener is allowed; every error path checks for it before reporting.
     */
    public UploadRequest setUploadStatusListener(UploadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
