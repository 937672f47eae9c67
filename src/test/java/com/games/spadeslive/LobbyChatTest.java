/*
 * Exercises lobby_chat as opened from the game menu, with server replies set through standin. It
 * checks that an empty lobby shows nothing while polling goes on, and that lines sent by others
 * appear after one delay_chat. It also checks that a sent line comes back trimmed and decoded,
 * that blank input sends nothing, and that polling stops once the activity is destroyed.
 */
package com.games.spadeslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LobbyChatTest extends Prueba {

	@Test
	public void chatFromTheGameMenuShowsAndSendsLobbyLines() throws Exception {
		game juego = jugar("Ana");
		shadowOf(juego).clickMenuItem(R.id.gamemenu_chat);
		Intent intento = shadowOf(juego).getNextStartedActivity();
		// Builds lobby_chat from the same intent the menu started, so it gets whatever extras the
		// game put there.
		ActivityController<lobby_chat> control = Robolectric.buildActivity(lobby_chat.class, intento).setup();
		View raiz = control.get().getWindow().getDecorView();
		// The message TextView is the ScrollView's only child, as lobby_chat.onCreate builds it.
		TextView mensajes = (TextView) buscar(raiz, ScrollView.class, null).getChildAt(0);
		// An empty lobby shows no lines, and the polling goes on
		pausa();
		assertEquals("", mensajes.getText().toString());
		standin("php/android_send_chatlobby.php?msg=Hello");
		standin("php/android_send_chatlobby.php?msg=Anyone%20there?");
		avanzar(globalapp.delay_chat);
		// Two lines are posted to the server directly; one delay_chat later the next poll must
		// show both.
		esperar(() -> mensajes.getText().toString().equals("Ana: Hello\nAna: Anyone there?"));

		buscar(raiz, EditText.class, null).setText(" it's <3 & más ");
		buscar(raiz, TextView.class, "Send").performClick();
		esperar(() -> mensajes.getText().toString().endsWith("\nAna: it's <3 & más"));

		String antes = standin("php/android_get_chatlobby.php");
		buscar(raiz, EditText.class, null).setText("   ");
		buscar(raiz, TextView.class, "Send").performClick();
		pausa();
		// Blank input trims to empty in click_enviar, so the lobby text on the server stays the
		// same.
		assertEquals(antes, standin("php/android_get_chatlobby.php"));

		// No polling once the screen is closed
		control.pause().stop().destroy();
		standin("php/android_send_chatlobby.php?msg=Late");
		avanzar(globalapp.delay_chat);
		pausa();
		// onPause removed the pending poll and cleared visible, so the line sent afterwards never
		// appears.
		assertFalse(mensajes.getText().toString().contains("Late"));
	}
}
