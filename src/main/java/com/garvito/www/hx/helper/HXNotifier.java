package com.garvito.www.hx.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.belbevel.Util.SharePreferenceUtils;
import com.belbevel.www.ChatHistoryActivity;
import com.elrolix.www.api.DBApi;
import com.easemob.chat.EMMessage;

/**
 * Tells the user of new chat messages: a status-bar notification while the app is in the background, and a
 * vibration and tone as the settings (震动, 声音) allow. reset() clears the notification once a screen is shown.
 */
public class HXNotifier {
	private static final int NOTIFY_ID = 341;
	private final Context appContext;
	private int notifyCount;
	private long lastNotifyTime;

	HXNotifier(Context appContext) {
		this.appContext = appContext;
	}

	/** A new chat message while no screen of the app is shown. */
	public synchronized void onNewMsg(EMMessage message) {
		notifyCount++;
		Intent intent = new Intent(appContext, ChatHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setTicker("您有新的聊天消息")
				.setContentTitle("新消息")
				.setContentText("您有" + notifyCount + "条新消息")
				.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
		viberateAndPlayTone(message);
	}

	/** Vibrates and plays the notification tone (at most once a second); message may be null. */
	public synchronized void viberateAndPlayTone(EMMessage message) {
		long now = System.currentTimeMillis();
		if (now - lastNotifyTime < 1000) {
			return;
		}
		lastNotifyTime = now;
		if (DBApi.getInstance().needVibrator(appContext)) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (SharePreferenceUtils.getInstance().readBooleanPreference(appContext, "public_path", "APP_NEED_VOICE", true)) {
			// the tone is best effort: a device without a playable default tone stays silent
			try {
				Ringtone ringtone = RingtoneManager.getRingtone(appContext,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (ringtone != null) {
					ringtone.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Clears the new-message notification and its count. */
	public synchronized void reset() {
		notifyCount = 0;
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID);
	}
}
