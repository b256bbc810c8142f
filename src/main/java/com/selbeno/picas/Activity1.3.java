package com.selbeno.picas;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Locale;

/**
 * Game screen: lays out the player's hand, the cards on the table and the
 * players' name labels.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener  {

	int hjug=0;		// seat of the local player
	int ncarjug=13;		// cards dealt per player at the start of a hand
	ImageView[][] Icartas;	// card views of each player's hand
	ImageView Imover;		// image of the card being moved
	tcarta[][] cartasjug;	// cards of each player's hand
	boolean protas;
	boolean oland;	// landscape vs portrait layout
	boolean sentidoreloj=true;	// seats drawn clockwise vs counter-clockwise (landscape, 3-player)
	int oposy;
	int altoc;	// card height
	int anchoc;	// card width
	int npunts;	// number of completed hands (points history)
	int cmarcador=0;	// name colour scheme; non-zero draws names in black
	int njugs=4;	// number of players in the game
	int pungana=500;	// target score
	int punper=-1;		// loss limit; -1 = disabled
	int ordpri;	// seat that played the first card on the table
	int uordpri;	// seat that played the first card of the last trick
	TextView[] Tjmes;// name labels under the cards on the table
	String[] nombres;		// custom player names; empty = default name
	boolean vnombres;	// show name labels under the cards on the table
	boolean[] gtjug;// true if the player's name label is drawn over the cards
	ImageView[] Bcartas;	// background views behind the cards of the hand
	boolean solapar;
	int rcar;
	int mordpri;
	int mov; 		// index of the card being moved, -1 = none

	int[] ncj;//cards left in each player's hand

	int sepm;
	ImageView[] Icartasm; // card views on the table
	double TEsc;
	int TSize;
	boolean movida; // a card move is in progress and its views are hidden
	int IntTcarta;
	int cpad; // padding around each card

	public class tcarta{	// one card: value, suit (1=diamonds, 2=hearts, 3=spades, other=clubs), animation lifts
		int valor,palo;
		int mplus,plus;
		public tcarta(int v,int p){
			valor=v;
			palo=p;
		}
		public String getbitmapname(){	// drawable resource name for this card
			String name;
			if(palo==1){
				name="dia";
			}else if(palo==2){
				name="hea";
			}else if(palo==3){
				name="spa";
			}else{
				name="clu";
			}
			if(baraja4c&&palo!=2&&palo!=3){// 4-colour deck: own images for diamonds and clubs
				if(palo==1) return name+Integer.toString(valor)+"b";
				return name+Integer.toString(valor)+"g";
			}
			// Example: valor 5, palo 3 gives "spa5". The name is looked up as a drawable resource.
			return name+Integer.toString(valor);
		}
	}

	TextView[] Tjug;		// player-name labels

	int[] apuesta=new int[4];	// bids per seat (-1 = none)
	int[] bazas=new int[4];		// tricks taken per seat
	int[][] puntos;	// score history per team and hand

	public void dcarjug(boolean nomover){	// lay out the local player's hand and place the player's name label below or over it

		int xact=cpad; // X position of the first card, used for the name label
		int xa; // X position of the current card
		int spr;	// parts the screen height is split into
		RelativeLayout.LayoutParams layoutParams;
		RelativeLayout.LayoutParams la;
		double rsup=1;// gap between cards, in units of cpad
		double plsup=1;// share of the screen height used

		// A card hidden while it is being dragged is made visible again before the relayout.
		// Otherwise it would stay hidden in its new place.
		if(mov!=-1){
			if(movida){
				Icartas[hjug][mov].setVisibility(View.VISIBLE);
				Bcartas[mov].setVisibility(View.VISIBLE);
				Imover.setVisibility(View.GONE);
			}
			mov=-1;
		}

		double acu=0;
		int baj;
		if(oland){
			if(ncj[hjug]==ncarjug&&!solapar) rsup=0.5;
			if(njugs==3) baj=1;
			else if(njugs>=4) baj=2;
			else baj=0;
			spr=2;
		}else{
			if(njugs>=5) spr=njugs-2;
			else spr=3;
			baj=0;
			acu=-(Height()-getStatusBarHeight())/240.0;
			plsup=0.937;
			rsup=0.5;
		}
		// Top of the last of spr+1 equal rows of the usable height, with the card centred in that
		// row. Example: usable height 1200, plsup 1, spr 2 gives rows of 400 and yi = 800 +
		// (400-(altoc+2*cpad))/2.
		double yi=acu+(Height()-getStatusBarHeight())*plsup/(spr+1.0)*spr+(((Height()-getStatusBarHeight())*plsup/(spr+1.0)-(altoc+cpad*2))/2.0);

		int intervalo=(int)(Width()-2*cpad-((baj+ncarjug-1)*(cpad))-(ncarjug+baj)*(anchoc+2.0*cpad));
		if(intervalo>0){
			if(njugs==3) intervalo=(int)((Width()-((ncarjug+1)*(anchoc+2*cpad)+(ncarjug-1)*cpad))/3.0);
			else intervalo=(int)(((Width()-((ncarjug)*(anchoc+2*cpad)+(ncarjug-1)*cpad))/2.0-anchoc-2*cpad)/2.0);
		}else{
			intervalo=2*cpad;
		}
		// Each side slot of card plus interval is capped at max(anchoc+3*cpad, 10% of the width).
		if((anchoc+2*cpad+intervalo)>Math.max(anchoc+3*cpad,Width()*0.1)){
			intervalo=(int)(Math.max(anchoc+3*cpad,Width()*0.1)-anchoc-2*cpad);
		}
		double sup=0,acusup=0;
		if(njugs==3&&oland){
			sup=anchoc+2*cpad+2*intervalo;
			acusup=sup;
		}else if(oland&&solapar){
			sup=baj*(anchoc+2*cpad*(rsup+1));
		}
		// free space left when the hand is laid out with its normal gaps
		int hueco=(int)((Width()-sup-2*cpad-cpad*rsup*(ncj[hjug]-1)-ncj[hjug]*(anchoc+2.0*cpad))/(ncj[hjug]+1));

		for(int i=0;i<ncarjug;i++){
			if(i<ncj[hjug]){
				String nom=cartasjug[hjug][i].getbitmapname();
				int id = getResources().getIdentifier(nom, "drawable", getPackageName());
				Icartas[hjug][i].setImageResource(id);

				layoutParams = (RelativeLayout.LayoutParams) Icartas[hjug][i].getLayoutParams();
				if(hueco>0){
					xa=(int)(((Width()-acusup)-((ncj[hjug])*(anchoc+2*cpad)+(ncj[hjug]-1)*(cpad*rsup)))/2.0+(int)(anchoc+cpad*(rsup+2))*i);
					// Once the cards are centred, the extra shift of sup/2 is not applied to the
					// margins.
					sup=0;
				}
				else {
					xa=(int)(i*(Width()-sup-anchoc-2*cpad)/(ncj[hjug]-1));
				}
				if(njugs==3&&oland){
					if(sentidoreloj) layoutParams.setMargins((int)(xa+acusup+cpad),(int)(yi+cpad),0,0);
					else layoutParams.setMargins(xa+cpad,(int)(yi+cpad),0,0);
				}
				else layoutParams.setMargins((int)(xa+sup/2.0+cpad),(int)(yi+cpad),0,0);
				Icartas[hjug][i].setPadding(0, 0, 0,0);

				la = (RelativeLayout.LayoutParams) Bcartas[i].getLayoutParams();
				if(njugs==3&&oland){
					if(sentidoreloj) la.setMargins((int)(xa+acusup),(int)yi,0,0);
                    else la.setMargins(xa,(int)yi,0,0);

				}
				else la.setMargins((int)(xa+sup/2.0),(int)yi,0,0);
				Bcartas[i].setPadding(cpad, cpad, cpad, cpad);
				Icartas[hjug][i].setVisibility(View.VISIBLE);
				Bcartas[i].setVisibility(View.VISIBLE);
				if(i==0){
					if(njugs==3){
						if(sentidoreloj)xact=(int)(xa+acusup);
						else xact=xa;
					}else xact=(int)(xa+sup/2.0);
				}

			}else{
				Icartas[hjug][i].setVisibility(View.GONE);
				Bcartas[i].setVisibility(View.GONE);
			}
		}

		if(ncj[hjug]==0){// no cards: center the label
			xact=(int)((Width()-acusup-(anchoc+2*cpad))/2.0);
			if(njugs==3&&sentidoreloj) xact=(int)(xact+acusup);
		}
		layoutParams=(RelativeLayout.LayoutParams) Tjug[hjug].getLayoutParams();
		// The label goes below the cards only for card sizes under 94 and when there is vertical
		// room. Otherwise it is drawn over the bottom of the cards on a grey background.
		if(IntTcarta<94&&(oland||(oposy+altoc+cpad*1.5+TSize)<=(Height()-getStatusBarHeight()-TEsc*3)-(TSize*0.55+TSize*0.8)/0.9)&&!(yi+altoc+cpad*1.5+TSize>Height()-getStatusBarHeight())){
			if(nomover) {
				setTextEmpty(Tjug[hjug]);
			}
			layoutParams.setMargins(xact+cpad,(int)(yi+altoc+cpad*1.5),0,0);
			gtjug[hjug]=false;
		}else{// no room below the cards: draw the label over them
			if(nomover){
				if(ncj[hjug]==0) setTextEmpty(Tjug[hjug]);
				else ((GradientDrawable)(Tjug[hjug].getBackground())).setColor(0xFF999999);
			}
			layoutParams.setMargins(xact+2*cpad,(int)(yi+altoc+cpad-TSize),0,0);
			gtjug[hjug]=true;
		}
		// Order matters: the label is raised above the cards, then the moving card above
		// everything.
		Tjug[hjug].bringToFront();
		Imover.bringToFront();
		RelativeLayout RP=(RelativeLayout)findViewById(R.id.LayoutP);
		RP.requestLayout();
		RP.invalidate();
	}

	public void dcarmes(tcarta cartmes[],int turno,boolean ccie,int aref){// draw the first turno cards on the table and, if shown, the name of each card's player

		double yi;
		int cto;
		int z,spr;
		int escuad;
		int acusup;
		double rsup,plsup;
		double instact;
		RelativeLayout.LayoutParams layoutParams;
		double acul=0;

		rsup=0.5;
		plsup=1;

		if(oland){
			// In landscape, each side keeps the same width as the side slot cap in dcarjug, plus
			// cpad.
			acul=(int)Math.max(anchoc+3*cpad,Width()*0.1)+cpad;
			plsup=1.0;rsup=1;
			spr=2;
		}else{
			if(njugs>=5) spr=njugs-2;
			else spr=3;
			plsup=0.937;
		}
		// Top of the second-to-last row, the row just above the local player's hand.
		yi=(Height()-getStatusBarHeight())*plsup/(spr+1.0)*(spr-1)+(((Height()-getStatusBarHeight())*plsup/(spr+1.0)-(altoc+cpad*2))/2.0);
		// Width left over after turno cards and their gaps. If it is positive, the cards are
		// centred.
		instact=Width()-2*acul-(((anchoc)+cpad*2)*turno+Math.round(cpad*rsup*(turno-1)));

		for(int i=0;i<njugs;i++){
			if(i<turno){

				String nom=cartmes[i].getbitmapname();
				int id = getResources().getIdentifier(nom, "drawable", getPackageName());
				Icartasm[i].setImageResource(id);

				layoutParams = (RelativeLayout.LayoutParams) Icartasm[i].getLayoutParams();
				if(instact>0){
					z=(int)(acul+(instact/2.0)+i*Math.round(anchoc+cpad*(rsup+2)));
				}else{
					z=(int)(Math.round(acul+i*(Width()-2*acul-anchoc-cpad*2)/(double)(turno-1)));
				}
				layoutParams.setMargins(z,(int)yi,0,0);
				Icartasm[i].setLayoutParams(layoutParams);
				Icartasm[i].setPadding(cpad, cpad, cpad, cpad);
				Icartasm[i].setVisibility(View.VISIBLE);

				if(vnombres||ccie){
					layoutParams = (RelativeLayout.LayoutParams) Tjmes[i].getLayoutParams();
					escuad=(int)Math.round(sepm*anchoc/225.0);

					if(IntTcarta<94){
						setTextEmpty(Tjmes[i]);
						layoutParams.setMargins(z+cpad,(int)(yi+(altoc)+cpad),0,0);
					}else {
						((GradientDrawable)(Tjmes[i].getBackground())).setColor(0xFF999999);
						layoutParams.setMargins(z+2*cpad,(int)(yi+(altoc)+cpad-TSize),0,0);
					}
					// seat that played card i, counted from the seat that played first
					cto=i+((!ccie)?ordpri:uordpri);
					if(cto>=njugs) cto-=njugs;
					// From here on, escuad and acusup hold the normal and highlighted text
					// colours.
					if(cmarcador==0){
						escuad=Color.WHITE;
						acusup=Color.BLACK;
					}else{
						escuad=Color.BLACK;
						acusup=Color.WHITE;
					}

					// When ccie is set, the name of seat aref is shown in the highlight colour.
					if(cto==aref&&ccie) Tjmes[i].setTextColor(acusup);
					else Tjmes[i].setTextColor(escuad);
					String pick = nombre(cto);
					Tjmes[i].setText(pick);
					Tjmes[i].setVisibility(View.VISIBLE);
					Tjmes[i].bringToFront();
				}
			}else{
				Icartasm[i].setVisibility(View.GONE);
				if(vnombres) Tjmes[i].setVisibility(View.GONE);

			}
		}
		if(vnombres||ccie){
			RelativeLayout RP=(RelativeLayout)findViewById(R.id.LayoutP);
			RP.requestLayout();
			RP.invalidate();
		}

	}

	/**
	 * The hand size is 52 cards split evenly by integer division: 4 players get 13 each, 5 get 10
	 * each, and the 2 left over are not counted in any hand.
	 */
	public void nuevo2(boolean repartir){
		ncarjug=52/njugs;
		if(repartir) barajar();
		for(int j=0;j<njugs;j++) bazas[j]=0;
		protas=false;
		rcar=-1;
	}

	public void partida(boolean vis){ // show or hide the score panel (last scores + target limits)

		TextView TP=(TextView)findViewById(R.id.textViewPartida);
		TextView TP2=(TextView)findViewById(R.id.textPartida);
		if(vis){
			String cad;
			if(npunts==0) cad="0";
			else cad=Integer.toString(puntos[0][npunts-1]);
			// One value per team, njugs/2 in all. A 3-player game therefore shows only one value.
			for(int h=1;h<(njugs/2);h++){
				if(npunts==0){
					cad+=" / 0";
				}else{
					cad+=" / "+puntos[h][npunts-1];
				}
			}
			TP.setText(cad);
			// A loss limit of -1 is left out of the text.
			if(punper==-1)TP2.setText(getString(R.string.partida)+" "+getString(R.string.a)+" "+pungana);
			else TP2.setText(getString(R.string.partida)+" "+getString(R.string.a)+" "+pungana+" / -"+punper);
			TP2.setVisibility(View.VISIBLE);
			TP.setVisibility(View.VISIBLE);
		}else{
			TP2.setVisibility(View.GONE);
			TP.setVisibility(View.GONE);
		}
	}
	protected String nombre(int pe){	// display name of seat pe: custom name, local player name or numbered opponent
		String aver;
		if(nombres[pe].equals("")){
			int peant=pe;
			// Opponents are numbered without counting the local seat, so the numbers have no gap.
			// Example: with hjug=1, seats 0, 2 and 3 become 0, 1 and 2.
			if(pe>hjug) peant--;
			if(pe==hjug) aver=getString(R.string.jug).toUpperCase(Locale.getDefault());
			else if(online)	aver = getString(R.string.op).toUpperCase(Locale.getDefault()) + peant;
			else aver = getString(R.string.ord).toUpperCase(Locale.getDefault()) + peant;
		}else aver=nombres[pe];
		return aver;
	}

	protected void selactjug(int act,int ante){ // highlight the current player's name label; revert the previous one

		// ante is -1 when there is no previous label to revert.
		if(ante!=-1){
			if(ncj[ante]!=0&&gtjug[ante]) ((GradientDrawable)(Tjug[ante].getBackground())).setColor(0xFF999999);
			else setTextEmpty(Tjug[ante]);
		}
		GradientDrawable gra=(GradientDrawable)(Tjug[act].getBackground());
		// Yellow is used only when the local player starts the trick and their label is drawn over
		// cards they still hold.
		if(act==hjug&&gtjug[hjug]&&mordpri==hjug&&ncj[hjug]!=0) gra.setColor(Color.YELLOW);
		else if(act==mordpri) gra.setColor(Color.WHITE);
		else gra.setColor(Color.BLACK);

	}

	public void puntos(boolean manos){// show seat names plus trick/bid counts when (manos); otherwise names and bids

		for(int i=0;i<njugs;i++){
			if(apuesta[i]!=-1){
				// Tricks are shown only once the local player has also bid.
				if(manos&&apuesta[hjug]!=-1) Tjug[i].setText(nombre(i)+": "+bazas[i]+" ("+apuesta[i]+")");
				else Tjug[i].setText(nombre(i)+": "+"("+apuesta[i]+")");
			}else{
				Tjug[i].setText(nombre(i));
			}
		}

	}
}
