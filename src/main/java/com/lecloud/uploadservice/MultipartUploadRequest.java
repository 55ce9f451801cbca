package com.lecloud.uploadservice;

import com.lecloud.uploadservice.exception.NoFileToUploadException;
import com.lecloud.uploadservice.exception.UnknownProtocolException;
import com.lecloud.uploadservice.utils.UploaderLog;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * 以 multipart/form-data 方式上传一个文件及其表单字段
 */
public class MultipartUploadRequest extends UploadRequest {

    public MultipartUploadRequest(final String uploadId, final String serverUrl) {
        super(uploadId, serverUrl);
    }

    /**
     * @param path 要上传的文件;不存在时不加入,上传以错误 11 结束
     * @param name 上传时的文件名
     * @param map 表单字段
     * @return 上传 id,未能开始时为 null
     */
    public String startUpload(String path, String name, Map<String, String> map) {
        if (path != null && new File(path).isFile()) {
            params.getFiles().add(new UploadTaskParameters.FileToUpload(path, name));
        } else {
            UploaderLog.e("File to upload not found: %s", path);
        }
        if (map != null) {
            params.getRequestParameters().putAll(map);
        }
        return startUpload();
    }

    @Override
    protected void validate()
            throws MalformedURLException, NoFileToUploadException, UnknownProtocolException {
        super.validate();
        final String url = params.getServerUrl().toLowerCase();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            UploaderLog.e("Unknown protocol of server URL %s", params.getServerUrl());
            throw new UnknownProtocolException();
        }
    }

    @Override
    protected Class<? extends UploadTask> getTaskClass() {
        return UploadTask.class;
    }
}
