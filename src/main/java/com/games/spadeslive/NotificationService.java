/*
 * Polls the server for this device on a fixed period and posts a system notification built from
 * the reply. onCreate reads the period in minutes from the private file notification.txt, falls
 * back to 60 on any read or parse failure, and schedules the first check only when the period is
 * positive. Each run of mCheck sends one GET, whose reply arrives on a Handler made in that run,
 * and then posts itself again on mHandlerCheck. onDestroy removes the pending run. notificar turns
 * a reply into a notification whose tap opens myWindowMessage with the split reply.
 */
package com.games.spadeslive;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.FileInputStream;
import java.io.InputStreamReader;

import com.games.spadeslive.connection.HttpConnection;

/**
 * Consulta al servidor cada cierto tiempo (minutos de notification.txt, 60 si no hay archivo,
 * 0 = nunca) y publica la notificacion 1 (mensajes) o 2 (una pagina para mostrar).
 */
public class NotificationService extends Service {
	/**
	 * Made while the service is constructed, so it runs mCheck on the main looper.
	 */
	private Handler mHandlerCheck = new Handler();
	private int minutos = 60;

	private Runnable mCheck = new Runnable() {
		public void run() {
			// Created inside run, so it binds to the same looper and receives the message that
			// HttpConnection sends from its own thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String response = (String) message.obj;
					// Only what 2 carries a body. A reply of ok|1|3 splits into {ok, 1, 3} and
					// gives the text "3 new messages". A second field other than 1 or 2 posts
					// nothing.
					if (message.what == 2 && globalapp.response_ok(response)) {
						String[] arr = response.split("[|]");
						if (arr[1].equals("1")) notificar(1, "New messages", arr[2] + " new messages", arr);
						else if (arr[1].equals("2")) notificar(2, "News", "Tap to see", arr);
					}
				}
			};
			new HttpConnection(handler).get(globalapp.url + "php/android_notification.php?device_id=" + globalapp.deviceId);
			// Rescheduled right after the request is sent, not when the reply comes, so checks
			// stay one period apart even if a reply never arrives. The delay is computed as a
			// long: 60 minutes gives 3,600,000 ms.
			mHandlerCheck.postDelayed(mCheck, minutos * 60000L);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			FileInputStream fIn = openFileInput("notification.txt");
			char[] inputBuffer = new char[16];
			int n = new InputStreamReader(fIn).read(inputBuffer);
			fIn.close();
			// Reads at most 16 characters, and trim allows a trailing newline, so "15\n" gives 15.
			// An empty file makes n equal -1, the String constructor then throws, and the catch
			// restores 60.
			minutos = Integer.parseInt(new String(inputBuffer, 0, n).trim());
		} catch (Exception e) {
			minutos = 60;
		}
		// Zero or a negative value schedules nothing, so the service stays alive without polling.
		if (minutos > 0) mHandlerCheck.postDelayed(mCheck, minutos * 60000L);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed; onCreate then reads the period
		// again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandlerCheck.removeCallbacks(mCheck);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void notificar(int id, String titulo, String texto, String[] arr) {
		Intent intento = new Intent(this, myWindowMessage.class);
		intento.putExtra("id", id);
		intento.putExtra("arr", arr);
		// Using id as the request code keeps one pending intent per notification kind, and
		// FLAG_UPDATE_CURRENT replaces its extras with the newest reply.
		PendingIntent pi = PendingIntent.getActivity(this, id, intento, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notificacion = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		// Reusing the same id replaces an earlier notification of that kind instead of adding a
		// second one.
		globalapp.mNotificationManager.notify(id, notificacion);
	}
}
