/*
 * The helpers split their waiting. esperar and pausa sleep in real time so HTTP replies from the
 * server can land, and they run the main looper; avanzar only moves the looper clock. buscar finds
 * views by class and text, and jugar chains these to get from the lobby into a game.
 */
package com.games.spadeslive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** Base of the tests: the stand-in server on a free port, with the app's URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	protected GameServer servidor;

	@Before
	public void arrancar() throws Exception {
		servidor = new GameServer(0);
		// globalapp.url is static, so each test rewrites it for its new port; paths are appended
		// without a leading slash.
		globalapp.url = "http://127.0.0.1:" + servidor.port() + "/";
	}

	@After
	public void parar() {
		servidor.stop();
	}

	/** Asks the stand-in for a path, as the opponent or the server's side would. */
	protected static String standin(String ruta) throws Exception {
		try (InputStream in = new URL(globalapp.url + ruta).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper and its clock until the condition holds, as HTTP replies arrive. */
	protected static void esperar(BooleanSupplier condicion) throws Exception {
		// This allows at most 250 rounds of 20 ms, about 5 s of real time and of looper clock,
		// before the assert fails. Moving the clock also fires delayed tasks, so a wait can run
		// past a poll time.
		for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(20);
			avanzar(20);
		}
		assertTrue(condicion.getAsBoolean());
	}

	/** Runs the main looper a while, for replies that must change nothing. */
	protected static void pausa() throws Exception {
		// This runs 15 rounds of 20 ms with idle() only: posted work runs but the clock stays, so
		// no delayed task fires.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void avanzar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The first view of the class (and text, when given) under v. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T buscar(View v, Class<T> clase, String texto) {
		// The search is depth-first, a parent before its children. Matching a text needs a
		// TextView subclass, because of the cast; null means no match.
		if (clase.isInstance(v) && (texto == null || ((TextView) v).getText().toString().equals(texto))) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = buscar(((ViewGroup) v).getChildAt(i), clase, texto);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Plays from the lobby as a user does and returns the game screen after its first poll. */
	protected game jugar(String nombre) throws Exception {
		main lobby = Robolectric.setupActivity(main.class);
		View raiz = lobby.getWindow().getDecorView();
		buscar(raiz, EditText.class, null).setText(nombre);
		buscar(raiz, TextView.class, "Play").performClick();
		esperar(() -> shadowOf(lobby).peekNextStartedActivity() != null);
		Intent intento = shadowOf(lobby).getNextStartedActivity();
		// Robolectric only records the started intent, so the game screen is built from it here.
		game juego = Robolectric.buildActivity(game.class, intento).setup().get();
		avanzar(1000);
		TextView nombre1 = juego.findViewById(R.id.textP1_name);
		esperar(() -> nombre1.getText().toString().equals(nombre));
		return juego;
	}
}
