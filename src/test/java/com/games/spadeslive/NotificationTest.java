/*
 * Tests the notification settings screen, the boot broadcast, NotificationService's polling and
 * the myWindowMessage window that a notification opens. The interval lives as a minute count in
 * the private file notification.txt: guardar writes it before a component starts, and leer reads
 * what the app wrote back. Messages and pages are queued on GameServer by URL. The service then
 * runs as the looper clock is advanced.
 */
package com.games.spadeslive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends Prueba {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager avisos = shadowOf(globalapp.mNotificationManager);

	/**
	 * Writes the count exactly as given, with no newline, so leer's whole-file result compares as
	 * a plain number.
	 */
	private void guardar(String minutos) throws Exception {
		try (FileOutputStream out = app.openFileOutput("notification.txt", Context.MODE_PRIVATE)) {
			out.write(minutos.getBytes(StandardCharsets.UTF_8));
		}
	}

	private String leer() throws Exception {
		return new String(Files.readAllBytes(app.getFileStreamPath("notification.txt").toPath()), StandardCharsets.UTF_8);
	}

	private String nombre(Intent intento) {
		return intento.getComponent().getClassName();
	}

	@Test
	public void settingsShowTheIntervalAndSaveRestartsTheService() throws Exception {
		guardar("180");
		notification_config config = Robolectric.setupActivity(notification_config.class);
		TextView texto = config.findViewById(R.id.textTiempo);
		SeekBar barra = config.findViewById(R.id.seekTiempo);
		assertEquals("Check every 3 hours", texto.getText().toString());
		// The bar counts steps, not minutes. The test expects step 4 for 180 minutes, step 1 for 2
		// and step 2 for 15, and whole hours shown as hours, so 180 gives 3.
		assertEquals(4, barra.getProgress());
		barra.setProgress(1);
		assertEquals("Check every 2 minutes", texto.getText().toString());
		buscar(config.getWindow().getDecorView(), TextView.class, "Save").performClick();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertEquals("2", leer());
		// Save is expected both to stop NotificationService and to start it again.
		assertEquals(NotificationService.class.getName(), nombre(shadowOf(app).getNextStoppedService()));
		assertEquals(NotificationService.class.getName(), nombre(shadowOf(app).getNextStartedService()));

		// Saving also works for an app that targets Android 7 or later
		config.getApplicationInfo().targetSdkVersion = 24;
		barra.setProgress(2);
		buscar(config.getWindow().getDecorView(), TextView.class, "Save").performClick();
		assertEquals("15", leer());
	}

	@Test
	public void unreadableSettingsFallBackToAnHour() throws Exception {
		guardar("often");
		notification_config config = Robolectric.setupActivity(notification_config.class);
		assertEquals("Check every 1 hours", ((TextView) config.findViewById(R.id.textTiempo)).getText().toString());
		// A value that is not a number shows as 1 hour and is written back as 60 at startup,
		// before any Save.
		assertEquals("60", leer());
	}

	@Test
	public void bootStartsTheServiceAfterItsDelay() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		avanzar(29_000);
		// Nothing has started at 29 s, but the service has by 150 s in all, so the boot delay lies
		// between the two.
		assertNull(shadowOf(app).getNextStartedService());
		avanzar(121_000);
		assertEquals(NotificationService.class.getName(), nombre(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void theServicePostsMessagesAndPagesEveryInterval() throws Exception {
		guardar("2");
		standin("stand-in/notify?type=1&from=Bob&msg=Hi");
		standin("stand-in/notify?type=1&from=Eve&msg=Bye");
		ServiceController<NotificationService> servicio = Robolectric.buildService(NotificationService.class, globalapp.intent_service).create().startCommand(0, 1);
		// The interval is 2 minutes (120 000 ms), and 1 s short of it nothing may be posted.
		// esperar then moves the clock in 20 ms steps past the first poll until its reply is
		// posted.
		avanzar(119_000);
		pausa();
		assertEquals(0, avisos.size());
		esperar(() -> avisos.getNotification(1) != null);
		Intent intento = shadowOf(avisos.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(myWindowMessage.class.getName(), nombre(intento));
		assertEquals(1, intento.getIntExtra("id", 0));
		// arr is the poll reply split at bars: ok, type 1, count 2, then four fields per message
		// (from, to, text, time). So Bob is index 3 and the second text, Bye, is index 9.
		String[] arr = intento.getStringArrayExtra("arr");
		assertEquals("2", arr[2]);
		assertEquals("Bob", arr[3]);
		assertEquals("Bye", arr[9]);

		standin("stand-in/notify?type=2&url=" + globalapp.url + "news.php");
		avanzar(120_000);
		esperar(() -> avisos.getNotification(2) != null);
		intento = shadowOf(avisos.getNotification(2).contentIntent).getSavedIntent();
		// The page comes as ok|2|url on the poll at 240 s and is posted under id 2, the reply
		// type, as messages were under id 1.
		assertArrayEquals(new String[] { "ok", "2", globalapp.url + "news.php" }, intento.getStringArrayExtra("arr"));

		globalapp.mNotificationManager.cancelAll();
		servicio.destroy();
		standin("stand-in/notify?type=2&url=late");
		avanzar(240_000);
		pausa();
		// After destroy nothing is posted, though a page waits on the server.
		assertEquals(0, avisos.size());
	}

	@Test
	public void nothingIsPostedAtZeroMinutesOrOnANoneReply() throws Exception {
		guardar("0");
		standin("stand-in/notify?type=2&url=page");
		Robolectric.buildService(NotificationService.class).create();
		avanzar(86_400_000);
		pausa();
		assertEquals(0, avisos.size());

		// This request takes the queued page, since GameServer clears it once it is sent. The
		// 2-minute poll below therefore gets ok|none and must post nothing.
		standin("php/android_notification.php?device_id=x");
		guardar("2");
		Robolectric.buildService(NotificationService.class).create();
		avanzar(120_000);
		pausa();
		assertEquals(0, avisos.size());
	}

	@Test
	public void theWindowListsTheMessagesAndOpensTheApp() {
		globalapp.app_iniciada = false;
		Intent intento = new Intent(app, myWindowMessage.class).putExtra("id", 1)
				.putExtra("arr", "ok|1|2|Bob|Ana|Hi there|10:00|Eve|Ana|Bye|10:05".split("[|]"));
		myWindowMessage ventana = Robolectric.buildActivity(myWindowMessage.class, intento).setup().get();
		View raiz = ventana.getWindow().getDecorView();
		assertTrue(buscar(raiz, TextView.class, "Bob to Ana [10:00]") != null);
		assertTrue(buscar(raiz, TextView.class, "Hi there") != null);
		assertTrue(buscar(raiz, TextView.class, "Eve to Ana [10:05]") != null);
		assertTrue(buscar(raiz, TextView.class, "Bye") != null);
		buscar(raiz, TextView.class, "Open").performClick();
		assertEquals(main.class.getName(), nombre(shadowOf(ventana).getNextStartedActivity()));
	}

	@Test
	public void theWindowShowsThePageWithTheDeviceId() {
		globalapp.app_iniciada = true;
		Intent intento = new Intent(app, myWindowMessage.class).putExtra("id", 2)
				.putExtra("arr", new String[] { "ok", "2", globalapp.url + "news.php" });
		myWindowMessage ventana = Robolectric.buildActivity(myWindowMessage.class, intento).setup().get();
		View raiz = ventana.getWindow().getDecorView();
		assertNull(buscar(raiz, TextView.class, "Open"));
		WebView pagina = buscar(raiz, WebView.class, null);
		assertEquals(globalapp.url + "news.php?device_id=" + globalapp.deviceId, shadowOf(pagina).getLastLoadedUrl());
	}
}
