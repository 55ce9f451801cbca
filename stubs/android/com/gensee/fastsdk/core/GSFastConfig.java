/*
 * Stand-in for the live-class SDK's start options (com.gensee): whether the user starts the class
 * as its publisher (teacher) or joins to watch.
 */
package com.gensee.fastsdk.core;

public class GSFastConfig {
	private boolean publish;

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	public boolean isPublish() {
		return publish;
	}
}
