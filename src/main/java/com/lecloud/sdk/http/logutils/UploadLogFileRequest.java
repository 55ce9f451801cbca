/*
 * Describes an HTTP upload of one SDK log file. The URL is plain http with a fixed host and path,
 * its query parameters are copied from a FileUploadModel, and the file at the model's log path is
 * the only upload entry. HttpUploadRequest drives these build methods; this class sets no client
 * parameters or headers and returns the response object unchanged.
 */
package com.lecloud.sdk.http.logutils;

import android.net.Uri;

import com.lecloud.sdk.http.entity.HttpUploadFile;
import com.lecloud.sdk.http.request.HttpUploadRequest;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class UploadLogFileRequest extends HttpUploadRequest {

	/**
	 * Supplies every URL parameter and the log path; it must not be null, because each build
	 * method dereferences it.
	 */
	private FileUploadModel mModel;

	public UploadLogFileRequest(FileUploadModel model) {
		super();
		mModel = model;
	}

	

	@Override
	public Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority("log.cdn.uploadhost.example");
		builder.path("/sdk/tl_error/");
		return builder;
	}

	@Override
	public Map<String, String> buildUrlParameter() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uuid", mModel.getUuid());
		data.put("url", mModel.getUrl());
		data.put("domain", mModel.getDomain());
		data.put("streamname", mModel.getStreamname());
		data.put("manufacture", mModel.getManufacture());
		data.put("device", mModel.getDevice());
		data.put("cpu", mModel.getCpu());
		data.put("os", mModel.getOs());
		data.put("package", mModel.getPack());
		data.put("state", mModel.getState());
		// String.valueOf turns the model's time into its decimal text, for example 1500 becomes
		// "1500".
		data.put("time", String.valueOf(mModel.getTime()));
		data.put("ver", mModel.getVer());
		return data;
	}

	@Override
	public ArrayList<HttpUploadFile> buildUploadFile() {
		ArrayList<HttpUploadFile> files = new ArrayList<HttpUploadFile>();
		HttpUploadFile file = new HttpUploadFile(mModel.getLogPath());
		// If opening the file fails, the error is printed and the file entry is still added to the
		// list.
		try {
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		files.add(file);
		return files;
	}

	

	@Override
	public Map<String, String> buildHttpClientParameter() {
		
		// Returns null rather than an empty map, so no client parameters are set here.
		return null;
	}

	@Override
	public Map<String, String> buildHttpHeadParameter() {
		
		return null;
	}

	@Override
	public boolean isFormData() {
	    return false;
    }

	@Override
    public Object parseData(Object data) {
	   // The parsed result is the response object passed in, without any conversion.
	   return data;
    }

}
