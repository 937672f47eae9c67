/*
 * Displays content handed over through the Intent, where an id extra selects the mode and a string
 * array extra carries the data. With id 1 it lists messages in a scrolling column, and with id 2
 * it loads a page in a WebView. In both modes it first clears the notification with the same id.
 * While the app is not running, an Open button at the top launches main and closes this screen.
 * With id 0 or no id extra nothing is built, and the activity has no content view.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class myWindowMessage extends Activity {
	/**
	 * Data from the Intent, where arr[2] holds the message count in mode 1 or the page address in
	 * mode 2.
	 */
	private String arr[];
	private ProgressDialog mSpinner;
	private LinearLayout table;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    int id=getIntent().getIntExtra("id", 0);
	    
	    if (id>0) {
	    	arr = getIntent().getStringArrayExtra("arr");
	    	// Shown while the views are built, then dismissed at the end of this same onCreate
	    	// call.
	    	mSpinner = new ProgressDialog(this);
	    	mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	mSpinner.setMessage("Loading...");
	    	mSpinner.show();

	    	if (id==1) { //Mensaje Instantaneo
	    		try {
					// Any exception here is ignored, for example when the manager field is null.
					globalapp.mNotificationManager.cancel(1);
				} catch (Exception e) {
				}
	    		LinearLayout layout=new LinearLayout(myWindowMessage.this);
	    		setContentView(layout);

	    		ScrollView scroll = new ScrollView(myWindowMessage.this);
	    		scroll.setBackgroundResource(R.drawable.style3_fondo);
	    		LinearLayout.LayoutParams scroll_param=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    		layout.addView(scroll, scroll_param);

	    		table = new LinearLayout(myWindowMessage.this);
	    		table.setOrientation(LinearLayout.VERTICAL);
	    		table.setBackgroundColor(Color.parseColor("#AA000000"));
	    		scroll.addView(table, scroll_param);


	    		LinearLayout.LayoutParams button_param=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    		button_param.setMargins((int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult),(int)(2*globalapp.screen_mult));
	    		// While globalapp.app_iniciada is false, main is not running, so an Open button is
	    		// offered that starts it.
	    		if (!globalapp.app_iniciada) {
	    			//Crea un boton abrir
	    			Button boton_abrir = new Button(myWindowMessage.this);
	    			boton_abrir.setText("Open");
	    			boton_abrir.setTextColor(Color.WHITE);
	    			boton_abrir.setBackgroundResource(R.drawable.button_madera);
	    			boton_abrir.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View v) {
	    					Intent myIntent = new Intent(getApplicationContext(), main.class);
	    			  		startActivity(myIntent);
	    			  		myWindowMessage.this.finish();
	    				}
	    			});
	    			table.addView(boton_abrir, button_param);
	    		}
	    		// The array must hold at least 3+4*cant entries, or the indexing below throws. A
	    		// non-numeric count makes parseInt throw NumberFormatException. Neither exception
	    		// is caught.
	    		int cant=Integer.parseInt(arr[2]);
	    		for (int n=1; n<=cant; n++) {
	    			// Each message takes four slots from index 3: sender, recipient, text and
	    			// time. For n=2, index is 7, so the fields are arr[7] to arr[10].
	    			int index=((n-1)*4)+3;
	    			String txt_from=arr[index];
	    			String txt_to=arr[index+1];
	    			String txt_message=arr[index+2];
	    			String txt_hora=arr[index+3];
	    			
	    			LinearLayout layout_mensaje=new LinearLayout(myWindowMessage.this);
	    			layout_mensaje.setOrientation(LinearLayout.VERTICAL);
	    			layout_mensaje.setPadding((int)(4*globalapp.screen_mult), (int)(4*globalapp.screen_mult), (int)(4*globalapp.screen_mult), (int)(4*globalapp.screen_mult));
	    			layout_mensaje.setBackgroundResource(R.drawable.borde_blanco_redondeado);
	    			
	    			
	    			TextView text_from=new TextView(myWindowMessage.this);
	    			// Received values are escaped so they are shown as plain text inside the markup
	    			text_from.setText(Html.fromHtml("<b>"+htmlEscape(txt_from)+"</b> to "+htmlEscape(txt_to)+" ["+htmlEscape(txt_hora)+"]"));
	    			text_from.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	    			text_from.setTextColor(Color.WHITE);
	    			text_from.setTextSize(14*globalapp.screen_mult);
	    			text_from.setGravity(Gravity.LEFT);
	    			text_from.setPadding((int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult),(int)(2*globalapp.screen_mult));
	    			layout_mensaje.addView(text_from, button_param);
	    			
	    			TextView text_mensaje=new TextView(myWindowMessage.this);
	    			// The body is set as plain text, not through Html.fromHtml, so it needs no
	    			// escaping.
	    			text_mensaje.setText(txt_message);
	    			text_mensaje.setTextColor(Color.WHITE);
	    			text_mensaje.setTextSize(12*globalapp.screen_mult);
	    			text_mensaje.setGravity(Gravity.LEFT);
	    			text_mensaje.setPadding((int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult), (int)(2*globalapp.screen_mult),(int)(2*globalapp.screen_mult));
	    			layout_mensaje.addView(text_mensaje, button_param);
	    			
	    			// button_param is one LayoutParams instance shared by the Open button, both
	    			// text views and every message box, so its margins apply to all of them.
	    			table.addView(layout_mensaje, button_param);
	    		}
	    		
			} else if (id==2) { //Sale una ventana
				try {
					// Notification id 2 matches this mode, and any failure to cancel it is
					// ignored.
					globalapp.mNotificationManager.cancel(2);
				} catch (Exception e) {
				}
				LinearLayout layout=new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams layout_param=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				LinearLayout.LayoutParams button_param=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				setContentView(layout, layout_param);
				
				if (!globalapp.app_iniciada) {
					
	    			//Crea un boton abrir
					Button boton_abrir = new Button(myWindowMessage.this);
	    			boton_abrir.setText("Open");
	    			boton_abrir.setTextColor(Color.WHITE);
	    			boton_abrir.setBackgroundResource(R.drawable.button_madera);
	    			boton_abrir.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View v) {
	    					Intent myIntent = new Intent(getApplicationContext(), main.class);
	    			  		startActivity(myIntent);
	    			  		myWindowMessage.this.finish();
	    				}
	    			});
	    			layout.addView(boton_abrir, button_param);
	    		}

				WebView wb=new WebView(this);
				layout.addView(wb, layout_param);
				// arr[2] is the base address, and the device id is added as a query parameter.
				wb.loadUrl(arr[2]+"?device_id="+globalapp.deviceId);

				
			}
	    	
	    	mSpinner.cancel();
	    }  

	}

	/**
	 * Null becomes the text null, as string concatenation would print it, instead of being passed
	 * to htmlEncode.
	 */
	private static String htmlEscape(String texto) {
		return texto == null ? "null" : TextUtils.htmlEncode(texto);
	}
}
