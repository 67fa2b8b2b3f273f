/*
 * A TextView that shows a number as a price using a format string from resources. The constructor
 * reads three StyleableIds.PriceView attributes by index: 0 picks the alternate format, 1 turns on
 * strike-through, and 2 gives a size for the first character. setPrice formats the value with
 * StringFormatter.formatDecimal. When a size was given, it also applies an AbsoluteSizeSpan to the
 * first character through a reused builder.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.StyleableIds;
import com.tq.shequ.util.StringFormatter;

/**
 * 显示货币数量的文本控件
 * <p>
 * 可以直接使用 {@link #setText(CharSequence)}或 {@link #setText(int)} ，也可以使用
 * {@link #setPrice(double)} 设置文本
 * <p>
 * 首字符的字体大小只有在使用 {@link #setPrice}来设置文本时才起作用
 * <p>
 * 另外，支持android标准的所有文本属性(android:textSize, android:textColor，等等）
 */
public class PriceView extends TextView {

	private String format;

	public PriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * This field is null unless attribute 2 gives a positive pixel size. setPrice then sets plain
	 * text.
	 */
	private AbsoluteSizeSpan sizeSpan;

	private int textSize;
	
	private SpannableStringBuilder spannable = new SpannableStringBuilder();

	public PriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PriceView, defStyle, 0);
		textSize = a.getDimensionPixelSize(2, 0);
		boolean altFormat = a.getBoolean(0, false);
		boolean strickThrough = a.getBoolean(1, false);
		a.recycle();

		if (textSize > 0) {
			sizeSpan = new AbsoluteSizeSpan(textSize, false);
		}

		if (altFormat) {
			format = getResources().getString(R.string.rmb_format2);
		} else {
			format = getResources().getString(R.string.rmb_format1);
		}

		// 设置删除线
		if (strickThrough) {
			// setFlags replaces every existing paint flag, so only strike-through and
			// anti-aliasing stay on.
			getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}

	/**
	 * 按货币格式显示给定的值
	 */
	public void setPrice(double value) {
		if (sizeSpan != null) {
			// The shared builder is emptied before each use, so text from an earlier price does
			// not remain.
			spannable.delete(0, spannable.length());
			spannable.append(String.format(format, StringFormatter.formatDecimal(value)));
			// The span always covers the first character of the formatted text, whatever that
			// character is.
			spannable.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			setText(spannable);
		} else {
			setText(String.format(format, StringFormatter.formatDecimal(value)));
		}
	}

}
