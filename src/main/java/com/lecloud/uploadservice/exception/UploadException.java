/*
 * The checked base class of the upload exceptions, offering no-message, message and cause
 * constructors for its subclasses.
 */
package com.lecloud.uploadservice.exception;

/**
 * 上传服务的受检异常基类
 */
public class UploadException extends Exception {

    public UploadException() {
        super();
    }

    public UploadException(String message) {
        super(message);
    }

    public UploadException(Throwable cause) {
        super(cause);
    }
}
