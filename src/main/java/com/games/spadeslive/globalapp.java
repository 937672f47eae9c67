/*
 * Keeps the app's shared state in static fields that the activities, the notification service and
 * the dialogs read directly. onCreate fills the notification manager, a width scale, the device
 * id, the service intent, the server base URL and the lang table of interface strings from
 * resources. Every other field keeps its initializer until some other code assigns it. Statics
 * reset when the process restarts, so values set later, such as the user and opponent fields,
 * sound_state and the publish fields, last only as long as the process.
 */
package com.games.spadeslive;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

/**
 * Estado comun de la aplicacion. onCreate lo prepara antes que cualquier actividad, el receptor
 * de arranque o el servicio de notificaciones.
 */
public class globalapp extends Application {
	public static NotificationManager mNotificationManager;
	public static float screen_mult = 1;
	public static boolean app_iniciada = false;
	public static String deviceId = "";
	public static Intent intent_service;
	public static String url = "";
	public static String sound_state = "on";
	public static String user_uid = "";
	public static String user_firstname = "";
	public static String user_lang = "en";
	public static String player2_id = "";
	public static String player2_name = "";
	public static String player2_pic = "";
	public static int max_hands = 10;
	public static int max_timeout = 3;
	public static int limite_tiempo_jugar = 30; //segundos por turno
	public static int delay_game = 2000; //ms entre consultas del juego
	public static int delay_chat = 5000; //ms entre consultas del chat
	public static boolean facebook_publish = false;
	public static String facebook_publish_url = "";
	public static String facebook_publish_img = "";
	public static String facebook_publish_title = "";
	public static String facebook_publish_description = "";
	public static String url_facebook_publish = "";
	/**
	 * Maps an integer key to an interface string; filled once in onCreate from R.array.lang.
	 */
	private static SparseArray<String> lang = new SparseArray<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Width in pixels divided by density is the width in dp; dividing that by 320 gives 1 on a
		// 320 dp screen and 1.5 on a 480 dp one.
		screen_mult = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density / 320f;
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		intent_service = new Intent(this, NotificationService.class);
		url = getString(R.string.url);
		url_facebook_publish = url;
		for (String linea : getResources().getStringArray(R.array.lang)) {
			// Each entry must be "number|text". A split limit of 2 keeps any later '|' inside the
			// text, so "12|a|b" maps 12 to "a|b".
			String[] arr = linea.split("[|]", 2);
			lang.put(Integer.parseInt(arr[0]), arr[1]);
		}
	}

	public static String get_lang(int n) {
		// An unknown key gives the empty string, never null.
		return lang.get(n, "");
	}

	public static boolean response_ok(String r) {
		// Null and any reply that does not start with "ok|" count as failure: "ok|end" passes,
		// while "okay|game" and an HTML error page fail.
		return r != null && r.startsWith("ok|");
	}

	public static void mostrar_historial(Context c, String uid, String name) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		LinearLayout layout = new LinearLayout(c);
		WebView wb = new WebView(c);
		wb.loadUrl(url + "php/android_historial.php?uid=" + uid);
		layout.addView(wb, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		alert.setTitle(name);
		alert.setView(layout);
		alert.setNeutralButton(get_lang(179), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		// show throws if c cannot host a window; the exception is dropped, so callers go on
		// without a dialog.
		try { alert.show(); } catch (Exception e) {}
	}
}
