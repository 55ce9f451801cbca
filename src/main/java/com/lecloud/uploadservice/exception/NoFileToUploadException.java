/*
 * Thrown when an upload request has no files; it carries no message.
 */
package com.lecloud.uploadservice.exception;

/**
 * 没有要上传的文件
 */
public class NoFileToUploadException extends UploadException {

    public NoFileToUploadException() {
        super();
    }
}
