package com.selbeno.picas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener{


	int color,hjug = 0,ctapete = 0,cdorso = 0,cmarcador = 0,vel;
	boolean nofiligrana = false;
	
	public class tcarta{
		int valor,palo,plus,mplus;
		public tcarta(int valor,int palo){this.valor=valor;this.palo=palo;}
		public String getbitmapname(){
			String cn;
			if (this.palo==1) cn="dia";else if (this.palo==2) cn="hea";else if (this.palo==3) cn="spa";else cn="clu";
			// With baraja4c, diamonds get a "b" suffix and clubs a "g" suffix, while hearts and
			// spades keep the plain name; e.g. palo 1, valor 12 gives "dia12b". Any palo other
			// than 1 to 3 maps to clubs.
			if (baraja4c) if (this.palo==2 || this.palo==3) return cn+Integer.toString(this.valor); else if(this.palo==1)return cn+Integer.toString(this.valor)+"b"; else return cn+Integer.toString(this.valor)+"g";
			return cn+Integer.toString(this.valor);
		}
	}
	
	double TEsc;int TSize;
    boolean dep;
	
	SoundPool soundPool;
	int sbaza,sechar,serror;
	boolean soundLoaded;

	int njugs = 4, ncarjug = 13,pungana = 500,punper = -1,ppen = 2,npunts;
	boolean pcartasneg,prompe,ppen5 = false,oland;
	int[] nivel = new int[4];
	float[] tipojug = new float[4];
	int[] apuesta = new int[4];
	tcarta[] carta ;
	tcarta[] ucartasm;

	int rcar;
	ImageView[] Icartasm;
	ImageView[][] Icartas;
	ImageView[] Bcartas;
	TextView[] Tjug,Tjmes;
	int anchoc,altoc,cpad,ordpri,IntTcarta;
	String[] nombres;
		boolean[] gtjug;
	boolean pausado,pfinanimacion,salir,cargar,demostracion,solapar;
	int pausado2;
	View[] b;

	Handler HandlerVult,HandlerOrd,HandlerI;
	ImageView Imover;
	Bitmap rback;
	static int anuncioi;
    static boolean anunciof;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);

		HandlerVult = new Handler();HandlerOrd = new Handler();HandlerI = new Handler();
		
		// Initiate the Sound variables
	    soundLoaded = false;
	    
	    
	    AudioAttributes audioAttributes = new AudioAttributes.Builder()
	            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
	            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	            .build();

	    soundPool = new SoundPool.Builder()
	    		.setMaxStreams(3)
	            .setAudioAttributes(audioAttributes)
	            .build();
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundLoaded = true;
			}
		});
	    
	    sbaza = soundPool.load(this, R.raw.baza, 1);
	    sechar = soundPool.load(this, R.raw.echar, 1);
	    serror = soundPool.load(this, R.raw.error, 1);
		SharedPreferences preferences=getSharedPreferences("Picas",Context.MODE_PRIVATE);
		Bundle xtras = getIntent().getExtras();
		if (savedInstanceState!=null) {
			anuncioi=savedInstanceState.getInt("anuncioi", 0);
			anunciof=savedInstanceState.getBoolean("anunciof", false);
		}else{
			anuncioi=xtras.getInt("Anuncioi",0);
			anunciof=xtras.getBoolean("Anunciof",false);
		}
			
		Depuracion2("mllad1:"+anuncioi+" "+anunciof, false);
		// Once anuncioi or anunciof is set, anuncioi is at least 1 and the black layout is hidden.
		// After a restore where it was VISIBLE, it is hidden after 500 ms.
		if (anuncioi!=0 || anunciof){
			Depuracion2("Mll_1:"+anuncioi, false);
			if (anuncioi==0) anuncioi=1;
			if (savedInstanceState!=null){
				Depuracion2("Mll_2:"+anuncioi, false);
				// The default 8 equals View.GONE, so a missing key hides the layout at once.
				if (savedInstanceState.getInt("Black",8)==View.VISIBLE) {
					Depuracion2("Mll_3:"+anuncioi, false);
					HandlerI.postDelayed(new Runnable(){public void run(){
						findViewById(R.id.blackLayout).setVisibility(View.GONE);
					}}, 500);	
				} else findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}else {
				Depuracion2("Mll_4:"+anuncioi, false);
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}	
		}else {
			// Only one of the two interstitials is shown. anuncioi 2 records that, and the black
			// layout stays visible; it is hidden here only when neither was shown.
			if (interstitial!=null){	
				interstitial.show(Activity1.this);
				anuncioi=2;
			}
			if (anuncioi==0 &&  interstitial4!=null){	
				interstitial4.show(Activity1.this);
				anuncioi=2;
			}
			if (anuncioi==0) {
				anuncioi=1;
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}
		}
		solapar = preferences.getBoolean("solapar", true);
		String Ts = preferences.getString("TCarta", "Auto");
		int rncartas = preferences.getInt("Rootncartas", 0);
		boolean cargarPartida = xtras.getBoolean("Cargar", false);
		dep = demostracion = xtras.getBoolean("Demo",false);
		// Names come from the Root keys when a root save exists offline, from nombreN when a game
		// is loaded, and otherwise from opcnombreN. Only in the last case are levels and rules
		// reset from preferences.
		if (rncartas!=0 && !online) {
			for (int i=0; i<4; i++) nombres[i]= preferences.getString("Rootnombre"+i, "");
		}else {
			if (cargarPartida) for (int i=0; i<4; i++) nombres[i]= preferences.getString("nombre"+i, "");
			else {
				for (int i=0; i<4; i++) nombres[i]= preferences.getString("opcnombre"+i, "");
				for (int i=0; i<njugs; i++){
					nivel[i] = 0;
					// tipojug falls in [0.9, 1.1).
					tipojug[i]=(float) (Math.random()*0.2+0.9);
				}	
				pcartasneg = preferences.getBoolean("Pcartasneg", true);
				prompe = preferences.getBoolean("Prompe", false);
				pungana  = preferences.getInt("PPungana", 500);
				punper   = preferences.getInt("PPunper", -1);
				// The PPen default here is -1, not the field's initial 2.
				ppen     = preferences.getInt("PPen", -1);
				ppen5    = preferences.getBoolean("PPen5", false);
			}
		}
		// mcart: extra card widths taken by the other players; npp: card rows fitted in the height
		double pasp; 
		int mcart,npp;
		// Portrait fits npp rows of cards at 93.7% of the usable height. Landscape fits 2 rows and
		// reserves at most 2 extra card widths for the side players.
		if (Width()<Height()){
			pasp=0.937;
			if (njugs>=5) npp=njugs-2; else npp=3;
			oland = false;
			mcart=njugs-2;
		}else{
			pasp=1;
			npp=4-2;
			oland = true;
			if (njugs>=4 ) mcart=2 ; else mcart=njugs-2;
		}
		if (Ts.equals("Auto") || Ts.equals("Original")) {
			// The first branch takes a width-limited height: the screen width split into
			// ncarjug+mcart slots, scaled by 313/225. E.g. width 1920 with 15 slots gives a slot
			// of 114.25 and altoc 158. It applies only in landscape without overlap, and only when
			// it is smaller than the height-limited value.
			if (Width()/((ncarjug+mcart)*1.1203125)/225.0*313.0<(Height()-getStatusBarHeight())*pasp/(1.2*(npp+1)) && oland && !solapar) altoc=(int) (Width()/((ncarjug+mcart)*1.1203125)/225.0*313.0);
			else if (solapar && oland && njugs>=4)  altoc=(int) ((Height()-getStatusBarHeight())*pasp/((npp+1)*1.3));
			else    altoc=(int) ((Height()-getStatusBarHeight())*pasp/(1.2*(npp+1)));
		}else {
			// A non-Auto, non-Original TCarta must hold an integer percentage, or parseInt throws.
			IntTcarta = Integer.parseInt(Ts);
			if (Width()/((ncarjug+mcart)*1.09625)*IntTcarta/100.0/225.0*313.0<(Height()-getStatusBarHeight())*pasp/(1.1*(npp+1))*IntTcarta/100.0 && oland && !solapar) altoc=(int) (Width()/((ncarjug+mcart)*1.09625)*IntTcarta/100.0/225.0*313.0);
			else if (solapar && oland && njugs>=4)  altoc=(int) ((Height()-getStatusBarHeight())*pasp/((npp+1)*1.2)*IntTcarta/100.0);
			else    altoc=(int) ((Height()-getStatusBarHeight())*pasp/(1.1*(npp+1))*IntTcarta/100.0);
		}

		// The base text size is 1/36 of the larger of 90% of the width and the usable height.
		TSize = Math.max((int) (Width()*0.9),(Height()-getStatusBarHeight()))/36;
		TEsc = (Height()-getStatusBarHeight()) * 0.0021;

		// On landscape screens narrower than 1.42:1, Auto size shrinks the cards by 5% for 3
		// players and by 8% for 4 or more.
		if (oland && Width()*1.0/Height()< 1.42 && Ts.equals("Auto")){
			if (njugs==3) altoc = (int) Math.round(altoc*0.95);
			else if (njugs>=4) altoc = (int) Math.round(altoc*0.92);
		}
		// Original size never exceeds a 313 px card height.
		if (Ts.equals("Original") && altoc > 313) altoc = 313;
		anchoc = (int) (altoc/313.0*225.0); 
		// altoc is recomputed from the truncated anchoc so both keep the 225:313 card ratio. E.g.
		// altoc 200 gives anchoc 143, cpad 7, then altoc 198.
		cpad = (int) (altoc*0.035);altoc = (int) (anchoc/225.0*313.0);
		cargaconf();

		int bresorig;
		if (cdorso==1) bresorig=R.drawable.brojo;
		else if (cdorso==2) bresorig=R.drawable.bazul;
		else if (cdorso==3) bresorig=R.drawable.bverde;
		else if (cdorso==4) bresorig=R.drawable.bverde2;
		else if (cdorso==5) bresorig=R.drawable.bvioleta;
		else if (cdorso==6) bresorig=R.drawable.bpistacho;
		else bresorig=R.drawable.borig;

		// The back overlay is chosen by card height: bdib100 up to 100 px, bdib150 below 150 px,
		// otherwise bdib.
		if (!nofiligrana) { 
			if (altoc<=100) rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib100));
			else if (altoc<150) rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib150));
			else rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib));
		}else {
			// Without the overlay, the back is scaled with filtering to exactly anchoc x altoc.
			Bitmap brback = BitmapFactory.decodeResource(getResources(), bresorig);

			Matrix matrix = new Matrix();
			matrix.postScale((float)(anchoc*1.0/brback.getWidth()),(float)(altoc*1.0/brback.getHeight()));

			Paint paint = new Paint();
			paint.setFlags((Paint.FILTER_BITMAP_FLAG));

			rback = Bitmap.createBitmap(anchoc,altoc,brback.getConfig()); 
			Canvas canvas = new Canvas(rback);
			canvas.drawBitmap(brback, matrix, paint);	
		}


		final RelativeLayout Rp = (RelativeLayout) findViewById(R.id.LayoutP);

		if (ctapete == 1) color = Color.rgb(190,190,190);//mu claro
		else if (ctapete == 2) color = Color.rgb(35,67,118);//azul
		else if (ctapete == 3) color = Color.rgb(55,100,67);//verde mo
		else if (ctapete == 4) color = Color.rgb(90,28,49);
		else if (ctapete == 5) color = Color.rgb(92,34,33);
		else color = Color.rgb(0, 128, 128);//verde clasic
		Rp.setBackgroundColor (color);


		registerForContextMenu(Rp);
		int colmarc;if (cmarcador==1) colmarc = Color.rgb(0, 0, 0);else colmarc = Color.rgb(255, 255, 255);
		((TextView)findViewById(R.id.textPartida)).setTextColor(colmarc);
		((TextView)findViewById(R.id.textViewPartida)).setTextColor(colmarc);


		double rrtemp=0,rresto;
		boolean rme;
		if ((njugs>=4) && oland && solapar) { //izq y der
			rrtemp=(anchoc+cpad*3)*mcart;
		}
		// rresto is the width left after the own hand row, plus the side columns when 4 or more
		// players overlap. If it is not positive, rme marks the row as overflowing.
		rresto = Width()-rrtemp-cpad*2-cpad*0.5*(ncarjug-1)-ncarjug*(anchoc+cpad*2.0);	
		if (rresto>0) rme=false;else rme=true;
		
		double cte = 1.0;
		// Scoreboard text is cut to 87% when 5 or more players play, or when 4 play in landscape
		// and the hand overflows.
		if ((njugs==4 && rme && oland) || njugs>=5) cte = 0.87;
		
		RelativeLayout.LayoutParams layoutParamsText = (RelativeLayout.LayoutParams)findViewById(R.id.textPartida).getLayoutParams(); 
		RelativeLayout.LayoutParams layoutParamsText3 = (RelativeLayout.LayoutParams)findViewById(R.id.textViewPartida).getLayoutParams(); 

		if (oland) {
			layoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsText.setMargins(0,0,(int) (cpad+Math.max((anchoc+cpad*3),Width()*0.1)),0);
			double zz = ((Height()-getStatusBarHeight())*pasp)/3.0;
			layoutParamsText3.setMargins(0,0,0,(int) ((zz-(altoc+cpad*2))/2.0+altoc+cpad*2+TEsc*2.0));
		}else {
			layoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParamsText.setMargins((int) (TEsc*15),0,0,0);  
			layoutParamsText3.setMargins(0,0,0,(int) (TEsc*3));
		}
		((TextView)findViewById(R.id.textViewPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.8*cte)); 
		((TextView)findViewById(R.id.textPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.55*cte)); 
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.tableMarc).getLayoutParams();
		layoutParams.setMargins(0,(int) (TSize/1.5),0+TSize*2,0);
		findViewById(R.id.tableMarc).setLayoutParams(layoutParams);

		int hmenu;
		if (!online) {
			if (oland) {
				hmenu = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark).getHeight();
				if (oland && Width()*1.0/Height()< 1.42) {
					double xxaltoc = Height()-getStatusBarHeight()-hmenu;
					double zz = (Height()-getStatusBarHeight())/3.0;
					// On narrow landscape screens the menu icon sits above the own hand band, the
					// bottom third of the usable height.
					xxaltoc=xxaltoc-((zz-(altoc+cpad*2))/2.0+(altoc+cpad*3));  
					hmenu = (int) (xxaltoc);
				}else
					hmenu = (int) ((Height()-getStatusBarHeight())*pasp/2.0-hmenu/2);
				RelativeLayout.LayoutParams layoutParamsText2 = (RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
				layoutParamsText2.setMargins(0,0,(int) Math.max(anchoc+cpad*3,Width()*0.1),hmenu);  
			}
			findViewById(R.id.imenu).setVisibility(ImageView.VISIBLE);
		}

		for (int j = 0; j < njugs; j++) {  
			// Other players' cards are full slots with padding and take no input. The own hand
			// below is card-sized, touchable and uses ids 0 to 12 as the card index.
			if (j!=hjug){
				for (int i = 0; i < 13; i++){
					Icartas[j][i] = new ImageView(this);
					Icartas[j][i].setVisibility(View.GONE);
					Rp.addView(Icartas[j][i]);
					Icartas[j][i].getLayoutParams().width=anchoc+cpad*2;
					Icartas[j][i].getLayoutParams().height=altoc+cpad*2;					
				}
			}
			gtjug[j]= false;
			Tjug[j] = new TextView(this);
			Rp.addView(Tjug[j]);
			Tjug[j].setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));  
			Tjug[j].setTypeface(Typeface.DEFAULT_BOLD);
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius((float) (TSize/3.8));
			Tjug[j].setBackground(shape);
			Tjug[j].setPadding(TSize/7, 0, TSize/7, 0);
			Tjug[j].setOnClickListener(this);
			// All name labels share id 10000, so a click on any of them is recognisable by id
			// alone.
			Tjug[j].setId(10000);
			Tjmes[j] = new TextView(this);
			Tjmes[j].setVisibility(View.GONE);
			Rp.addView(Tjmes[j]);
			Tjmes[j].setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));  
			Tjmes[j].setTypeface(Typeface.DEFAULT_BOLD);
			GradientDrawable shape2 = new GradientDrawable();
			shape2.setCornerRadius((float) (TSize/3.8));
			Tjmes[j].setBackground(shape2);
			Tjmes[j].setPadding(TSize/7, 0, TSize/7, 0);
			Tjmes[j].setTextColor(colmarc);
		}

		for (int i = 0; i < 13; i++){
			Bcartas[i] = new ImageView(this);
			Rp.addView(Bcartas[i]);
			Bcartas[i].getLayoutParams().width=anchoc+cpad*2;
			Bcartas[i].getLayoutParams().height=altoc+cpad*2;
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius((float) (altoc/18.0));
			Bcartas[i].setBackground(shape);
			setBackgroundEmpty(Bcartas[i]);

			Icartas[hjug][i] = new ImageView(this);
			Icartas[hjug][i].setVisibility(View.GONE);
			Rp.addView(Icartas[hjug][i]);
			Icartas[hjug][i].getLayoutParams().width=anchoc;
			Icartas[hjug][i].getLayoutParams().height=altoc;
			Icartas[hjug][i].setOnTouchListener(this);
			Icartas[hjug][i].setOnClickListener(this);
			Icartas[hjug][i].setId(i);
		}
		findViewById(R.id.LayoutP).setOnTouchListener(this);

		// All 52 cards and 14 buttons, with ids 1000 to 1013, are allocated once and reused.
		for (int i = 0; i < 52; i++){carta[i] = new tcarta(0,0);}
		for (int i = 0; i < 14; i++){b[i] = creaboton(Integer.toString(i), 1000+i, TSize*2);}
		for (int j = 0; j < njugs; j++) { 
			Icartasm[j] = new ImageView(this);
			Icartasm[j].setVisibility(View.GONE);
			Rp.addView(Icartasm[j]);
			Icartasm[j].getLayoutParams().width=anchoc+cpad*2;
			Icartasm[j].getLayoutParams().height=altoc+cpad*2;
			ucartasm[j] = new tcarta(0,0);
		}

		Rp.addView(Imover = new ImageView(this));
		Imover.getLayoutParams().width=anchoc;
		Imover.getLayoutParams().height=altoc;
		Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);




		// With an offline root save, cargar is set and no game is started here. Otherwise a game
		// is dealt, and a loaded game resets ncartas to 0 after carga.
		if (rncartas!=0 && !online) cargar = true;else{
			rcar=-1;
			nuevo(cargarPartida);
			if (cargarPartida) {
				carga("");
				SharedPreferences.Editor preferencesEditor=preferences.edit();
				preferencesEditor.putInt("ncartas",0);
				preferencesEditor.commit();		
			}
			cargar=false;
			// In demo mode, play starts automatically after vel*2 only when hjug leads.
			if (demostracion && ordpri==hjug) JugDemo(vel*2);

		}
		salir=false;



		findViewById(R.id.LayoutMarc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (findViewById(R.id.ScrollMarc).getVisibility()==View.VISIBLE) ocultamarc();
			}});
		findViewById(R.id.tableMarc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}});

		findViewById(R.id.textPartida).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The scoreboard opens only once there are points, with no end animation running,
				// and while unpaused or while hjug's bid is still -1.
				if (npunts>0 && pausado2==0 && (!pausado || apuesta[hjug]==-1) && !pfinanimacion) vermarcador(Rp);
			}});

		findViewById(R.id.textViewPartida).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (npunts>0 && pausado2==0 && (!pausado || apuesta[hjug]==-1) && !pfinanimacion) vermarcador(Rp);
			}});
		
		ImageView imenu= (ImageView) findViewById(R.id.imenu);
		imenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu icon first closes an open scoreboard; otherwise it opens the context
				// menu registered on LayoutP.
				if (findViewById(R.id.ScrollMarc).getVisibility()==View.VISIBLE) ocultamarc();
				else openContextMenu(findViewById(R.id.LayoutP));
			}});


	}

}
