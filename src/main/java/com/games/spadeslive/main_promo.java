/*
 * Shows a promotion screen whose layout buttons open store listings for other games, and on
 * creation it immediately starts main on top of itself. finish is overridden so that it does not
 * close the activity but builds an exit dialog with continue and exit buttons. Only the exit
 * button reaches quit, which calls the real Activity.finish. onStop and onBackPressed both go
 * through the override, and onPause and onResume cancel any dialog still showing. alert_back is
 * the single dialog shared by all these methods, and finish replaces it each time it runs.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class main_promo extends Activity {
	private Dialog alert_back;
	/**
	 * When true, onStop calls the overridden finish. When false, one onStop skips it and the flag
	 * goes back to true.
	 */
	private boolean finalizar=true;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_promo);

	    // Created here so that the isShowing checks in onPause, onResume and finish never meet a
	    // null field before finish has built the real dialog.
	    alert_back = new Dialog(main_promo.this, android.R.style.Theme_Dialog);
	    
	    
	    Intent myIntent = new Intent(getApplicationContext(), main.class);
        startActivityForResult(myIntent, 0);
	}
	
	public void onStop() {
		if (finalizar) {
			finish();
		} else {
			finalizar=true;
		}
		
    	super.onStop();
    }
    
    public void onPause() {
    	try {
			// Any exception from isShowing or cancel is swallowed, so the lifecycle call below
			// still runs.
			if (alert_back.isShowing())
				alert_back.cancel();
		} catch (Exception e) {
		}
    	
    	super.onPause();
    }
    
    public void onResume() {
    	try {
			if (alert_back.isShowing())
				alert_back.cancel();
		} catch (Exception e) {
		}
        
    	super.onResume();
    }
	
	public void finish() {
		// The previous dialog is cancelled first, so repeated calls never leave two dialogs open.
		try {
			if (alert_back.isShowing())
				alert_back.cancel();
		} catch (Exception e) {
		}
	    
		// A fresh Dialog is made on each call, and the listeners below reach it through the field,
		// so they always act on the newest one.
		alert_back = new Dialog(main_promo.this, android.R.style.Theme_Dialog);
    	alert_back.setTitle(globalapp.get_lang(191));
    	LinearLayout layout_principal = new LinearLayout(this);
    	layout_principal.setOrientation(LinearLayout.HORIZONTAL);
    	layout_principal.setPadding(5, 5, 5, 5);
    	
    	Button continuar = new Button(this);
    	continuar.setText(globalapp.get_lang(4));
    	continuar.setBackgroundResource(R.drawable.button_black);
    	continuar.setTextColor(Color.WHITE);
    	continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert_back.cancel();
			}
		});
    	
    	Button cancelar = new Button(this);
    	cancelar.setText("Exit game");
    	cancelar.setBackgroundResource(R.drawable.button_black);
    	cancelar.setTextColor(Color.WHITE);
    	cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert_back.cancel();
				finalizar=true;
				quit();
			}
		});
    	
    	layout_principal.addView(continuar);
    	layout_principal.addView(cancelar);
	    alert_back.setContentView(layout_principal);
	   
	    // If show throws, the error is ignored and no dialog appears.
	    try {
	    	alert_back.show();
		} catch (Exception e) {
		}    
       
	}
	// Desde Android 12 la tecla atras no llama a finish() en la primera actividad de la tarea
	public void onBackPressed() {
		finish();
	}

	public void quit() {
		  // super.finish bypasses the override above, which would only open the exit dialog again.
		  super.finish();
		  super.onStop();
	  }
	
	/**
	 * Opens a store listing through a market: URI, and the same pattern repeats for each game
	 * below. The View parameter is the signature a layout onClick attribute needs. startActivity
	 * throws ActivityNotFoundException when no installed app handles market: links.
	 */
	public void click_spades (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.spadesfree"));
		startActivity(browserIntent);
	}
	
	public void click_rummy (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.rummyfree"));
		startActivity(browserIntent);
	}
	
	public void click_truco (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.truco"));
		startActivity(browserIntent);
	}
	
	public void click_backgammon (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.backgammonfree"));
		startActivity(browserIntent);
	}
	
	public void click_reversi (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.reversifree"));
		startActivity(browserIntent);
	}
	
	public void click_checkers (View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.checkersfree"));
		startActivity(browserIntent);
	}
}
