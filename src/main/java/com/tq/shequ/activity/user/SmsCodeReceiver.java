/*
 * Fills FindPassword's code field from incoming SMS. Each message body that contains the app name
 * is scanned for runs of digits, and the last run of exactly six digits is taken as the code. The
 * code is written only at step 2 and only when the field is empty, so text the user typed is never
 * replaced.
 */
package com.tq.shequ.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tq.shequ.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsCodeReceiver extends BroadcastReceiver {
    final FindPassword findPassword;

    SmsCodeReceiver(FindPassword findPassword) {
        this.findPassword = findPassword;
    }

    /**
     * Example: a body with the app name and the runs 12 and 123456 gives 123456; two six-digit
     * runs give the later one; no six-digit run gives null.
     */
    private String extractVerificationCode(String source) {
        String code = null;
        if (!TextUtils.isEmpty(source)) {
            String appName = findPassword.getString(R.string.app_name);
            if (source.indexOf(appName) >= 0) {
                Pattern p = Pattern.compile("[0-9]+");
                Matcher matcher = p.matcher(source);
                while (matcher.find()) {
                    String candidate = matcher.group();
                    if (candidate.length() == 6) {
                        code = candidate;
                    }
                }
            }
        }

        return code;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts with any other action are ignored.
		if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			// A message can arrive split over several PDUs, and each one is parsed and checked on
			// its own.
			for (Object object : pdus) {
				SmsMessage smsMessage = SmsMessage
						.createFromPdu((byte[]) object);
				String msg = smsMessage.getDisplayMessageBody();
				String code = extractVerificationCode(msg);
				if (!TextUtils.isEmpty(code) && findPassword.step == 2) {
					String input = findPassword.codeInput.getText()
							.toString().trim();
					if (TextUtils.isEmpty(input)) {
						findPassword.codeInput.setText(code);
					}
				}
			}

			return;
		}
	}
}
