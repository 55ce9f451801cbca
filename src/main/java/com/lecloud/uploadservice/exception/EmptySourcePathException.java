/*
 * Thrown when no source path to compress was given; it carries no message.
 */
package com.lecloud.uploadservice.exception;

/**
 * 未指定要压缩的路径
 */
public class EmptySourcePathException extends UploadException {

    public EmptySourcePathException() {
        super();
    }
}
