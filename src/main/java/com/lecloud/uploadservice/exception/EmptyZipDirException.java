/*
 * Thrown when no zip directory is specified; the message holds the path given.
 */
package com.lecloud.uploadservice.exception;

/**
 * 未指定压缩包目录
 */
public class EmptyZipDirException extends UploadException {

    public EmptyZipDirException(String path) {
        super(path);
    }
}
