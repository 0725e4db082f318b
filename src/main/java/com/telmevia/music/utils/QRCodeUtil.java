/*
 * Builds a QR code bitmap with ZXing, optionally draws a logo in the centre, and writes it to a
 * file as JPEG.
 */
package com.telmevia.music.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	/**
	 * 生成二维码图片(可在中间加logo)并保存到filePath, 成功返回true
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// The UTF-8 hint makes ZXing encode non-ASCII content, such as Chinese text, in UTF-8.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Pixels are stored row by row: index y * widthPix + x, so (3, 2) in a
					// 100-pixel-wide image lands at 203.
					pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				// The logo is scaled to a square one fifth of the width: a 500 px code gets a 100
				// px logo drawn at (200, 200) so it is centred.
				int size = widthPix / 5;
				new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(logoBm, size, size, true),
						(widthPix - size) / 2, (heightPix - size) / 2, null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			// JPEG at quality 100; the result of compress is returned, so false can also mean the
			// encoding step failed.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
