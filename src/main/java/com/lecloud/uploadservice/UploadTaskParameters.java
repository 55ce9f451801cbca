/*
 * Holds everything one upload needs: id, server address, files, form fields, the auto-delete flag
 * and the retry count. It is Serializable so the whole object, with its list and map, can travel
 * as one value.
 */
package com.lecloud.uploadservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一次上传的参数: 上传 id、服务器地址、要上传的文件、表单字段,随 Intent 交给 UploadService
 */
public class UploadTaskParameters implements Serializable {

    /**
     * The nested FileToUpload must be Serializable too, or the files list cannot be serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 一个要上传的文件: 本地路径和上传时用的文件名
     */
    public static class FileToUpload implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The local path UploadTask opens, measures, and deletes after success when auto-delete is
         * on.
         */
        public final String path;
        /**
         * Sent as the filename attribute of the file part; it need not match the path's last
         * segment.
         */
        public final String name;

        public FileToUpload(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    private String id;
    private String serverUrl;
    /**
     * Final and without a setter: callers add files by changing the list that getFiles returns.
     */
    private final ArrayList<FileToUpload> files = new ArrayList<FileToUpload>();
    /**
     * Same as files: fields are added through the map that getRequestParameters returns, and a
     * null value is later sent as empty.
     */
    private final HashMap<String, String> requestParameters = new HashMap<String, String>();
    private boolean autoDeleteSuccessfullyUploadedFiles = false;
    /**
     * The number of extra attempts after the first; 0 means a single try.
     */
    private int maxRetries = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ArrayList<FileToUpload> getFiles() {
        return files;
    }

    public HashMap<String, String> getRequestParameters() {
        return requestParameters;
    }

    public boolean isAutoDeleteSuccessfullyUploadedFiles() {
        return autoDeleteSuccessfullyUploadedFiles;
    }

    public void setAutoDeleteSuccessfullyUploadedFiles(boolean autoDelete) {
        this.autoDeleteSuccessfullyUploadedFiles = autoDelete;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
