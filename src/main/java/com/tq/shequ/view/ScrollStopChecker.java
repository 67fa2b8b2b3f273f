/*
 * Polls a WheelView after a scroll until its position stops changing, then lines it up with a row
 * and reports the selection.
 */
package com.tq.shequ.view;

class ScrollStopChecker implements Runnable {
	final WheelView wheelView;

	ScrollStopChecker(WheelView wheelView) {
	    this.wheelView = wheelView;
	}

    public void run() {
        int newY = this.wheelView.getScrollY();
        // Equal readings one scrollDelay apart mean the scroll has settled. With itemHeight 60,
        // lastScrollY 130 gives remainder 10 and divided 2, so SnapUpTask returns to 120; 170
        // gives remainder 50, above 30, so SnapDownTask goes to 180.
        if (this.wheelView.lastScrollY - newY == 0) {
            int remainder = this.wheelView.lastScrollY % this.wheelView.itemHeight;
            int divided = this.wheelView.lastScrollY / this.wheelView.itemHeight;

            if (remainder == 0) {
                this.wheelView.selectedItem = (divided + this.wheelView.offset);
                this.wheelView.notifyItemSelected();
            } else {
	            if (remainder > (this.wheelView.itemHeight / 2)) { // 需要向上滚动到底部
		            this.wheelView.post(new SnapDownTask(this, remainder, divided));
	            } else {
		            this.wheelView.post(new SnapUpTask(this, remainder, divided));
	            }
            }

        } else {
            this.wheelView.lastScrollY = this.wheelView.getScrollY();
            this.wheelView.postDelayed(this.wheelView.scrollChecker, this.wheelView.scrollDelay);
        }
    }
}
