/*
 * Fetches Glide's request manager for an Activity or Context, cast to GlideRequests; the cast
 * fails with ClassCastException if Glide builds another manager type.
 */
package com.bravitec.frame.imageloader.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideUtils {

	public static GlideRequests getRequests(Activity activity) {
		return (GlideRequests) Glide.with(activity);
	}
	
	public static GlideRequests getRequests(Context context) {
		return (GlideRequests) Glide.with(context);
	}

}
