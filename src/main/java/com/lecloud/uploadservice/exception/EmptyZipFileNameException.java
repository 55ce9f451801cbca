/*
 * Thrown when no zip file name is specified; it carries no message.
 */
package com.lecloud.uploadservice.exception;

/**
 * 未指定压缩包名字
 */
public class EmptyZipFileNameException extends UploadException {

    public EmptyZipFileNameException() {
        super();
    }
}
