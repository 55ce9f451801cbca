/*
 * Thrown when the zip directory cannot be created; the message is its path.
 */
package com.lecloud.uploadservice.exception;

/**
 * 无法创建压缩包目录
 */
public class CreateZipDirException extends UploadException {

    public CreateZipDirException(String path) {
        super(path);
    }
}
