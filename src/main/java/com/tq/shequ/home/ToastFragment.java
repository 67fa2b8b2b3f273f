/*
 * Base fragment that shows short, vertically centered toasts through one reused Toast, and only
 * while the fragment is visible and resumed.
 */
package com.tq.shequ.home;

import android.view.Gravity;
import android.widget.Toast;

public class ToastFragment extends BaseFragment {

	/**
	 * Created on first use and then reused, so repeated calls update one toast instead of making
	 * new ones.
	 */
	private Toast toast;
	
	protected void showToast(int resId) {
		// Calls made while the fragment is hidden or paused, such as from late network replies,
		// show nothing.
		if (!isVisible() || !isResumed()) return;
		if(toast==null) {
			toast=Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}
	
	protected void showToast(String text) {
		// The same rules as the resource version apply, and both share one toast, so text from
		// either replaces the other.
		if (!isVisible() || !isResumed()) return;
		if(toast==null) {
			toast=Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
