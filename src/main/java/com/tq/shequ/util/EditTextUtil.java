/*
 * Moves the selection to the end of Spannable text; other text is ignored.
 */
package com.tq.shequ.util;

import android.text.Selection;
import android.text.Spannable;

public class EditTextUtil {

	public static void moveCursorToEnd(CharSequence text) {
		if(text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
	}
}
