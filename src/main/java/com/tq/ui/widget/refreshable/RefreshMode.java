package com.tq.ui.widget.refreshable;

/**
 * Which pulls a refreshable widget answers.
 */
public enum RefreshMode {

	/** Pulls are ignored. */
	DISABLED,

	/** A pull down at the top refreshes. */
	PULL_DOWN_TO_REFRESH,

	/** A pull up at the bottom refreshes; the value of ptrMode="pullUpFromBottom". */
	PULL_UP_TO_REFRESH,

	/** Both pulls refresh. */
	BOTH;

	boolean canPullDown() {
		return this == PULL_DOWN_TO_REFRESH || this == BOTH;
	}

	boolean canPullUp() {
		return this == PULL_UP_TO_REFRESH || this == BOTH;
	}

	/**
	 * Maps a ptrMode attribute value: disabled 0, pullDownFromTop 1, pullUpFromBottom 2, both 3.
	 */
	static RefreshMode fromAttrValue(int value) {
		switch (value) {
		case 0:
			return DISABLED;
		case 2:
			return PULL_UP_TO_REFRESH;
		case 3:
			return BOTH;
		default:
			return PULL_DOWN_TO_REFRESH;
		}
	}
}
