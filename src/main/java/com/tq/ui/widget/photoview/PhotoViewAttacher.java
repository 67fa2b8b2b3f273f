package com.tq.ui.widget.photoview;

import java.util.Map;
import java.util.WeakHashMap;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Adds zooming to an ImageView: pinch to zoom, double tap to step the zoom, drag to pan, all
 * through the view's image Matrix. A long press goes to the listener set with setListener, a
 * single tap to the view's click listener. While the image is not zoomed (or is dragged past its
 * edge) a parent such as a ViewPager may take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/** The attacher now serving each view; a new attacher on the same view replaces the old. */
	private static final Map<ImageView, PhotoViewAttacher> ATTACHED = new WeakHashMap<ImageView, PhotoViewAttacher>();

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private boolean enabled = true;
	private int scrollEdge = EDGE_BOTH;
	private View.OnLongClickListener longClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				// At the image's edge (or not zoomed) the drag goes to the parent, e.g. the pager.
				ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
				if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && distanceX <= -1f)
						|| (scrollEdge == EDGE_RIGHT && distanceX >= 1f))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
				zoomTo(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return PhotoViewAttacher.this.imageView.performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
				}
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndApply();
						return true;
					}
				});
		PhotoViewAttacher previous = ATTACHED.put(imageView, this);
		if (previous != null) {
			imageView.removeOnLayoutChangeListener(previous);
		}
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		update();
	}

	/**
	 * Receives a long press on the image.
	 */
	public void setListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * Turns zooming on or off; off shows the whole image unzoomed.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		update();
	}

	/**
	 * Re-reads the drawable and the view size, and shows the whole image unzoomed.
	 */
	public void update() {
		suppMatrix.reset();
		updateBaseMatrix();
		checkAndApply();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!enabled || imageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Keep the touch until onScroll finds the image can not move that way.
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
			checkAndApply();
		}
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndApply();
	}

	/** Fits the drawable in the view, centred (as FIT_CENTER does). */
	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	/** Keeps the image inside the view (centred where it is smaller) and shows the matrix. */
	private void checkAndApply() {
		if (!enabled) {
			suppMatrix.reset();
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);

			int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float dx = 0;
			float dy = 0;
			if (displayRect.height() <= viewHeight) {
				dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
			} else if (displayRect.top > 0) {
				dy = -displayRect.top;
			} else if (displayRect.bottom < viewHeight) {
				dy = viewHeight - displayRect.bottom;
			}
			if (displayRect.width() <= viewWidth) {
				dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
				scrollEdge = EDGE_BOTH;
			} else if (displayRect.left >= 0) {
				dx = -displayRect.left;
				scrollEdge = EDGE_LEFT;
			} else if (displayRect.right <= viewWidth) {
				dx = viewWidth - displayRect.right;
				scrollEdge = EDGE_RIGHT;
			} else {
				scrollEdge = EDGE_NONE;
			}
			if (viewWidth > 0 && viewHeight > 0) {
				suppMatrix.postTranslate(dx, dy);
			}
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
