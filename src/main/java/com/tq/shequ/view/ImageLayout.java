/*
 * Lays out a row or column of ImageViews and loads each picture into one with the universal image
 * loader. Callers pass in reusable ImageViews. loadImageCrop adds a view at a fixed size with
 * centre crop. loadImageFit sizes the view from the picture's own dimensions, within minimums and
 * the given maximums. drainChildren detaches every child and hands the views back so the caller
 * can reuse them. Each added child receives layout params from createParams, which depend on how
 * many children are already present. itemWidth, one third of the screen width less two default
 * margins, is the fallback size.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

public class ImageLayout extends LinearLayout implements View.OnClickListener {

	private int defaultMargin;

	/**
	 * For example, a 1080 px screen with a 15 px default margin gives (1080 - 30) / 3 = 350.
	 */
	private int itemWidth;

	public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMargin(context);
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMargin(context);
	}

	private LayoutParams createParams(int width, int height, int margin) {
		// A margin below 0 or larger than the smaller side falls back to defaultMargin. For
		// example, 90 for a 100×80 item becomes the default.
		if (margin < 0 || margin > Math.min(width, height)) {
			margin = defaultMargin;
		}

		LayoutParams lp = new LayoutParams(width, height);
		// The count is read before addView, so the first child gets no margin. Each later child is
		// offset from the one before it, at the top in a vertical layout or at the left in a
		// horizontal one.
		if (getChildCount() == 0) {
			lp.topMargin = 0;
			lp.leftMargin = 0;
		} else if (this.getOrientation() == LinearLayout.VERTICAL) {
			lp.topMargin = margin;
		} else {
			lp.leftMargin = margin;
		}
		lp.gravity = Gravity.LEFT;

		return lp;
	}

	private void initMargin(Context context) {
		final Resources resources = context.getResources();
		defaultMargin = resources.getDimensionPixelSize(R.dimen.image_default_margin);
		itemWidth = (resources.getDisplayMetrics().widthPixels - defaultMargin * 2) / 3;
	}

	public void loadImage(Image image, ImageView iv, int maxWidth) {
		loadImage(image, iv, maxWidth, maxWidth);
	}

	/**
	 * 按指定大小居中截取显示图片
	 */
	public void loadImage(Image image, ImageView iv, int maxWidth, int maxHeight) {
		loadImageCrop(image, iv, maxWidth, maxHeight, null, defaultMargin);
	}

	public void loadImage(Image image, ImageView iv, int maxWidth, int maxHeight,
			DisplayImageOptions options) {
		loadImageFit(image, iv, maxWidth, maxHeight, options, defaultMargin);
	}

	/**
	 * 按图片比例缩放显示，不进行截取；图片尺寸未知时使用一格的尺寸截取显示
	 */
	public void loadImageFit(Image image, ImageView iv, int maxWidth, int maxHeight,
			DisplayImageOptions options, int margin) {
		// Width is raised to the minimum first, then height, then both are capped by the maxima,
		// so the maxima win. For example, a 100×50 image with 300 max becomes 140×70, then 160×80.
		// Integer division truncates at every step.
		final int MIN_WIDTH = 140;
		final int MIN_HEIGHT = 80;
		int dwidth, dheight, w;
		w = dwidth = image.getWidth();
		dheight = image.getHeight();
		// With an unknown size, the fallback is a square crop of itemWidth. The options and margin
		// passed in are not used on that path.
		if (dwidth > 0 && dheight > 0) {
			if (dwidth < MIN_WIDTH) {
				dwidth = MIN_WIDTH;
				dheight = dheight * MIN_WIDTH / w;
			} else {
				dwidth = w;
			}
			if (dheight < MIN_HEIGHT) {
				dwidth = dwidth * MIN_HEIGHT / dheight;
				dheight = MIN_HEIGHT;
			}
			if (dwidth > maxWidth) {
				dheight = dheight * maxWidth / dwidth;
				dwidth = maxWidth;
			}
			if (dheight > maxHeight) {
				dwidth = dwidth * maxHeight / dheight;
				dheight = maxHeight;
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The Image is stored on the view under R.id.image so it can be found from the view
			// later.
			iv.setTag(R.id.image, image);
			iv.setVisibility(View.VISIBLE);
			super.addView(iv, createParams(dwidth, dheight, margin));
			// ImageSize passes the computed box to the loader as the target size, not the bitmap's
			// own size.
			ImageLoader.getInstance().displayImage(
					UrlUtils.resolveUrl(image.getPath()), new ImageViewAware(iv), options, new ImageSize(dwidth,
							dheight), null, null);
		} else {
			loadImage(image, iv, itemWidth, itemWidth);
		}
	}

	/**
	 * Every child is cast to ImageView, so only ImageViews may be added to this layout. Views are
	 * collected before removeAllViews so the indexes stay valid during the loop. They are then
	 * hidden, with their animations cleared, and appended to dest for reuse.
	 */
	public void drainChildren(ArrayList<ImageView> dest) {
		ArrayList<ImageView> removed = new ArrayList<ImageView>();
		for (int i = 0; i < getChildCount(); i++) {
			ImageView iv = (ImageView) getChildAt(i);
			iv.clearAnimation();
			iv.setVisibility(View.GONE);
			removed.add(iv);
		}
		super.removeAllViews();
		dest.addAll(removed);
	}

	public void loadImageCrop(Image image, ImageView iv, int maxWidth, int maxHeight,
			DisplayImageOptions options, int margin) {
		// A non-positive width or height makes both dimensions fall back to itemWidth, as a
		// square.
		if (maxWidth <= 0 || maxHeight <= 0) {
			maxWidth = itemWidth;
			maxHeight = itemWidth;
		}
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setTag(R.id.image, image);
		iv.setVisibility(View.VISIBLE);
		super.addView(iv, createParams(maxWidth, maxHeight, margin));
		ImageLoader.getInstance().displayImage(
				UrlUtils.resolveUrl(image.getPath()), new ImageViewAware(iv), options, new ImageSize(maxWidth,
						maxHeight), null, null);
	}

	public void onClick(View v) {
	}

	public int getDefaultMargin() {
		return defaultMargin;
	}
}
