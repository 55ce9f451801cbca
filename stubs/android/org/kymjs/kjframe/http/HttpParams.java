/* Stand-in for KJFrame's HttpParams: text values and files, in the order they are put. */
package org.kymjs.kjframe.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
	public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	public final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public synchronized void put(String key, String value) {
		if (value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public synchronized void put(String key, File file) {
		fileParams.put(key, file);
	}
}
