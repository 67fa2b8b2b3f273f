/*
 * Static helpers that post and cancel status bar notifications through the system
 * NotificationManager. showNotificationWithAppTitle supplies the app name as the title and
 * delegates to showNotification, which posts an auto-cancel notification with sound and lights
 * under the caller's id. showTickerNotification posts a ticker with a transparent icon and an
 * empty intent.
 */
package com.tq.shequ;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
	
	public static void cancelNotification(Context context, int id) {
		((NotificationManager)context.getSystemService("notification")).cancel(id);
	}

	public static void showNotificationWithAppTitle(Context context, PendingIntent contentIntent, 
			String text, int id) {
		showNotification(context, contentIntent, context.getString(R.string.app_name), 
				text, id);
	}

	public static void showNotification(Context context, PendingIntent contentIntent, 
			String title, String text, int id) {
		// Ids below 1, such as 0 or -5, post nothing and return silently.
		if (id < 1) {
			return;
		}
		final Notification notification = new Notification();
		notification.tickerText = text;
		notification.icon = R.drawable.icon;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(context.getApplicationContext(), 
				title, text, contentIntent);
		((NotificationManager) context.getSystemService("notification")).notify(id,
				notification);
	}

	public static void showTickerNotification(Context context, String text) {
		Intent i = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
				0, i, PendingIntent.FLAG_ONE_SHOT);
		// It is posted under one fixed id, so each new ticker replaces a previous one that is
		// still shown.
		Notification notification = new Notification();
		notification.icon = R.drawable.transparent;
		notification.tickerText = text;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(context.getApplicationContext(),
				context.getText(R.string.app_name), text, pendingIntent);
		((NotificationManager) context.getSystemService("notification")).notify(
				102, notification);
	}
}
