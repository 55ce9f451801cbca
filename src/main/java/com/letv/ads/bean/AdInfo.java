/*
 * Holds the ad elements returned by one ad request, plus the ac field.
 */
package com.letv.ads.bean;

import java.util.ArrayList;

/**
 * 一次广告请求的结果：广告列表
 */
public class AdInfo {

	public ArrayList<AdElementMime> adLists;
	public String ac;
}
