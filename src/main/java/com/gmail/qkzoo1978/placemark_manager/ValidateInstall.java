/*
 * Checks through qUtils.isAppInstalled whether a fixed package is installed; the method is an
 * ordinary void method, not a constructor.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;

import com.gmail.qkzoo1978.library.qUtils;

public class ValidateInstall {
	
	public void ValidateInstall(Context context) {
		if (!qUtils.isAppInstalled(context, "com.example.author.placemark_manager.license")){
		}
	}
}
