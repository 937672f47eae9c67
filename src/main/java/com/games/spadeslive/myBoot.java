/*
 * Receives a broadcast and starts NotificationService after a random delay, posted on a Handler
 * bound to the thread that runs onReceive.
 */
package com.games.spadeslive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class myBoot extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Math.random is in [0,1), so the delay runs from 30000 ms to just under 150000 ms. For a
		// random value of 0.5 it is 90000 ms.
		int tiempo = (int) (30000 + 120000 * Math.random()); //Se establece un tiempo aleatorio entre 0.5-2.5 minutos
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 Intent intento = new Intent(context, NotificationService.class);
            	 context.startService(intento);
             } 
        }, tiempo); 
	}
}
