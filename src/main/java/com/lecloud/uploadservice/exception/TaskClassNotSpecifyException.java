/*
 * Thrown when an upload request names no task class; it carries no message.
 */
package com.lecloud.uploadservice.exception;

/**
 * 上传请求未指定上传任务类型
 */
public class TaskClassNotSpecifyException extends UploadException {

    public TaskClassNotSpecifyException() {
        super();
    }
}
