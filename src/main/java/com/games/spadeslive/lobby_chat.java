/*
 * Builds an input row and a scrolling message view in code, then keeps the message view in step
 * with the server. onResume marks the screen visible and posts mUpdateChat at once. Each reply
 * schedules the next run after delay_chat, but only while the screen is visible, and onPause
 * clears both the flag and any pending run. click_enviar sends the player's line, and a successful
 * send posts a refresh at once instead of waiting for the next poll.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.games.spadeslive.connection.HttpConnection;

/**
 * Chat del lobby: muestra los mensajes del servidor, consultados cada delay_chat mientras la
 * pantalla esta a la vista, y envia los del jugador.
 */
public class lobby_chat extends Activity {
	private TextView mensajes;
	private EditText input;
	private Handler mHandlerChat = new Handler();
	/**
	 * Checked by every reply, so a response that arrives after onPause does not restart polling.
	 */
	private boolean visible = false;

	private Runnable mUpdateChat = new Runnable() {
		public void run() {
			// Drops any queued run, so a direct post from onResume or a send does not leave a
			// second timer running.
			mHandlerChat.removeCallbacks(mUpdateChat);
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String response = (String) message.obj;
					// Only replies that start with ok|ok| replace the text, which is rendered as
					// HTML. With a split limit of -1, the bare reply "ok|ok|" still has an empty
					// third element, so the view is cleared; anything after a further '|' is not
					// shown.
					if (message.what == 2 && globalapp.response_ok(response) && response.startsWith("ok|ok|")) {
						mensajes.setText(Html.fromHtml(response.split("[|]", -1)[2])); // "ok|ok|": lobby vacio
					}
					// Una sola consulta pendiente, aunque lleguen dos respuestas
					mHandlerChat.removeCallbacks(mUpdateChat);
					// Also runs when the request fails (what 1), so one failed request does not
					// end the polling.
					if (visible) mHandlerChat.postDelayed(mUpdateChat, globalapp.delay_chat);
				}
			};
			new HttpConnection(handler).get(globalapp.url + "php/android_get_chatlobby.php"); //---GET MENSAJES
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.style3_fondo);

		LinearLayout fila = new LinearLayout(this);
		input = new EditText(this);
		// A width of zero with weight 1 gives the input all the width the button leaves free.
		fila.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button enviar = new Button(this);
		enviar.setText(globalapp.get_lang(67));
		enviar.setBackgroundResource(R.drawable.button_black);
		enviar.setTextColor(Color.WHITE);
		enviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_enviar();
			}
		});
		fila.addView(enviar);
		layout.addView(fila, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(this);
		mensajes = new TextView(this);
		mensajes.setTextColor(Color.WHITE);
		scroll.addView(mensajes);
		layout.addView(scroll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setContentView(layout);
	}

	public void onResume() {
		super.onResume();
		// Set before the post, so the first reply is allowed to schedule the next run.
		visible = true;
		mHandlerChat.post(mUpdateChat);
	}

	public void onPause() {
		// A request already in flight still updates the text when it returns, but with visible
		// false it does not schedule another run.
		visible = false;
		mHandlerChat.removeCallbacks(mUpdateChat);
		super.onPause();
	}

	private void click_enviar() {
		// Igual que el chat del juego: sin espacios a los lados, HTML codificado y luego codificado
		// para la URL. Un texto vacio no se envia.
		String value = TextUtils.htmlEncode(input.getText().toString().trim());
		if (!value.equals("")) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String response = (String) message.obj;
					// A send counts only on an ok|ok reply: the input is cleared and a refresh is
					// posted at once. Any other reply, or a failed request, keeps the typed text
					// for another try and shows the get_lang(160) toast.
					if (message.what == 2 && globalapp.response_ok(response) && response.startsWith("ok|ok")) {
						input.setText("");
						mHandlerChat.post(mUpdateChat);
					} else {
						Toast.makeText(getApplicationContext(), globalapp.get_lang(160), Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Uri.encode escapes the HTML-encoded text for the query, so the '&' added by
			// htmlEncode becomes %26 and stays inside msg.
			new HttpConnection(handler).get(globalapp.url + "php/android_send_chatlobby.php?msg=" + Uri.encode(value)); //---SEND MSG
		}
	}
}
