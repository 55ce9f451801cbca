package com.lecloud.uploadservice;

/**
 * 上传状态回调: 每个回调都带上传 id
 */
public interface UploadStatusListener {

    void onGetHelpNumber(String uploadId, String helpNumber);

    void onProgress(String uploadId, int progress);

    void onError(String uploadId, int errCode, String errMsg);

    void onCompleted(String uploadId);

    void onCancelled(String uploadId);
}
