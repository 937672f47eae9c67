/*
 * Runs the table screen of a two-player online card game by polling a server over HTTP and
 * redrawing the table from each reply. mUpdateApi starts a loop through api_game and
 * api_game_procesa, and that loop re-arms itself after every processed reply. mUpdateMessage runs
 * a separate chat poll, and mUpdateTime runs a local countdown that each accepted game update
 * restarts. Bids, card plays, continue and abandon are sent as GET requests, and the bid, card and
 * continue replies go back through api_game_procesa. The datagame instance holds the shared table
 * state, and the server and chat polls check its getJugando flag before running again, so clearing
 * it ends them.
 */
package com.games.spadeslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.games.spadeslive.connection.HttpConnection;

public class game extends Activity {

	/**
	 * Used only by onKeyDown, to move the music stream volume from the hardware keys.
	 */
	private AudioManager audio;
	/**
	 * The thirteen imageC views are the hand slots. click_card maps them to slot numbers 1 to 13,
	 * and datagame fills and enables them from the card fields of each reply. The two _jugada
	 * views are passed to setCardsJugadas together with the played-card fields.
	 */
	private ImageView imageP1, imageP2, imageC1, imageC2, imageC3, imageC4, imageC5, imageC6, imageC7, imageC8, imageC9, imageC10, imageC11, imageC12, imageC13, imageP1_jugada, imageP2_jugada;
	private ImageButton buttonSound;
	private ImageButton buttonMessage;
	/**
	 * The datagame setters in api_game_procesa fill these from reply fields. The two tiempo views
	 * are also rewritten by mUpdateTime on every tick.
	 */
	private TextView textP1_name, textP2_name, textP1_bid, textP2_bid, textP1_tricks, textP2_tricks, textP1_points, textP2_points, textP1_turno, textP2_turno, textP1_tiempo, textP2_tiempo, textP1_won, textP2_won, text_hand, text_breaking;
	private CheckBox checkAutomatic;
	/**
	 * alert is reused for the end-of-hand score panel, while click_score builds its own local
	 * dialog. alert_bid1 and alert_bid2 are the two bid prompts, and alert_back is the leave
	 * confirmation that finish rebuilds each time.
	 */
	private Dialog alert, alert_bid1, alert_bid2, alert_back;
	private PowerManager pm;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays
     * bright only while this activity is in front.
     */
    private PowerManager.WakeLock wl;
	/**
	 * Each handler is built without a looper argument, so it posts to the thread that constructs
	 * the activity, the main thread. That lets every runnable below touch views directly. Keeping
	 * one handler per loop lets removeCallbacks cancel one loop without touching the others.
	 */
	private Handler mHandlerApi = new Handler();
	private Handler mHandlerQuit = new Handler();
	private Handler mHandlerClick = new Handler();
    private Handler mHandlerTime  = new Handler();
    private Handler mHandlerAbandonar  = new Handler();
    private Handler mHandlerMessage  = new Handler();
    /**
     * Shared state for the whole screen: it holds the last accepted update, the turn, bids, cards,
     * the one-shot dialog flags and the jugando flag that the polls check.
     */
    private datagame data = new datagame();
    /**
     * Captured once when the activity is constructed. onPause overwrites it with the live setting
     * before forcing sound off, and onResume and onDestroy copy it back into globalapp.
     */
    private String sound_state_prev = globalapp.sound_state;
    /**
     * Counts "end" replies seen since the last accepted game update. api_game_procesa resets it to
     * 0 on each accepted update, and when it reaches 3 the game is stopped locally.
     */
    private int reintentos = 0;
    /**
     * Counts failed abandon attempts across the activity's life. mAbandonar quits once it reaches
     * 3, whether or not the server confirmed.
     */
    private int intentos_abandonar = 0;
    /**
     * Each of these three counters tracks how many polls in a row found a prompt's "shown" flag
     * set while its dialog was no longer visible. At 2 the flag is cleared, so a prompt the user
     * dismissed can appear again on a later poll.
     */
    private int count_alert1 = 0;
    private int count_alert2 = 0;
    private int count_alert3 = 0;
    
    /**
     * Posted 1500 ms after the third "end" reply, so the toast announcing the stop is on screen
     * before the activity closes.
     */
    private Runnable mQuit = new Runnable() {
        public void run() 
        {
        	quit();
        }
    };
    
    /**
     * click_bid and click_card2 post this 800 ms after disabling clicks, so a second tap within
     * that window sends nothing.
     */
    private Runnable mHabilitarClick = new Runnable() {
        public void run() 
        {
        	data.setClickHabilitado(true);
        }
    };
    
    private Runnable mUpdateApi = new Runnable() {
        public void run() 
        {
        	// Dropping any other queued copy keeps a single poll chain alive. The next run is
        	// posted by api_game_procesa after globalapp.delay_game, and only when it was reached
        	// with reload set to true.
        	mHandlerApi.removeCallbacks(mUpdateApi);
        	if(data.getJugando()==true) api_game(true); 			//---- JUGAR
        }
	};
	
	private Runnable mUpdateMessage = new Runnable() {
        public void run() 
        {
        	mHandlerMessage.removeCallbacks(mUpdateMessage);
        	// Once quit or game over clears the flag, a late reply that reposts this runnable
        	// reaches this check and the chat loop ends here.
        	if(data.getJugando()==true)
        	{
        		// HttpConnection reports back through this handler: what 1 is treated as a failed
        		// request and simply re-arms the poll, while what 2 carries the response body in
        		// obj.
        		Handler handler = new Handler(){
    	        	@Override
    	        	public void handleMessage(Message message){
    	        		switch(message.what){
    	        			case 1:	mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat); break;
    	        			case 2:
    	        				String response = (String)message.obj;
    	        			    if(globalapp.response_ok(response)==true)
    	        			    {
    	        				    	// The reply is split on "|". Field 1 equal to "ok" means
    	        				    	// field 2 holds a new message; any other value adds
    	        				    	// nothing. The toast shows the message as plain text
    	        				    	// through Html.fromHtml, but the raw field is stored in
    	        				    	// the chat log, which clickMessage renders as HTML.
    	        				    	String[] arr = response.split("[|]");
    	        				    	if(arr[1].equals("ok"))
    	        				    	{
    	        				    		String mensaje = Html.fromHtml(arr[2]).toString();
    	        				    		Toast.makeText(getApplicationContext(), globalapp.player2_name + " " + globalapp.get_lang(159) + ": " + mensaje, Toast.LENGTH_LONG).show();
    	        				    		playBeep_Time();
    	        				    		data.addMsgChat(globalapp.player2_name + " " + globalapp.get_lang(159) + ": " + arr[2]);
    	        				    		// The green background marks an unread message until
    	        				    		// clickMessage sets the button back to black.
    	        				    		buttonMessage.setBackgroundResource(R.drawable.button_green_2);
    	        				    	}
    	        			    }

    	        			    // The next chat poll is posted whatever the reply contained, so
    	        			    // only the jugando check at the top ends this loop.
    	        			    mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat);
    	        				break;
    	        			}
    	        	}
    	        };
    	        new HttpConnection(handler).get(globalapp.url + "php/android_get_chatgame.php"); //--------------GET MENSAJE
        	}
        }
	};
	
	/**
	 * Sends one abandon request. An accepted reply quits at once. A failed request or a rejected
	 * reply adds one to intentos_abandonar and retries after 500 ms. For example, three failures
	 * in a row take the counter to 1, 2 and then 3, and the third one quits without a
	 * confirmation.
	 */
	private Runnable mAbandonar = new Runnable() {
        public void run() 
        {
        	Handler handler = new Handler(){
	        	@Override
	        	public void handleMessage(Message message){
	        		switch(message.what){
	        			case 1:
	        				intentos_abandonar++;
	            			if(intentos_abandonar>=3) quit();  
	            			else mHandlerAbandonar.postDelayed(mAbandonar, 500); 
	            			break;
	        			case 2:
	        				String response = (String)message.obj;
	        			    if(globalapp.response_ok(response)==true) quit();
	        			    else 
	        			    {
	        			    	intentos_abandonar++;
		            			if(intentos_abandonar>=3) quit();   
		            			else mHandlerAbandonar.postDelayed(mAbandonar, 500); 
	        			    }
	        				break;
	        			}
	        	}
	        };
	        //---COMANDO PARA ABANDONAR
	        new HttpConnection(handler).get(globalapp.url + "php/android_abandon_game.php");
        }
	};
    
    /**
     * Counts data's TiempoRestante up by one every 750 ms and shows limite_tiempo_jugar minus the
     * value before the increment. With a limit of 30 and a value of 21, the view shows 9 and the
     * value becomes 22, which equals 30 minus 8, so the warning colours apply. When the value is
     * 30 the view shows 0 and the value becomes 31, and the next tick falls into the else branch.
     * The -1 set after a click also lands there and is not incremented, so the count stays frozen
     * until the next server update.
     */
    private Runnable mUpdateTime = new Runnable() { //---TIMER 
        public void run() 
        {
        	
        	if(data.getTiempoRestante()>=0 && data.getTiempoRestante() <= globalapp.limite_tiempo_jugar)
        	{
        		textP1_tiempo.setText(String.valueOf(globalapp.limite_tiempo_jugar - data.getTiempoRestante()));
        		textP2_tiempo.setText(String.valueOf(globalapp.limite_tiempo_jugar - data.getTiempoRestante()));
        		data.setTiempoRestante(data.getTiempoRestante()+1);
        		// When getTurno is 1, the P1 widget counts and, inside the last eight ticks, turns
        		// red and beeps on every tick. In any other turn the P2 widget counts and turns
        		// red without a beep, and the idle side is hidden.
        		if(data.getTurno()==1)
        		{
	        		// An alpha of 00 in these ARGB strings makes the text and background fully
	        		// transparent, so the idle player's count disappears without changing layout.
	        		textP2_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
	        		textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
	        		
            		if(data.getTiempoRestante() >= globalapp.limite_tiempo_jugar - 8)
	        		{
            			textP1_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
            			textP1_tiempo.setBackgroundColor(Color.parseColor("#A0FF0000"));
            			playBeep_Time();
	        		}
	        		else
	        		{
	        			textP1_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
	        			textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
	        		}
        		}
        		else
        		{
	        		textP1_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
	        		textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
	        		
            		if(data.getTiempoRestante() >= globalapp.limite_tiempo_jugar - 8)
	        		{
            			textP2_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
            			textP2_tiempo.setBackgroundColor(Color.parseColor("#A0FF0000"));
	        		}
	        		else
	        		{
	        			textP2_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
	        			textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
	        		}
        		}
        	}
        	else
        	{
        		textP1_tiempo.setText("0");
        		textP2_tiempo.setText("0");
        		textP1_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
        		textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
        		textP2_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
        		textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
        	}
        	
    		// The timer always reschedules itself. Only removeCallbacks in quit or in
    		// api_game_procesa stops or restarts it; a game-over update leaves it ticking.
    		mHandlerTime.postDelayed(mUpdateTime, 750);
        }
    };
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Every view lookup below needs this layout set first, or findViewById returns nothing to
	    // assign.
	    setContentView(R.layout.game);

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
	    
	    //--------Asignar los objetos
	    buttonSound=findViewById(R.id.buttonSound);
	    imageC1=findViewById(R.id.imageC1);
	    imageC2=findViewById(R.id.imageC2);
	    imageC3=findViewById(R.id.imageC3);
	    imageC4=findViewById(R.id.imageC4);
	    imageC5=findViewById(R.id.imageC5);
	    imageC6=findViewById(R.id.imageC6);
	    imageC7=findViewById(R.id.imageC7);
	    imageC8=findViewById(R.id.imageC8);
	    imageC9=findViewById(R.id.imageC9);
	    imageC10=findViewById(R.id.imageC10);
	    imageC11=findViewById(R.id.imageC11);
	    imageC12=findViewById(R.id.imageC12);
	    imageC13=findViewById(R.id.imageC13);
	    buttonMessage=findViewById(R.id.buttonMessage);
	    imageP1=findViewById(R.id.imageP1);
	    imageP2=findViewById(R.id.imageP2);
	    imageP1_jugada=findViewById(R.id.imageP1_jugada);
	    imageP2_jugada=findViewById(R.id.imageP2_jugada);
	    text_breaking=findViewById(R.id.text_breaking);
	    textP1_bid=findViewById(R.id.textP1_bid);
	    textP2_bid=findViewById(R.id.textP2_bid);
	    textP1_tricks=findViewById(R.id.textP1_tricks);
	    textP2_tricks=findViewById(R.id.textP2_tricks);
	    textP1_points=findViewById(R.id.textP1_points);
	    textP2_points=findViewById(R.id.textP2_points);
	    textP1_name=findViewById(R.id.textP1_name);
	    textP2_name=findViewById(R.id.textP2_name);
	    textP1_turno=findViewById(R.id.textP1_turno);
	    textP2_turno=findViewById(R.id.textP2_turno);
	    textP1_tiempo=findViewById(R.id.textP1_tiempo);
	    textP2_tiempo=findViewById(R.id.textP2_tiempo);
	    textP1_won=findViewById(R.id.textP1_won);
	    textP2_won=findViewById(R.id.textP2_won);
	    text_hand=findViewById(R.id.text_hand);
	    checkAutomatic=findViewById(R.id.checkAutomatic);
	    // Starts checked, so the automatic play in api_game_procesa is on until the user unticks
	    // it: when exactly one card is enabled, that card is sent without a tap.
	    checkAutomatic.setChecked(true);
	    
		// Only the exact value "off" shows the muted icon; any other value shows sound on.
		if(globalapp.sound_state.equals("off")) buttonSound.setImageResource(R.drawable.sound_off); 
		else buttonSound.setImageResource(R.drawable.sound_on);
	    
	    //----Cuadro de dialogo confirmar salir
	    alert_back = new Dialog(this,android.R.style.Theme_Dialog);
	    
	    //----No dormir mientras esta activo
	    pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    // Creating the lock does not hold it; onResume acquires it.
	    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
	    
	    //----Cuadro de dialogo para cambiar Score y cartas
	    alert = new Dialog(this,android.R.style.Theme_Dialog);

	    //----Cuadro de dialogo para cambiar Apuesta
	    alert_bid1 = new Dialog(this,android.R.style.Theme_Dialog);
	    alert_bid2 = new Dialog(this,android.R.style.Theme_Dialog);
	    
		// Both runnables check this flag when they run, so it has to be true before they are
		// posted.
		data.setJugando(true); //Variable para saber desde el thread si el fragment de juego esta jugando o no
		data.setClickHabilitado(true);
		// The first game poll runs after one second, and the first chat poll runs after
		// globalapp.delay_chat. From then on each loop posts its own next run.
		mHandlerApi.postDelayed(mUpdateApi, 1000); //---- JUGAR
		mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat); //----MENSAJES
	}
	
	/**
	 * Overrides finish, so any call to it, including the one from onBackPressed, opens a leave
	 * confirmation instead of closing. The activity only really closes through quit, which calls
	 * super.finish. The previous dialog is cancelled and a fresh one is built on each call, so
	 * repeated presses leave one dialog on screen.
	 */
	public void finish()
    {  			 
		//ALERTA PARA CONFIRMAR SALIDA		
		try { if(alert_back.isShowing()) alert_back.cancel(); } catch (Exception e) {}
		alert_back = new Dialog(this,android.R.style.Theme_Dialog);
		alert_back.setTitle(globalapp.get_lang(191));
		LinearLayout layout_principal = new LinearLayout(this); layout_principal.setOrientation(LinearLayout.HORIZONTAL); layout_principal.setPadding(5, 5, 5, 5);
		
		Button continuar = new Button(this);
		continuar.setText(globalapp.get_lang(190)); continuar.setBackgroundResource(R.drawable.button_black); continuar.setTextColor(Color.WHITE);
		// The get_lang(190) button only closes the dialog, and the game continues with all loops
		// untouched.
		continuar.setOnClickListener(new OnClickListener() { public void onClick(View v){ alert_back.cancel(); } });

		Button cancelar = new Button(this);
		cancelar.setText(globalapp.get_lang(149)); cancelar.setBackgroundResource(R.drawable.button_black); cancelar.setTextColor(Color.WHITE);
		// The get_lang(149) button closes the dialog, shows a toast and starts mAbandonar after
		// 200 ms. mAbandonar then quits when the server confirms or after three failures.
		cancelar.setOnClickListener(new OnClickListener() { public void onClick(View v){ alert_back.cancel(); Toast.makeText(getApplicationContext(), globalapp.get_lang(199) + "...", Toast.LENGTH_LONG).show(); mHandlerAbandonar.postDelayed(mAbandonar, 200); } });
		
		layout_principal.addView(continuar); 
		layout_principal.addView(cancelar); 
		alert_back.setContentView(layout_principal);
		try { alert_back.show(); } catch (Exception e) {}
		 
    }
	
    /**
     * Clears jugando first, so any reply that arrives later is ignored by api_game,
     * api_game_procesa and the chat runnable. Then it removes every pending runnable from its
     * handler. super.finish bypasses the confirming override above and closes the activity
     * directly.
     */
    public void quit() 
    {
    	data.setJugando(false);
    	mHandlerApi.removeCallbacks(mUpdateApi);
    	mHandlerClick.removeCallbacks(mHabilitarClick);
    	mHandlerTime.removeCallbacks(mUpdateTime);
        mHandlerQuit.removeCallbacks(mQuit); 
    	mHandlerMessage.removeCallbacks(mUpdateMessage);
    	mHandlerAbandonar.removeCallbacks(mAbandonar); 
    	super.finish();
    	super.onStop();
    }
    
	@Override
    public void onPause() 
	{
		// Pairs with the acquire in onResume; every pause releases the lock that the previous
		// resume took.
		wl.release(); //no dormir
        // Sound is forced off while paused so a beep triggered by a late poll reply stays silent.
        // The previous setting is restored in onResume, or in onDestroy for the next game.
        sound_state_prev = globalapp.sound_state;
        globalapp.sound_state = "off";
        buttonSound.setImageResource(R.drawable.sound_off);
        // A leave confirmation left open is cancelled on pause, and again in onResume, so the user
        // never returns to a stale prompt.
        try { if(alert_back.isShowing()) alert_back.cancel(); } catch (Exception e) {}
        super.onPause();
	}
	
	@Override
    public void onResume() 
	{
    	wl.acquire(); //mantener luego de entrar en standby
    	// Brings back the setting saved by onPause. On the first resume after onCreate it holds
    	// the value captured at construction, so nothing changes.
    	globalapp.sound_state = sound_state_prev;
    	if(globalapp.sound_state.equals("off")) buttonSound.setImageResource(R.drawable.sound_off);
    	else buttonSound.setImageResource(R.drawable.sound_on);
    	try { if(alert_back.isShowing()) alert_back.cancel(); } catch (Exception e) {}
        super.onResume();
    }
	
	@Override
    public void onDestroy() 
	{
		// onPause runs before onDestroy, so sound_state_prev holds the user's own setting here and
		// not the forced "off".
		globalapp.sound_state = sound_state_prev;
		super.onDestroy();
	}
	
	/**
	 * Volume keys are consumed here and act on the music stream, which MediaPlayer uses by
	 * default. Every other key returns the superclass's answer, so back is tracked.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    // The superclass is called for every key first, so its answer is ready for the default
	    // branch. The two volume keys return true whatever that answer was.
	    boolean superior = super.onKeyDown(keyCode, msg);
	    boolean handle = true;
	    switch(keyCode){
	    case KeyEvent.KEYCODE_VOLUME_UP: audio.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); break;
	    case KeyEvent.KEYCODE_VOLUME_DOWN: audio.adjustStreamVolume (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI); break;
	    default: handle = superior;
	    }
	    return handle;
	}

	// Back asks through finish(), as main_promo does
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Used by the timer warning and by each incoming chat message. Only the exact value "on"
	 * plays, and the setting is read at call time, so clickSound takes effect on the next beep.
	 */
	private void playBeep_Time() //---- PLAY SOUND
	{
		if(globalapp.sound_state.equals("on"))
		{
        // The player is created and started on a separate thread, and released when it completes.
        // Any exception is swallowed so a failed sound never interrupts the game. The same applies
        // to the two methods below.
        Thread thread = new Thread() {
	        	@Override
	            public void run() {
	                try {
	                		MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.beep_time);
	                		mMediaPlayer.setLooping(false);
	                		mMediaPlayer.setVolume (1f, 1f);
	                		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
	                		mMediaPlayer.start();
	                } catch (Exception e) { }
	            }
	        };
	        thread.start();
		}
	}
	
	/**
	 * Played when the turn field becomes 1 after the stored turn was 0, or when the trick count
	 * grows during a hand.
	 */
	private void playBeep_Turno() //---- PLAY SOUND
	{
		if(globalapp.sound_state.equals("on"))
		{
        Thread thread = new Thread() {
	        	@Override
	            public void run() {
	                try {
	                		MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.turno);
	                		mMediaPlayer.setLooping(false);
	                		mMediaPlayer.setVolume (1f, 1f);
	                		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
	                		mMediaPlayer.start();
	                } catch (Exception e) { }
	            }
	        };
	        thread.start();
		}
	}
	
	/**
	 * Played when the reply's breaking field is 1 while the stored value is still 0, which can
	 * happen once between two resets of that stored value.
	 */
	private void playBeep_BreakingSpades() //---- PLAY SOUND
	{
		if(globalapp.sound_state.equals("on"))
		{
	        Thread thread = new Thread() {
	        	@Override
	            public void run() {
	                try {
	                		MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.breaking_spades);
	                		mMediaPlayer.setLooping(false);
	                		mMediaPlayer.setVolume (1f, 1f);
	                		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
	                		mMediaPlayer.start();
	                } catch (Exception e) { }
	            }
	        };
	        thread.start();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Shows the running score table; the panel is built fresh from data's score string
			// each time.
			case R.id.gamemenu_score:
				click_score(false);
				break;
			case R.id.gamemenu_chat:
				// While lobby_chat is in front this activity is paused, so onPause forces sound
				// off and releases the wake lock until it returns.
				Intent myIntent_chat = new Intent(getApplicationContext(), lobby_chat.class);
			    startActivityForResult(myIntent_chat, 0);
				break;
			case R.id.gamemenu_help:
				AlertDialog.Builder alert_help = new AlertDialog.Builder(this);
				LayoutParams parametros_help = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				LinearLayout layout_contenido_help = new LinearLayout(this); layout_contenido_help.setOrientation(LinearLayout.VERTICAL);
				WebView wb = new WebView(this);
				// The help page is requested with the user's language code as a query parameter
				// and shown inside the dialog's web view.
				wb.loadUrl(globalapp.url + "php/android_help.php?lang=" + globalapp.user_lang);
				layout_contenido_help.addView(wb, parametros_help);
				alert_help.setView(layout_contenido_help); 
				alert_help.setNeutralButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) { 
	                	dialog.cancel(); 
	                	}
	                });	
				try { alert_help.show(); } catch (Exception e) {}
				break;
			case R.id.gamemenu_exit:
				// Same path as the leave dialog's get_lang(149) button: a toast, then mAbandonar
				// after 200 ms.
				Toast.makeText(getApplicationContext(), globalapp.get_lang(199) + "...", Toast.LENGTH_LONG).show(); 
				mHandlerAbandonar.postDelayed(mAbandonar, 200);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Toggles the global sound setting. Any value other than "on", including one left by another
	 * screen, becomes "on".
	 */
	public void clickSound(View view) 
	{  
		if(globalapp.sound_state.equals("on")) 
		{
			globalapp.sound_state = "off";
			buttonSound.setImageResource(R.drawable.sound_off);
		}
		else 
		{
			globalapp.sound_state = "on";
			buttonSound.setImageResource(R.drawable.sound_on);
		}
	}
	
     /**
      * Builds a chat dialog with the input box above the history, and renders the history as HTML
      * from data's chat log. The button goes back to black as soon as the dialog opens, which
      * clears the unread mark set by the chat poll.
      */
     public void clickMessage(View view) 
     {
    	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		LinearLayout layout_principal = new LinearLayout(this); layout_principal.setOrientation(LinearLayout.VERTICAL);
 		ScrollView scroll = new ScrollView(this);
 		scroll.setVerticalScrollBarEnabled(true);
 		scroll.setHorizontalScrollBarEnabled(false); 
 		layout_principal.addView(scroll);
 		final EditText input = new EditText(this);
 		final TextView mensajes = new TextView(this);
 		mensajes.setTextColor(Color.WHITE);
 		LinearLayout layout_contenido = new LinearLayout(this); scroll.addView(layout_contenido); layout_contenido.setOrientation(LinearLayout.VERTICAL); layout_contenido.addView(input); layout_contenido.addView(mensajes);
 		mensajes.setText(Html.fromHtml(data.getMsgChat()));
 		
 		alert.setView(layout_principal); 
 		alert.setPositiveButton(globalapp.get_lang(67), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 // The text is trimmed and HTML-encoded, then URL-encoded for the query string.
                 // Empty input sends nothing.
                 String value = input.getText().toString().trim();
                 value = TextUtils.htmlEncode(value);
                 
                 final String msg_output = value;
                 // Input that is empty after trimming sends no request; the dialog just closes.
                 if(!value.equals(""))
                 {
                 	Handler handler = new Handler(){
		                	@Override
		                	public void handleMessage(Message message){
		                		switch(message.what){
		                			// A failed request or a reply other than "ok" shows the
		                			// get_lang(160) toast and leaves the local log unchanged.
		                			case 1:	Toast.makeText(getApplicationContext(), globalapp.get_lang(160), Toast.LENGTH_SHORT).show(); break;
		                			case 2:
		                				String response = (String)message.obj;
		                			    if(globalapp.response_ok(response)==true)
		                			    {
		         				    	String[] arr = response.split("[|]");
		        				    	if(arr[1].equals("ok")) 
		        				    	{
		        				    		// The local echo stays HTML-encoded, so Html.fromHtml
		        				    		// shows the characters the user typed rather than markup.
		        				    		data.addMsgChat("<b><u>" + globalapp.get_lang(135) + "</u></b>: " + msg_output); 
		        				    	}
		        				    	else Toast.makeText(getApplicationContext(), globalapp.get_lang(160), Toast.LENGTH_SHORT).show();
		                			    }
		                				break;
		                			}
		                	}
  		           }; new HttpConnection(handler).get(globalapp.url + "php/android_send_chatgame.php?msg=" + Uri.encode(value)); //---SEND MSG
                 }
                 dialog.cancel(); 
             }
         });
 		alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }});	
 		
 		alert.setTitle("Game chat");
 		try { alert.show(); } catch (Exception e) {}
 		buttonMessage.setBackgroundResource(R.drawable.button_black);
     }
	
	/**
	 * Builds a scrollable table of past scores from data's score string and shows it in a new
	 * dialog each time; its continue button only closes it.
	 */
	private void click_score(boolean send)
	{
		LayoutParams parametros = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams parametros2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutParams parametros3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); parametros3.setMargins(0, 10, 0, 0);
		final Dialog alert = new Dialog(this,android.R.style.Theme_Dialog);
	
		LinearLayout layout_principal = new LinearLayout(this);
		layout_principal.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		layout_principal.addView(scroll, parametros2);
		LinearLayout tabla = new LinearLayout(this); tabla.setOrientation(LinearLayout.VERTICAL); tabla.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.setBackgroundColor(Color.parseColor("#33000000"));
		scroll.addView(tabla, parametros2);
		
		Button continuar = new Button(this);
		continuar.setText(globalapp.get_lang(4)); continuar.setBackgroundResource(R.drawable.button_black); continuar.setTextColor(Color.WHITE);
		continuar.setOnClickListener(new OnClickListener() { public void onClick(View v){ alert.cancel(); } });
		tabla.addView(continuar, parametros3);
		
		TextView linea2 = new TextView(this);
		linea2.setText(" ");
		linea2.setPadding(0, 5, 0, 5);
		linea2.setTextColor(Color.WHITE);
		linea2.setTextSize(15);
		linea2.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.addView(linea2, parametros);
		
		TextView nombres = new TextView(this);
		// The column order follows data.getPlayer(): a value of 1 puts the local user's first name
		// on the left, and any other value puts the opponent there.
		if(data.getPlayer()==1) nombres.setText(globalapp.user_firstname + "   |   " + globalapp.player2_name);
		else nombres.setText(globalapp.player2_name + "   |   " + globalapp.user_firstname);
		nombres.setTextColor(Color.WHITE);
		nombres.setTextSize(15);
		nombres.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.addView(nombres, parametros);
		
		TextView linea = new TextView(this);
		linea.setText("_________________________");
		linea.setPadding(0, 2, 0, 6);
		linea.setTextColor(Color.WHITE);
		linea.setTextSize(15);
		linea.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.addView(linea, parametros);
		
		// The string is read as pairs. For example "10_20_30_15_" splits into 10, 20, 30 and 15,
		// because String.split drops the trailing empty entry, giving the rows "10 | 20" and "30 |
		// 15". A leftover odd entry is skipped by the n+1 check.
		String[] score = data.getScore().split("[_]");
     	if(score!=null)
     	{
    		int n = 0;
        	while(n+1 < score.length)
    		{
            	TextView texto = new TextView(this);
    			texto.setText(score[n] + "   |   " + score[n + 1]);
    			texto.setTextColor(Color.parseColor("#CCCCCC"));
    			texto.setTextSize(13);
    			texto.setGravity(Gravity.CENTER_HORIZONTAL);
    			tabla.addView(texto, parametros);
    			
    			n = n + 2;
    		}
     	}

     	tabla.setPadding(20, 20, 20, 20);
     	alert.setTitle(globalapp.get_lang(181));
		alert.setContentView(layout_principal, parametros2);
		try { alert.show(); } catch (Exception e) {}	
	}
	
    /**
     * Sends a bid value to the server. The prompts send 0, 1 to 13, 14 and 15. A tap is ignored
     * while clicks are disabled.
     */
    private void click_bid(int id)
    {
    	if(data.getClickHabilitado()==true)
    	{
	    	data.setClickHabilitado(false);
	        // Removing any pending re-enable before posting a new one leaves exactly one timer, so
	        // clicks come back 800 ms after the latest accepted tap.
	        mHandlerClick.removeCallbacks(mHabilitarClick); //--------Antispam
	        mHandlerClick.postDelayed(mHabilitarClick, 800);
	        // -1 puts mUpdateTime into its out-of-range branch, so both counts read 0 until the
	        // next server update sets a real value.
	        data.setTiempoRestante(-1); //-----Reiniciar contador de tiempo
	    	Handler handler = new Handler(){
	        	@Override
	        	public void handleMessage(Message message){
	        		switch(message.what){
	        			case 1:	Toast.makeText(getApplicationContext(), globalapp.get_lang(133) + "...", Toast.LENGTH_SHORT).show(); break; 
	        			case 2:
	        				String response = (String)message.obj;
	        			    if(globalapp.response_ok(response)==true)
	        			    {
	        				    	String[] arr = response.split("[|]");
	        				    	// The reply is processed with reload false, so it updates the
	        				    	// table without starting a second poll chain next to the
	        				    	// mUpdateApi loop.
	        				    	if(arr[1].equals("error")==false)
	        				    	{
	        				    		api_game_procesa(response, false);
	        				    	}
	        			    }
	        			    else Toast.makeText(getApplicationContext(), globalapp.get_lang(133) + "...", Toast.LENGTH_SHORT).show(); 
	        				break;
	        			}
	        	}
	        };
	        //---COMANDO ACCION
	        new HttpConnection(handler).get(globalapp.url + "php/accion.php?action=1&bid=" + id);
    	}
    }
    
    /**
     * Sends the chosen hand slot, 1 to 13, with the same click lock, timer reset and reply
     * handling as click_bid.
     */
    private void click_card2(int id)
    {
    	if(data.getClickHabilitado()==true)
    	{
	    	data.setClickHabilitado(false);
	        mHandlerClick.removeCallbacks(mHabilitarClick); //--------Antispam
	        mHandlerClick.postDelayed(mHabilitarClick, 800);
	        data.setTiempoRestante(-1); //-----Reiniciar contador de tiempo
	    	Handler handler = new Handler(){
	        	@Override
	        	public void handleMessage(Message message){
	        		switch(message.what){
	        			case 1:	Toast.makeText(getApplicationContext(), globalapp.get_lang(133) + "...", Toast.LENGTH_SHORT).show(); break; 
	        			case 2:
	        				String response = (String)message.obj;
	        			    if(globalapp.response_ok(response)==true)
	        			    {
	        				    	String[] arr = response.split("[|]");
	        				    	if(arr[1].equals("error")==false)
	        				    	{
	        				    		api_game_procesa(response, false);
	        				    	}
	        			    }
	        			    else Toast.makeText(getApplicationContext(), globalapp.get_lang(133) + "...", Toast.LENGTH_SHORT).show(); 
	        				break;
	        			}
	        	}
	        };
	        new HttpConnection(handler).get(globalapp.url + "php/accion.php?action=2&card=" + id);
    	}
    }
    
    public void click_card(View v) 
    {
    	// Each view ID is compared in turn; at most one matches, so one tap sends at most one
    	// card.
    	if(v.getId()==R.id.imageC1) click_card2(1);
    	if(v.getId()==R.id.imageC2) click_card2(2);
    	if(v.getId()==R.id.imageC3) click_card2(3);
    	if(v.getId()==R.id.imageC4) click_card2(4);
    	if(v.getId()==R.id.imageC5) click_card2(5);
    	if(v.getId()==R.id.imageC6) click_card2(6);
    	if(v.getId()==R.id.imageC7) click_card2(7);
    	if(v.getId()==R.id.imageC8) click_card2(8);
    	if(v.getId()==R.id.imageC9) click_card2(9);
    	if(v.getId()==R.id.imageC10) click_card2(10);
    	if(v.getId()==R.id.imageC11) click_card2(11);
    	if(v.getId()==R.id.imageC12) click_card2(12);
    	if(v.getId()==R.id.imageC13) click_card2(13);
    }

	public void click_imgPlayer1(View v) 
    {
    	 // Opens the history viewer for the local user's id, labelled with whatever name the P1
    	 // view currently shows.
    	 globalapp.mostrar_historial(game.this, globalapp.user_uid, textP1_name.getText().toString());
    }
    
    public void click_imgPlayer2(View v) 
    {
    	// The same history viewer for the opponent's id and the P2 name view.
    	globalapp.mostrar_historial(game.this, globalapp.player2_id, textP2_name.getText().toString());
    }
    
    /**
     * Asks the server to move on from the end-of-hand panel, and only while the player state is 2.
     * A failed request or a rejected reply calls this method again at once, with no delay and no
     * limit. Each retry checks the state first, so an update that changes it ends the retries.
     */
    public void click_continuar()
    {
        if(data.getPlayerState()==2)
        {
	    	data.setTiempoRestante(-1); //-----Reiniciar contador de tiempo
	    	Handler handler = new Handler(){
	        	@Override
	        	public void handleMessage(Message message){
	        		switch(message.what){
	        			case 1:	click_continuar(); break; //--------Repetir click si falla el intento
	        			case 2:
	        				String response = (String)message.obj;
	        			    if(globalapp.response_ok(response)==true)
	        			    {
	        				    	String[] arr = response.split("[|]");
	        				    	if(arr[1].equals("error")==false)
	        				    	{
	        				    		api_game_procesa(response, false);
	        				    	}
	        			    }
	        			    else click_continuar();
	        			    break;
	        			}
	        	}
	        };
	        //---COMANDO ACCION
	        new HttpConnection(handler).get(globalapp.url + "php/accion.php?action=3");
        }
    }
    
    /**
     * Applies one server reply to the table. The reply is split on "|". Field 1 is the action and
     * the last field must be "endok". Field 32 must parse to a long greater than the one stored
     * from the last accepted update. For example, with 120 stored, a reply carrying 120 is
     * ignored, so a click reply and a poll reply with the same state are applied only once.
     */
    public void api_game_procesa(String salida, boolean reload)
    {
    	if(data.getJugando())
    	{
    	    	
			String[] arreglo = salida.split("[|]");
			String accion = arreglo[1];
			String check_string = arreglo[arreglo.length - 1]; //-----Marca de fin de la respuesta
			
			try {
				
				if(accion.equals("game") && check_string.equals("endok") && data.getGameLastUpdate() < Long.parseLong(arreglo[32])) //--------------JUGAR
				{

					//------GUARDAR TIEMPO DE ACTUALIZACION------//
					data.setGameLastUpdate(Long.parseLong(arreglo[32])); //---- GUARDAR GAMELASTUPDATE
					
					// An accepted game update resets the "end" counter, so three "end" replies
					// only stop the game if no accepted update arrives between them.
					reintentos = 0;
					//-------GAMESTATE
					data.setGameState( arreglo[2] );
					
					// Game state 1 redraws the running game; game state 2 shows the final result.
					// Any other value changes nothing beyond the stored update number and state.
					if(data.getGameState()==1)
					{
						//----------------------------
						//-----PANEL DE CARTAS-------
						//--------------------------
						//CARTAS
						data.setCards( arreglo[11], imageC1, imageC2, imageC3, imageC4, imageC5, imageC6, imageC7, imageC8, imageC9, imageC10, imageC11, imageC12, imageC13 );
						
						//----------------------------
						//-----PANEL DE GAME-------
						//--------------------------
						
						//---Beep para avisar si es el turno de uno o el otro------
						if( data.getBreakingSpades()==0 && Integer.parseInt(arreglo[28])==1){ playBeep_BreakingSpades(); } //----breaking spades
						else if( data.getTurno()==0 && arreglo[14].equals("1") ){ playBeep_Turno(); } //----turno
						else if( data.getTricks() > 0 && Integer.parseInt(arreglo[19]) > data.getTricks() ){ playBeep_Turno(); }
						
						//---Aviso de timeout
						if(Integer.parseInt(arreglo[30])>data.getP1TimeOut()) //TimeOut player1
						{
							Toast.makeText(getApplicationContext(), arreglo[5] + ": " + globalapp.get_lang(136) + " " + Integer.parseInt(arreglo[30]) + " " + globalapp.get_lang(188) + " " + globalapp.max_timeout + " " + globalapp.get_lang(189), Toast.LENGTH_LONG).show();
						}
						if(Integer.parseInt(arreglo[31])>data.getP2TimeOut()) //TimeOut player2
						{
							Toast.makeText(getApplicationContext(), arreglo[6] + ": " + globalapp.get_lang(136) + " " + Integer.parseInt(arreglo[31]) + " " + globalapp.get_lang(188) + " " + globalapp.max_timeout + " " + globalapp.get_lang(189), Toast.LENGTH_LONG).show();
						}
						
						//TURNO, PLAYER, FOTOS, NOMBRES				
						data.setTurno( Integer.parseInt(arreglo[14]), textP1_turno, textP2_turno, imageP1, imageP2, textP1_tiempo, textP2_tiempo );
						data.setPlayerState( Integer.parseInt(arreglo[21]) ); //---ESTADO DEL PLAYER
						data.setPlayer( Integer.parseInt(arreglo[15]) );
						data.setPic( arreglo[7], arreglo[8], imageP1, imageP2 );
						data.setName( globalapp.user_firstname, globalapp.player2_name, textP1_name, textP2_name );
	
						
						//-------TIEMPO RESTANTE-
						data.setTiempoRestante( Integer.parseInt(arreglo[25]) );
						mHandlerTime.removeCallbacks(mUpdateTime); //CORREGIR TIMER
						mHandlerTime.postDelayed(mUpdateTime, 650); //INICIAR TIMER
						
						
						//----SCORE
						data.addScore( arreglo[26] );
						
						//---FREC HABILITADAS--
						data.setHands( Integer.parseInt(arreglo[29]), text_hand ); //----Hand
						data.setTimeOut( Integer.parseInt(arreglo[30]), Integer.parseInt(arreglo[31]) ); //----TimeOut
						data.setBreakingSpades( Integer.parseInt(arreglo[28]), text_breaking ); //----breaking spades
						data.setPuntos( Integer.parseInt(arreglo[9]), Integer.parseInt(arreglo[10]), textP1_points, textP2_points ); //---PUNTOS
						data.setCardsJugadas( Integer.parseInt(arreglo[12]), Integer.parseInt(arreglo[13]), Integer.parseInt(arreglo[16]), imageP1_jugada, imageP2_jugada, textP1_won, textP2_won ); //---CARTAS JUGADAS
						data.setBid( Integer.parseInt(arreglo[17]), Integer.parseInt(arreglo[18]), textP1_bid, textP2_bid ); //---APUESTA BID
						data.setTricks( Integer.parseInt(arreglo[19]), Integer.parseInt(arreglo[20]), textP1_tricks, textP2_tricks ); //---NUMERO DE PALOS TOMADOS
						// The enabled-card field is applied last, after the cards were set at the
						// start, and getHabilitadas2 below reads what it stored.
						data.setHabilitadas( arreglo[27], imageC1, imageC2, imageC3, imageC4, imageC5, imageC6, imageC7, imageC8, imageC9, imageC10, imageC11, imageC12, imageC13 );
						
						//---DIALOG APUESTA
						if( data.getTurno()==1 && data.getPlayerState()==1 )
						{
							// The first prompt opens when no bid is recorded (-1), the hand string
							// is still thirteen zero entries, and this prompt has not been shown.
							// Its two buttons send 15 (get_lang(132)) and 14 (get_lang(139)).
							if( data.getP1Bid()==-1 && data.getCards().equals("0_0_0_0_0_0_0_0_0_0_0_0_0_") && data.getShowBid1()==false )
							{
								LinearLayout tabla = new LinearLayout(this); tabla.setPadding(5, 5, 5, 5);
							
							    Button bt_dnill = new Button(this);
							    bt_dnill.setText(globalapp.get_lang(132));
							    bt_dnill.setBackgroundResource(R.drawable.button_black);
							    bt_dnill.setTextColor(Color.WHITE);
							    tabla.addView(bt_dnill); 
					 
							    Button bt_show = new Button(this);
							    bt_show.setText(globalapp.get_lang(139));
							    bt_show.setBackgroundResource(R.drawable.button_black);
							    bt_show.setTextColor(Color.WHITE);
							    tabla.addView(bt_show);
							    
						        bt_dnill.setOnClickListener(new OnClickListener() { public void onClick(View v){ click_bid(15); alert_bid1.cancel(); } });
						        bt_show.setOnClickListener(new OnClickListener() { public void onClick(View v){ click_bid(14); alert_bid1.cancel(); } });
								
								tabla.setOrientation(LinearLayout.HORIZONTAL);
								alert_bid1.setTitle( globalapp.get_lang(151) );
								alert_bid1.setContentView( tabla );
								alert_bid1.setCancelable(true);
							    try { alert_bid1.show(); data.setShowBid1(true); data.setShowScore(false); } catch (Exception e) {}
							}
							else if( data.getP1Bid()==14 && !data.getCards().equals("0_0_0_0_0_0_0_0_0_0_0_0_0_") && data.getShowBid2()==false )
							{
								LinearLayout principal = new LinearLayout(this); principal.setOrientation(LinearLayout.VERTICAL); principal.setPadding(5, 5, 5, 5);
								LinearLayout cartas = new LinearLayout(this); cartas.setOrientation(LinearLayout.HORIZONTAL); cartas.setGravity(Gravity.CENTER_HORIZONTAL); cartas.setPadding(5, 5, 5, 5);
								Resources r = getResources(); LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
								// Each miniature is 23 by 38 dp, converted to pixels and
								// multiplied by screen_mult. At a density factor of 2 and
								// screen_mult 1 that gives 46 by 76 pixels.
								LayoutParams param_cartas = new LayoutParams((int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, r.getDisplayMetrics())), (int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics())));
								
								ImageView c1=new ImageView(this);ImageView c2=new ImageView(this);ImageView c3=new ImageView(this);ImageView c4=new ImageView(this);ImageView c5=new ImageView(this);ImageView c6=new ImageView(this);ImageView c7=new ImageView(this);ImageView c8=new ImageView(this);ImageView c9=new ImageView(this);ImageView c10=new ImageView(this);ImageView c11=new ImageView(this);ImageView c12=new ImageView(this);ImageView c13=new ImageView(this);
								c1.setPadding(1, 1, 1, 1);c2.setPadding(1, 1, 1, 1);c3.setPadding(1, 1, 1, 1);c4.setPadding(1, 1, 1, 1);c5.setPadding(1, 1, 1, 1);
								c6.setPadding(1, 1, 1, 1);c7.setPadding(1, 1, 1, 1);c8.setPadding(1, 1, 1, 1);c9.setPadding(1, 1, 1, 1);c10.setPadding(1, 1, 1, 1);
								c11.setPadding(1, 1, 1, 1);c12.setPadding(1, 1, 1, 1);c13.setPadding(1, 1, 1, 1);
								String[] p1_c = arreglo[11].split("[_]");
								if(p1_c.length>0)
								{
									c1.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[0])));c2.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[1])));c3.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[2])));c4.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[3])));
									c5.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[4])));c6.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[5])));c7.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[6])));c8.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[7])));
									c9.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[8])));c10.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[9])));c11.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[10])));c12.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[11])));
									c13.setImageResource(data.get_imagename_mini(Integer.parseInt(p1_c[12])));
									
									cartas.addView(c1, param_cartas);cartas.addView(c2, param_cartas);cartas.addView(c3, param_cartas);cartas.addView(c4, param_cartas);cartas.addView(c5, param_cartas);
									cartas.addView(c6, param_cartas);cartas.addView(c7, param_cartas);cartas.addView(c8, param_cartas);cartas.addView(c9, param_cartas);cartas.addView(c10, param_cartas);
									cartas.addView(c11, param_cartas);cartas.addView(c12, param_cartas);cartas.addView(c13, param_cartas);
								}
								
							    LinearLayout tabla = new LinearLayout(this);
							    
							    Button bt_nil = new Button(this);
							    bt_nil.setText(globalapp.get_lang(130));
							    bt_nil.setBackgroundResource(R.drawable.button_black);
							    bt_nil.setTextColor(Color.WHITE);
							    tabla.addView(bt_nil);
							    bt_nil.setOnClickListener(new OnClickListener() { public void onClick(View v){ click_bid(0); alert_bid2.cancel(); } });
							    
							    for(int bid=1; bid<=13; bid++)
							    {
								    // The copy gives each anonymous listener its own value; the
								    // loop variable itself cannot be captured.
								    final int bidValue = bid;
								    Button bt = new Button(this);
								    bt.setText(String.valueOf(bid));
								    bt.setBackgroundResource(R.drawable.button_black);
								    bt.setTextColor(Color.WHITE);
								    tabla.addView(bt);
								    bt.setOnClickListener(new OnClickListener() { public void onClick(View v){ click_bid(bidValue); alert_bid2.cancel(); } });
							    }
								
								tabla.setOrientation(LinearLayout.HORIZONTAL);
								principal.addView(cartas, param); 
								principal.addView(tabla, param);
								alert_bid2.setTitle( globalapp.get_lang(151) );
								alert_bid2.setContentView( principal );
								alert_bid2.setCancelable(true);
							    try { alert_bid2.show(); data.setShowBid2(true); data.setShowScore(false); } catch (Exception e) {}
							}
							
							//JUGAR CARTA AUTOMATICO
							int[] hab = data.getHabilitadas2();
							// Plays automatically only when exactly one slot is enabled and the
							// checkbox is ticked. For example, if only hab[4] is 1, click_card2(5)
							// is sent. That call is still subject to the click lock, so within 800
							// ms of a previous tap it does nothing.
							if((hab[0]+hab[1]+hab[2]+hab[3]+hab[4]+hab[5]+hab[6]+hab[7]+hab[8]+hab[9]+hab[10]+hab[11]+hab[12])==1 && checkAutomatic.isChecked())
							{
								for (int n=0; n<=12; n++) { if( hab[n]==1 ) { click_card2(n+1); } }
							}
							
						}
						else if( data.getPlayerState()==2 && data.getShowScore()==false ) //---MOSTRAR SCORE DE LA MANO
						{
							data.setShowScore(true);
							data.setP1PuntajeMano(arreglo[23]);
							data.setP2PuntajeMano(arreglo[24]);
							String[] p1_arreglo = data.getP1PuntajeMano().split("[_]");
							String[] p2_arreglo = data.getP2PuntajeMano().split("[_]");
							
							LinearLayout layout_main = new LinearLayout(this);
							layout_main.setOrientation(LinearLayout.VERTICAL);
							layout_main.setGravity(Gravity.CENTER_HORIZONTAL);
							layout_main.setBackgroundColor(Color.parseColor("#99000000"));
							layout_main.setPadding(5, 5, 5, 5);
							
							//---BOTON CONTINUAR
							LayoutParams param_continuar = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							param_continuar.setMargins(10, 10, 10, 10);
							
							Button continuar = new Button(this);
							continuar.setText(globalapp.get_lang(4));
							continuar.setBackgroundResource(R.drawable.button_black);
							continuar.setTextColor(Color.WHITE);
							// Continue closes this panel, the member alert, and sends action 3
							// through click_continuar.
							continuar.setOnClickListener(new OnClickListener() { public void onClick(View v){ alert.cancel(); click_continuar(); } });
							
							LinearLayout layout_principal = new LinearLayout(this);
							layout_principal.setOrientation(LinearLayout.HORIZONTAL); 
							layout_principal.setGravity(Gravity.CENTER_HORIZONTAL);
							layout_main.addView(continuar, param_continuar); 
							layout_main.addView(layout_principal);
							LinearLayout layout_col1 = new LinearLayout(this); layout_col1.setOrientation(LinearLayout.VERTICAL); layout_col1.setPadding(5, 5, 5, 5);
							LinearLayout layout_col2 = new LinearLayout(this); layout_col2.setOrientation(LinearLayout.VERTICAL); layout_col2.setPadding(5, 5, 5, 5);
							LinearLayout layout_col3 = new LinearLayout(this); layout_col3.setOrientation(LinearLayout.VERTICAL); layout_col3.setPadding(5, 5, 5, 5);
							
							TextView text_A1 = new TextView(this); TextView text_B1 = new TextView(this); TextView text_C1 = new TextView(this);
							TableRow table_A2 = new TableRow(this); TableRow table_B2 = new TableRow(this); TableRow table_C2 = new TableRow(this); 
							TextView text_A3 = new TextView(this); TextView text_B3 = new TextView(this); TextView text_C3 = new TextView(this);
							TextView text_A4 = new TextView(this); TextView text_B4 = new TextView(this); TextView text_C4 = new TextView(this);
							TableRow table_A5 = new TableRow(this); TableRow table_B5 = new TableRow(this); TableRow table_C5 = new TableRow(this); 
							TextView text_A6 = new TextView(this); TextView text_B6 = new TextView(this); TextView text_C6 = new TextView(this);
							TextView text_A7 = new TextView(this); TextView text_B7 = new TextView(this); TextView text_C7 = new TextView(this);
							TextView text_A8 = new TextView(this); TextView text_B8 = new TextView(this); TextView text_C8 = new TextView(this);
							TextView text_A9 = new TextView(this); TextView text_B9 = new TextView(this); TextView text_C9 = new TextView(this);
							TextView text_A10 = new TextView(this); TextView text_B10 = new TextView(this); TextView text_C10 = new TextView(this);
							TextView text_A11 = new TextView(this); TextView text_B11 = new TextView(this); TextView text_C11 = new TextView(this);
							TableRow table_A12 = new TableRow(this); TableRow table_B12 = new TableRow(this); TableRow table_C12 = new TableRow(this); 
							TextView text_A13 = new TextView(this); TextView text_B13 = new TextView(this); TextView text_C13 = new TextView(this);
							TextView text_A14 = new TextView(this); TextView text_B14 = new TextView(this); TextView text_C14 = new TextView(this);

							text_A1.setGravity(Gravity.LEFT); text_A1.setTextSize(12); text_A1.setTextColor(Color.WHITE);
							text_B1.setGravity(Gravity.CENTER_HORIZONTAL); text_B1.setTextSize(12); text_B1.setTextColor(Color.WHITE);
							text_C1.setGravity(Gravity.CENTER_HORIZONTAL); text_C1.setTextSize(12); text_C1.setTextColor(Color.WHITE);
							table_A2.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_B2.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_C2.setBackgroundColor(Color.parseColor("#88FFFFFF"));
							text_A3.setGravity(Gravity.LEFT); text_A3.setTextSize(12); text_A3.setTextColor(Color.WHITE);
							text_B3.setGravity(Gravity.CENTER_HORIZONTAL); text_B3.setTextSize(12); text_B3.setTextColor(Color.WHITE);
							text_C3.setGravity(Gravity.CENTER_HORIZONTAL); text_C3.setTextSize(12); text_C3.setTextColor(Color.WHITE);
							text_A4.setGravity(Gravity.LEFT); text_A4.setTextSize(12); text_A4.setTextColor(Color.WHITE);
							text_B4.setGravity(Gravity.CENTER_HORIZONTAL); text_B4.setTextSize(12); text_B4.setTextColor(Color.WHITE);
							text_C4.setGravity(Gravity.CENTER_HORIZONTAL); text_C4.setTextSize(12); text_C4.setTextColor(Color.WHITE);
							table_A5.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_B5.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_C5.setBackgroundColor(Color.parseColor("#88FFFFFF"));
							text_A6.setGravity(Gravity.LEFT); text_A6.setTextSize(12); text_A6.setTextColor(Color.WHITE);
							text_B6.setGravity(Gravity.CENTER_HORIZONTAL); text_B6.setTextSize(12); text_B6.setTextColor(Color.WHITE);
							text_C6.setGravity(Gravity.CENTER_HORIZONTAL); text_C6.setTextSize(12); text_C6.setTextColor(Color.WHITE);
							text_A7.setGravity(Gravity.LEFT); text_A7.setTextSize(12); text_A7.setTextColor(Color.WHITE);
							text_B7.setGravity(Gravity.CENTER_HORIZONTAL); text_B7.setTextSize(12); text_B7.setTextColor(Color.WHITE);
							text_C7.setGravity(Gravity.CENTER_HORIZONTAL); text_C7.setTextSize(12); text_C7.setTextColor(Color.WHITE);
							text_A8.setGravity(Gravity.LEFT); text_A8.setTextSize(12); text_A8.setTextColor(Color.WHITE);
							text_B8.setGravity(Gravity.CENTER_HORIZONTAL); text_B8.setTextSize(12); text_B8.setTextColor(Color.WHITE);
							text_C8.setGravity(Gravity.CENTER_HORIZONTAL); text_C8.setTextSize(12); text_C8.setTextColor(Color.WHITE);
							text_A9.setGravity(Gravity.LEFT); text_A9.setTextSize(12); text_A9.setTextColor(Color.WHITE);
							text_B9.setGravity(Gravity.CENTER_HORIZONTAL); text_B9.setTextSize(12); text_B9.setTextColor(Color.WHITE);
							text_C9.setGravity(Gravity.CENTER_HORIZONTAL); text_C9.setTextSize(12); text_C9.setTextColor(Color.WHITE);
							text_A10.setGravity(Gravity.LEFT); text_A10.setTextSize(12); text_A10.setTextColor(Color.WHITE);
							text_B10.setGravity(Gravity.CENTER_HORIZONTAL); text_B10.setTextSize(12); text_B10.setTextColor(Color.WHITE);
							text_C10.setGravity(Gravity.CENTER_HORIZONTAL); text_C10.setTextSize(12); text_C10.setTextColor(Color.WHITE);
							text_A11.setGravity(Gravity.LEFT); text_A11.setTextSize(12); text_A11.setTextColor(Color.WHITE);
							text_B11.setGravity(Gravity.CENTER_HORIZONTAL); text_B11.setTextSize(12); text_B11.setTextColor(Color.WHITE);
							text_C11.setGravity(Gravity.CENTER_HORIZONTAL); text_C11.setTextSize(12); text_C11.setTextColor(Color.WHITE);
							table_A12.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_B12.setBackgroundColor(Color.parseColor("#88FFFFFF")); table_C12.setBackgroundColor(Color.parseColor("#88FFFFFF"));
							text_A13.setGravity(Gravity.LEFT); text_A13.setTextSize(12); text_A13.setTextColor(Color.WHITE);
							text_B13.setGravity(Gravity.CENTER_HORIZONTAL); text_B13.setTextSize(12); text_B13.setTextColor(Color.WHITE);
							text_C13.setGravity(Gravity.CENTER_HORIZONTAL); text_C13.setTextSize(12); text_C13.setTextColor(Color.WHITE);
							text_A14.setGravity(Gravity.LEFT); text_A14.setTextSize(12); text_A14.setTextColor(Color.WHITE);
							text_B14.setGravity(Gravity.CENTER_HORIZONTAL); text_B14.setTextSize(12); text_B14.setTextColor(Color.WHITE);
							text_C14.setGravity(Gravity.CENTER_HORIZONTAL); text_C14.setTextSize(12); text_C14.setTextColor(Color.WHITE);

							layout_principal.addView(layout_col1);
							layout_principal.addView(layout_col2);
							layout_principal.addView(layout_col3);
							
							TableRow.LayoutParams param_table = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1);
							TableRow.LayoutParams param_text = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							
							layout_col1.addView(text_A1, param_text); layout_col1.addView(table_A2, param_table); layout_col1.addView(text_A3, param_text); layout_col1.addView(text_A4, param_text); layout_col1.addView(table_A5, param_table);
							layout_col1.addView(text_A6, param_text); layout_col1.addView(text_A7, param_text); layout_col1.addView(text_A8, param_text); layout_col1.addView(text_A9, param_text); layout_col1.addView(text_A10, param_text);
							layout_col1.addView(text_A11, param_text); layout_col1.addView(table_A12, param_table); layout_col1.addView(text_A13, param_text); layout_col1.addView(text_A14, param_text);

							layout_col2.addView(text_B1, param_text); layout_col2.addView(table_B2, param_table); layout_col2.addView(text_B3, param_text); layout_col2.addView(text_B4, param_text); layout_col2.addView(table_B5, param_table);
							layout_col2.addView(text_B6, param_text); layout_col2.addView(text_B7, param_text); layout_col2.addView(text_B8, param_text); layout_col2.addView(text_B9, param_text); layout_col2.addView(text_B10, param_text);
							layout_col2.addView(text_B11, param_text); layout_col2.addView(table_B12, param_table); layout_col2.addView(text_B13, param_text); layout_col2.addView(text_B14, param_text);

							layout_col3.addView(text_C1, param_text); layout_col3.addView(table_C2, param_table); layout_col3.addView(text_C3, param_text); layout_col3.addView(text_C4, param_text); layout_col3.addView(table_C5, param_table);
							layout_col3.addView(text_C6, param_text); layout_col3.addView(text_C7, param_text); layout_col3.addView(text_C8, param_text); layout_col3.addView(text_C9, param_text); layout_col3.addView(text_C10, param_text);
							layout_col3.addView(text_C11, param_text); layout_col3.addView(table_C12, param_table); layout_col3.addView(text_C13, param_text); layout_col3.addView(text_C14, param_text);
							
							text_A1.setText(" "); text_A3.setText(globalapp.get_lang(152)); text_A4.setText(globalapp.get_lang(153)); text_A6.setText(globalapp.get_lang(113)); 
							text_A7.setText(globalapp.get_lang(154)); text_A8.setText(globalapp.get_lang(155)); 
							text_A9.setText(globalapp.get_lang(156)); text_A10.setText(globalapp.get_lang(157)); text_A11.setText(globalapp.get_lang(40)); 
							text_A13.setText(globalapp.get_lang(161)); text_A14.setText(globalapp.get_lang(166));

							text_B1.setText(globalapp.user_firstname); text_C1.setText(globalapp.player2_name); 
							text_B3.setText(p1_arreglo[0]); text_C3.setText(p2_arreglo[0]); text_B4.setText(p1_arreglo[1]); text_C4.setText(p2_arreglo[1]);
							// A bid entry of "0" shows the get_lang(130) text used on the 0 bid
							// button, and "15" shows the get_lang(132) text used on the button
							// that sends 15. Other values are shown as they are.
							if(p1_arreglo[2].equals("0")) text_B6.setText(globalapp.get_lang(130));
							else if(p1_arreglo[2].equals("15")) text_B6.setText(globalapp.get_lang(132));
							else text_B6.setText(p1_arreglo[2]);
							if(p2_arreglo[2].equals("0")) text_C6.setText(globalapp.get_lang(130));
							else if(p2_arreglo[2].equals("15")) text_C6.setText(globalapp.get_lang(132));
							else text_C6.setText(p2_arreglo[2]);
							text_B7.setText(p1_arreglo[3]); text_C7.setText(p2_arreglo[3]); 
							text_B8.setText(p1_arreglo[4]); text_C8.setText(p2_arreglo[4]); 
							text_B9.setText(p1_arreglo[5]); text_C9.setText(p2_arreglo[5]); 
							text_B10.setText(p1_arreglo[6]); text_C10.setText(p2_arreglo[6]);
							text_B11.setText(p1_arreglo[7]); text_C11.setText(p2_arreglo[7]);
							text_B13.setText(p1_arreglo[8]); text_C13.setText(p2_arreglo[8]);
							text_B14.setText(p1_arreglo[9]); text_C14.setText(p2_arreglo[9]);
							
							// The member alert is reused for each hand, so the continue listener
							// above cancels the dialog currently on screen.
							alert.setContentView(layout_main); 
							alert.setTitle(globalapp.get_lang(174));
							alert.setCancelable(true);
							try { alert.show(); } catch (Exception e) {}
						}
						
						//CERRAR ALERTAS DE BID SI YA SE HIZO
						//----BID ALERT
						if(data.getP1Bid()!=-1 && data.getShowBid1()==true){ data.setShowBid1(false); if(alert_bid1.isShowing()) alert_bid1.cancel(); }
						// If the user dismissed the first prompt without bidding, the counter
						// grows on each poll: poll 1 gives 1, poll 2 gives 2 and clears the flag,
						// and poll 3 shows the prompt again. Any poll that does not match resets
						// the count.
						if(data.getP1Bid()==-1 && alert_bid1.isShowing()==false && data.getShowBid1()==true) { count_alert1++; if(count_alert1>=2) data.setShowBid1(false); }
						else count_alert1 = 0;
						// The same two rules apply to the second prompt, keyed on a recorded bid
						// of 14.
						if(data.getP1Bid()!=14 && data.getShowBid2()==true){ data.setShowBid2(false); if(alert_bid2.isShowing()) alert_bid2.cancel(); }
						if(data.getP1Bid()==14 && alert_bid2.isShowing()==false && data.getShowBid2()==true) { count_alert2++; if(count_alert2>=2) data.setShowBid2(false); }
						else count_alert2 = 0;
						
						//------CERRAR SCORE SI JUEGA
						if(data.getPlayerState()==2 && alert.isShowing()==false && data.getShowScore()==true) { count_alert3++; if(count_alert3>=2){ data.setShowScore(false); } }
						else count_alert3 = 0;
						
					}
					else if(data.getGameState()==2) //------------GAME OVER
					{
						// Clearing jugando stops the server and chat polls and makes any later
						// reply be ignored.
						data.setJugando(false);
						AlertDialog.Builder builder1 = new AlertDialog.Builder(game.this);
						
						// Fields 9 and 10 are the values given to setPuntos for P1 and P2. Field 9
						// greater gives the get_lang(35) message; a tie or a lower value gives
						// get_lang(36). If either field is "999", get_lang(37) replaces the
						// scores. The globalapp publish fields are set only for a win with both
						// scores shown.
						if( Integer.parseInt(arreglo[9]) > Integer.parseInt(arreglo[10]) )
						{
							if( !arreglo[9].equals("999") && !arreglo[10].equals("999") )
							{
								builder1.setMessage( globalapp.get_lang(35) + " " + arreglo[9] + " | " + arreglo[10] );
								globalapp.facebook_publish = true;
								globalapp.facebook_publish_url = globalapp.url_facebook_publish;
								globalapp.facebook_publish_img = globalapp.player2_pic;
								globalapp.facebook_publish_title = globalapp.user_firstname + " " + globalapp.get_lang(193);
								globalapp.facebook_publish_description = globalapp.get_lang(194) + " " + arreglo[9] + " " + globalapp.get_lang(81) + " " + arreglo[10] + " " + globalapp.get_lang(80) + " " + globalapp.player2_name + ". " + globalapp.get_lang(195);
							}
							else
							{
								builder1.setMessage( globalapp.get_lang(35) + " " + globalapp.get_lang(37));
							}
						}
						else
						{
							if( !arreglo[9].equals("999") && !arreglo[10].equals("999") )
							{
								builder1.setMessage( globalapp.get_lang(36) + " " + arreglo[9] + " | " + arreglo[10] );
							}
							else
							{
								builder1.setMessage( globalapp.get_lang(36) + " " + globalapp.get_lang(37));
							}
						}

						
						// With cancel disabled the neutral button is the only way out, and it
						// calls quit, which closes the activity.
						builder1.setCancelable(false);
						builder1.setNeutralButton( globalapp.get_lang(8), new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int id) { dialog.cancel(); quit(); } });
						AlertDialog alert1 = builder1.create();
						alert1.show();
					}
	        }
	        else if(accion.equals("end")) //--------------ERROR
	        {
				// Counts "end" replies. On the third without an accepted update in between, the
				// game stops, a toast shows, and mQuit closes the screen 1500 ms later.
				reintentos++;
				if(reintentos==3) 
				{
					data.setJugando(false); Toast.makeText(getApplicationContext(), globalapp.get_lang(140), Toast.LENGTH_LONG).show(); mHandlerQuit.postDelayed(mQuit, 1500);
				}
	        }

			} catch (Exception e) {
			}
    	

    		// Only the poll chain passes reload true, so only it posts the next mUpdateApi;
    		// replies to clicks never add a second chain.
    		if(reload==true && data.getJugando())
	        {
	        	mHandlerApi.postDelayed(mUpdateApi, globalapp.delay_game);
	        }
			
    	}
    }
    
    /**
     * Fetches the game state once. A failed request or a rejected reply retries at once with the
     * same reload value, and an accepted reply goes to api_game_procesa. Any reply that arrives
     * after jugando is cleared is dropped, which ends the loop.
     */
    public void api_game(boolean reload)
    {
    	Handler handler = new Handler(){
        	@Override
        	public void handleMessage(Message message){
        		switch(message.what){
        			case 1:	if(data.getJugando()) api_game(reload); break; //--------Repetir si falla el intento
        			case 2:
        				String response = (String)message.obj;
        				if(data.getJugando())
        				{
	        			    if(globalapp.response_ok(response)==true)
	        			    {
	        			    	api_game_procesa(response, reload);
	        			    }
	        				else api_game(reload); //--------Repetir si falla el intento
        				}
        				
        				break;
        			}
        	}
        };
        new HttpConnection(handler).get(globalapp.url + "php/api.php"); //---PLAY GET CARTAS
    }
    
}
