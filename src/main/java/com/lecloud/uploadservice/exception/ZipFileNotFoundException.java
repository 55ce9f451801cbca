/*
 * Thrown when the zip file cannot be written; the message is its path.
 */
package com.lecloud.uploadservice.exception;

/**
 * 无法写入压缩包
 */
public class ZipFileNotFoundException extends UploadException {

    public ZipFileNotFoundException(String path) {
        super(path);
    }
}
