package com.games.spadeslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PromoTest extends Prueba {

	@Test
	public void launchOpensTheLobbyOverThePromoScreen() {
		main_promo promo = Robolectric.setupActivity(main_promo.class);
		assertEquals(main.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachPromoButtonOpensItsStorePage() {
		main_promo promo = Robolectric.setupActivity(main_promo.class);
		// Takes the lobby intent started at launch off the queue, so the loop below only sees the
		// intents from the clicks.
		shadowOf(promo).getNextStartedActivity();
		// The buttons are the children of the first view in the content frame, in the order of
		// ids: child 0 opens com.games.spadesfree.
		ViewGroup botones = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
		String[] ids = { "com.games.spadesfree", "com.games.rummyfree", "com.truco", "com.games.backgammonfree",
				"com.games.reversifree", "com.games.checkersfree" };
		for (int i = 0; i < ids.length; i++) {
			botones.getChildAt(i).performClick();
			Intent intento = shadowOf(promo).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intento.getAction());
			assertEquals("market://details?id=" + ids[i], intento.getDataString());
		}
	}

	@Test
	public void backAsksToLeaveAndExitEndsTheApp() {
		main_promo promo = Robolectric.setupActivity(main_promo.class);
		promo.onBackPressed();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		buscar(dialogo.getWindow().getDecorView(), Button.class, "Continue").performClick();
		assertFalse(dialogo.isShowing());
		assertFalse(promo.isFinishing());

		// After Continue, back is expected to show a dialog again.
		promo.onBackPressed();
		dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		buscar(dialogo.getWindow().getDecorView(), Button.class, "Exit game").performClick();
		assertTrue(promo.isFinishing());
	}
}
