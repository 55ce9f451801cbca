/*
 * Thrown when the directory to compress is empty; the message is its path.
 */
package com.lecloud.uploadservice.exception;

/**
 * 要压缩的目录为空
 */
public class EmptySourceDirException extends UploadException {

    public EmptySourceDirException(String path) {
        super(path);
    }
}
