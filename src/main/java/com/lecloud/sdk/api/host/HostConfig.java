/*
 * Looks hosts up through a new ConfigReader, so app.server overrides them too.
 */
package com.lecloud.sdk.api.host;

import com.lecloud.sdk.api.config.ConfigReader;

/**
 * 统计服务器主机，与 ConfigReader 同一份配置
 */
public class HostConfig {

	public String getValue(String name) {
		return new ConfigReader().getHost(name);
	}
}
