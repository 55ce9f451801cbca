package com.lecloud.sdk.http.entity;

import java.io.File;

/** 要上传的文件 */
public class HttpUploadFile extends File {

	public HttpUploadFile(String path) {
		super(path);
	}
}
