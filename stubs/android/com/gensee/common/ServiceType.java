/*
 * Stand-in for the live-class SDK's kind of live service (com.gensee): the values the app names.
 */
package com.gensee.common;

public enum ServiceType {
	WEBCAST, TRAINING
}
