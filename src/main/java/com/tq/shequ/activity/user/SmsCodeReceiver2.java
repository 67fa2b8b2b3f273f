/*
 * Listens for incoming SMS while Register is open and fills the verification code box with a code
 * taken from the message. Only messages that contain the app's name are read. The box is filled
 * only on the user step and only when it is still empty, so text the user typed is kept.
 */
package com.tq.shequ.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tq.shequ.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsCodeReceiver2 extends BroadcastReceiver {
	
	final Register register;

	SmsCodeReceiver2(Register register) {
		this.register=register;
	}

	/**
	 * Returns the last run of exactly six digits in a message containing the app name, or null;
	 * for example, in "code 123456, ref 98" only "123456" has six digits and is returned.
	 */
	private String extractVerifyCode(String msg) {
		String code=null;
		if (!TextUtils.isEmpty(msg) && msg.indexOf(register.getString(R.string.app_name))>=0) {
			Matcher m=Pattern.compile("[0-9]+").matcher(msg);
			while(m.find()) {
				// Runs of other lengths are skipped; when several six-digit runs exist, the last
				// one found wins.
				if(m.group().length()==6) code=m.group();
			}
		}
		return code;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {// 短信接收广播
			// Each PDU holds one SMS part, and each part is checked on its own.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu: pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				String code=extractVerifyCode(sms.getDisplayMessageBody());
				// The input must be empty after trimming, so a code already present, typed or
				// filled, is never overwritten.
				if(!TextUtils.isEmpty(code) && register.step==Register.STEP_USER && TextUtils.isEmpty(register.authCodeInput.getText().toString().trim())) {
					register.authCodeInput.setText(code);
				}
			}
		}
	}
}
