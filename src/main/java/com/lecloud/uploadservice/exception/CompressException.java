/*
 * Thrown when compressing fails; the underlying error is kept as the cause.
 */
package com.lecloud.uploadservice.exception;

/**
 * 压缩文件时出错
 */
public class CompressException extends UploadException {

    public CompressException(Throwable cause) {
        super(cause);
    }
}
