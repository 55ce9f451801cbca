/*
 * Stand-in for the live-class SDK's kind of live service (com.gensee): the one value the app names.
 */
package com.gensee.common;

public enum ServiceType {
	TRAINING
}
