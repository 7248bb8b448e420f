/*
 * Loads a drawable resource as a full-size bitmap through BitmapFactory.decodeResource, either
 * returned or set on an ImageView.
 */
package com.cynovia.irunningplus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes drawables straight into bitmaps for the screens that swap icons on every refresh.
 */
public class ImageUtil {

	public static void setImageViewResource(ImageView iv, Resources res, int drawableId) {
		// Decodes a new bitmap on every call; nothing is cached.
		iv.setImageBitmap(BitmapFactory.decodeResource(res, drawableId));
	}

	public static Bitmap readBitmap(Context ctx, int drawableId) {
		return BitmapFactory.decodeResource(ctx.getResources(), drawableId);
	}
}
