/*
 * Uploads the files and form fields of one UploadTaskParameters as a single multipart/form-data
 * POST, and reports the outcome to an UploadStatusListener. init must be called before run, which
 * calls upload once per attempt, up to maxRetries + 1 times. It stops at the first 2xx status, or
 * at a cancel seen between attempts. upload streams each file in 8 KB chunks and reports
 * percentages through progress, which skips repeated values. The volatile mCancelled flag is
 * shared between cancel and the worker thread, and is read both before each attempt and inside the
 * copy loop.
 */
package com.lecloud.uploadservice;

import com.lecloud.uploadservice.utils.UploaderLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 执行一次上传: 把参数里的文件和表单字段以 multipart/form-data POST 到服务器地址,
 * 报告进度、完成、出错(错误码 13)或取消。失败时按 maxRetries 重试。
 */
public class UploadTask implements Runnable {

    /**
     * 上传失败(网络或服务器出错)
     */
    public static final int ERROR_UPLOAD_FAILED = 13;

    /**
     * The size of the read buffer, and also the chunk length given to setChunkedStreamingMode, so
     * each read is at most one chunk.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Every file part is sent under this one form field name; the per-file name goes in the
     * filename attribute.
     */
    private static final String FILE_PARAM_NAME = "file";

    protected UploadTaskParameters params;

    protected UploadStatusListener listener;

    /**
     * Volatile so that cancel, called from another thread, is seen by the upload loop without
     * locking.
     */
    private volatile boolean mCancelled = false;

    /**
     * Starts at -1 so the first computed percentage, even 0, always reaches the listener.
     */
    private int mLastProgress = -1;

    /**
     * Must run before run(); params and listener are read unchecked there.
     */
    void init(UploadTaskParameters params, UploadStatusListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        String error = null;
        // With maxRetries = 0 there is exactly one attempt; with 2 there are up to three.
        for (int attempt = 0; attempt <= params.getMaxRetries(); attempt++) {
            // Checked before each attempt, so a cancel that aborted the previous attempt ends here
            // with onCancelled instead of retrying.
            if (mCancelled) {
                listener.onCancelled(params.getId());
                return;
            }
            try {
                final int code = upload();
                // Integer division accepts any 2xx: 200/100 and 201/100 both give 2, while 302
                // gives 3 and is retried.
                if (code / 100 == 2) {
                    // Files are removed only after a 2xx response, so a failed or cancelled upload
                    // leaves them on disk for the next attempt.
                    if (params.isAutoDeleteSuccessfullyUploadedFiles()) {
                        for (UploadTaskParameters.FileToUpload file : params.getFiles()) {
                            new File(file.path).delete();
                        }
                    }
                    listener.onCompleted(params.getId());
                    return;
                }
                // Only the error of the latest attempt survives the loop and goes into the final
                // onError message.
                error = "HTTP " + code;
            } catch (IOException e) {
                error = e.toString();
            }
            UploaderLog.e("Upload %s failed (attempt %s): %s", params.getId(), attempt + 1, error);
        }
        // A cancel during the last attempt surfaces as an IOException, so the flag is checked
        // again here to report a cancel rather than an error.
        if (mCancelled) {
            listener.onCancelled(params.getId());
        } else {
            listener.onError(params.getId(), ERROR_UPLOAD_FAILED, "上传失败: " + error);
        }
    }

    /**
     * @return the server's HTTP status
     */
    private int upload() throws IOException {
        // A fresh boundary per attempt: a fixed prefix plus the 32 hex digits of a random UUID
        // with its dashes removed.
        final String boundary = "----UploadService" + UUID.randomUUID().toString().replace("-", "");
        // The sum of the file lengths on disk, taken before connecting, is the denominator for
        // every progress percentage.
        long total = 0;
        for (UploadTaskParameters.FileToUpload file : params.getFiles()) {
            total += new File(file.path).length();
        }

        final HttpURLConnection conn = (HttpURLConnection) new URL(params.getServerUrl()).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Streaming in chunks means the body length need not be known up front and the body is
            // not buffered whole in memory.
            conn.setChunkedStreamingMode(BUFFER_SIZE);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            final OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> field : params.getRequestParameters().entrySet()) {
                // A null field value is sent as an empty part instead of the text "null".
                final String value = field.getValue() == null ? "" : field.getValue();
                // Each form field becomes its own part: the boundary line, a Content-Disposition
                // header with the key, a blank line, then the value and CRLF.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + value + "\r\n");
            }
            // sent counts file bytes only, across all files, so the percentage covers the whole
            // request rather than one file.
            long sent = 0;
            final byte[] buf = new byte[BUFFER_SIZE];
            for (UploadTaskParameters.FileToUpload file : params.getFiles()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_PARAM_NAME
                        + "\"; filename=\"" + file.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                final InputStream in = new FileInputStream(file.path);
                try {
                    int count;
                    while ((count = in.read(buf)) != -1) {
                        // Checking inside the copy loop lets a cancel stop the upload within one
                        // buffer; the IOException goes to run's catch.
                        if (mCancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, count);
                        sent += count;
                        // Long arithmetic before the cast, e.g. 4096 sent of 8192 total gives 50.
                        progress((int) (sent * 100 / total));
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file's part before the next boundary.
                write(out, "\r\n");
            }
            // The closing boundary carries a trailing "--", which marks the end of the multipart
            // body.
            write(out, "--" + boundary + "--\r\n");
            // Closing the stream completes the chunked body; getResponseCode then waits for the
            // server's reply.
            out.close();
            progress(100);
            return conn.getResponseCode();
        } finally {
            // Runs on success and on every IOException, so each attempt releases its connection
            // before the next one starts.
            conn.disconnect();
        }
    }

    /**
     * Forwards a percentage only when it differs from the last one sent, so many 8 KB writes
     * within one percent produce one callback.
     */
    private void progress(int percent) {
        if (percent != mLastProgress) {
            mLastProgress = percent;
            listener.onProgress(params.getId(), percent);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Headers and field values go out as UTF-8 bytes, so non-ASCII file names and values
        // survive.
        out.write(text.getBytes("UTF-8"));
    }
}
