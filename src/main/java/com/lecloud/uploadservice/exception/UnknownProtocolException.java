package com.lecloud.uploadservice.exception;

/**
 * 上传地址不是 http:// 或 https://
 */
public class UnknownProtocolException extends UploadException {

    /**
     * No message: thrown whenever the scheme is not http or https.
     */
    public UnknownProtocolException() {
        super();
    }
}
