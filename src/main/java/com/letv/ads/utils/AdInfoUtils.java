/*
 * Maps numeric ad types to the fixed keys and request codes used elsewhere in the ad code.
 * getARKKey picks a key from the cur mode first and the type second. getAdRequestCt and
 * isInPlayerAd are plain lookups on the type alone.
 */
package com.letv.ads.utils;

import android.util.SparseArray;

public class AdInfoUtils {

	private static SparseArray<String> arkMap = new SparseArray<String>();

	static {
		arkMap.put(0, "s");
		arkMap.put(1, "f");
		arkMap.put(2, "b");
		arkMap.put(3, "a");
		arkMap.put(4, "k");
		arkMap.put(16, "sd");
		arkMap.put(17, "ss");
		arkMap.put(25, "bt");
		arkMap.put(26, "w");
		arkMap.put(27, "sl");
		arkMap.put(23, "e");
	}
    /**
     * A cur of 1 or 3 wins over any type. Otherwise, for example, type 6 with webAdView "x" gives
     * "c_x", type 24 gives "c_h_x", and a type missing from arkMap, such as 8, gives null.
     */
    public static String getARKKey(int type, String webAdView, int cur) {
        if (cur == 1) {
            return "c_l";
        } else if (cur == 3) {
            return "c_offline";
        } else {
            if (type == 5 || type == 6 || type == 7 || type == 9
                    || type == 12 || type == 14 || type == 15 || type == 20 || type == 21) {
                return "c_" + webAdView;
            } else if (type == 24) {
                return "c_h_" + webAdView;
            }
            return arkMap.get(type);
        }
    }

	public static int getAdRequestCt(int type) {
		switch (type) {
		case 5:
			return 2;
		case 6:
			return 6;
		case 7:
			return 7;
		case 9:
			return 3;
		case 14:
			return 4;
		case 21:
			return 11;
		case 25:
			return 9;
		case 16:
			return 10;
		case 17:
			return 8;
		default:
			// Every type not listed, including 2, maps to 0.
			return 0;
		}
	}

	/**
	 * True exactly for types 2 through 7.
	 */
	public static boolean isInPlayerAd(int type) {
		if (type == 2 || type == 6
				|| type == 7 || type == 3
				|| type == 4 || type == 5) {
			return true;
		}
		return false;
	}
}
