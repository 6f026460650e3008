/*
 * Stand-in for the QQ SDK's entry class (no registry serves that SDK, and QQ Zone is another app's
 * service). It shares nothing: a(activity, bundle, listener) checks the share request it is given
 * and answers the listener at once, with a(Object) when every "imageUrl" names a file that exists,
 * and with a(d) and the reason otherwise.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void a(Activity activity, Bundle params, b listener) {
		ArrayList<String> images = params.getStringArrayList("imageUrl");
		if (images == null || images.isEmpty()) {
			listener.a(new d(-1, "没有图片"));
			return;
		}
		for (String image : images) {
			if (!new File(image).exists()) {
				listener.a(new d(-2, "图片不存在：" + image));
				return;
			}
		}
		listener.a((Object) appId);
	}
}
