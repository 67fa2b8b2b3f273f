/*
 * Turns bracketed emoticon codes, one or two CJK characters in square brackets, into inline
 * images. A code's index i in the expression_array resource selects the drawable id stored in the
 * static field "f" + i of DrawableIds, read by reflection. parseExpression matches codes,
 * applyExpressionSpans sets an ImageSpan over each known one, and the set/append helpers put the
 * result into a view.
 */
package com.tq.shequ.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.tq.shequ.DrawableIds;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	public static String EXPRESSION_PATTERN = "\\[[\\u4E00-\\u9FA5\\uF900-\\uFA2D]{1,2}\\]";

	/**
	 * Read from the application's resources when the class is first loaded, so ShequApplication
	 * must already have an instance by then.
	 */
	public static final String[] EXPRESSION_NAMES = ShequApplication.getInstance().getResources().getStringArray(R.array.expression_array);

	/**
	 * Reads fields f0 through f22; an entry whose field is missing or unreadable is logged and
	 * left as 0.
	 */
	public static  int[] getExpressionResIds() {
		int resIds[] = new int[23];
		Class clz = DrawableIds.class;
		for (int i=0; i<23; i++) {
			try {
				resIds[i] = Integer.parseInt(clz.getDeclaredField("f" + i).get(null).toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return resIds;
	}

	public static int indexOfExpression(String s) {
		// Only strings of one to five characters are compared; a regex match is at most four
		// characters, such as "[" + two characters + "]".
		if(!TextUtils.isEmpty(s) && s.length() < 6) {
			for (int i = 0; i < EXPRESSION_NAMES.length; i++) {
				if (EXPRESSION_NAMES[i].equals(s)) {
					return i;
				}
			}
		}

		return -1;
	}

	public static SpannableString parseExpression(Context context, String text) {
		SpannableString spannableString = new SpannableString(text);
		Pattern pattern = Pattern.compile(EXPRESSION_PATTERN, Pattern.CASE_INSENSITIVE);

		try {
			applyExpressionSpans(context, spannableString, pattern);
		} catch(Exception e) {
			Log.e("dealExpression", e.getMessage());
		}

		return spannableString;
	}

	public static void applyExpressionSpans(Context context, SpannableString spannableString,
			Pattern pattern) throws IllegalAccessException, NoSuchFieldException {
		Class clz = DrawableIds.class;
		Field field;

		Matcher matcher = pattern.matcher(spannableString);
		// Unknown codes and codes whose field holds 0 stay as plain text; each span covers exactly
		// the matched brackets.
		while(matcher.find()) {
			String key = matcher.group();
			int index = indexOfExpression(key);
			if (index >= 0) {
				field = clz.getDeclaredField("f" + index);
				int resId = Integer.parseInt(field.get(null).toString());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);

					int start = matcher.start();
					int end = start + key.length();
					spannableString.setSpan(imageSpan, matcher.start(), end,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	public static void setExpressionText(Context context, String text, TextView v) {
		if(TextUtils.isEmpty(text)) {
			v.setText("");
		} else {
			SpannableString spannable = parseExpression(context, text);
			v.setText(spannable);
		}
	}

	/**
	 * Empty text clears the view rather than appending nothing, so earlier content is removed.
	 */
	public static void appendExpressionText(Context context, String text, TextView v) {
		if(TextUtils.isEmpty(text)) {
			v.setText("");
		} else {
			SpannableString spannable = parseExpression(context, text);
			v.append(spannable);
		}
	}
}
