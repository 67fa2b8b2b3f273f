/*
 * Builds intents to view a URL, dial a number or capture a photo into a file, and starts an
 * activity while swallowing launch failures.
 */
package com.tq.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tq.lib.log.Logger;

import java.io.File;
import java.util.regex.Pattern;

public class IntentUtils {
	public static Intent createViewIntent(String url) {
		if (url == null)
			url = "";
		Intent intent = new Intent();
		// 设置Action属性
		intent.setAction(Intent.ACTION_VIEW);
		if (!Pattern.matches("^[\\w-]+://.*$", url)) {
			url = "http://" + url;
		}
		intent.setData(Uri.parse(url));
		return intent;
	}

	public static Intent createCallIntent(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// fromParts encodes the number as the tel URI's scheme-specific part.
		intent.setData(Uri.fromParts("tel", number, null));
		return intent;
	}

	public static Intent createCaptureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static boolean startActivitySafely(Activity activity, Intent intent,
			int messageResId) {
		// True only when startActivity returned normally. Launch failures are logged, not shown;
		// the toast appears only when the intent or activity is null, and only if messageResId is
		// non-zero.
		boolean success = false;
		if (intent != null && activity != null) {
			try {
				activity.startActivity(intent);
				success = true;
			} catch (ActivityNotFoundException e) {
				Logger.logException(e);
			} catch (SecurityException e) {
				Logger.logException(e);
			}
		} else {
			if (messageResId != 0) {
				Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return success;
	}
}
