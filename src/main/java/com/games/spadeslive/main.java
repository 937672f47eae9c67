/*
 * Entry screen that asks for a name and starts a game. onCreate sets globalapp.app_iniciada,
 * starts NotificationService through the intent that globalapp prepared, and builds the layout in
 * code; onDestroy clears the flag. click_jugar sends the trimmed name and the device id. A reply
 * of the form ok|ok|... fills the user and opponent fields of globalapp before game is started, so
 * the game screen finds them already set.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.games.spadeslive.connection.HttpConnection;

/**
 * Lobby: toma el nombre del jugador, pide una partida al servidor y abre el juego.
 */
public class main extends Activity {
	private EditText input_nombre;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalapp.app_iniciada = true;
		// globalapp.onCreate has already built intent_service. Starting a service that is already
		// running only delivers another onStartCommand.
		startService(globalapp.intent_service);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		layout.setBackgroundResource(R.drawable.style3_fondo);

		input_nombre = new EditText(this);
		input_nombre.setHint("Your name");
		layout.addView(input_nombre);
		// One params object, with a 10 px top margin, is shared by both buttons.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 10, 0, 0);

		Button jugar = new Button(this);
		jugar.setText("Play");
		jugar.setBackgroundResource(R.drawable.button_black);
		jugar.setTextColor(Color.WHITE);
		jugar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_jugar();
			}
		});
		layout.addView(jugar, param);

		Button notificaciones = new Button(this);
		notificaciones.setText("Notifications");
		notificaciones.setBackgroundResource(R.drawable.button_black);
		notificaciones.setTextColor(Color.WHITE);
		notificaciones.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), notification_config.class));
			}
		});
		layout.addView(notificaciones, param);

		setContentView(layout);
	}

	public void onDestroy() {
		globalapp.app_iniciada = false;
		super.onDestroy();
	}

	private void click_jugar() {
		final String nombre = input_nombre.getText().toString().trim();
		// An empty or all-blank name stops here with a toast, and no request is sent.
		if (nombre.equals("")) {
			Toast.makeText(getApplicationContext(), "Write your name", Toast.LENGTH_SHORT).show();
			return;
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String response = (String) message.obj;
				// Expected reply: ok|ok|uid|lang|opponent id|opponent name|opponent picture. For
				// example, "ok|ok|u1|en|android|Android|..." gives user_uid u1, user_lang en and
				// player2_name Android.
				if (message.what == 2 && globalapp.response_ok(response) && response.startsWith("ok|ok|")) {
					String[] arr = response.split("[|]");
					// nombre is the trimmed text captured when the button was pressed, not
					// whatever the field holds when the reply arrives.
					globalapp.user_firstname = nombre;
					globalapp.user_uid = arr[2];
					globalapp.user_lang = arr[3];
					globalapp.player2_id = arr[4];
					globalapp.player2_name = arr[5];
					globalapp.player2_pic = arr[6];
					startActivity(new Intent(getApplicationContext(), game.class));
				} else {
					// Any failure, a network error included, shows the get_lang(133) text followed
					// by "...".
					Toast.makeText(getApplicationContext(), globalapp.get_lang(133) + "...", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The name is URL-encoded; deviceId is appended exactly as Settings returned it.
		new HttpConnection(handler).get(globalapp.url + "php/android_play.php?name=" + Uri.encode(nombre) + "&device_id=" + globalapp.deviceId);
	}
}
