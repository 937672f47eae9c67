/*
 * Lets the user choose how often notifications are checked and stores the choice in the private
 * file notification.txt. An eight-step slider maps positions 0 to 7 onto 0, 2, 15, 60, 180, 360,
 * 720 and 1440 minutes. onCreate reads the file and places the slider and label, and
 * onProgressChanged keeps minutos and the label in step as the slider moves. clickGuardar writes
 * minutos, confirms it by reading it back, and then stops and starts the service.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class notification_config extends Activity implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekTiempo;
	private TextView textTiempo;
	/**
	 * Minutes between checks, where 0 turns notifications off. 60 is used when the file is missing
	 * or empty.
	 */
	private int minutos=60;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.notification_config);
	    
	    
	    seekTiempo = findViewById(R.id.seekTiempo);
	    textTiempo = findViewById(R.id.textTiempo);
	    seekTiempo.setProgress(3);
	    seekTiempo.setMax(7);
	    // The listener is attached before the switch below moves the slider, so a change there
	    // also runs onProgressChanged, which sets minutos to the same value.
	    seekTiempo.setOnSeekBarChangeListener(this);
	    
	    String arch=lee_arch();
	    // An empty result means the file was missing or unreadable, so the default of 60 stays.
	    if (!arch.equals("")) {
	    	try {
				minutos=Integer.parseInt(arch);
			} catch (Exception e) {
				// A non-numeric file is overwritten with the default, so later reads parse
				// cleanly.
				escribe_arch("60");
				minutos=60;
			}
	    }
	    
	    
	    switch (minutos) {
		case 0:
			seekTiempo.setProgress(0);
		    textTiempo.setText("Do not show notifications");
			break;
		case 2:
			seekTiempo.setProgress(1);
		    textTiempo.setText("Check every 2 minutes");
			break;
		case 15:
			seekTiempo.setProgress(2);
		    textTiempo.setText("Check every 15 minutes");
			break;
		case 60:
			seekTiempo.setProgress(3);
		    textTiempo.setText("Check every 1 hours");
			break;
		case 180:
			seekTiempo.setProgress(4);
		    textTiempo.setText("Check every 3 hours");
			break;
		case 360:
			seekTiempo.setProgress(5);
		    textTiempo.setText("Check every 6 hours");
			break;
		case 720:
			seekTiempo.setProgress(6);
		    textTiempo.setText("Check every 12 hours");
			break;
		case 1440:
			seekTiempo.setProgress(7);
		    textTiempo.setText("Check every 24 hours");
			break;
		// The slider shows the 1-hour position, but minutos keeps the stored value until the
		// slider is moved.
		default:
			seekTiempo.setProgress(3);
		    textTiempo.setText("Check every 1 hours");
			break;
		}
	    
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (progress) {
		case 0:
		    textTiempo.setText("Do not show notifications");
		    minutos=0;
			break;
		case 1:
		    textTiempo.setText("Check every 2 minutes");
			minutos=2;
			break;
		case 2:
		    textTiempo.setText("Check every 15 minutes");
			minutos=15;
			break;
		case 3:
		    textTiempo.setText("Check every 1 hours");
			minutos=60;
			break;
		case 4:
		    textTiempo.setText("Check every 3 hours");
			minutos=180;
			break;
		case 5:
		    textTiempo.setText("Check every 6 hours");
			minutos=360;
			break;
		case 6:
		    textTiempo.setText("Check every 12 hours");
			minutos=720;
			break;
		case 7:
		    textTiempo.setText("Check every 24 hours");
			minutos=1440;
			break;
		// Not reached while the max stays 7, so minutos is left as it was.
		default:
			break;
		}
	}
	public void onStartTrackingTouch(SeekBar arg0) {}
    public void onStopTrackingTouch(SeekBar arg0) {}
    
 
	public void clickGuardar (View v) {
		if (escribe_arch(String.valueOf(minutos))) {
			Toast toast = Toast.makeText(getApplicationContext(), "Settings saved", Toast.LENGTH_SHORT);
	        toast.show();
	        // The service is stopped and then started, so it starts again only after the new value
	        // is on disk.
	        stopService(globalapp.intent_service);
	        startService(globalapp.intent_service);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "Error while saving the setting", Toast.LENGTH_SHORT);
	        toast.show();
		}
	}
	
	private boolean escribe_arch(String texto) {
		boolean salida=false;
	    try {
			FileOutputStream fOut = openFileOutput("notification.txt",MODE_PRIVATE);
	        OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	        osw.write(texto);
	        osw.flush(); 
	        osw.close();
	        // Success is judged by reading the file back. Writing "15" and reading "15" gives
	        // true, and any mismatch or IOException gives false.
	        String lee=lee_arch();
	        if (lee.equals(texto)) {
	        	salida=true;
	        }        
		} catch (IOException e) {
		} 
		return salida;
	}
	
	private String lee_arch() {
		String salida="";
	    
		try {
	    	FileInputStream fIn = openFileInput("notification.txt");
	    	InputStreamReader isr = new InputStreamReader(fIn);
			// At most 16 characters are read, and unread slots stay NUL, which trim removes. A
			// file holding 60 gives 6, 0 and fourteen NULs, trimmed to "60". A missing file throws
			// FileNotFoundException, an IOException, so the method returns "".
			char[] inputBuffer = new char[16];
			isr.read(inputBuffer);
			isr.close();
			String readString = new String(inputBuffer);
	    	if (!readString.equals("")) {
	    		salida=readString.trim();
	    	}
		} catch (IOException e) {
		}
		return salida;
	}

}
