/*
 * Finishes a snap back to the row boundary above: scrolls to lastScrollY minus remainder and
 * selects quotient plus offset, notifying as the scroll starts; 130 with itemHeight 60 scrolls to
 * 120.
 */
package com.tq.shequ.view;

class SnapUpTask implements Runnable {
	final ScrollStopChecker checker;
	private final int quotient;
	private final int remainder;

	SnapUpTask(ScrollStopChecker checker, int remainder, int quotient) {
		this.checker = checker;
		this.remainder = remainder;
		this.quotient = quotient;
	}

	public void run() {
		this.checker.wheelView.smoothScrollTo(0, this.checker.wheelView.lastScrollY
				- this.remainder);
		this.checker.wheelView.selectedItem = (this.quotient + this.checker.wheelView.offset);
		this.checker.wheelView.notifyItemSelected();
	}
}
