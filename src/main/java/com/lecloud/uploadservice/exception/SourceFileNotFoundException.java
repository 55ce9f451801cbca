/*
 * Thrown when a source file or directory does not exist; the message is its path.
 */
package com.lecloud.uploadservice.exception;

/**
 * 要压缩的文件或目录不存在
 */
public class SourceFileNotFoundException extends UploadException {

    public SourceFileNotFoundException(String path) {
        super(path);
    }
}
