/*
 * Draws a row of square dots that marks the current item out of a total. The drawables, the
 * spacing and the alignment mode come from StyleableIds.DotView attributes. onSizeChanged derives
 * the dot size from the height and the usable width from the width. setTotal and setIndex set the
 * count and the highlighted position. onDraw draws every inactive dot, then the active dot at
 * index. Nothing is drawn until the size is known and setTotal has given a count, because count
 * starts at 0.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tq.shequ.StyleableIds;

/**
 * 表示条目索引的小圆点控件
 * <p>
 * 圆点表示当前所在的条目序号，圆点数量表示总共的条目数。
 * <p>
 * 若在布局中声明，则需要指定活动状态的Drawable和非活动状态的
 * Drawable，建议在XML布局文件中使用几何图形(<shape>标签)表示。
 */
public class DotView extends View {

	private Drawable activeDrawable;
	private Drawable inactiveDrawable;

	/**
	 * -1 means the attribute is unset. onSizeChanged then replaces it with the dot size.
	 */
	private int spacing;
	/**
	 * 0 centres the row, 2 right-aligns it, and any other value leaves it at the left padding.
	 */
	private int mode;

	private int dotSize;
	private int count;
	private int availableWidth;
	/**
	 * The padding is cached in the constructor, so padding changed later is not picked up.
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	private int index;

	public DotView(Context context) {
		super(context);
	}

	public DotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.DotView,
				defStyle, 0);
		activeDrawable = a.getDrawable(0);
		inactiveDrawable = a.getDrawable(1);
		spacing = a.getDimensionPixelSize(2, -1);
		mode = a.getInt(3, 0);
		a.recycle();
		
		cachePadding();
	}

	private void cachePadding() {
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (dotSize <= 0 || availableWidth <= 0 || count <= 0) {
			return;
		}

		canvas.save();

		// For example, 3 dots of 10 px with 10 px spacing give 50. With 100 px available in mode
		// 0, startX becomes paddingLeft + 25.
		final int allWidth = count * dotSize + (count - 1) * spacing;
		int startX = paddingLeft;
		if (mode == 0) {
			startX += (availableWidth - allWidth) / 2;
		} else if (mode == 2){
			startX += (availableWidth - allWidth);
		}
		
		// 绘制非活动状态的圆点
		for (int i = 0; i < count; i++) {
			if (i != index) {
				int left = startX + (dotSize + spacing) * i;

				inactiveDrawable.setBounds(left, paddingTop, left + dotSize, paddingTop
						+ dotSize);
				inactiveDrawable.draw(canvas);
			}
		}

		// 绘制活动状态的圆点
		int left = startX + index * (dotSize + spacing);
		activeDrawable.setBounds(left, paddingTop, left + dotSize, paddingTop + dotSize);
		activeDrawable.draw(canvas);

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w <= 0 || h <= 0) {
			return;
		}
		// Dots are squares as tall as the content height. They are placed only from the top
		// padding, with no vertical centring.
		dotSize = h - paddingTop - paddingBottom;
		availableWidth = w - paddingLeft - paddingRight;

		// The -1 default is replaced only once. After that the spacing stays at the first measured
		// dot size, even if the view is resized.
		if (spacing == -1) {
			spacing = dotSize;
		}
	}

	/**
	 * 设置当前条目的索引
	 */
	public void setIndex(int index) {
		// Negative values become 0 and values past the end are clamped. With 5 dots, index 9 gives
		// 4. setTotal should run first, because the clamp uses count.
		if (index <= 0) {
			this.index = 0;
		} else {
			this.index = Math.min(index, count - 1);
		}
		postInvalidate();
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Totals below 1 become 1. This method requests no redraw; setIndex's postInvalidate does.
	 */
	public void setTotal(int total) {
		if (total < 1) {
			this.count = 1;
		} else {
			this.count = total;
		}
	}
}
