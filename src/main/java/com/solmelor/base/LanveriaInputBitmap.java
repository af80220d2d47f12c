package com.solmelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An asset image as a Drawable, scaled to width x height (0: its own size on that side).
 */
public class LanveriaInputBitmap extends BitmapDrawable {

	public LanveriaInputBitmap(Context context, int width, int height, String assetName) {
		super(context.getResources(), scaled(JSONParseLayout.getImageFromAssetsFile(context, assetName), width, height));
	}

	private static Bitmap scaled(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (width <= 0 && height <= 0)) {
			return bitmap;
		}
		// A missing side keeps the image's own size on that side, so the aspect ratio can change:
		// a 200x100 image with width 50 becomes 50x100.
		return Bitmap.createScaledBitmap(bitmap, width > 0 ? width : bitmap.getWidth(),
				height > 0 ? height : bitmap.getHeight(), true);
	}
}
