/*
 * Smooth-scrolls a WheelView to itemHeight times position, which brings padded item
 * position+offset into the middle row.
 */
package com.tq.shequ.view;

class ScrollToIndexTask implements Runnable {
	final WheelView wheelView;
	private final int position;

	ScrollToIndexTask(WheelView wheelView, int position) {
		this.wheelView = wheelView;
		this.position = position;
	}

	public void run() {
		this.wheelView.smoothScrollTo(0, wheelView.itemHeight * this.position);
	}
}
