/*
 * Drives the lobby activity main against the local GameServer. The first test expects setup to set
 * globalapp.app_iniciada and start NotificationService. Play with a name should open game with the
 * names and picture from the play reply, Notifications should open notification_config, and
 * destroy should clear the flag. The second test expects a blank name to be refused before any
 * request, and a failed request to give a toast and open nothing.
 */
package com.games.spadeslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LobbyTest extends Prueba {

	@Test
	public void playStartsAMatchAndOpensTheGame() throws Exception {
		ActivityController<main> control = Robolectric.buildActivity(main.class).setup();
		assertTrue(globalapp.app_iniciada);
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		View raiz = control.get().getWindow().getDecorView();
		buscar(raiz, EditText.class, null).setText("Ana Maria");
		buscar(raiz, TextView.class, "Play").performClick();
		// The play reply comes over HTTP, so the looper is pumped until the intent exists; peek
		// leaves it in place for the get below.
		esperar(() -> shadowOf(control.get()).peekNextStartedActivity() != null);
		assertEquals(game.class.getName(), shadowOf(control.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ana Maria", globalapp.user_firstname);
		assertEquals("Android", globalapp.player2_name);
		assertEquals(globalapp.url + "img_profiles/android.jpg", globalapp.player2_pic);
		// GameServer answers api.php with the game fields only when the Cookie header holds the
		// session from the play reply, so this expects that cookie on this plain URL request too.
		// The fields are ok, game, 1, 0, 0, the player and the opponent.
		assertTrue(standin("php/api.php").startsWith("ok|game|1|0|0|Ana Maria|Android|"));

		buscar(raiz, TextView.class, "Notifications").performClick();
		assertEquals(notification_config.class.getName(), shadowOf(control.get()).getNextStartedActivity().getComponent().getClassName());
		control.destroy();
		assertFalse(globalapp.app_iniciada);
	}

	@Test
	public void anEmptyNameOrAFailedRequestIsRefused() throws Exception {
		main lobby = Robolectric.setupActivity(main.class);
		View raiz = lobby.getWindow().getDecorView();
		buscar(raiz, EditText.class, null).setText("  ");
		buscar(raiz, TextView.class, "Play").performClick();
		pausa();
		assertEquals("Write your name", ShadowToast.getTextOfLatestToast());
		// The server answers ok|end while no game exists, so the blank name never reached
		// android_play.php.
		assertEquals("ok|end", standin("php/api.php"));

		servidor.stop();
		buscar(raiz, EditText.class, null).setText("Ana");
		buscar(raiz, TextView.class, "Play").performClick();
		esperar(() -> "Connection error...".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(lobby).getNextStartedActivity());
	}
}
