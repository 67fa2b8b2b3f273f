/*
 * Finishes a snap to the row boundary below: scrolls to lastScrollY minus remainder plus
 * itemHeight, then selects quotient plus offset plus one and notifies; 170 with itemHeight 60
 * scrolls to 180.
 */
package com.tq.shequ.view;

class SnapDownTask implements Runnable {
	final ScrollStopChecker checker;
	private final int quotient;
	private final int remainder;

	SnapDownTask(ScrollStopChecker checker, int remainder, int quotient) {
		this.checker = checker;
		this.remainder = remainder;
		this.quotient = quotient;
	}

	public void run() {
		this.checker.wheelView.smoothScrollTo(
				0,
				this.checker.wheelView.lastScrollY - remainder
						+ this.checker.wheelView.itemHeight);
		this.checker.wheelView.selectedItem = (quotient
				+ this.checker.wheelView.offset + 1);
		this.checker.wheelView.notifyItemSelected();
	}
}
