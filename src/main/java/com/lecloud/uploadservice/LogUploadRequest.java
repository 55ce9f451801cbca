/*
 * Packs the given files and folders into one zip archive in the upload service's zip directory,
 * then passes that archive and the caller's map to the parent's multipart upload. If compression
 * throws UploadException, the listener gets error code 5 and null is returned instead of an upload
 * ID.
 */
package com.lecloud.uploadservice;

import com.lecloud.uploadservice.exception.UploadException;
import com.lecloud.uploadservice.utils.Utils;
import com.lecloud.uploadservice.utils.ZipCompressor;

import java.util.Map;

/**
 * @title 用于自定义日志的上传，自动压缩日志文件。
 */
public class LogUploadRequest extends MultipartUploadRequest {

    private static final String ZIP_FILE_EXTENSION = ".zip";
    /**
     * 11*1024*1024 = 11534336 bytes, passed to compressExe as its size limit.
     */
    private static final int MAX_MODULE_SIZE = 11*1024*1024;//压缩后文件大小

    /**
     * For a request with only a server URL; the upload ID is generated.
     */
    public LogUploadRequest(final String serverUrl) {
        super(null,
                serverUrl);
    }

    public LogUploadRequest(final String uploadId,
                            final String serverUrl) {
        super(uploadId,
                serverUrl);
    }

    /**
     * @param filenames 需要压缩的文件、文件夹列表
     * @param zipfileName 压缩包名字
     */
    public String startUpload(String[] filenames, Map<String, String> map, String zipfileName) {
        try{
        if(Utils.isEmpty(zipfileName)){
            // The extension is always appended, so ID "abc" gives "abc.zip", and a given name
            // "logs.zip" becomes "logs.zip.zip".
            zipfileName = params.getId() + ZIP_FILE_EXTENSION;
        }else{
            zipfileName = zipfileName + ZIP_FILE_EXTENSION;
        }
        ZipCompressor zc = new ZipCompressor(UploadService.getZipDir(), zipfileName);
        String zipPath = zc.compressExe(filenames, MAX_MODULE_SIZE);
        return super.startUpload(zipPath, zipfileName, map);
        }catch (UploadException e){
            if (listener != null) {
                listener.onError(params.getId(), 5, "压缩文件或目录时出错");
            }
        }
        return null;
    }
}
