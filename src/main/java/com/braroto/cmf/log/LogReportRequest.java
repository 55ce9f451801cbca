/*
 * Holds one log upload's settings, the caller's listener and a cancel flag. A null contact or
 * remarks becomes an empty string, so neither is ever null.
 */
package com.braroto.cmf.log;

import com.lecloud.uploadservice.UploadStatusListener;

public class LogReportRequest {

    public final boolean internal;
    public final String contact;
    public final String remarks;
    public final String uploadId;
    public final UploadStatusListener listener;
    /**
     * Volatile, so a cancel() from one thread is seen by another thread that polls isCanceled().
     */
    private volatile boolean mCanceled = false;

    public LogReportRequest(boolean internal, String contact, String remarks, String uploadId,
            UploadStatusListener listener) {
        this.internal = internal;
        this.contact = contact != null ? contact : "";
        this.remarks = remarks != null ? remarks : "";
        this.uploadId = uploadId;
        this.listener = listener;
    }

    public final void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

}
