/*
 * Reads one named query parameter from a URL, returning null for an empty URL, an absent
 * parameter, or a parse failure.
 */
package com.letv.ads.utils;

import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {
	public static String getQuery(String url,String paramName){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		    try{
		    	return  Uri.parse(url).getQueryParameter(paramName);
		    }catch (Exception e) {
		    	return null;
			}

	}
}
