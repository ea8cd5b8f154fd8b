/*
 * Stand-in for Umeng's update SDK, which no registry serves. Its update service cannot be reached
 * here, so a check finds no update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
