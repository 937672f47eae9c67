/*
 * Robolectric tests that drive the game screen against server replies the tests control. fijar
 * sets one numbered field of the game reply through standin, and campo reads one field back from
 * php/api.php. sondear lets the next poll run and then waits on a condition. Most tests start with
 * jugar("Ana"), change a few fields, and check what the screen shows after one more poll.
 */
package com.games.spadeslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends Prueba {

	/**
	 * The value goes into the query without encoding, so callers pass only digits and underscores.
	 */
	private static void fijar(int campo, String valor) throws Exception {
		standin("stand-in/set?field=" + campo + "&value=" + valor);
	}

	private static String campo(int n) throws Exception {
		// Fetches php/api.php each time, so the result reflects actions the app has sent since the
		// last poll.
		return standin("php/api.php").split("[|]")[n];
	}

	/** The next poll, then the main looper until the condition holds. */
	private static void sondear(java.util.function.BooleanSupplier condicion) throws Exception {
		avanzar(globalapp.delay_game);
		esperar(condicion);
	}

	private static String texto(game juego, int id) {
		return ((TextView) juego.findViewById(id)).getText().toString();
	}

	private static int imagen(game juego, int id) {
		Drawable d = ((ImageView) juego.findViewById(id)).getDrawable();
		// Returns 0 when no drawable is set; otherwise returns the resource id the drawable was
		// created from, for comparison with R.drawable ids.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static View dialogo() {
		// Root view of the newest dialog, which buscar searches by class and text.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Bids blind nil from the first dialog, which makes every card playable. */
	private static void blindNil(game juego) throws Exception {
		buscar(dialogo(), Button.class, "Blind nil").performClick();
		esperar(() -> texto(juego, R.id.textP1_bid).equals("Bid: Blind nil"));
		avanzar(800);
	}

	@Test
	public void theScreenShowsTheGameFromEachPoll() throws Exception {
		game juego = jugar("Ana");
		assertEquals("Android", texto(juego, R.id.textP2_name));
		assertEquals("0 points", texto(juego, R.id.textP1_points));
		assertEquals("Bid: -", texto(juego, R.id.textP1_bid));
		assertEquals("Hand: 0 - Hands to play: 10", texto(juego, R.id.text_hand));
		assertEquals(R.drawable.c0, imagen(juego, R.id.imageC13));
		assertEquals(R.drawable.android, imagen(juego, R.id.imageP2));
		esperar(() -> ((ImageView) juego.findViewById(R.id.imageP1)).getDrawable() != null);
		// The turn colour starts on player 1; after the poll at 555 the same colour is expected on
		// textP2_turno.
		assertEquals(0xFF44FF44, ((TextView) juego.findViewById(R.id.textP1_turno)).getCurrentTextColor());

		// Seven fields change before a single poll, which must then show the tricks, both played
		// cards, the won marker, the breaking colour, the turn passing to player 2 and hand 2.
		fijar(12, "5"); fijar(13, "20"); fijar(16, "1"); fijar(19, "1"); fijar(28, "1"); fijar(29, "2"); fijar(14, "0");
		sondear(() -> texto(juego, R.id.textP1_tricks).equals("Tricks: 1"));
		assertEquals(R.drawable.c5, imagen(juego, R.id.imageP1_jugada));
		assertEquals(R.drawable.c20, imagen(juego, R.id.imageP2_jugada));
		assertEquals(View.VISIBLE, juego.findViewById(R.id.textP1_won).getVisibility());
		assertEquals(0xFF00FFF0, ((TextView) juego.findViewById(R.id.text_breaking)).getCurrentTextColor());
		assertEquals(0xFF44FF44, ((TextView) juego.findViewById(R.id.textP2_turno)).getCurrentTextColor());
		assertEquals("Hand: 2 - Hands to play: 10", texto(juego, R.id.text_hand));
	}

	@Test
	public void showCardsThenBidFromTheSecondDialog() throws Exception {
		game juego = jugar("Ana");
		Dialog primero = ShadowDialog.getLatestDialog();
		assertEquals("Your bid", shadowOf(primero).getTitle());
		buscar(dialogo(), Button.class, "Show cards").performClick();
		// Show cards replaces the first dialog; waiting until the latest dialog differs makes sure
		// the checks below read the new one.
		esperar(() -> ShadowDialog.getLatestDialog() != primero);
		String[] cartas = campo(11).split("_");
		assertEquals("14", campo(17));
		// The first small image must be drawable "m" plus the first card code of field 11 (split
		// on '_'); the same code with prefix "c" later fills imageC1.
		ImageView mini = buscar(dialogo(), ImageView.class, null);
		assertEquals(juego.getResources().getIdentifier("m" + cartas[0], "drawable", juego.getPackageName()),
				shadowOf(mini.getDrawable()).getCreatedFromResId());
		avanzar(800);
		buscar(dialogo(), Button.class, "3").performClick();
		esperar(() -> texto(juego, R.id.textP1_bid).equals("Bid: 3"));
		assertEquals(juego.getResources().getIdentifier("c" + cartas[0], "drawable", juego.getPackageName()),
				imagen(juego, R.id.imageC1));
	}

	@Test
	public void tappingAPlayableCardPlaysIt() throws Exception {
		game juego = jugar("Ana");
		blindNil(juego);
		String carta = campo(11).split("_")[0];
		juego.findViewById(R.id.imageC1).performClick();
		esperar(() -> juego.findViewById(R.id.imageP1_jugada).getVisibility() == View.VISIBLE);
		// The play reached the server: field 12 now holds the tapped card, and its slot in the
		// hand is hidden.
		assertEquals(carta, campo(12));
		assertEquals(View.INVISIBLE, juego.findViewById(R.id.imageC1).getVisibility());
	}

	@Test
	public void aLonePlayableCardIsPlayedAutomatically() throws Exception {
		game juego = jugar("Ana");
		blindNil(juego);
		String carta = campo(11).split("_")[2];
		// A mask with a single 1, at position 2, leaves only the third card playable. The next
		// poll must play it with no tap and hide imageC3.
		fijar(27, "0_0_1_0_0_0_0_0_0_0_0_0_0");
		sondear(() -> juego.findViewById(R.id.imageC3).getVisibility() == View.INVISIBLE);
		assertEquals(carta, campo(12));
	}

	@Test
	public void theTimerCountsDownInRedAtTheEnd() throws Exception {
		List<ShadowMediaPlayer> beeps = new CopyOnWriteArrayList<>();
		// Every player reports a 100 ms media with no preparation delay, so each beep can finish;
		// each shadow that is created is collected in a list that is safe to read from another
		// thread.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> beeps.add(sombra));
		game juego = jugar("Ana");
		fijar(25, "10");
		// With limite_tiempo_jugar at 30, a value of 10 shows 30 - 10 = 20 on a background with
		// alpha 00. A value of 25 shows 5, and the background turns 0xA0FF0000.
		sondear(() -> texto(juego, R.id.textP1_tiempo).equals("20"));
		TextView tiempo = juego.findViewById(R.id.textP1_tiempo);
		assertEquals(0x00222222, ((ColorDrawable) tiempo.getBackground()).getColor());
		fijar(25, "25");
		sondear(() -> texto(juego, R.id.textP1_tiempo).equals("5"));
		assertEquals(0xA0FF0000, ((ColorDrawable) tiempo.getBackground()).getColor());
		// Each beep's player is released once it has played
		esperar(() -> !beeps.isEmpty() && beeps.stream().allMatch(b -> b.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void aGrowingTimeoutCountIsAnnounced() throws Exception {
		jugar("Ana");
		// Setting the count to 1 must produce a toast that gives it against globalapp.max_timeout,
		// which is 3.
		fijar(31, "1");
		sondear(() -> "Android: timeout 1 of 3 allowed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theHandScoreTableContinues() throws Exception {
		jugar("Ana");
		// Two '_'-separated lists feed the table, and field 21 at 2 opens the Hand score dialog on
		// the next poll. Only a Blind nil label and the value 130 are checked.
		fijar(23, "0_3_15_4_1_0_0_130_130_1");
		fijar(24, "0_4_4_9_5_0_0_45_45_5");
		fijar(21, "2");
		sondear(() -> "Hand score".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertTrue(buscar(dialogo(), TextView.class, "Blind nil") != null);
		assertTrue(buscar(dialogo(), TextView.class, "130") != null);
		buscar(dialogo(), Button.class, "Continue").performClick();
		// campo is wrapped because a BooleanSupplier cannot throw checked exceptions; a failed
		// fetch simply counts as "not yet".
		esperar(() -> { try { return campo(21).equals("1"); } catch (Exception e) { return false; } });
	}

	@Test
	public void menuScoreListsTheScorePairs() throws Exception {
		game juego = jugar("Ana");
		// Only the header row and the first two pairs, 10 | 20 and 30 | 40, are checked.
		fijar(26, "10_20_30_40_50");
		fijar(29, "3");
		sondear(() -> texto(juego, R.id.text_hand).startsWith("Hand: 3"));
		shadowOf(juego).clickMenuItem(R.id.gamemenu_score);
		assertTrue(buscar(dialogo(), TextView.class, "Ana   |   Android") != null);
		assertTrue(buscar(dialogo(), TextView.class, "10   |   20") != null);
		assertTrue(buscar(dialogo(), TextView.class, "30   |   40") != null);
	}

	@Test
	public void aWonGameFillsThePublishFieldsAndOkCloses() throws Exception {
		game juego = jugar("Ana");
		// Scores of 250 and 120 with field 2 at 2 end the game. A win must fill the globalapp
		// publish fields, and the neutral button must finish the activity.
		fijar(9, "250"); fijar(10, "120"); fijar(2, "2");
		sondear(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog fin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You won! 250 | 120", shadowOf(fin).getMessage().toString());
		assertTrue(globalapp.facebook_publish);
		assertEquals("I won 250 to 120 against Android. Come and play!", globalapp.facebook_publish_description);
		fin.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		esperar(juego::isFinishing);
	}

	@Test
	public void lostAndAbandonedGamesSayWhoWon() {
		// A result of 999 to 0, or 0 to 999, is reported as the other player leaving instead of as
		// a score.
		String[][] casos = { { "100", "200", "You lost 100 | 200" }, { "999", "0", "You won! (the other player left)" },
				{ "0", "999", "You lost (the other player left)" } };
		for (String[] caso : casos) {
			// Each case uses a new activity and feeds it one reply directly through
			// api_game_procesa, without jugar.
			game juego = Robolectric.setupActivity(game.class);
			juego.api_game_procesa("ok|game|2|0|0|Ana|Android|a|b|" + caso[0] + "|" + caso[1]
					+ "|0_|0|0|1|1|0|-1|-1|0|0|1|0|0|0|0|0|0|0|0|0|0|1|endok", false);
			assertEquals(caso[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void gameChatShowsIncomingMessagesAndSendsOne() throws Exception {
		game juego = jugar("Ana");
		// The incoming line holds HTML inside a URL-encoded query; the toast shows it as plain
		// text, without the <b> tags.
		standin("stand-in/chat?msg=Hola%20%3Cb%3Eamigo%3C/b%3E");
		avanzar(globalapp.delay_chat);
		esperar(() -> "Android says: Hola amigo".equals(ShadowToast.getTextOfLatestToast()));
		View boton = juego.findViewById(R.id.buttonMessage);
		// An unread message turns the chat button to button_green_2; opening the chat sets it back
		// to button_black.
		assertEquals(R.drawable.button_green_2, shadowOf(boton.getBackground()).getCreatedFromResId());

		assertEquals("Android says: Hola amigo", registro(boton));
		assertEquals(R.drawable.button_black, shadowOf(boton.getBackground()).getCreatedFromResId());
		buscar(dialogo(), EditText.class, null).setText(" it's <3 & más ");
		// The stand-in prints what it receives: the HTML-encoded text, whole
		ByteArrayOutputStream consola = new ByteArrayOutputStream();
		PrintStream salida = System.out;
		// System.out is swapped during the send to capture the echoed text, and the finally block
		// puts it back even if a wait fails.
		System.setOut(new PrintStream(consola, true, "UTF-8"));
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			esperar(() -> consola.toString().contains("game chat: "));
			pausa();
		} finally {
			System.setOut(salida);
		}
		// Decoding the captured HTML must give back the input trimmed but otherwise whole,
		// including the apostrophe, '<', '&' and the accented letter.
		String recibido = consola.toString("UTF-8").split("game chat: ")[1].trim();
		assertEquals("it's <3 & más", Html.fromHtml(recibido).toString());
		assertEquals("Me: it's <3 & más\nAndroid says: Hola amigo", registro(boton));

		// Empty input sends nothing, so no line is added
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pausa();
		assertEquals("Me: it's <3 & más\nAndroid says: Hola amigo", registro(boton));
	}

	/** Opens the game chat with its button and reads its log. */
	private static String registro(View boton) {
		boton.performClick();
		EditText input = buscar(dialogo(), EditText.class, null);
		// The log is the second child of the input's parent in the chat dialog; opening the chat
		// also resets the button colour.
		return ((TextView) ((ViewGroup) input.getParent()).getChildAt(1)).getText().toString().trim();
	}

	@Test
	public void menuHelpShowsTheHelpPageInTheUsersLanguage() throws Exception {
		game juego = jugar("Ana");
		shadowOf(juego).clickMenuItem(R.id.gamemenu_help);
		WebView pagina = buscar(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), WebView.class, null);
		// The URL carries lang=en for this test user.
		assertEquals(globalapp.url + "php/android_help.php?lang=en", shadowOf(pagina).getLastLoadedUrl());
	}

	@Test
	public void menuExitAbandonsTheGame() throws Exception {
		game juego = jugar("Ana");
		shadowOf(juego).clickMenuItem(R.id.gamemenu_exit);
		assertEquals("Leaving the game...", ShadowToast.getTextOfLatestToast());
		avanzar(200);
		esperar(juego::isFinishing);
		// After 200 ms the abandon request has reached the server, which now answers ok|end.
		assertEquals("ok|end", standin("php/api.php"));
	}

	@Test
	public void backAsksBeforeAbandoning() throws Exception {
		game juego = jugar("Ana");
		// The first back press only asks; Keep playing must leave the activity running.
		atras(juego);
		buscar(dialogo(), Button.class, "Keep playing").performClick();
		assertFalse(juego.isFinishing());
		atras(juego);
		buscar(dialogo(), Button.class, "Abandon game").performClick();
		avanzar(200);
		esperar(juego::isFinishing);
		assertEquals("ok|end", standin("php/api.php"));
	}

	/** Presses back as the device sends it: key down, then key up. */
	private static void atras(game juego) {
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void soundButtonPauseAndVolumeKeys() throws Exception {
		ActivityController<game> control = Robolectric.buildActivity(game.class).setup();
		game juego = control.get();
		View boton = juego.findViewById(R.id.buttonSound);
		boton.performClick();
		assertEquals("off", globalapp.sound_state);
		assertEquals(R.drawable.sound_off, imagen(juego, R.id.buttonSound));
		boton.performClick();
		assertEquals("on", globalapp.sound_state);
		// Pausing mutes and resuming brings back the earlier setting, without changing what the
		// button shows.
		control.pause();
		assertEquals("off", globalapp.sound_state);
		control.resume();
		assertEquals("on", globalapp.sound_state);
		assertEquals(R.drawable.sound_on, imagen(juego, R.id.buttonSound));
		// Volume keys are consumed, returning true, while an ordinary key such as A is not.
		assertTrue(juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// The setting lasts into the next game, off and then on
		boton.performClick();
		// sound_state is a static field of globalapp, so it carries over to the next activity
		// instance in the same process.
		control.pause().stop().destroy();
		control = Robolectric.buildActivity(game.class).setup();
		assertEquals("off", globalapp.sound_state);
		assertEquals(R.drawable.sound_off, imagen(control.get(), R.id.buttonSound));
		control.get().findViewById(R.id.buttonSound).performClick();
		control.pause().stop().destroy();
		control = Robolectric.buildActivity(game.class).setup();
		assertEquals("on", globalapp.sound_state);
	}

	@Test
	public void tappingAPictureShowsThatPlayersHistory() throws Exception {
		game juego = jugar("Ana");
		juego.findViewById(R.id.imageP1).performClick();
		AlertDialog historial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ana", shadowOf(historial).getTitle().toString());
		WebView pagina = buscar(historial.getWindow().getDecorView(), WebView.class, null);
		// Each picture opens a dialog titled with that player's name and loads the history page
		// for that player's uid: u1 for the user and android for the opponent.
		assertEquals(globalapp.url + "php/android_historial.php?uid=u1", shadowOf(pagina).getLastLoadedUrl());

		juego.findViewById(R.id.imageP2).performClick();
		historial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Android", shadowOf(historial).getTitle().toString());
		pagina = buscar(historial.getWindow().getDecorView(), WebView.class, null);
		assertEquals(globalapp.url + "php/android_historial.php?uid=android", shadowOf(pagina).getLastLoadedUrl());
	}

	@Test
	public void threeEndRepliesCloseTheScreen() throws Exception {
		// Without jugar every poll gets an end reply. The first two pass without finishing; after
		// the third the toast appears, and the screen finishes 1500 ms later.
		game juego = Robolectric.setupActivity(game.class);
		avanzar(1000);
		for (int i = 0; i < 2; i++) {
			pausa();
			assertFalse(juego.isFinishing());
			avanzar(globalapp.delay_game);
		}
		esperar(() -> "The game was lost".equals(ShadowToast.getTextOfLatestToast()));
		avanzar(1500);
		assertTrue(juego.isFinishing());
	}

	@Test
	public void repliesThatAreCutOrOlderAreIgnored() throws Exception {
		game juego = jugar("Ana");
		// Position 32 is compared as a number and position 33 must read endok. A reply ending in
		// endo is taken as cut off, and one with a lower number than the last is taken as older;
		// neither changes the points. Only the complete, newer reply shows 77.
		String[] f = standin("php/api.php").split("[|]");
		long ultimo = Long.parseLong(f[32]);
		f[9] = "77";
		f[32] = String.valueOf(ultimo + 1);
		f[33] = "endo";
		juego.api_game_procesa(String.join("|", f), false);
		f[33] = "endok";
		f[32] = String.valueOf(ultimo - 1);
		juego.api_game_procesa(String.join("|", f), false);
		assertEquals("0 points", texto(juego, R.id.textP1_points));
		f[32] = String.valueOf(ultimo + 1);
		juego.api_game_procesa(String.join("|", f), false);
		assertEquals("77 points", texto(juego, R.id.textP1_points));
	}

	@Test
	public void aRefusedActionChangesNothing() throws Exception {
		game juego = jugar("Ana");
		blindNil(juego);
		// The server no longer allows the card, before the next poll tells the screen
		fijar(27, "0_1_1_1_1_1_1_1_1_1_1_1_1");
		juego.findViewById(R.id.imageC1).performClick();
		pausa();
		// The server kept no card in field 12 and the slot is still visible, so the screen did not
		// change before the server accepted the play.
		assertEquals("0", campo(12));
		assertEquals(View.VISIBLE, juego.findViewById(R.id.imageC1).getVisibility());
	}

	@Test
	public void aServerReplyStartsWithOk() {
		assertTrue(globalapp.response_ok("ok|end"));
		assertFalse(globalapp.response_ok(null));
		assertFalse(globalapp.response_ok("<html>error"));
		assertFalse(globalapp.response_ok("okay|game"));
	}
}
