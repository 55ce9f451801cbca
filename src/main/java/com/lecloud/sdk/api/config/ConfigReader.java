/*
 * Maps a server name to host[:port], loading the properties resource once per process and sharing
 * it across instances.
 */
package com.lecloud.sdk.api.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * 服务器主机配置，读自随代码发布的 hosts.properties（本包内）。
 * 设置了系统属性 app.server 时，所有主机都指向它。
 */
public class ConfigReader {
	private static Properties hosts;

	/**
	 * Synchronized so that concurrent first calls load only once; a missing resource leaves the
	 * table empty, and every lookup then returns null.
	 */
	private static synchronized Properties hosts() {
		if (hosts == null) {
			hosts = new Properties();
			InputStream in = ConfigReader.class.getResourceAsStream("hosts.properties");
			try {
				if (in != null) {
					hosts.load(in);
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hosts;
	}

	/** 名为 name 的服务器的主机（可带端口），未配置时为 null */
	public String getHost(String name) {
		String server = System.getProperty("app.server");
		if (server != null && server.length() > 0) {
			return URI.create(server).getRawAuthority();
		}
		return hosts().getProperty(name);
	}
}
