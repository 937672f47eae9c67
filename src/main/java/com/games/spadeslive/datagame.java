/*
 * Holds the state of a two-player card game and pushes each change into the Android views passed
 * to its setters. Underscore-separated strings drive the hand: setCards fills thirteen slots with
 * card images from get_imagename, and setHabilitadas marks which slots may be tapped, but only
 * while turno is 1, so setTurno should run first. Both methods write the same clickable flags, so
 * whichever runs later decides. setCardsJugadas compares the trick winner with player, so
 * setPlayer must have run before it. Most other members are plain fields with getters.
 */
package com.games.spadeslive;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Defaults below are the state before any update: -1 marks values not yet received, and empty
 * strings mark text not yet set.
 */
public class datagame {
	/**
	 * Raw hand string from the last setCards call, kept so setCards can skip a repeated update.
	 */
	private String p1_cards = "";
	/**
	 * -1 until setCardsJugadas runs. Together with p2_card_jugada and ganador_ronda, it forms the
	 * key that setCardsJugadas compares against to skip unchanged updates.
	 */
	private int p1_card_jugada = -1;
	private int p2_card_jugada = -1;
	/**
	 * Set by setTurno; setHabilitadas enables cards only while this is 1.
	 */
	private int turno = 0;
	/**
	 * -1 means no bid yet, and setBid prints a dash for it, as for any value outside 0 to 15.
	 */
	private int p1_bid = -1;
	private int p2_bid = -1;
	private boolean click_habilitado=false;
	private boolean jugando=false;
	/**
	 * Starts at 1; setGameState overwrites it only with text that parses as an int.
	 */
	private int game_state=1;
	/**
	 * Compared with the winner passed to setCardsJugadas to decide which side's played card is
	 * shown as winning.
	 */
	private int player=0;
	private int ganador_ronda=0;
	private int p1_tricks = 0;
	private int p2_tricks = 0;
	/**
	 * Latch that makes setPic load the profile pictures at most once per instance.
	 */
	private boolean pic_loaded=false;
	private int p1_points=0;
	private int p2_points=0;
	private String p1_name="";
	private String p2_name="";
	private boolean show_bid_1=false;
	private boolean show_bid_2=false;
	private boolean show_score=false;
	private int player_state=0;
	private String p1_puntaje_mano="";
	private String p2_puntaje_mano="";
	/**
	 * -1 until setTiempoRestante is called.
	 */
	private int tiempo_restante=-1;
	private String score="";
	/**
	 * Chat history with the newest message first, each message followed by a <br> tag.
	 */
	private String msg_chat="";
	private String habilitadas="";
	/**
	 * One 0/1 flag per hand slot, rebuilt by setHabilitadas; index 0 to 12 matches imageC1 to
	 * imageC13.
	 */
	private int[] habilitadas2={0,0,0,0,0,0,0,0,0,0,0,0,0};
	private int breaking_spades=0;
	private int hands=0;
	private int p1_num_timeout=0;
	private int p2_num_timeout=0;
	private long game_last_update=-1;
	
	public void setGameLastUpdate(long g){
		game_last_update=g;
	}
	public long getGameLastUpdate(){
		return game_last_update;
	}
	public void setTimeOut(int p1,int p2){
		p1_num_timeout=p1;
		p2_num_timeout=p2;
	}
	public int getP1TimeOut(){
		return p1_num_timeout;
	}
	public int getP2TimeOut(){
		return p2_num_timeout;
	}
	/**
	 * The label is built from localized text 30, the count, a dash, localized text 62 and
	 * globalapp.max_hands, then parsed with Html.fromHtml, so the localized strings may carry
	 * markup.
	 */
	public void setHands(int h,TextView text_hand){
		hands=h;
		text_hand.setText(Html.fromHtml(globalapp.get_lang(30)+": "+h+" - "+globalapp.get_lang(62)+": "+globalapp.max_hands));
	}
	public int getHands(){
		return hands;
	}
	/**
	 * Only 0 and 1 repaint the label, each with its own colour; any other value is stored but
	 * leaves the colour as it was.
	 */
	public void setBreakingSpades(int bs,TextView text_breaking ){
		breaking_spades=bs;
		if(breaking_spades==0){
			text_breaking.setTextColor(Color.parseColor("#44FFFFFF"));
		}else if(breaking_spades==1){
			text_breaking.setTextColor(Color.parseColor("#FF00FFF0"));
		}
	}
	public int getBreakingSpades(){
		return breaking_spades;
	}
	/**
	 * Reads h as thirteen underscore-separated fields, one per hand slot. A slot becomes tappable,
	 * gets the enabled background and a 1 in habilitadas2 only when its field is exactly "1" and
	 * turno is 1. Otherwise it is made untappable with the other background. Example: "1_0_1_…"
	 * with turno 1 enables slots 1 and 3; the same h with turno 2 disables all thirteen.
	 */
	public void setHabilitadas(String h,ImageView imageC1,ImageView imageC2,ImageView imageC3,ImageView imageC4,ImageView imageC5,ImageView imageC6,ImageView imageC7,ImageView imageC8,ImageView imageC9,ImageView imageC10,ImageView imageC11,ImageView imageC12,ImageView imageC13 ){
		habilitadas=h;
		// An empty h leaves habilitadas2 and the views as they were, though habilitadas still
		// records the empty string.
		if(!h.equals("")){
			// There is no try/catch here, so a non-empty h with fewer than thirteen fields throws
			// ArrayIndexOutOfBoundsException after the earlier slots have already been updated.
			String[] arr = h.split("[_]");
			// Any field other than "1", such as "0" or an empty field, counts as disabled.
			if(arr[0].equals("1") && turno==1){
				habilitadas2[0]=1;
				imageC1.setClickable(true);
				imageC1.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[0]=0;
				imageC1.setClickable(false);
				imageC1.setBackgroundColor(Color.parseColor("#FFFF3333"));
				
			}
			if(arr[1].equals("1") && turno==1){
				habilitadas2[1]=1;
				imageC2.setClickable(true);
				imageC2.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[1]=0;				
				imageC2.setClickable(false);
				imageC2.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[2].equals("1") && turno==1){
				habilitadas2[2]=1;
				imageC3.setClickable(true);
				imageC3.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[2]=0;
				imageC3.setClickable(false);
				imageC3.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[3].equals("1") && turno==1){
				habilitadas2[3]=1;
				imageC4.setClickable(true);
				imageC4.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[3]=0;
				imageC4.setClickable(false);
				imageC4.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[4].equals("1") && turno==1){
				habilitadas2[4]=1;
				imageC5.setClickable(true);
				imageC5.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[4]=0;
				imageC5.setClickable(false);
				imageC5.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[5].equals("1") && turno==1){
				habilitadas2[5]=1;
				imageC6.setClickable(true);
				imageC6.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[5]=0;
				imageC6.setClickable(false);
				imageC6.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[6].equals("1") && turno==1){
				habilitadas2[6]=1;
				imageC7.setClickable(true);
				imageC7.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[6]=0;
				imageC7.setClickable(false);
				imageC7.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[7].equals("1") && turno==1){
				habilitadas2[7]=1;
				imageC8.setClickable(true);
				imageC8.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[7]=0;
				imageC8.setClickable(false);
				imageC8.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[8].equals("1") && turno==1){
				habilitadas2[8]=1;
				imageC9.setClickable(true);
				imageC9.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[8]=0;
				imageC9.setClickable(false);
				imageC9.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[9].equals("1") && turno==1){
				habilitadas2[9]=1;
				imageC10.setClickable(true);
				imageC10.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[9]=0;
				imageC10.setClickable(false);
				imageC10.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[10].equals("1") && turno==1){
				habilitadas2[10]=1;
				imageC11.setClickable(true);
				imageC11.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[10]=0;
				imageC11.setClickable(false);
				imageC11.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[11].equals("1") && turno==1){
				habilitadas2[11]=1;
				imageC12.setClickable(true);
				imageC12.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[11]=0;
				imageC12.setClickable(false);
				imageC12.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			if(arr[12].equals("1") && turno==1){
				habilitadas2[12]=1;
				imageC13.setClickable(true);
				imageC13.setBackgroundColor(Color.parseColor("#FF3333FF"));
			}else{
				habilitadas2[12]=0;
				imageC13.setClickable(false);
				imageC13.setBackgroundColor(Color.parseColor("#FFFF3333"));
			}
			
			
		}
		
	}
	public String getHabilitadas(){
		return habilitadas;
	}
	/**
	 * Returns the field itself, so a caller that writes into the array changes the flags held
	 * here.
	 */
	public int[] getHabilitadas2(){
		return habilitadas2;
	}

	
	/**
	 * Replaces the stored score string; nothing is accumulated.
	 */
	public void addScore(String s){
		score=s;
	}
	public String getScore(){
		return score;
	}
	/**
	 * Prepends, so the newest message comes first: adding "a" then "b" to an empty history gives
	 * "b<br>a<br>". The string grows with every message and is not trimmed here.
	 */
	public void addMsgChat(String msg){

			msg_chat=msg+"<br>"+msg_chat;
	}
	public String getMsgChat(){
		return msg_chat;
	}
	public void setTiempoRestante(int t){
		tiempo_restante=t;
	}
	public int getTiempoRestante(){
		return tiempo_restante;
	}
	public void setP1PuntajeMano(String t){
		p1_puntaje_mano=t;
	}
	public void setP2PuntajeMano(String t){
		p2_puntaje_mano=t;	
	}
	public String getP1PuntajeMano(){
		return p1_puntaje_mano;
	}
	public String getP2PuntajeMano(){
		return p2_puntaje_mano;	
	}
	public void setPlayerState(int st){
		player_state=st;
	}
	public int getPlayerState(){
		return player_state;
	}

	public void setShowScore(boolean st){
		show_score=st;
	}
	public boolean getShowScore(){
		return show_score;
	}
	public void setShowBid1(boolean st){
		show_bid_1=st;
	}
	public void setShowBid2(boolean st){
		show_bid_2=st;
	}
	public boolean getShowBid1(){
		return show_bid_1;
	}
	public boolean getShowBid2(){
		return show_bid_2;
	}
	/**
	 * An empty or non-numeric st is ignored and game_state keeps its previous value. For example,
	 * "3" sets 3, but "x" leaves it unchanged because the NumberFormatException is swallowed.
	 */
	public void setGameState(String st){
		if(!st.equals("")){
			try{
				game_state=Integer.parseInt(st);
			}catch(Exception e){}
		}
	}
	public int getGameState(){
		return game_state;
	}
	public void setPlayer(int p){
		player=p;
	}
	public int getPlayer(){
		return player;
	}
	/**
	 * After the first call, pic_loaded stays true, so later calls with different URLs change
	 * nothing.
	 */
	public void setPic(String p1_url,String p2_url,ImageView p1_img,ImageView p2_img){
		if(!pic_loaded){
			new imageurl2(p1_url,p1_img);
			// When the second URL equals the profile image path under globalapp.url, the bundled
			// android drawable is shown instead of passing the URL to imageurl2.
			if(p2_url.equals(globalapp.url+"img_profiles/android.jpg")){
				p2_img.setImageResource(R.drawable.android);
			}else{
				new imageurl2(p2_url,p2_img);
			}
			pic_loaded=true;
		}
	}
	/**
	 * Stores both totals and writes each one as the number followed by localized text 40.
	 */
	public void setPuntos(int p1_puntos,int p2_puntos,TextView textP1,TextView textP2){
		p1_points=p1_puntos;
		p2_points=p2_puntos;
		textP1.setText(p1_points+" "+globalapp.get_lang(40));
		textP2.setText(p2_points+" "+globalapp.get_lang(40));
		
	}
	public void setName(String p1_nombre,String p2_nombre,TextView textP1,TextView textP2){
		p1_name=p1_nombre;
		p2_name=p2_nombre;
		textP1.setText(p1_name);
		textP2.setText(p2_name);
	}
	public String getCards(){
		return p1_cards;
	}
	
	/**
	 * Splits p1 on underscores and treats the first thirteen fields as card ids for imageC1 to
	 * imageC13. A non-negative id shows that card's drawable, and a negative id hides the slot.
	 * Example: "5_-1_0_…" shows card 5 in slot 1, hides slot 2 and shows card 0 in slot 3.
	 */
	public void setCards(String p1,ImageView imageC1,ImageView imageC2,ImageView imageC3,ImageView imageC4,ImageView imageC5,ImageView imageC6,ImageView imageC7,ImageView imageC8,ImageView imageC9,ImageView imageC10,ImageView imageC11,ImageView imageC12,ImageView imageC13  ){
		// The != compares String references, not contents, so only passing the same instance again
		// skips the repaint; an equal string built elsewhere repaints.
		if(p1_cards!=p1){
			p1_cards=p1;
			String[] p1_c = p1_cards.split("[_]");
			// split drops trailing empty fields, so length 0 happens only for a string made only
			// of underscores. An empty p1 yields one empty field, whose parseInt throws and is
			// swallowed below, leaving every slot as it was.
			if(p1_c.length>0){
				// A parse failure or a hand with fewer than thirteen fields ends the whole block
				// early. Slots before the bad field are already repainted, later slots keep their
				// old image, and none of the clickable flags below are updated.
				try{
					if(Integer.parseInt(p1_c[0])>=0){
						imageC1.setImageResource(get_imagename(Integer.parseInt(p1_c[0])));
						imageC1.setVisibility(View.VISIBLE);
					}else{
						imageC1.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[1])>=0){
						imageC2.setImageResource(get_imagename(Integer.parseInt(p1_c[1])));
						imageC2.setVisibility(View.VISIBLE);
					}else{
						imageC2.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[2])>=0){
						imageC3.setImageResource(get_imagename(Integer.parseInt(p1_c[2])));
						imageC3.setVisibility(View.VISIBLE);
					}else{
						imageC3.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[3])>=0){
						imageC4.setImageResource(get_imagename(Integer.parseInt(p1_c[3])));
						imageC4.setVisibility(View.VISIBLE);
					}else{
						imageC4.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[4])>=0){
						imageC5.setImageResource(get_imagename(Integer.parseInt(p1_c[4])));
						imageC5.setVisibility(View.VISIBLE);
					}else{
						imageC5.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[5])>=0){
						imageC6.setImageResource(get_imagename(Integer.parseInt(p1_c[5])));
						imageC6.setVisibility(View.VISIBLE);
					}else{
						imageC6.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[6])>=0){
						imageC7.setImageResource(get_imagename(Integer.parseInt(p1_c[6])));
						imageC7.setVisibility(View.VISIBLE);
					}else{
						imageC7.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[7])>=0){
						imageC8.setImageResource(get_imagename(Integer.parseInt(p1_c[7])));
						imageC8.setVisibility(View.VISIBLE);
					}else{
						imageC8.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[8])>=0){
						imageC9.setImageResource(get_imagename(Integer.parseInt(p1_c[8])));
						imageC9.setVisibility(View.VISIBLE);
					}else{
						imageC9.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[9])>=0){
						imageC10.setImageResource(get_imagename(Integer.parseInt(p1_c[9])));
						imageC10.setVisibility(View.VISIBLE);
					}else{
						imageC10.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[10])>=0){
						imageC11.setImageResource(get_imagename(Integer.parseInt(p1_c[10])));
						imageC11.setVisibility(View.VISIBLE);
					}else{
						imageC11.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[11])>=0){
						imageC12.setImageResource(get_imagename(Integer.parseInt(p1_c[11])));
						imageC12.setVisibility(View.VISIBLE);
					}else{
						imageC12.setVisibility(View.INVISIBLE);
					}
					if(Integer.parseInt(p1_c[12])>=0){
						imageC13.setImageResource(get_imagename(Integer.parseInt(p1_c[12])));
						imageC13.setVisibility(View.VISIBLE);
					}else{
						imageC13.setVisibility(View.INVISIBLE);
					}
					// Clickability is set in a second pass after all images, using > 0 rather than
					// >= 0, so a slot holding id 0 is visible but not tappable.
					if(Integer.parseInt(p1_c[0])>0){
						imageC1.setClickable(true);
					}else{
						imageC1.setClickable(false);
					}
					if(Integer.parseInt(p1_c[1])>0){				
						imageC2.setClickable(true);
					}else{
						imageC2.setClickable(false);
					}
					if(Integer.parseInt(p1_c[2])>0){
						imageC3.setClickable(true);
					}else{
						imageC3.setClickable(false);
					}
					if(Integer.parseInt(p1_c[3])>0){
						imageC4.setClickable(true);
					}else{
						imageC4.setClickable(false);
					}
					if(Integer.parseInt(p1_c[4])>0){
						imageC5.setClickable(true);
					}else{
						imageC5.setClickable(false);
					}
					if(Integer.parseInt(p1_c[5])>0){
						imageC6.setClickable(true);
					}else{
						imageC6.setClickable(false);
					}
					if(Integer.parseInt(p1_c[6])>0){
						imageC7.setClickable(true);
					}else{
						imageC7.setClickable(false);
					}
					if(Integer.parseInt(p1_c[7])>0){
						imageC8.setClickable(true);
					}else{
						imageC8.setClickable(false);
					}
					if(Integer.parseInt(p1_c[8])>0){
						imageC9.setClickable(true);
					}else{
						imageC9.setClickable(false);
					}
					if(Integer.parseInt(p1_c[9])>0){
						imageC10.setClickable(true);
					}else{
						imageC10.setClickable(false);
					}
					if(Integer.parseInt(p1_c[10])>0){
						imageC11.setClickable(true);
					}else{
						imageC11.setClickable(false);
					}
					if(Integer.parseInt(p1_c[11])>0){
						imageC12.setClickable(true);
					}else{
						imageC12.setClickable(false);
					}
					if(Integer.parseInt(p1_c[12])>0){
						imageC13.setClickable(true);
					}else{
						imageC13.setClickable(false);
					}			
				}catch(Exception e){}
			}else{
				// With no fields at all, every slot is hidden and made untappable.
				imageC1.setVisibility(View.INVISIBLE);
				imageC2.setVisibility(View.INVISIBLE);
				imageC3.setVisibility(View.INVISIBLE);
				imageC4.setVisibility(View.INVISIBLE);
				imageC5.setVisibility(View.INVISIBLE);
				imageC6.setVisibility(View.INVISIBLE);
				imageC7.setVisibility(View.INVISIBLE);
				imageC8.setVisibility(View.INVISIBLE);
				imageC9.setVisibility(View.INVISIBLE);
				imageC10.setVisibility(View.INVISIBLE);
				imageC11.setVisibility(View.INVISIBLE);
				imageC12.setVisibility(View.INVISIBLE);
				imageC13.setVisibility(View.INVISIBLE);
				imageC1.setClickable(false);
				imageC2.setClickable(false);
				imageC3.setClickable(false);
				imageC4.setClickable(false);
				imageC5.setClickable(false);
				imageC6.setClickable(false);
				imageC7.setClickable(false);
				imageC8.setClickable(false);
				imageC9.setClickable(false);
				imageC10.setClickable(false);
				imageC11.setClickable(false);
				imageC12.setClickable(false);
				imageC13.setClickable(false);
			}
		}
	}
	/**
	 * Repaints only when either played card or the winner changed since the last call, so
	 * repeating the same values leaves the views alone.
	 */
	public void setCardsJugadas(int p1,int p2,int gana,ImageView imageP1_jugada,ImageView imageP2_jugada,TextView textP1_won,TextView textP2_won ){
		if(p1_card_jugada!=p1 || p2_card_jugada!=p2 || ganador_ronda!=gana){
			p1_card_jugada=p1;
			p2_card_jugada=p2;
			ganador_ronda=gana;
			// Ids of 0 or below hide the played card, unlike setCards, where id 0 is still shown.
			if(p1>0){
				imageP1_jugada.setImageResource(get_imagename(p1));
				imageP1_jugada.setVisibility(View.VISIBLE);
			}else{
				imageP1_jugada.setVisibility(View.INVISIBLE);
			}
			if(p2>0){
				imageP2_jugada.setImageResource(get_imagename(p2));
				imageP2_jugada.setVisibility(View.VISIBLE);
			}else{
				imageP2_jugada.setVisibility(View.INVISIBLE);
			}
			// A winner is highlighted only once both cards are down. The winning card keeps full
			// opacity (255), the other drops to 150, and the matching won label appears; gana
			// equal to player counts as the first player's win.
			if(p1>0 && p2>0){
				if(gana==player){
					imageP1_jugada.setAlpha(255);
					imageP2_jugada.setAlpha(150);
					textP1_won.setVisibility(View.VISIBLE);
					textP2_won.setVisibility(View.INVISIBLE);
				}else{
					imageP1_jugada.setAlpha(150);
					imageP2_jugada.setAlpha(255);	
					textP1_won.setVisibility(View.INVISIBLE);
					textP2_won.setVisibility(View.VISIBLE);	
				}
			}else{
				// With one card or none down, both images return to full opacity and both won
				// labels are hidden, undoing any earlier highlight.
				imageP1_jugada.setAlpha(255);
				imageP2_jugada.setAlpha(255);		
				textP1_won.setVisibility(View.INVISIBLE);
				textP2_won.setVisibility(View.INVISIBLE);
			}
		}
	}
	public int getTurno(){
		return turno;
	}
	/**
	 * turno 1 highlights the first player's label and picture; any other value, including 0,
	 * highlights the second player's.
	 */
	public void setTurno(int t,TextView textP1_turno,TextView textP2_turno,ImageView imageP1,ImageView imageP2,TextView textP1_tiempo,TextView textP2_tiempo){
		turno=t;
		
		if(turno==1){
			textP1_turno.setTextColor(Color.parseColor("#FF44FF44"));
			textP2_turno.setTextColor(Color.parseColor("#4444FF44"));
			imageP1.setBackgroundColor(Color.parseColor("#FF44FF44"));
			// The inactive picture gets a fully transparent background, so only one side shows the
			// highlight.
			imageP2.setBackgroundColor(Color.parseColor("#00000000"));
		}else{
			textP1_turno.setTextColor(Color.parseColor("#4444FF44"));
			textP2_turno.setTextColor(Color.parseColor("#FF44FF44"));
			imageP1.setBackgroundColor(Color.parseColor("#00000000"));
			imageP2.setBackgroundColor(Color.parseColor("#FF44FF44"));
		}
	}
	public int getP1Bid(){
		return p1_bid;
	}
	public int getP2Bid(){
		return p2_bid;
	}
	/**
	 * Each bid is rendered by range. 1 to 13 prints the number in bold; 0, 14 and 15 each print
	 * their own localized text (130, 131, 132); anything else, such as the initial -1, prints a
	 * dash. Example: a bid of 7 gives localized text 113 followed by ": <b>7</b>".
	 */
	public void setBid(int p1_bid,int p2_bid,TextView textP1_bid,TextView textP2_bid){
		this.p1_bid=p1_bid;
		this.p2_bid=p2_bid;
		if(p1_bid<=13 && p1_bid>0){
			textP1_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+p1_bid+"</b>"));
		}else if(p1_bid==0){
			textP1_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(130)+"</b>"));
		}else if(p1_bid==14){
			textP1_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(131)+"</b>"));
		}else if(p1_bid==15){
			textP1_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(132)+"</b>"));
		}else{
			// The dash branch uses plain setText, so its label is not parsed as HTML.
			textP1_bid.setText(globalapp.get_lang(113)+": -");
		}
		
		if(p2_bid<=13 && p2_bid>0){
			textP2_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+p2_bid+"</b>"));
		}else if(p2_bid==0){
			textP2_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(130)+"</b>"));
		}else if(p2_bid==14){
			textP2_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(131)+"</b>"));
		}else if(p2_bid==15){
			textP2_bid.setText(Html.fromHtml(globalapp.get_lang(113)+": <b>"+globalapp.get_lang(132)+"</b>"));
		}else{
			textP2_bid.setText(globalapp.get_lang(113)+": -");
		}
	}
	/**
	 * Both counts are stored and shown in bold after localized text 134.
	 */
	public void setTricks(int p1_tricks,int p2_tricks,TextView textP1_tricks,TextView textP2_tricks){
		this.p1_tricks=p1_tricks;
		this.p2_tricks=p2_tricks;
		textP1_tricks.setText(Html.fromHtml(globalapp.get_lang(134)+": <b>"+p1_tricks+"</b>"));
		textP2_tricks.setText(Html.fromHtml(globalapp.get_lang(134)+": <b>"+p2_tricks+"</b>"));
		
	}
	/**
	 * Returns only the first player's count; p2_tricks is stored but has no getter.
	 */
	public int getTricks(){
		return p1_tricks;
	}
	/**
	 * Maps a card id to its full-size drawable: -1 to img_null and 0 through 52 to the c drawable
	 * with the same number. Any other id leaves salida at 0, which is returned as is. The ifs are
	 * not chained with else, but each tests a distinct value, so at most one sets salida.
	 */
	public int get_imagename(int id){ // convierte número de timg a drawable
		int salida=0;

		if(id==-1){		salida=R.drawable.img_null; } // Sin cartas
		if(id==0){		salida=R.drawable.c0; }
		if(id==1){		salida=R.drawable.c1; }
		if(id==2){		salida=R.drawable.c2; }
		if(id==3){		salida=R.drawable.c3; }
		if(id==4){		salida=R.drawable.c4; }
		if(id==5){		salida=R.drawable.c5; }
		if(id==6){		salida=R.drawable.c6; }
		if(id==7){		salida=R.drawable.c7; }
		if(id==8){		salida=R.drawable.c8; }
		if(id==9){		salida=R.drawable.c9; }
		if(id==10){		salida=R.drawable.c10; }
		if(id==11){		salida=R.drawable.c11; }
		if(id==12){		salida=R.drawable.c12; }
		if(id==13){		salida=R.drawable.c13; }
		if(id==14){		salida=R.drawable.c14; }	
		if(id==15){		salida=R.drawable.c15; }
		if(id==16){		salida=R.drawable.c16; }
		if(id==17){		salida=R.drawable.c17; }
		if(id==18){		salida=R.drawable.c18; }
		if(id==19){		salida=R.drawable.c19; }
		if(id==20){		salida=R.drawable.c20; }
		if(id==21){		salida=R.drawable.c21; }
		if(id==22){		salida=R.drawable.c22; }
		if(id==23){		salida=R.drawable.c23; }
		if(id==24){		salida=R.drawable.c24; }
		if(id==25){		salida=R.drawable.c25; }
		if(id==26){		salida=R.drawable.c26; }
		if(id==27){		salida=R.drawable.c27; }
		if(id==28){		salida=R.drawable.c28; }
		if(id==29){		salida=R.drawable.c29; }
		if(id==30){		salida=R.drawable.c30; }
		if(id==31){		salida=R.drawable.c31; }
		if(id==32){		salida=R.drawable.c32; }
		if(id==33){		salida=R.drawable.c33; }
		if(id==34){		salida=R.drawable.c34; }
		if(id==35){		salida=R.drawable.c35; }
		if(id==36){		salida=R.drawable.c36; }
		if(id==37){		salida=R.drawable.c37; }
		if(id==38){		salida=R.drawable.c38; }
		if(id==39){		salida=R.drawable.c39; }
		if(id==40){		salida=R.drawable.c40; }
		if(id==41){		salida=R.drawable.c41; }
		if(id==42){		salida=R.drawable.c42; }
		if(id==43){		salida=R.drawable.c43; }
		if(id==44){		salida=R.drawable.c44; }
		if(id==45){		salida=R.drawable.c45; }
		if(id==46){		salida=R.drawable.c46; }
		if(id==47){		salida=R.drawable.c47; }
		if(id==48){		salida=R.drawable.c48; }
		if(id==49){		salida=R.drawable.c49; }
		if(id==50){		salida=R.drawable.c50; }
		if(id==51){		salida=R.drawable.c51; }
		if(id==52){		salida=R.drawable.c52; }
	
		return salida;
	}
	/**
	 * Same lookup for the mini drawables, but only ids 1 through 52 are covered; -1 and 0 fall
	 * through and return 0.
	 */
	public int get_imagename_mini(int id){ // convierte número de timg a drawable
		int salida=0;
		
		if(id==1){		salida=R.drawable.m1; }
		if(id==2){		salida=R.drawable.m2; }
		if(id==3){		salida=R.drawable.m3; }
		if(id==4){		salida=R.drawable.m4; }
		if(id==5){		salida=R.drawable.m5; }
		if(id==6){		salida=R.drawable.m6; }
		if(id==7){		salida=R.drawable.m7; }
		if(id==8){		salida=R.drawable.m8; }
		if(id==9){		salida=R.drawable.m9; }
		if(id==10){		salida=R.drawable.m10; }
		if(id==11){		salida=R.drawable.m11; }
		if(id==12){		salida=R.drawable.m12; }
		if(id==13){		salida=R.drawable.m13; }
		if(id==14){		salida=R.drawable.m14; }	
		if(id==15){		salida=R.drawable.m15; }
		if(id==16){		salida=R.drawable.m16; }
		if(id==17){		salida=R.drawable.m17; }
		if(id==18){		salida=R.drawable.m18; }
		if(id==19){		salida=R.drawable.m19; }
		if(id==20){		salida=R.drawable.m20; }
		if(id==21){		salida=R.drawable.m21; }
		if(id==22){		salida=R.drawable.m22; }
		if(id==23){		salida=R.drawable.m23; }
		if(id==24){		salida=R.drawable.m24; }
		if(id==25){		salida=R.drawable.m25; }
		if(id==26){		salida=R.drawable.m26; }
		if(id==27){		salida=R.drawable.m27; }
		if(id==28){		salida=R.drawable.m28; }
		if(id==29){		salida=R.drawable.m29; }
		if(id==30){		salida=R.drawable.m30; }
		if(id==31){		salida=R.drawable.m31; }
		if(id==32){		salida=R.drawable.m32; }
		if(id==33){		salida=R.drawable.m33; }
		if(id==34){		salida=R.drawable.m34; }
		if(id==35){		salida=R.drawable.m35; }
		if(id==36){		salida=R.drawable.m36; }
		if(id==37){		salida=R.drawable.m37; }
		if(id==38){		salida=R.drawable.m38; }
		if(id==39){		salida=R.drawable.m39; }
		if(id==40){		salida=R.drawable.m40; }
		if(id==41){		salida=R.drawable.m41; }
		if(id==42){		salida=R.drawable.m42; }
		if(id==43){		salida=R.drawable.m43; }
		if(id==44){		salida=R.drawable.m44; }
		if(id==45){		salida=R.drawable.m45; }
		if(id==46){		salida=R.drawable.m46; }
		if(id==47){		salida=R.drawable.m47; }
		if(id==48){		salida=R.drawable.m48; }
		if(id==49){		salida=R.drawable.m49; }
		if(id==50){		salida=R.drawable.m50; }
		if(id==51){		salida=R.drawable.m51; }
		if(id==52){		salida=R.drawable.m52; }

		return salida;
	}
	public void setJugando(boolean jug){
		jugando=jug;
	}
	public boolean getJugando(){
		return jugando;
	}
	/**
	 * Stored only; the clickable state of the card views is set by setCards and setHabilitadas,
	 * not by this flag.
	 */
	public void setClickHabilitado(boolean hab){
		click_habilitado=hab;
	}
	public boolean getClickHabilitado(){
		return click_habilitado;
	}
	
}
