/*
 * Loads an AdMob ad into the AdView with the given id in an activity's layout, marking the request
 * as a test when isTest is true.
 */
package com.norrano.quicklock;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdSenseUtil {
	public static boolean isTest = false;

	public static void addAdSense(Activity act, int adViewId) {
		AdView adView = (AdView) act.findViewById(adViewId);
		// 构造一个请求
		AdRequest request = new AdRequest();
		if (isTest) {// 加上测试标记
			request.setTesting(true);
		}

		// 取得广告视图加载 AdMob 的 AdSense 请求
		adView.loadAd(request);

	}
}
