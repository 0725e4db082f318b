// Stands in for Umeng social's UMImage: the picture of a share, which nothing here sends.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
