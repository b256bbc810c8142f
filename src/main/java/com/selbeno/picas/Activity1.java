package com.selbeno.picas;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Activity1 extends recordutils implements android.media.MediaPlayer.OnPreparedListener, View.OnTouchListener, View.OnClickListener {

    public class tcarta{
        int mplus, plus;
        int valor;
        int palo;

        public tcarta(int valor, int palo){
            super();
            this.valor=valor;
            this.palo=palo;
        }
        /**
         * Any palo other than 1 to 3, including 0, gives "clu". With baraja4c, palo=1 and valor=12
         * gives "dia12b", and palo=4 gives "clu12g".
         */
        public String getbitmapname(){
            String Str;
            if (palo==1) Str="dia";
            else if (palo==2) Str="hea";
            else if (palo==3) Str="spa";
            else Str="clu";

            // Baraja de 4 colores: diamantes y treboles llevan sufijo propio
            if (baraja4c && palo!=2 && palo!=3){
                if (palo==1) return Str+Integer.toString(valor)+"b";
                return Str+Integer.toString(valor)+"g";
            }
            return Str+Integer.toString(valor);
        }
    }

    static boolean anunciof = false;
    static int anuncioi = 0;
    final static int maxjugs=4, maxcarjug=13, maxpunts=100, pbaraja=52;
    Handler HandlerI;
    Handler HandlerOrd;
    Handler HandlerVult;
    ImageView Imover;
    double TEsc;
    int TSize;
    int altoc, anchoc;
    int caro;
    int color;
    int mordpri;
    MediaPlayer mp;
    int ncar;
    int ncartas;
    int ncmes;
    int npunts;
    int ojug;
    boolean oland;
    int oposy;
    int ordpri;
    boolean pcartasneg;
    boolean prompe = false;
    Bitmap rback;
    int rcar;
    int sbaza;
    int sechar;
    int serror;
    boolean soundLoaded=false;
    SoundPool soundPool;
    private Toast toast;
    int uordpri;
    int hjug=0;
    boolean sentidoreloj=true, ordenar=false;
    int ctapete=0, cdorso=0, cmarcador=0;
    boolean nofiligrana=false;
    int njugs=4, ncarjug=13, pungana=500, punper=-1;
    int ppen=2;
    boolean ppen5=false;
    int[] nivel=new int[4];
    float[] tipojug=new float[4];
    int[] apuesta=new int[4];
    int[] bazas=new int[4];
    /**
     * The 100 columns match maxpunts.
     */
    int[][] puntos=new int[maxjugs][100];
    tcarta[] carta = new tcarta[52];
    tcarta[][] cartasjug = new tcarta[maxjugs][maxcarjug];  //Cartas de cada jugador
    tcarta[] cartasm = new tcarta[maxjugs]; //Cartas de la mesa
    tcarta[] ucartasm = new tcarta[maxjugs];    //Recoge la ultima carta de la mesa
    ImageView[] Icartasm = new ImageView[maxjugs];
    ImageView[][] Icartas = new ImageView[maxjugs][maxcarjug];
    ImageView[] Bcartas = new ImageView[maxcarjug];
    TextView[] Tjug = new TextView[maxjugs], Tjmes = new TextView[maxjugs];
    int cpad=15;
    int[] ncj=new int[4];
    int vel=1000;
    String name="";
    String msgonline="";
    int palotriunfo=3;
    String[] nombres=new String[4];
    boolean[] gtjug=new boolean[4];
    int ujgan=-1;
    int pausado2=0;
    boolean pausado=true;
    boolean pfinbaza=false, pfinanimacion=false;
    boolean baraja4c=true;
    boolean sonido=true, mospar=true, mospun=true;
    boolean animacion=true;
    boolean cargar=true, salir=false, demostracion=false, finmano=false;
    boolean dep =false, protas =false;
    boolean vnombres=false, pnuevo=false;
    boolean solapar=true;
    final double oalto=313, oancho=225;
    int sepm=6;
    int[] ocartas=new int[]{0, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    AlertDialog alertDialog=null;
    final int vtriunfo=4;
    /**
     * Valor 1 sorts above 13 here. Index 1 maps to 13, while 2..13 map one step lower.
     */
    double[] vpcartas=new double[]{0.0, 13.0, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 6.5};
    float antx=0, anty=0;
    int[] posivx=new int[14];
    int mov=-1;
    float posx=0, posy=0;
    long antt=0;
    boolean movida=false;
    int IntTcarta=0;
    Menu omenu=null;
    View[] b=new View[14];
    /**
     * Only rows 3 to 6 hold 13 values. Rows 0 to 2 are empty, so any lookup in them throws.
     */
    double[][] pvalor=new double[][]{new double[0], new double[0], new double[0],
            {0.778, 6.0, 0.011, 0.027, 0.044, 0.066, 0.109, 0.149, 0.199, 0.276, 0.388, 0.5, 0.616},
            {0.675, 0.002, 0.004, 0.005, 0.008, 0.01, 0.015, 0.021, 0.053, 0.083, 0.151, 0.255, 0.41},
            {0.552, 0.002, 0.003, 0.004, 0.005, 0.007, 0.009, 0.011, 0.02, 0.041, 0.084, 0.12, 0.238},
            {0.431, 0.002, 0.003, 0.004, 0.005, 0.008, 0.01, 0.013, 0.027, 0.039, 0.061, 0.09, 0.184}};
    double[][] ptriunfo=new double[][]{new double[0], new double[0], new double[0],
            {1.0, 0.402, 0.42, 0.44, 0.46, 0.479, 0.543, 0.61, 0.637, 0.68, 0.73, 0.8, 0.976},
            {1.0, 0.39, 0.413, 0.482, 0.5, 0.573, 0.56, 0.585, 0.61, 0.64, 0.663, 0.784, 0.847},
            {1.0, 0.325, 0.362, 0.38, 0.417, 0.43, 0.51, 0.54, 0.573, 0.63, 0.661, 0.783, 0.895},
            {1.0, 0.25, 0.269, 0.289, 0.31, 0.327, 0.386, 0.44, 0.457, 0.582, 0.612, 0.699, 0.837}};

    public void showToast(String s){
        // Cancelling the previous toast shows the new message at once instead of queueing it.
        if (toast!=null) toast.cancel();
        toast=Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void barajar(){
        // Every carta entry must already hold an object; only its fields are reset here.
        for (int i=0; i<52; i++){
            carta[i].valor=0;
            carta[i].palo=0;
            carta[i].mplus=-1;
            carta[i].plus=0;
        }
        // Cada carta (valor, palo) ocupa una posicion libre elegida al azar
        for (int valor=1; valor<=13; valor++){
            for (int palo=1; palo<=4; palo++){
                // Free slots left before this card are 52 minus the cards already placed, which is
                // 53-(valor-1)*4-palo, so pos runs from 1 to that count. For valor=1 and palo=1 it
                // is 1..52; for valor=13 and palo=4 it is exactly 1.
                int pos=(int)(Math.random()*(53-(valor-1)*4-palo)+1.0);
                int libres=0;
                for (int k=0; k<52; k++){
                    // Because of short-circuit evaluation, libres only counts empty slots, so the
                    // card lands in the pos-th empty one and no later slot matches.
                    if (carta[k].valor==0 && ++libres==pos){
                        carta[k].valor=valor;
                        carta[k].palo=palo;
                    }
                }
            }
        }
        ncmes=0;
        for (int i=0; i<njugs; i++){
            // Dealing starts at ordpri and wraps. With njugs=4 and ordpri=2, players 2, 3, 0 and 1
            // get deck blocks 0, 1, 2 and 3.
            int jug=ordpri+i;
            if (jug>=njugs) jug-=njugs;
            ncj[jug]=ncarjug;
            for (int k=0; k<ncj[jug]; k++){
                // Hands hold references to the same carta objects, so changing a card in a hand
                // also changes the deck.
                cartasjug[jug][k]=carta[ncarjug*i+k];
            }
        }
        // ncmes is always 0 here, so this is ncarjug*njugs, for example 13*4=52. That product must
        // not exceed 52, and ncarjug must not exceed maxcarjug.
        ncartas=ncmes+ncarjug*njugs;
        if (ordenar && !online) ordcars();
    }

    public int getStatusBarHeight(){
        return getIntent().getExtras().getInt("StatusBar", 0);
    }

    public int Height(){
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics realMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        int alto=0;
        // True when the real display is not taller than it is wide, or when its height is 0.
        boolean noVertical=!(realMetrics.heightPixels>realMetrics.widthPixels && realMetrics.heightPixels!=0);
        Depuracion2("oland_GE:"+oland, false);
        if (noVertical){
            Point size=new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            alto=size.y;
            // Si metrics y realMetrics tienen distinta orientacion, se toma el otro eje
            if (metrics.widthPixels>metrics.heightPixels && realMetrics.widthPixels<realMetrics.heightPixels
                    || metrics.widthPixels<metrics.heightPixels && realMetrics.widthPixels>realMetrics.heightPixels){
                alto=size.x;
            }
            Depuracion2("H:"+alto, false);
        }
        // This fallback reads the intent extras and assumes the intent carries them.
        if (alto==0){
            Bundle extras=getIntent().getExtras();
            int extraAlto=extras.getInt("Height", metrics.heightPixels);
            int extraAncho=extras.getInt("Width", metrics.widthPixels);
            int lado;
            if (metrics.heightPixels>metrics.widthPixels) lado=Math.max(extraAlto, extraAncho);
            else lado=Math.min(extraAlto, extraAncho);
            // When the chosen side is not the Height extra and the screen width exceeds that
            // extra, the excess is subtracted.
            alto = lado!=extraAlto && metrics.widthPixels-extraAlto>0 ? lado-(metrics.widthPixels-extraAlto) : lado;
        }
        return alto;
    }

    public int Width(){
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics realMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        Point size=new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int x=size.x;
        int y=size.y;
        // Si metrics y realMetrics tienen distinta orientacion, se intercambian los ejes
        if (metrics.widthPixels>metrics.heightPixels && realMetrics.widthPixels<realMetrics.heightPixels
                || metrics.widthPixels<metrics.heightPixels && realMetrics.widthPixels>realMetrics.heightPixels){
            int tmp=x;
            x=y;
            y=tmp;
        }
        Depuracion2("W:"+x+" "+y+" "+metrics.widthPixels+" "+realMetrics.widthPixels, false);
        if (x==0){
            Bundle extras=getIntent().getExtras();
            int extraAlto=extras.getInt("Height", metrics.heightPixels);
            int extraAncho=extras.getInt("Width", metrics.widthPixels);
            // Landscape takes the larger extra and portrait the smaller. The width excess over the
            // Height extra is added back only when the chosen value is not the Width extra.
            if (metrics.widthPixels>metrics.heightPixels) x=Math.max(extraAlto, extraAncho);
            else x=Math.min(extraAlto, extraAncho);
            if (x!=extraAncho && metrics.widthPixels-extraAlto>0){
                x+=metrics.widthPixels-extraAlto;
            }
        }
        return x;
    }
}
