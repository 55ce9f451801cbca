/*
 * Thrown when a source file or directory cannot be read; the message is its path.
 */
package com.lecloud.uploadservice.exception;

/**
 * 要压缩的文件或目录不可读
 */
public class SourceFileAcceessException extends UploadException {

    public SourceFileAcceessException(String path) {
        super(path);
    }
}
