/*
 * Renders a string as a barcode bitmap with ZXing. createQrBitmap turns the type name into a
 * format, clamps the requested size to the screen, and encodes with a UTF-8 character-set hint.
 * Each matrix cell becomes an opaque black or white pixel in an ARGB_8888 bitmap. A null content,
 * a format the writer rejects or a WriterException gives null instead of a bitmap.
 */
package com.tq.shequ.qrcode.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

	/**
	 * Opaque ARGB colors for set and unset matrix cells.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * Clamps the size between a third of the screen's shorter side and the whole shorter side.
	 * Example: on 1080x1920, 2000 gives 1080, 200 gives 360, and 500 is kept.
	 */
	private static int computeQrSize(Context context, int size) {
		WindowManager localWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		int curSize = localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels ? localDisplayMetrics.heightPixels
				: localDisplayMetrics.widthPixels;
		if (size > curSize) {
			size = curSize;
		} else if (size < curSize / 3) {
			size = curSize / 3;
		}
		return size;
	}

	/**
	 * 生成二维码
	 * 
	 * @param c
	 *            上下文
	 * @param content
	 *            内容
	 * @param size
	 *            图像的大小
	 * @param type
	 *            图像的类型,如果为null，则为 Format.QR_CODE
	 */
	public static Bitmap createQrBitmap(Context c, String content, int size,
			String type) {
		Bitmap b = null;
		try {
			b = encodeBitmap(content, parseBarcodeFormat(type),
					computeQrSize(c, size));
		} catch (WriterException e) {
			// The failure is only printed, and the method returns null.
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 生成Bitmap
	 * 
	 * @param content
	 *            生成内容
	 * @param format
	 *            类型，一般为BarcodeFormat.QR_CODE
	 * @param size
	 *            大小
	 */
	@SuppressWarnings("deprecation")
	private static Bitmap encodeBitmap(final String content,
			final BarcodeFormat format, int size) throws WriterException {
		Bitmap result = null;
		// Null content skips encoding and returns null.
		if (content != null) {
			Map<EncodeHintType, Object> hints = null;
			// guessCharset gives UTF-8 for every input, so the hint map is always built.
			String encoding = guessCharset((CharSequence) content);
			if (encoding != null) {
				hints = new EnumMap<EncodeHintType, Object>(
						EncodeHintType.class);
				hints.put(EncodeHintType.CHARACTER_SET, encoding);
			}
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix result2;
			try {
				// The matrix may differ from the requested size, so the pixel loop below uses the
				// matrix's own width and height.
				result2 = writer.encode(content, format, size, size,
						hints);
			} catch (IllegalArgumentException iae) {
				// Unsupported format
				return result;
			}
			int width = result2.getWidth();
			int height = result2.getHeight();
			// Row-major order: cell (x, y) goes to y * width + x, so with width 4, cell (1, 2)
			// lands at 9.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = result2.get(x, y) ? BLACK : WHITE;
				}
			}
			result = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return result;
	}

	private static BarcodeFormat parseBarcodeFormat(String type) {
		BarcodeFormat format;
		try {
			// A null name gives QR_CODE; valueOf needs an exact enum name, and any other name
			// falls back to QR_CODE in the catch.
			format = type != null ? BarcodeFormat.valueOf(type)
					: BarcodeFormat.QR_CODE;
		} catch (IllegalArgumentException iae) {
			// Treat it like the default
			format = BarcodeFormat.QR_CODE;
		}
		return format;
	}

	/**
	 * 获取字符编码
	 */
	private static String guessCharset(CharSequence contents) {
		for (int i = 0; i < contents.length() && contents.charAt(i) <= 0xff; i++) {
		}
		// Returns UTF-8 for every input, whatever the loop above reaches.
		return "UTF-8";
	}
}
