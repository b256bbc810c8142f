/*
 * Runs a trick-taking card game for partnerships of seats njugs/2 apart. Each seat bids a number
 * of tricks, palo 3 is trump, and each partnership scores from its combined bid and tricks until
 * one reaches pungana or the loss limit is hit. Play moves as a chain of Handler callbacks: a card
 * reaches the table through JugClick for the local seat, or through ordenador and fin for computer
 * seats. A full table goes to finbaza, and continua then picks the next seat or calls finalmano to
 * score the hand. The fields are the only shared state; pausado, pausado2, pfinbaza and
 * pfinanimacion record which step is pending, so delayed callbacks can check them and carga can
 * resume that step from what graba saved.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Locale;

/**
 * Keeps every piece of game state in fields and serves as its own click, touch and
 * MediaPlayer-prepared listener. Fields used but not declared in this class, such as online, part,
 * gan, perd, leido, initcpu, minrec and interstitial, are inherited from recordutils.
 */
public class Activity1 extends recordutils implements android.media.MediaPlayer.OnPreparedListener, View.OnTouchListener, View.OnClickListener {

    /**
     * A card. Once dealt, valor runs 1 to 13 and palo 1 to 4, while 0/0 marks an empty slot during
     * barajar. recapuesta fills plus with the count of higher cards of the same suit in the
     * owner's hand, and vplus uses it to shift the card's column in the probability tables; mplus
     * is only reset, saved and loaded. Being an inner class, it reads the activity's baraja4c.
     */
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
         * Builds the drawable resource name that getIdentifier looks up: a suit prefix, the value,
         * and with baraja4c a colour suffix for suits 1 and 4. Example: palo 1, valor 12 gives
         * "dia12b"; palo 4, valor 1 gives "clu1g"; palo 3, valor 7 gives "spa7" in either deck.
         * Any palo outside 1 to 3, including 0, gets the clubs prefix.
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

    /**
     * Kept static so the values outlive a single activity instance. onSaveInstanceState stores
     * them, onCreate restores them from the bundle or the launching intent, and salir hands
     * anuncioi back as the activity result.
     */
    static boolean anunciof = false;
    static int anuncioi = 0;
    /**
     * Array bounds: maxjugs seats, maxcarjug cards per hand and pbaraja cards in the deck. Inside
     * finalmano a local variable also named maxpunts hides this constant.
     */
    final static int maxjugs=4, maxcarjug=13, maxpunts=100, pbaraja=52;
    /**
     * All three are created in onCreate on the UI thread and emptied in onPause. HandlerI delays
     * the removal of the black start cover, HandlerOrd paces computer turns and trick endings, and
     * HandlerVult times the last-trick replay.
     */
    Handler HandlerI;
    Handler HandlerOrd;
    Handler HandlerVult;
    /**
     * Floating copy of the card being dragged in onTouch. It sits above the layout at elevation 10
     * while the real card view and its frame are hidden.
     */
    ImageView Imover;
    /**
     * TEsc is the usable height times 0.0021, a small spacing unit for score texts. TSize is the
     * text and button unit: the larger of 90% of the width and the usable height, divided by 36.
     */
    double TEsc;
    int TSize;
    /**
     * Card image height and width in pixels, set in onCreate so that anchoc to altoc keeps the
     * 225:313 ratio of oancho to oalto.
     */
    int altoc, anchoc;
    /**
     * Index, in the current seat's hand, of the card pensar chose. fin resets it to -1, and -1
     * makes fin call pensar first.
     */
    int caro;
    int color;
    int mordpri;
    MediaPlayer mp;
    int ncar;
    /**
     * Cards dealt this hand, ncarjug times njugs. bapostar shifts its buttons when this is not 52,
     * and carga reads a stored 0 as no save.
     */
    int ncartas;
    /**
     * Cards already on the table in the current trick; it is also the next free slot in cartasm.
     */
    int ncmes;
    /**
     * Number of score rows in puntos. finalmano caps it at 100 and from then on drops the oldest
     * row.
     */
    int npunts;
    /**
     * Seat that acted last. continua starts from the seat after it, selactjug uses it to restore
     * the previous label, and carga restarts an interrupted computer turn with it.
     */
    int ojug;
    /**
     * True in landscape, decided in onCreate by comparing Width() with Height(); most layout
     * branches depend on it.
     */
    boolean oland;
    /**
     * Top y of the local hand row, computed on each touch-down. It separates a drop on the table
     * from a drop back in the hand.
     */
    int oposy;
    /**
     * Seat that leads the current trick; finbaza sets it to the trick winner, and table card i was
     * played by seat ordpri+i, wrapped.
     */
    int ordpri;
    /**
     * Rule flag read by cartavalida. On the first lead of a hand, a full-handed leader may not
     * lead palo 3 while holding another suit (result 2).
     */
    boolean pcartasneg;
    /**
     * When true, palo 3 may be led before any palo 3 card has been played in a finished trick
     * (protas).
     */
    boolean prompe = false;
    /**
     * Card-back bitmap shared by every hidden card, sized anchoc by altoc in onCreate.
     */
    Bitmap rback;
    /**
     * Recommendation marker. A value of 0 to 12 is a card index whose Bcartas frame is painted
     * yellow. A value below -1 is a recommended bid minus 100, so bid 0 is stored as -100. -1
     * means no recommendation.
     */
    int rcar;
    /**
     * SoundPool sample ids for the trick, card-played and error sounds.
     */
    int sbaza;
    int sechar;
    int serror;
    /**
     * Set by the SoundPool load listener when any sample finishes loading; until then psonido
     * plays through MediaPlayer.
     */
    boolean soundLoaded=false;
    SoundPool soundPool;
    private Toast toast;
    /**
     * ordpri of the last finished trick, kept so that dcarmes can name who played each card during
     * the last-trick replay.
     */
    int uordpri;
    /**
     * Local seat: 0, and never reassigned in this class.
     */
    int hjug=0;
    /**
     * sentidoreloj picks which screen side seats 1 and njugs-1 sit on. ordenar makes barajar and
     * JugClick sort the local hand.
     */
    boolean sentidoreloj=true, ordenar=false;
    /**
     * Appearance choices read in cargaconf: table colour, card back and scoreboard text colour,
     * each 0 for the default.
     */
    int ctapete=0, cdorso=0, cmarcador=0;
    boolean nofiligrana=false;
    /**
     * njugs seats; ncarjug cards per hand, recomputed as 52/njugs in nuevo2; pungana, the target
     * score; punper, the loss limit as a positive number, or -1 for none.
     */
    int njugs=4, ncarjug=13, pungana=500, punper=-1;
    /**
     * ppen selects overtrick scoring in finalmano. 1 subtracts overtricks. 2 and 3 add them and
     * take off 10 or 11 times the modulo (100/110 with modulo 10, 50/55 with 5) when the remainder
     * wraps. 0 adds them with no penalty. ppen5 switches the modulo from 10 to 5.
     */
    int ppen=2;
    boolean ppen5=false;
    /**
     * Per-seat AI level: 2 makes pensar pick by closeness to the bid, and any other value uses the
     * heuristic. tipojug is a random style factor from 0.9 to 1.1 that scales estimates in
     * recapuestajug.
     */
    int[] nivel=new int[4];
    float[] tipojug=new float[4];
    /**
     * apuesta holds each seat's bid, -1 until made; bazas holds the tricks each seat has won this
     * hand.
     */
    int[] apuesta=new int[4];
    int[] bazas=new int[4];
    /**
     * Score history, one row per seat index and one column per hand; finalmano writes only rows 0
     * to njugs/2-1, one per partnership.
     */
    int[][] puntos=new int[maxjugs][100];
    /**
     * The 52 card objects. Hands and table slots hold references to them, which is why carga
     * relinks saved hands by matching valor and palo.
     */
    tcarta[] carta = new tcarta[52];
    tcarta[][] cartasjug = new tcarta[maxjugs][maxcarjug];  //Cartas de cada jugador
    tcarta[] cartasm = new tcarta[maxjugs]; //Cartas de la mesa
    tcarta[] ucartasm = new tcarta[maxjugs];    //Recoge la ultima carta de la mesa
    /**
     * Views: Icartasm for table cards, Icartas for each seat's hand, and Bcartas for the highlight
     * frames behind the local hand's cards.
     */
    ImageView[] Icartasm = new ImageView[maxjugs];
    ImageView[][] Icartas = new ImageView[maxjugs][maxcarjug];
    ImageView[] Bcartas = new ImageView[maxcarjug];
    /**
     * Tjug is each seat's name and bid label; Tjmes is the name label shown under each table card.
     */
    TextView[] Tjug = new TextView[maxjugs], Tjmes = new TextView[maxjugs];
    /**
     * Padding around each card image in pixels, 3.5% of the card height; most layout spacing is
     * counted in multiples of it.
     */
    int cpad=15;
    /**
     * Cards still held by each seat.
     */
    int[] ncj=new int[4];
    /**
     * Base delay in milliseconds for computer turns, trick pauses and the sweep animation.
     */
    int vel=1000;
    String name="";
    String msgonline="";
    /**
     * Trump suit, 3, whose bitmaps use the "spa" prefix.
     */
    int palotriunfo=3;
    /**
     * Custom seat names; an empty string makes nombre build a default name.
     */
    String[] nombres=new String[4];
    /**
     * True when a seat's label is drawn over its cards instead of below them; such labels keep a
     * grey background when deselected.
     */
    boolean[] gtjug=new boolean[4];
    /**
     * Seat that won the last trick, -1 before any; it enables the last-trick dialog button and
     * menu item.
     */
    int ujgan=-1;
    /**
     * Last-trick replay state: 0 none, 1 started from the end-of-hand dialog (the dialog is
     * rebuilt afterwards), 2 started from the menu.
     */
    int pausado2=0;
    /**
     * While true, the local player's card taps are refused. pausa sets it; continua and the start
     * of the local turn clear it.
     */
    boolean pausado=true;
    /**
     * pfinbaza: a card was just played and the trick step is still pending. pfinanimacion: the
     * sweep animation is running. Both are saved so that carga can resume that step.
     */
    boolean pfinbaza=false, pfinanimacion=false;
    boolean baraja4c=true;
    boolean sonido=true, mospar=true, mospun=true;
    boolean animacion=true;
    /**
     * cargar means onResume must reload the "Root" save. salir means the activity is exiting, so
     * onPause skips that save. finmano is set after a hand is scored.
     */
    boolean cargar=true, salir=false, demostracion=false, finmano=false;
    /**
     * dep copies the launch demo flag and makes cargaconf run at top speed without sound or
     * animation. protas becomes true once a palo 3 card has been seen in a finished trick.
     */
    boolean dep =false, protas =false;
    /**
     * vnombres shows seat names under table cards. pnuevo blocks touches, back and the context
     * menu for the 500 ms after a new deal.
     */
    boolean vnombres=false, pnuevo=false;
    /**
     * Landscape option that lets the side hands reach into the hand row's width instead of
     * reserving it.
     */
    boolean solapar=true;
    /**
     * Pixel size on which the card aspect ratio is based.
     */
    final double oalto=313, oancho=225;
    int sepm=6;
    /**
     * Rank of each valor: the ace (1) maps to 13 and valor v from 2 to 13 maps to v-1, so the ace
     * beats the king. Index 0 is unused.
     */
    int[] ocartas=new int[]{0, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    AlertDialog alertDialog=null;
    final int vtriunfo=4;
    /**
     * Card weight by valor, used by pensar to rate how costly a card is to give up. The ace weighs
     * 13; a two weighs 1.0, and each higher rank adds 0.5, up to 6.5 for a king.
     */
    double[] vpcartas=new double[]{0.0, 13.0, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 6.5};
    /**
     * Previous pointer position during a drag.
     */
    float antx=0, anty=0;
    /**
     * Left x of each local hand slot, computed on touch-down; entry ncj holds Width() as the right
     * end of the last slot.
     */
    int[] posivx=new int[14];
    /**
     * Index of the hand card under the finger, -1 for none. movida becomes true once the finger
     * has passed the drag threshold.
     */
    int mov=-1;
    /**
     * Current top-left of Imover during a drag.
     */
    float posx=0, posy=0;
    /**
     * Event time of the last touch-down, used for the 300 ms double tap and the 700 ms long press.
     */
    long antt=0;
    boolean movida=false;
    /**
     * Card size percentage from the TCarta preference, 0 for Auto or Original. At 94 or more,
     * labels are drawn over the cards.
     */
    int IntTcarta=0;
    Menu omenu=null;
    /**
     * Bid buttons 0 to 13; creaboton resets their view ids to 1000 plus the bid.
     */
    View[] b=new View[14];
    /**
     * Weight that a non-trump card wins a trick. The row is the number of seats still to play or
     * njugs, and rows 0 to 2 are empty. The column comes from vplus: 0 for an ace or a card
     * promoted to one, then 1 to 12 for two up to king. Example with 4 seats: an unsupported king
     * weighs 0.41 and an ace 0.675.
     */
    double[][] pvalor=new double[][]{new double[0], new double[0], new double[0],
            {0.778, 0.006, 0.011, 0.027, 0.044, 0.066, 0.109, 0.149, 0.199, 0.276, 0.388, 0.5, 0.616},
            {0.675, 0.002, 0.004, 0.005, 0.008, 0.01, 0.015, 0.021, 0.053, 0.083, 0.151, 0.255, 0.41},
            {0.552, 0.002, 0.003, 0.004, 0.005, 0.007, 0.009, 0.011, 0.02, 0.041, 0.084, 0.12, 0.238},
            {0.431, 0.002, 0.003, 0.004, 0.005, 0.008, 0.01, 0.013, 0.027, 0.039, 0.061, 0.09, 0.184}};
    /**
     * Same layout for trump cards; a trump ace weighs 1.0 in every row.
     */
    double[][] ptriunfo=new double[][]{new double[0], new double[0], new double[0],
            {1.0, 0.402, 0.42, 0.44, 0.46, 0.479, 0.543, 0.61, 0.637, 0.68, 0.73, 0.8, 0.976},
            {1.0, 0.39, 0.413, 0.482, 0.5, 0.573, 0.56, 0.585, 0.61, 0.64, 0.663, 0.784, 0.847},
            {1.0, 0.325, 0.362, 0.38, 0.417, 0.43, 0.51, 0.54, 0.573, 0.63, 0.661, 0.783, 0.895},
            {1.0, 0.25, 0.269, 0.289, 0.31, 0.327, 0.386, 0.44, 0.457, 0.582, 0.612, 0.699, 0.837}};

    /**
     * Cancels the previous toast first, so repeated errors replace the message instead of queuing
     * behind it.
     */
    public void showToast(String s){
        if (toast!=null) toast.cancel();
        toast=Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shuffles by placing each card into a random free slot, then deals contiguous blocks of
     * ncarjug cards. Seat ordpri gets carta[0..ncarjug-1], the next seat index the next block,
     * wrapping past njugs. Card objects are reused, so plus is cleared here for the new hands.
     */
    public void barajar(){
        for (int i=0; i<52; i++){
            carta[i].valor=0;
            carta[i].palo=0;
            carta[i].mplus=-1;
            carta[i].plus=0;
        }
        // Cada carta (valor, palo) ocupa una posicion libre elegida al azar
        for (int valor=1; valor<=13; valor++){
            for (int palo=1; palo<=4; palo++){
                // Before card (valor, palo) is placed, (valor-1)*4+palo-1 cards are already down,
                // leaving 53-(valor-1)*4-palo free slots; pos is 1 to that count. Example: the
                // first card sees 52 free slots; the last, valor 13 and palo 4, sees exactly 1, so
                // pos is 1.
                int pos=(int)(Math.random()*(53-(valor-1)*4-palo)+1.0);
                int libres=0;
                for (int k=0; k<52; k++){
                    // Counts free slots in order and fills the pos-th. After the fill, libres
                    // keeps growing past pos, so no second slot can match.
                    if (carta[k].valor==0 && ++libres==pos){
                        carta[k].valor=valor;
                        carta[k].palo=palo;
                    }
                }
            }
        }
        ncmes=0;
        for (int i=0; i<njugs; i++){
            int jug=ordpri+i;
            // Example with 4 seats and ordpri 3: seat 3 gets block 0, seat 0 block 1, seat 1 block
            // 2 and seat 2 block 3.
            if (jug>=njugs) jug-=njugs;
            ncj[jug]=ncarjug;
            for (int k=0; k<ncj[jug]; k++){
                cartasjug[jug][k]=carta[ncarjug*i+k];
            }
        }
        ncartas=ncmes+ncarjug*njugs;
        // Online hands are not sorted here.
        if (ordenar && !online) ordcars();
    }

    public int getStatusBarHeight(){
        // Status bar height passed in by the launching activity, 0 when absent; every layout
        // subtracts it from Height().
        return getIntent().getExtras().getInt("StatusBar", 0);
    }

    /**
     * Usable screen height in pixels. In landscape (real height not greater than width) it is
     * Display.getSize's y, or its x when getMetrics and getRealMetrics disagree on orientation. In
     * portrait, or when that gives 0, it falls back to the Height and Width extras.
     */
    public int Height(){
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics realMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        int alto=0;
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
        // Example: portrait metrics 1080x2000 with extras Height 2000 and Width 1080. lado is
        // max(2000, 1080) = 2000, equal to extraAlto, so 2000 is returned unchanged.
        if (alto==0){
            Bundle extras=getIntent().getExtras();
            int extraAlto=extras.getInt("Height", metrics.heightPixels);
            int extraAncho=extras.getInt("Width", metrics.widthPixels);
            int lado;
            if (metrics.heightPixels>metrics.widthPixels) lado=Math.max(extraAlto, extraAncho);
            else lado=Math.min(extraAlto, extraAncho);
            alto = lado!=extraAlto && metrics.widthPixels-extraAlto>0 ? lado-(metrics.widthPixels-extraAlto) : lado;
        }
        return alto;
    }

    /**
     * Usable width: getSize's x, swapped with y when the two metric sets disagree on orientation,
     * with a fallback to the extras when that gives 0. Layout code calls it many times per pass,
     * and each call queries the display again.
     */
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
            if (metrics.widthPixels>metrics.heightPixels) x=Math.max(extraAlto, extraAncho);
            else x=Math.min(extraAlto, extraAncho);
            // When the chosen side is not the Width extra and the metrics width exceeds the Height
            // extra, the difference is added back.
            if (x!=extraAncho && metrics.widthPixels-extraAlto>0){
                x+=metrics.widthPixels-extraAlto;
            }
        }
        return x;
    }


    /**
     * Lays out the face-down hand of computer seat njpos and its label. The usable height is split
     * into NCas+1 rows (3 or njugs-2 in portrait, 2 in landscape), and the last row holds the
     * local hand. Each seat gets a row or, in landscape, a side column (lateral) where its cards
     * stack vertically. Cards are spaced by paso when they fit (Mean>0) and spread over the
     * available band otherwise.
     */
    public void dcarord(int njpos) {
        //Tamaño de las cartas y coordenadas de las cartas
        double dorigen,porawidth,Espaciocartas;
        int NCas,nodocat1;

        //Margen izquierdo de la primera carta del jugador
        int LLParams = cpad;

        // Landscape: two rows. The side columns take nodocat1 card widths (1 with 3 seats, 2 with
        // 4 or more) out of the top row.
        if (oland){
            if (ncj[njpos]==ncarjug && !solapar)
                Espaciocartas=0.5;
            else
                Espaciocartas=1.0;

            if (njugs >= 5) porawidth=0.98;
            else porawidth=1.0;

            if (njugs ==3){
                dorigen=1.0;
                nodocat1=1;
            }
            else {
                dorigen=1.0;
                if (njugs >= 4) nodocat1=2;
                else nodocat1=0;
            }
            NCas=2;
        }
        else {
            // Portrait: the layout uses 93.7% of the usable height (dorigen), split into NCas+1
            // rows.
            if (njugs >= 5) NCas=njugs-2;
            else NCas=3;

            if (njugs !=3){
                porawidth=0.96;
                nodocat1=0;
                dorigen=0.937;
            }
            else {
                porawidth=1.0;
                dorigen=0.937;
                nodocat1=0;
            }
            Espaciocartas=0.5;
        }

        //Filas y columnas
        double ydif;
        if (!oland){
            // nposy is the seat's row. With 4 seats, seat 2 sits in row 1 and seats 1 and 3 in row
            // 2; with 3 seats counterclockwise, seat 2 moves to row 1. nfila remaps larger tables:
            // with 6 seats, seat 3 is row 1, seats 2 and 4 row 2, seats 1 and 5 row 3.
            int nposy = njugs != 4 && (njugs != 3 || sentidoreloj) ? njpos : njpos == 2 ? 1 : 2;
            int nfila = njugs == 6 ? (njpos != 1 && njpos != 5 ? (njpos != 2 && njpos != 4 ? 1 : 2) : 3)
                    : njugs == 5 ? (njpos != 1 && njpos != 4 ? 1 : 2) : nposy;
            double halto = (Height()-getStatusBarHeight())*dorigen;
            double nfilas = NCas+1.0;
            // ydif is the top of row nfila plus half the spare height, which centres the card box
            // (altoc+2cpad) in its row. Example: portrait, 4 seats, seat 2, usable height 2000:
            // halto is 1874 and the row height 468.5. With altoc 389 and cpad 13, ydif =
            // (468.5-415)/2 = 26.75.
            ydif = halto/nfilas*(nfila-1)+((Height()-getStatusBarHeight())*dorigen/nfilas-(altoc+(cpad*2)))/2.0;
        }
        else {
            ydif = ((Height()-getStatusBarHeight())*dorigen/(NCas+1.0)-(altoc+(cpad*2)))/2.0;
        }

        //Limites verticales de las cartas de los jugadores laterales
        double ymax = (Height()-getStatusBarHeight())*dorigen/(NCas+1.0)*NCas
                +((Height()-getStatusBarHeight())*dorigen/(NCas+1.0)-(altoc+(cpad*2)))/2.0;
        double ymin;
        if (njugs >= 5) ymin = (altoc+ymax+(cpad*2)+TSize-ydif)/3.0+ydif;
        else ymin = ydif;

        int widhc;
        // widhc is the margin a side column gets. When a full hand plus nodocat1 side cards fits
        // across the width, it is a share of the leftover width; otherwise it is two paddings.
        if ((int)(Width()-(cpad*2)-((ncarjug + nodocat1-1)*cpad)-(anchoc+(cpad*2.0))*(ncarjug+nodocat1))>0.0){
            if (njugs==3)
                widhc=(int)((Width()-((anchoc+(cpad*2))*(ncarjug+1)+cpad*(ncarjug-1)))/3.0);
            else
                widhc=(int)(((Width()-(((cpad*2)+anchoc)*ncarjug+(ncarjug-1)*cpad))/2.0-anchoc-(cpad*2))/2.0);
        }
        else
            widhc=cpad*2;

        int IOpad;
        // IOpad caps that margin so a side column is no wider than max(anchoc+3cpad, 10% of the
        // width). Example: width 2000, anchoc 100, cpad 5: the cap is 200, so IOpad is at most
        // 200-100-10 = 90.
        if (widhc+anchoc+(cpad*2)>Math.max((anchoc+(cpad*3)),(Width()*0.1)))
            IOpad=(int)(Math.max((anchoc+(cpad*3)),(Width()*0.1))-anchoc-(cpad*2));
        else
            IOpad=widhc;

        double lleft;
        double loffset;
        // lleft is width not available to this hand; loffset shifts the whole row right by the
        // side reserve in 3-seat landscape.
        if (njugs==3 && oland){
            lleft = IOpad*2 + anchoc + (cpad*2);
            loffset = lleft;
        }
        else {
            if (oland && solapar)
                lleft = (anchoc + (cpad*2)*(Espaciocartas+1.0)) * nodocat1;
            else
                lleft = 0.0;
            loffset = 0.0;
        }
        // Seats that share a row get part of the width. lleft becomes half of it in portrait with
        // 4 to 6 seats and for the top seats of 5-seat landscape, and two thirds for seats 2 to 4
        // of 6-seat landscape.
        if (njugs==4 && !oland) lleft=Width()/2.0;
        if (njugs==5 && !oland) lleft=Width()/2.0;
        else if (njugs==5 && (njpos==2 || njpos==3)) lleft=Width()/2.0;
        if (njugs==6 && !oland) lleft=Width()/2.0;
        else if (njugs==6 && (njpos==2 || njpos==3 || njpos==4)) lleft=Width()*2.0/3.0;
        int llv=(njugs >=5 && oland) ? IOpad*2 : 0;

        double lleftw = lleft*porawidth;
        // Mean is the gap left per slot when the hand is laid out at full spacing; zero or less
        // means the cards must be spread and overlap. Example: portrait width 1000 (960 after
        // porawidth), 13 cards of 100+2*5, gap 2.5: 960-10-30-1430 is negative, so the cards are
        // spread.
        int Mean = (int)((Width()*porawidth-lleftw-(cpad*2)-cpad*Espaciocartas*(ncj[njpos]-1) -
                ncj[njpos]*(anchoc+(cpad*2.0))) / (ncj[njpos]+1));

        //Jugadores colocados en un lateral (cartas en vertical)
        boolean lateral = njpos!=0 && njpos!=2 && !(njpos==3 && (njugs==5 || njugs==6))
                && !(njpos==4 && njugs==6) && oland;
        //Ancho del grupo de cartas y paso entre cartas
        double anchogrupo = ((cpad*2)+anchoc)*ncj[njpos]+cpad*Espaciocartas*(ncj[njpos]-1);
        // paso is one card box, anchoc+2cpad, plus the gap cpad*Espaciocartas.
        int paso = (int)(anchoc+cpad*(Espaciocartas+2.0));

        for (int k=0; k<ncarjug ;k++){
            if (k<ncj[njpos]){
                Icartas[njpos][k].setImageBitmap(rback);
                RelativeLayout.LayoutParams len=(RelativeLayout.LayoutParams) Icartas[njpos][k].getLayoutParams();
                int xpos;
                if (lateral){
                    // A side column sits at the right edge for seat 1 counterclockwise or seat
                    // njugs-1 clockwise, and at the left edge otherwise.
                    if (njpos==1 && !sentidoreloj || njpos==njugs-1 && sentidoreloj)
                        xpos = Width()-IOpad-anchoc-(cpad*2);
                    else
                        xpos = IOpad;
                    int nc = ncj[njpos];
                    if (nc > 1){
                        double altodisp = ymax-ymin;
                        // If the stack fits between ymin and ymax at full spacing, it is centred
                        // there. Otherwise the cards are spaced evenly so that the last one lands
                        // at ymax. A single card is centred.
                        if (altodisp/(nc-1) > altoc+(cpad*2)){
                            double altocartas = ((cpad*2)+altoc)*(nc-1);
                            ydif = (altodisp-(altocartas+cpad*Espaciocartas*(nc-1)))/2.0+ymin
                                    +(int)(altoc+cpad*(Espaciocartas+2.0))*k;
                        }
                        else {
                            ydif = ymin+altodisp/(nc-1)*k;
                        }
                    }
                    else {
                        ydif = ymin+(ymax-ymin)/2.0;
                    }
                }
                else {
                    // The branches below pick the horizontal band the hand sits in (the whole
                    // width, half of it or a third), by seat count, orientation, direction and
                    // seat; anchogrupo centres the group in that band.
                    if (Mean>0){
                        if (njugs==6 && oland){
                            if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                                xpos = (int)((Width()/3*porawidth-anchogrupo)/2.0 + k*paso);
                            }
                            else if (njpos==3){
                                xpos = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0)
                                        +(Width()/3*porawidth-anchogrupo)/2.0 + paso*k);
                            }
                            else {
                                xpos = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0)
                                        +(Width()/3*porawidth-anchogrupo)/2.0 + paso*k);
                            }
                        }
                        else if (njugs<5 && (njugs!=4 || oland)){
                            xpos = (int)((Width()-loffset-anchogrupo)/2.0 + paso*k);
                        }
                        else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                            xpos = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                                    +(Width()/2*porawidth-anchogrupo)/2.0 + paso*k);
                        }
                        else if ((njpos==4 || njpos==3 || njpos==5) && !sentidoreloj
                                || (njpos==2 || njpos==1) && sentidoreloj){
                            xpos = (int)((Width()/2*porawidth-anchogrupo)/2.0 + k*paso);
                        }
                        else {
                            xpos = (int)(Width()*((1.0-porawidth)/2.0+0.5)
                                    +(Width()/2*porawidth-anchogrupo)/2.0 + paso*k);
                        }
                    }
                    else {
                        //Las cartas no caben: se reparten en el ancho disponible
                        if (njugs==3){
                            // Spreading puts the first card at the band's left and the last card's
                            // right edge at the band's end: step = (band - one card
                            // box)/(cards-1).
                            xpos = (int)(k*(Width()-lleft-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if (njugs==4 && oland){
                            xpos = (int)(lleft/2.0 + k*(Width()-lleft-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if (njugs!=4 && njugs!=5 && (njugs!=6 || oland)){
                            if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                                xpos = (int)(llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                            else if (njpos==3){
                                xpos = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0) + llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                            else {
                                xpos = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0) + llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                        }
                        else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                            xpos = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                                    + k*(Width()/2*porawidth-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if ((njpos!=4 && njpos!=3 && njpos!=5 || sentidoreloj)
                                && (njpos!=2 && njpos!=1 || !sentidoreloj)){
                            xpos = (int)(lleft*(2.0-porawidth) + llv/2
                                    + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                        }
                        else {
                            xpos = (int)(llv/2
                                    + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                        }
                    }
                    // In 3-seat landscape clockwise, the row is shifted right by the reserved side
                    // width.
                    if (oland && sentidoreloj && njugs==3){
                        xpos = (int)(xpos+loffset);
                    }
                }
                // Padding cpad insets the image inside its box, and bringToFront in hand order
                // lets each card overlap the previous one.
                len.setMargins(xpos,(int) ydif, 0, 0);
                Icartas[njpos][k].setLayoutParams(len);
                Icartas[njpos][k].setPadding(cpad,cpad,cpad,cpad);
                Icartas[njpos][k].setVisibility(View.VISIBLE);
                Icartas[njpos][k].bringToFront();
                // LLParams keeps the first card's x as the label's anchor.
                if (k==0){
                    LLParams = xpos;
                }
            }
            else{
                // Unused slots are hidden, because each seat owns 13 views whatever its hand size.
                Icartas[njpos][k].setVisibility(View.GONE);
            }
        }

        //Jugador sin cartas: posición del texto
        if (ncj[njpos]==0){
            if (lateral){
                LLParams = njpos==1 && !sentidoreloj || njpos==njugs-1 && sentidoreloj
                        ? Width()-IOpad-anchoc-(cpad*2) : IOpad;
                ydif = ymin+(ymax-ymin)/2.0;
            }
            else if (njugs==6 && oland){
                if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                    LLParams = (int)((Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
                else if (njpos!=3){
                    LLParams = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0)
                            +(Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
                else {
                    LLParams = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0)
                            +(Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
            }
            else if (njugs<5 && (njugs!=4 || oland)){
                LLParams = (int)((Width()-loffset-(anchoc+(cpad*2)))/2.0);
                if (njugs==3 && sentidoreloj){
                    LLParams = (int)(LLParams+loffset);
                }
            }
            else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                LLParams = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                        +(Width()/2*porawidth-(anchoc+(cpad*2)))/2.0);
            }
            else {
                LLParams = (int)((njpos!=4 && njpos!=3 && njpos!=5 || sentidoreloj)
                        && (njpos!=2 && njpos!=1 || !sentidoreloj)
                        ? Width()*((1.0-porawidth)/2.0+0.5)+(Width()/2*porawidth-(anchoc+(cpad*2)))/2.0
                        : (Width()/2*porawidth-(anchoc+(cpad*2)))/2.0);
            }
        }

        //Texto del jugador debajo de las cartas si cabe, si no encima
        RelativeLayout.LayoutParams len=(RelativeLayout.LayoutParams) Tjug[njpos].getLayoutParams();
        // Below the cards when the size setting is under 94% and the label fits on screen, with a
        // transparent fill. Otherwise it overlaps the bottom of the cards, grey unless the seat
        // has no cards, and gtjug records the case for selactjug. For side stacks, ydif is the
        // last card's y here, so the label follows the bottom card.
        if (IntTcarta<94 && !(ydif + (altoc) + (cpad*1.5) + TSize > Height() - getStatusBarHeight())){
            setTextEmpty(Tjug[njpos]);
            len.setMargins(LLParams+cpad, (int)(ydif + (altoc) + (cpad*1.5)), 0, 0);
            gtjug[njpos]=false;
        }
        else{
            if (ncj[njpos]==0){
                setTextEmpty(Tjug[njpos]);
            }
            else{
                GradientDrawable shape = (GradientDrawable) Tjug[njpos].getBackground();
                shape.setColor(0xFF999999);  // set fill color
            }
            len.setMargins(LLParams +(cpad*2), (int)(ydif + (altoc) + (cpad)-TSize), 0, 0);
            gtjug[njpos]=true;
        }
        // The label and then the drag image are raised above the cards, and the layout is measured
        // and drawn again.
        Tjug[njpos].bringToFront();
        Imover.bringToFront();
        RelativeLayout LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);
        LayoutP.requestLayout();
        LayoutP.invalidate();
    }


    /**
     * Clears the label's fill. The background must be the GradientDrawable set in onCreate, or the
     * cast fails.
     */
    public void setTextEmpty(TextView textView){
        GradientDrawable bgShape = (GradientDrawable)textView.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
    }



    /**
     * Fills the frame behind a hand card; used for the yellow recommendation highlight.
     */
    public void setBackgroundColor(ImageView Tl,int oco){
        GradientDrawable bgShape = (GradientDrawable)Tl.getBackground();
        bgShape.setColor(oco);
    }


    /**
     * Removes the highlight from a hand card's frame.
     */
    public void setBackgroundEmpty(ImageView Tl){
        GradientDrawable bgShape = (GradientDrawable)Tl.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
    }
	// score history per team and hand

	public void dcarjug(boolean nomover){	// lay out the local player's hand and place the player's name label below or over it

		int xact=cpad; // X position of the first card, used for the name label
		int xa; // X position of the current card
		int spr;	// parts the screen height is split into
		RelativeLayout.LayoutParams layoutParams;
		RelativeLayout.LayoutParams la;
		double rsup=1;// gap between cards, in units of cpad
		double plsup=1;// share of the screen height used

		// A drag cut short by a redraw is cancelled: the hidden card and its frame are shown again
		// and the floating copy is hidden.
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
			// In landscape, a full hand without overlap uses half gaps; portrait always does.
			if(ncj[hjug]==ncarjug&&!solapar) rsup=0.5;
			if(njugs==3) baj=1;
			else if(njugs>=4) baj=2;
			else baj=0;
			spr=2;
		}else{
			if(njugs>=5) spr=njugs-2;
			else spr=3;
			baj=0;
			// In portrait the hand row is nudged up by 1/240 of the usable height, matching oposy
			// in onTouch.
			acu=-(Height()-getStatusBarHeight())/240.0;
			plsup=0.937;
			rsup=0.5;
		}
		// yi is the top of the last of spr+1 rows plus half the spare height, the same formula as
		// dcarord's ymax, so the hand sits in the bottom row.
		double yi=acu+(Height()-getStatusBarHeight())*plsup/(spr+1.0)*spr+(((Height()-getStatusBarHeight())*plsup/(spr+1.0)-(altoc+cpad*2))/2.0);

		// intervalo repeats dcarord's side-margin rule (widhc, then the IOpad cap) so that the
		// local hand leaves the same room for side columns.
		int intervalo=(int)(Width()-2*cpad-((baj+ncarjug-1)*(cpad))-(ncarjug+baj)*(anchoc+2.0*cpad));
		if(intervalo>0){
			if(njugs==3) intervalo=(int)((Width()-((ncarjug+1)*(anchoc+2*cpad)+(ncarjug-1)*cpad))/3.0);
			else intervalo=(int)(((Width()-((ncarjug)*(anchoc+2*cpad)+(ncarjug-1)*cpad))/2.0-anchoc-2*cpad)/2.0);
		}else{
			intervalo=2*cpad;
		}
		if((anchoc+2*cpad+intervalo)>Math.max(anchoc+3*cpad,Width()*0.1)){
			intervalo=(int)(Math.max(anchoc+3*cpad,Width()*0.1)-anchoc-2*cpad);
		}
		double sup=0,acusup=0;
		// sup is width reserved for side columns; acusup also shifts the row in 3-seat landscape.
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
				// When the hand fits, it is centred in the width left after acusup, and sup is
				// zeroed so the later sup/2 adds nothing. Otherwise the cards are spread so that
				// the last one ends at the right margin.
				if(hueco>0){
					xa=(int)(((Width()-acusup)-((ncj[hjug])*(anchoc+2*cpad)+(ncj[hjug]-1)*(cpad*rsup)))/2.0+(int)(anchoc+cpad*(rsup+2))*i);
					sup=0;
				}
				else {
					xa=(int)(i*(Width()-sup-anchoc-2*cpad)/(ncj[hjug]-1));
				}
				// The card image sits cpad inside its frame: the frame at xa, the card at xa+cpad.
				// In 3-seat landscape clockwise, both shift right by acusup.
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
				// The first card's x anchors the label.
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
		// Besides the checks in dcarord, in portrait the label must stay clear of the two score
		// lines at the bottom of the screen, measured from oposy with TEsc and the score text
		// sizes.
		if(IntTcarta<94&&(oland||(oposy+altoc+cpad*1.5+TSize)<=(Height()-getStatusBarHeight()-TEsc*3)-(TSize*0.55+TSize*0.8)/0.9)&&!(yi+altoc+cpad*1.5+TSize>Height()-getStatusBarHeight())){
			// With nomover false (drag and sort redraws), the current label fill is kept, so a
			// turn highlight set by selactjug survives.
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
		Tjug[hjug].bringToFront();
		Imover.bringToFront();
		RelativeLayout RP=(RelativeLayout)findViewById(R.id.LayoutP);
		RP.requestLayout();
		RP.invalidate();
	}


	/**
	 * With ccie set this is the last-trick replay: names follow uordpri instead of ordpri, and
	 * seat aref, the winner, gets the inverse text colour. turno is the number of cards to show
	 * and may be 0, which hides them all.
	 */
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
			// Landscape keeps side-column width free on both sides of the table row.
			acul=(int)Math.max(anchoc+3*cpad,Width()*0.1)+cpad;
			plsup=1.0;rsup=1;
			spr=2;
		}else{
			if(njugs>=5) spr=njugs-2;
			else spr=3;
			plsup=0.937;
		}
		// yi is the row just above the hand row (row spr-1), centred like the other rows.
		yi=(Height()-getStatusBarHeight())*plsup/(spr+1.0)*(spr-1)+(((Height()-getStatusBarHeight())*plsup/(spr+1.0)-(altoc+cpad*2))/2.0);
		// instact is the spare width after turno boxes and gaps. If positive, the cards are
		// centred; otherwise they are spread from margin to margin.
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
					// Names use the scoreboard colour; in a replay the winner gets the opposite
					// colour.
					if(cmarcador==0){
						escuad=Color.WHITE;
						acusup=Color.BLACK;
					}else{
						escuad=Color.BLACK;
						acusup=Color.WHITE;
					}

					if(cto==aref&&ccie) Tjmes[i].setTextColor(acusup);
					else Tjmes[i].setTextColor(escuad);
					String pick = nombre(cto);
					Tjmes[i].setText(pick);
					Tjmes[i].setVisibility(View.VISIBLE);
					Tjmes[i].bringToFront();
				}
			}else{
				Icartasm[i].setVisibility(View.GONE);
				// With vnombres off, replay labels are hidden by finbaza instead.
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
	 * Starts a hand. ncarjug becomes 52/njugs (13 with 4 seats) and bazas are cleared. palo 3 is
	 * locked again (protas false) and any recommendation is dropped. With repartir false the
	 * current hands are kept.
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
			// Example with 4 seats: the text reads "120 / -40", team 0 then team 1 from the last
			// row; before any hand it reads "0 / 0".
			if(npunts==0) cad="0";
			else cad=Integer.toString(puntos[0][npunts-1]);
			for(int h=1;h<(njugs/2);h++){
				if(npunts==0){
					cad+=" / 0";
				}else{
					cad+=" / "+puntos[h][npunts-1];
				}
			}
			TP.setText(cad);
			// Shows the target, and the loss limit as a negative number when one is set.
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
			// Default names number the other seats from 0, skipping the local seat: with hjug 0,
			// seats 1, 2 and 3 get 0, 1 and 2.
			if(pe>hjug) peant--;
			if(pe==hjug) aver=getString(R.string.jug).toUpperCase(Locale.getDefault());
			else if(online)	aver = getString(R.string.op).toUpperCase(Locale.getDefault()) + peant;
			else aver = getString(R.string.ord).toUpperCase(Locale.getDefault()) + peant;
		}else aver=nombres[pe];
		return aver;
	}


	protected void selactjug(int act,int ante){ // highlight the current player's name label; revert the previous one

		// The previous label goes back to grey only when it is drawn over the seat's remaining
		// cards; otherwise it becomes transparent.
		if(ante!=-1){
			if(ncj[ante]!=0&&gtjug[ante]) ((GradientDrawable)(Tjug[ante].getBackground())).setColor(0xFF999999);
			else setTextEmpty(Tjug[ante]);
		}
		GradientDrawable gra=(GradientDrawable)(Tjug[act].getBackground());
		// The hand's first leader gets white and the others black, contrasting with the text
		// colours set in nuevo3 and carga (black on mordpri, white elsewhere). The local seat as
		// first leader, with its label over its cards, gets yellow instead.
		if(act==hjug&&gtjug[hjug]&&mordpri==hjug&&ncj[hjug]!=0) gra.setColor(Color.YELLOW);
		else if(act==mordpri) gra.setColor(Color.WHITE);
		else gra.setColor(Color.BLACK);

	}


	public void puntos(boolean manos){// show seat names plus trick/bid counts when (manos); otherwise names and bids

		for(int i=0;i<njugs;i++){
			if(apuesta[i]!=-1){
				// Trick counts appear only once the local bid is made, so bids placed earlier by
				// computer seats show alone.
				if(manos&&apuesta[hjug]!=-1) Tjug[i].setText(nombre(i)+": "+bazas[i]+" ("+apuesta[i]+")");
				else Tjug[i].setText(nombre(i)+": "+"("+apuesta[i]+")");
			}else{
				Tjug[i].setText(nombre(i));
			}
		}

	}





    /**
     * Ends a match. It picks the winning partnership from the last score row, updates win and loss
     * counters and records, and shows the result dialog, or exits at once in demo mode. Ziunpar is
     * true from finalmano and false from cargadialogs, which shows the end again after a reload,
     * so counters do not grow twice. menu is the hand summary appended to the message.
     */
    public void ganpar(String menu,boolean Ziunpar){
        // When ppart, pgan and pperd are all 0 and the player is signed in with leido 0 and
        // initcpu at least minrec, totals go straight to the leaderboards; otherwise the matching
        // p-counter is incremented instead.
        long jugadas=ppart+pgan+pperd;
        String cad1;
        int gana;
        int companero;
        int rival;


        if (!demostracion)
            if (Ziunpar){
                part++;sppart++;
                if  (isSignedIn() && leido==0  && initcpu>=minrec && jugadas==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_played_matches), part);
                }
                else ppart++;
            }

        // In landscape the score texts are moved in by margins scaled with TEsc.
        if (oland){
            RelativeLayout.LayoutParams rlnp2= (RelativeLayout.LayoutParams) findViewById(R.id.textPartida).getLayoutParams();
            rlnp2.setMargins(0,0,(int) (15.0*TEsc),0);
            rlnp2 = (RelativeLayout.LayoutParams) findViewById(R.id.textViewPartida).getLayoutParams();
            rlnp2.setMargins(0,0,0,(int) (8.0*TEsc));
        }

        gana=0;
        // The winner is the team row with the highest score in the last column, npunts-1. On a tie
        // the lower row wins.
        for(int cont=1;cont<njugs/2;cont++) if(puntos[cont][npunts-1]>puntos[gana][npunts-1]) gana=cont;
        String canplt="";
        // hjug is 0, so gana equal to hjug means the local partnership won.
        if (gana!=hjug) {
            // el compañero ocupa la posición opuesta en la mesa
            companero=gana;
            // The partner sits njugs/2 seats away. Example with 4 seats: team 1's partner is seat
            // 3.
            if (companero<njugs/2)
                companero+=njugs/2;
            else
                companero-=njugs/2;
            canplt =nombre(gana)+" - "+nombre(companero)+" "+getString(R.string.ganan);
            cad1=canplt+"\n\n"+menu;

            if (!demostracion)
                if (Ziunpar){
                    perd++;spperd++;

                    if  (isSignedIn() && leido==0  && initcpu>=minrec && jugadas==0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_lost_matches), perd);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_won_matches), gan);
                    }
                    else pperd++;
                }
        }
        else if (gana==hjug) {
            cad1=getString(R.string.ganaspartida)+"\n\n"+menu;

            if (!demostracion)
                if (Ziunpar){
                    gan++;spgan++;
                    if  (isSignedIn()  && leido==0  && initcpu>=minrec && jugadas==0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_lost_matches), perd);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_won_matches), gan);
                    }
                    else pgan++;
                    // Target achievements unlock for pungana 250, 300, 500 or 1000 when the
                    // winning score reached it, and the 100-wins achievement steps follow gan.
                    if (isSignedIn() && puntos[gana][npunts-1]>=pungana){
                        if (pungana==250)

                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_250));
                        else if (pungana==500)
                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_500));
                        else if (pungana==300)
                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_300));
                        else if (pungana==1000)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_1000));

                        if  (leido==0 && initcpu>=minrec)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_win_100_matches),(int) gan);
                    }
                    else if (isSignedIn() && puntos[ojug][npunts-1]<=punper){
                        if (punper==200)

                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_m200));
                        else if (punper==500)

                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_m500));
                    }

                }
        }
        else
            cad1="";
        // rival is the seat after the local one; with 4 seats its score row is the other
        // partnership's.
        rival=hjug+1;
        if (rival==njugs)rival=0;

        if (!demostracion && Ziunpar)
            if (isSignedIn()){
                // Margin achievements compare the local row with the rival's final score: 100, 250
                // and 400 points ahead.
                if  (part>=100 && gan>part/2  && leido==0 && initcpu>=minrec)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_more_matches_than_opponents));
                if (puntos[hjug][npunts-1]-puntos[rival][npunts-1]>=100)
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_100_or_more));
                }
                if (puntos[hjug][npunts-1]-puntos[rival][npunts-1]>=250)
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_250_or_more));
                }
                if (puntos[hjug][npunts-1]-puntos[rival][npunts-1]>=400)
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_400_or_more));
                }
            }
        // Records are kept only when the match ended by reaching the target. The rival's final
        // score can lower mjpar, spmjpar and pmjpar, and the local score can lower prpar, spprpar
        // and pprpar.
        if (!demostracion && Ziunpar){
            if  (puntos[gana][npunts-1]>=pungana)
            {
                if (puntos[rival][npunts-1]<mjpar) {
                    mjpar=puntos[rival][npunts-1];
                }
                if (puntos[rival][npunts-1]<spmjpar) {
                    spmjpar=puntos[rival][npunts-1];
                }
                // A new low is submitted only while pmjpar still equals defrecp and the sign-in
                // conditions hold; otherwise pmjpar takes the new low.
                if (puntos[rival][npunts-1]<pmjpar)
                    if  (isSignedIn() && leido==0 && initcpu>=minrec && pmjpar==defrecp)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_best_score), puntos[rival][npunts-1]);
                    else
                        pmjpar=puntos[rival][npunts-1];

                if (puntos[hjug][npunts-1]<prpar) prpar=puntos[hjug][npunts-1];
                if (puntos[hjug][npunts-1]<spprpar) spprpar=puntos[hjug][npunts-1];
                if (puntos[hjug][npunts-1]<pprpar)
                    if  (isSignedIn() && leido==0 && initcpu>=minrec && pprpar==defrecp)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_worst_score), puntos[hjug][npunts-1]);
                    else
                        pprpar=puntos[hjug][npunts-1];
            }
        }

        // In demo mode the activity exits without a dialog.
        if (demostracion)
            salir();
        else  {
            // Records are saved only when the end is counted for the first time (Ziunpar).
            if (Ziunpar){guardrecords(true);}
            // Tapping outside does not dismiss it. Accept exits, the scoreboard button shows the
            // table, and a replay of the last trick is offered once a trick has been won. The
            // dialog is kept in alertDialog so that onPause can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(cad1)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            salir();
                        }
                    })
                    .setNeutralButton(getString(R.string.marcador), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RelativeLayout lp = (RelativeLayout) findViewById(R.id.LayoutP);
                            vermarcador(lp);
                        }
                    });

            if (ujgan!=-1){
                builder.setNegativeButton(getString(R.string.vultbazad),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        vultbaza(true);
                    }
                });}

            alertDialog = builder.create();
            // Not shown while the activity is finishing.
            if (!isFinishing() ) {
                alertDialog.show();
            }

        }
    }




    /**
     * Deals a new hand. When Zcomienza is set, it also clears the bids and redraws every hand, the
     * empty table, the labels and the score text, then hides the scoreboard. With Zcomienza false
     * only the deal happens, for a state that carga overwrites.
     */
    public void nuevo3(boolean Zcomienza){
        nuevo2(true);
        int cont;
        if (Zcomienza) {
            for (cont = 0; cont < njugs; cont++) {
                apuesta[cont] = -1;
                Tjug[cont].setText(nombre(cont));
                if (cont!=hjug) dcarord(cont);
                if (cont==mordpri) Tjug[cont].setTextColor(Color.BLACK);
                else  Tjug[cont].setTextColor(Color.WHITE);
            }
            dcarjug(true);
            dcarmes(cartasm,ncmes,false,-1);
            puntos(mospun);
            partida(mospar);

            findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        }
    }



    /**
     * Moves the first lead to the next seat and deals. Computer seats from ordpri to the last
     * index then bid before the local bid buttons appear; seats between the local seat and ordpri
     * bid later, in onClick. Example with 4 seats and ordpri 2: seats 2 and 3 bid here and seat 1
     * after the local bid.
     */
    public void siguientemano(){
        mordpri++;
        if (mordpri==njugs) mordpri=0;
        ordpri=mordpri;
        nuevo3(true);
        pausado=true;

        int cont=ordpri;
        // When the local seat leads, nobody bids before it.
        if (cont!=hjug)
            for (;cont<njugs;cont++)
                apuesta(cont);

        bapostar();

        if (demostracion)
            JugDemoApostar(vel);
    }


    /**
     * Scores a finished hand for each partnership and appends a score row. It also updates hand
     * counters and achievements and adds the row to the scoreboard table. Then it either ends the
     * match through ganpar or shows the summary dialog, whose Accept starts the next hand.
     */
    protected void finalmano() {
        int i, j, proj, pdcp;
        int aciertos = 0;

        // Leaderboard submission happens only when the four pending hand counters are all 0;
        // otherwise the pending counter for the event is incremented.
        long counters=pnman+paci+pdef+pexc;
        Depuracion2("Mll_pman:"+pnman+ " "+paci+" "+pdef+" "+pexc,false);

        pausado = true;

        if (!demostracion) {
            if (!online) {
                nman += 1;
                spnman += 1;
                if (isSignedIn() && leido==0 && initcpu>=minrec && counters==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_played_hands), nman);
                }else pnman +=1;
            }
        }

        // Up to 100 rows. Beyond that, every row shifts one column left, dropping the oldest, and
        // the last column is reused for this hand.
        if (npunts < 100) {
            npunts++;
        } else {
            for (j = 0; j < npunts - 1; j++) {
                for (i = 0; i < njugs; i++) {
                    puntos[i][j] = puntos[i][j + 1];
                }
            }
        }

        String s="";

        for (i = 0; i < njugs/2; i++) {

            // proj is team i's partner seat, i+njugs/2.
            if (i < njugs / 2) {
                proj = i + (njugs / 2);
            } else {
                proj = i - (njugs / 2);
            }

            // The new row starts from the previous total, or 0 on the first hand.
            if (npunts > 1) {
                puntos[i][npunts - 1] = puntos[i][npunts - 2];
            } else {
                puntos[i][npunts - 1] = 0;
            }
            // A nil bidder's tricks do not count toward the team's bid. Example: bids 4 and 0 with
            // 4 and 1 tricks give aciertos 4, exactly the bid of 4.
            if (apuesta[i] != 0) {
                aciertos = bazas[i];
            } else aciertos = 0;
            if (apuesta[proj] != 0) {
                aciertos = aciertos + bazas[proj];
            }
            // Made: 10 per bid trick plus the overtricks, or minus them with ppen 1. Example: bids
            // 3+2 with 7 tricks under ppen 2 earn 50+2 = 52.
            if (aciertos >= (apuesta[i] + apuesta[proj])) {

                int modulo = 10;
                if (ppen5) modulo = 5;

                // pdcp is the combined score's remainder modulo 10 (or 5) before this hand's
                // points are added.
                pdcp=Math.floorMod(puntos[i][npunts - 1]+puntos[proj][npunts - 1], modulo);

                if (ppen == 1) puntos[i][npunts - 1] += ((apuesta[i] + apuesta[proj]) * 10) - (bazas[i] + bazas[proj] - apuesta[i] - apuesta[proj]);
                else puntos[i][npunts - 1] += ((apuesta[i] + apuesta[proj]) * 10) + (bazas[i] + bazas[proj] - apuesta[i] - apuesta[proj]);


                    // A penalty applies when that remainder was above 0 and falls after the points
                    // are added, or when this hand's overtricks alone reach the modulo. Example
                    // with ppen 2 and modulo 10: a score of 127, bid 4 and 7 tricks give 170; the
                    // remainder 0 is below 7, so 100 is taken off, leaving 70.
                    if (ppen>=2 && i<njugs/2 && pdcp>0 && ( (Math.floorMod(puntos[i][npunts - 1]+puntos[proj][npunts - 1], modulo)<pdcp) || (bazas[i]+bazas[proj]-apuesta[i]-apuesta[proj]>=modulo)  )  ) {
                        if (ppen==2)   puntos[i][npunts - 1] -= (modulo * 100) / 10;
                        else if (ppen==3) puntos[i][npunts - 1] -= (modulo * 110) / 10;
                    }
                // For the local team, an exact make counts in aci and more tricks than bid count
                // in exc.
                if ((aciertos == (apuesta[i] + apuesta[proj]))) {
                    if (i == hjug) {
                        aci += 1;
                        spaci+=1;
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_making_the_bid));

                            if (leido==0 && initcpu>=minrec) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .setStepsImmediate(getString(R.string.achievement_making_the_bid_1000_times), (int) aci);
                            }

                        }

                        if (isSignedIn() && leido==0 && initcpu>=minrec && counters==0) {
                            Depuracion2("Mll_aci:"+aci,false);
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_success_tricks), aci);
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_undertrick), def);
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_overtricks), exc);

                        }else paci +=1;
                    }
                } else if (i == hjug) {
                    exc += 1;
                    spexc+=1;

                    if (isSignedIn() && leido==0 && initcpu>=minrec &&  counters==0) {
                        Depuracion2("Mll_aci2:"+aci,false);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_success_tricks), aci);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_undertrick), def);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_overtricks), exc);

                    }else pexc+=1;
                }
            } else {
                // Set: minus 10 per bid trick. Example: bids 3+4 with 5 tricks cost 70.
                puntos[i][npunts - 1] -= (apuesta[i] + apuesta[proj]) * 10;
                if (i == hjug) {
                    def += 1;
                    spdef+=1;
                    if (isSignedIn() && leido==0 && initcpu>=minrec &&  counters==0) {
                        Depuracion2("Mll_aci3:"+aci,false);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_success_tricks), aci);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_undertrick), def);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_overtricks), exc);

                    }else pdef+=1;
                }
            }

            // Nil rule per member, on top of the team result: a failed nil costs 100 and a made
            // nil earns 100.
            if (apuesta[i] == 0 && bazas[i] > 0) puntos[i][npunts - 1] -= 100;
            if (apuesta[proj] == 0 && bazas[proj] > 0) puntos[i][npunts - 1] -= 100;

            if (apuesta[i] == 0 && bazas[i] == 0) {
                puntos[i][npunts - 1] += 100;
                if (i == hjug) {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_making_nil));
                    }
                }

            }

            if (apuesta[proj] == 0 && bazas[proj] == 0) puntos[i][npunts - 1] += 100;

        }

        // Achievement once at least 100 hands were played with exact bids in more than half of
        // them.
        if (nman>=100 && aci>(nman/2)  ) {

            if (isSignedIn() && leido==0 && initcpu>=minrec) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlockImmediate(getString(R.string.achievement_making_50_bids));
            }
        }

        partida(mospar);


        // Highest team score this hand, used for the green highlight.
        int maxpunts = -100000;
        for (i = 0; i < (njugs / 2); i++) {
            if (puntos[i][npunts - 1] > maxpunts) {
                maxpunts = puntos[i][npunts - 1];
            }
        }

        TableLayout tabmarc = (TableLayout) findViewById(R.id.tableMarc);
        tabmarc.setPadding( TSize/8,  TSize/8,  TSize/8,  TSize/8);

        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        TableRow row = new TableRow(this);
        TableRow row2 = new TableRow(this);
        // Cells are inserted at position 0 from the last team down, so team 0 ends up leftmost.
        for (i = (njugs / 2)-1; i >=0; i--) {

            if (i < njugs / 2) {
                proj = i + (njugs / 2);
            } else {
                proj = i - (njugs / 2);
            }

            // 2. create textview for row 1
            TextView textView = new TextView(this);
            textView.setLayoutParams(tableParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(TSize*0.705));
            textView.setPadding((int)(TSize/1.5),0,(int)(TSize/1.5),0);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setText(Integer.toString(puntos[i][npunts - 1]));

            if (puntos[i][npunts - 1] >= maxpunts) {
                textView.setTextColor(Color.argb(255,50,205,50));
            }

            // add textview in row 1
            row.addView(textView, 0);

            // On the first hand a header row with both partners' names is built too. The names are
            // cut to twice 92/njugs characters in landscape or twice 58/njugs in portrait: 46 or
            // 28 with 4 seats.
            if (npunts == 1) {
                TextView textView2 = new TextView(this);
                textView2.setLayoutParams(tableParams);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(TSize*0.705));
                textView2.setPadding((int)(TSize/1.5),0,(int)(TSize/1.5),0);
                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                textView2.setGravity(Gravity.CENTER);
                s=nombre(i)+"-"+nombre(proj);

                int nm;
                if (oland)
                    nm=92/njugs;
                else
                    nm=58/njugs;
                nm=nm*2;

                if (s.length()>=nm)
                    s=s.substring(0,nm);

                textView2.setText(s);

                textView2.setTextColor(getResources().getColor(R.color.tmarcador));
                row2.addView(textView2, 0);
            }

        }

        row.setPadding( TSize/8,  TSize/8,  TSize/8,  TSize/8);

        // New rows are inserted at position 0 of the table.
        tabmarc.addView(row, 0);

        if (npunts == 1) {
            row2.setPadding( TSize/8,  TSize/8,  TSize/8,  TSize/8);
            tabmarc.addView(row2, 0);

        }else {
            row.bringToFront();
            RelativeLayout relativeLayoutMarc=(RelativeLayout)findViewById(R.id.LayoutMarc);
            relativeLayoutMarc.requestLayout();
            relativeLayoutMarc.invalidate();
        }

        // Match check: the highest team at or above pungana wins. A tie between the top teams
        // leaves nganadores at 1, and the match goes on unless a later team is strictly higher.
        finmano=true;
        int nganadores = 0;
        int idganador = -1;

        s="";

        for (i = 0; i < njugs / 2; i++) {
            if (i < njugs / 2) {
                proj = i + (njugs / 2);
            } else {
                proj = i - (njugs / 2);
            }

            String ps="";
            // Two extra spaces follow team 0's default name.
            if (i==0 && nombres[i].equals("")) ps="  ";
            s=s+nombre(i)+ps+" - "+nombre(proj)+": "+(bazas[i]+bazas[proj])+" ("+(apuesta[i]+apuesta[proj])+") / "+(puntos[i][npunts - 1]+puntos[proj][npunts - 1]);
            if (i<njugs/2-1) s=s+"\n";

            if (puntos[i][npunts - 1] >= pungana) {
                if (idganador == -1) {
                    idganador = i;
                } else if (puntos[i][npunts - 1] == puntos[idganador][npunts - 1]) {
                    nganadores = 1;
                } else if (puntos[i][npunts - 1] > puntos[idganador][npunts - 1]) {
                    nganadores = 0;
                    idganador = i;
                }
            }

        }
        // With a loss limit set and nobody at pungana, a team at or below -punper loses. The
        // winner is taken as team i+1, wrapping at njugs/2.
        if (idganador == -1  && punper!=-1) {  //Si estoy en máximo en número de negativos
            maxpunts=-punper;
            for (i = 0; i < njugs / 2; i++) {
                if (puntos[i][npunts - 1] <= maxpunts) {
                    proj = i + 1;
                    if (proj == njugs / 2)
                        proj = 0;

                    if (idganador == -1) {
                        idganador = proj;
                    } else if (puntos[proj][npunts - 1] == puntos[idganador][npunts - 1]) {
                        nganadores = 1;
                    } else if (puntos[proj][npunts - 1] < puntos[idganador][npunts - 1]) {
                        nganadores = 0;
                        idganador = proj;
                    }
                }
            }
        }

        // A single winner ends the match. Otherwise the summary dialog waits for Accept; in demo
        // and online play the next hand starts at once.
        if (idganador!=-1 && nganadores==0)
            ganpar(s,true);
        else {
            if (!demostracion && !online) {

                // create an alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(s)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                siguientemano();
                            }
                        })
                        .setNeutralButton(getString(R.string.marcador), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                RelativeLayout LayoutP=(RelativeLayout) findViewById(R.id.LayoutP);
                                vermarcador(LayoutP);
                            }
                        });
                if (ujgan !=-1)
                builder.setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        vultbaza(true);
                    }
                });
                // create and show the alert dialog
                alertDialog = builder.create();
                if (!isFinishing()) alertDialog.show();
                mostrarmarc();
            } else {
                siguientemano();
            }
        }

        // Records are saved after every hand outside demo mode.
        if (!demostracion) guardrecords(true);
    }




    /**
     * Plays the chosen card of computer seat juez, using pensar first if no card is chosen. The
     * card moves from the hand to the table and both are redrawn. After a pause, the trick is
     * resolved if complete; otherwise continua passes the turn on.
     */
    public void fin(int juez) {
        int i;

        if (caro==-1) pensar(juez,nivel[juez]);
        psonido(R.raw.echar);

        ncj[juez]--; //jugador juez quito una carta
        cartasm[ncmes]= cartasjug[juez][caro]; //la carta la pongo en la mesa
        ncmes++; //el numero de cartas en la mesa se incrementa.
        for (i=caro;i<ncj[juez];i++) //recoloco las cartas en la mano del jugador juez
            cartasjug[juez][i]=cartasjug[juez][i+1];
        caro=-1; //pongo cara seleccionada a -1

        dcarord(juez);
        dcarmes(cartasm,ncmes,false,-1);  //pinta las cartas en el tapete

        pausa();
        int timedelay = 0;
        pfinbaza=true;
        // A completed trick stays visible for vel/2 with animation or vel/1.5 without; if the
        // trick is not complete, play continues at once.
        if (ncmes==njugs) {  //damos un delay si han jugado todos.
            if (animacion) timedelay = vel/2;
            else timedelay = (int) (vel/1.5);
        }

        if (timedelay==0) {
            // pausado stays true from pausa until continua runs, so a stale callback after play
            // has moved on does nothing.
            if (pausado) {
                if (ncmes == njugs) finbaza(cartasm, false);
                else {
                    pfinbaza = false;
                    continua();
                }
            }

        }else {
            HandlerOrd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pausado) {
                        if (ncmes == njugs) finbaza(cartasm, false);
                        else {
                            pfinbaza=false;
                            continua();
                        }
                    }
                }
            }, timedelay);  //Espera antes de recoger la baza

        }


    }

    /**
     * Chooses a card index for seat jug into caro. Leading, it takes the valid card with the
     * lowest weight, trump weighing 4 more. Following, it tries to win while its partnership still
     * needs tricks and otherwise sheds a losing card. mca tracks the card whose play leaves the
     * team's estimated tricks closest to its combined bid, and metodo 2 uses that instead. Only
     * caro changes.
     */
    public void pensar(int jug,int metodo){
        int opmi,otpa,mspa,mca=-1;
        double mcm=100,cpl,est;
        // compañero (opmi) y pareja contraria (otpa, mspa)
        opmi=(jug<(njugs/2)?(jug+njugs/2):(jug-njugs/2));
        otpa=(jug+1==njugs?0:jug+1);
        mspa=(otpa<(njugs/2)?(otpa+njugs/2):(otpa-njugs/2));
        if(ncmes==0){
            double mco=1000;
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    // Example: a trump 4 weighs 2.0+4 = 6.0 and a plain king 6.5, so the trump 4
                    // is preferred.
                    cpl=vpcartas[cartasjug[jug][i].valor];
                    if(cartasjug[jug][i].palo==palotriunfo)cpl=cpl+4;
                    if(cpl<mco){
                        caro=i;
                        mco=cpl;
                    }
                    // est counts the pair's tricks so far, plus 1 if this card's table weight
                    // exceeds 0.5, plus the weights of all other cards in the hand.
                    est=bazas[jug]+bazas[opmi];
                    if(cartasjug[jug][i].palo==palotriunfo?ptriunfo[njugs][vplus(jug,i)]>0.5:pvalor[njugs][vplus(jug,i)]>0.5)est=est+1;
                    for(int j=0;j<ncj[jug];j++){
                        if(i!=j)est=est+ (cartasjug[jug][j].palo==palotriunfo?ptriunfo[njugs][vplus(jug,j)]:pvalor[njugs][vplus(jug,j)]);
                    }
                    // The first valid card always sets mca; later cards replace it only when
                    // closer to the bid.
                    if(Math.abs(apuesta[jug] + apuesta[opmi]-est)<mcm||mca==-1){
                        mcm=Math.abs(apuesta[jug] + apuesta[opmi]-est);
                        mca=i;
                    }
                }

            }
        }else {
            int man=0,rap,pri,ubp=-1,ca=-1,ba=-1,cba=-1,pmax=-1,pmin=-1;
            double gqm,cgan,tcom=1000,cmp=1000,vmax=0,mcbo=0,mco=0;
            for(int i=0;i<ncj[jug];i++){
                // man notes that the seat holds the trump ace.
                if((cartasjug[jug][i].valor==1)&&(cartasjug[jug][i].palo==palotriunfo))man=1;
            }
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    rap=0;
                    gqm=0;
                    // rap: carta que va ganando la baza en la mesa
                    for(int j=0;j<ncmes;j++) {
                        gqm=gqm+vpcartas[cartasm[j].valor];
                        // A card takes the lead when it is higher in the same suit, or a trump
                        // over a non-trump. gqm sums the weights of all cards on the table.
                        if (ocartas[cartasm[j].valor]>ocartas[cartasm[rap].valor]&&(cartasm[j].palo==cartasm[rap].palo)||(cartasm[j].palo==palotriunfo&&cartasm[j].palo!=cartasm[rap].palo)) {
                            rap = j;
                        }
                    }
                    cpl=vpcartas[cartasjug[jug][i].valor]+gqm;
                    if(cartasjug[jug][i].palo==palotriunfo)cpl=cpl+4;
                    if(cpl<tcom||cba==-1){
                        cba=i;
                        tcom=cpl;
                    }
                    est=bazas[jug]+bazas[opmi];
                    // Cards that would beat the current winner. cgan scores the gain: a trump by
                    // the ace's weight minus its own, so low trumps score higher, a plain card by
                    // its own weight, both plus the table's weight. ca and ba keep the best.
                    if(ocartas[cartasjug[jug][i].valor]>ocartas[cartasm[rap].valor]&&cartasjug[jug][i].palo==cartasm[rap].palo||cartasjug[jug][i].palo==palotriunfo&&cartasjug[jug][i].palo!=cartasm[rap].palo) {
                        if (cartasjug[jug][i].palo==palotriunfo){
                            cgan=vpcartas[1]-vpcartas[cartasjug[jug][i].valor]+gqm;
                        }else{
                            cgan=vpcartas[cartasjug[jug][i].valor]+gqm;
                        }
                        if(ca==-1||cgan>mcbo) {
                            ca = i; mcbo = cgan;
                        }
                        if(!(cartasjug[jug][i].palo==palotriunfo&&gqm==0)&&(ba==-1||cgan>mco)){
                            ba=i;mco=cgan;
                        }
                        // pri is the table row for the seats still to play, at least 3. With 2 or
                        // fewer left, including this seat, winning now is counted as certain.
                        pri=(njugs-ncmes<3?3:njugs-ncmes);
                        if(njugs-ncmes<=2){
                            est=est+1;
                        }else if (cartasjug[jug][i].palo == palotriunfo ? ptriunfo[pri][vplus(jug, i)] > 0.5 : pvalor[pri][vplus(jug, i)] > 0.5){
                            est=est+1;
                        }
                    }else{
                        // For cards that cannot win, pmin keeps the cheapest and pmax the most
                        // valuable.
                        if(cpl<cmp||pmin==-1){
                            pmin=i;cmp=cpl;
                        }
                        if(pmax==-1||cpl>vmax){
                            pmax=i;vmax=cpl;
                        }
                    }
                    for(int j=0;j<ncj[jug];j++){
                        if(i!=j){
                            est=est+ (cartasjug[jug][j].palo==palotriunfo?ptriunfo[njugs][vplus(jug,j)]:pvalor[njugs][vplus(jug,j)]);
                        }
                    }
                    if(Math.abs(apuesta[jug] + apuesta[opmi]-est)<mcm||mca==-1){
                        mcm=Math.abs(apuesta[jug] + apuesta[opmi]-est);
                        mca=i;
                    }
                }
            }
            caro=cba;
            // When playing last, ubp becomes the absolute seat currently winning. Example: 4
            // seats, ordpri 3 and leading table index 2 give seat 5-4 = 1.
            if(ncmes==njugs-1){
                ubp=0;
                for(int j=0;j<njugs-1;j++) {
                    if (ocartas[cartasm[j].valor]>ocartas[cartasm[ubp].valor]&&(cartasm[j].palo==cartasm[ubp].palo)||(cartasm[j].palo==palotriunfo&&cartasm[j].palo!=cartasm[ubp].palo)) {
                        ubp = j;
                    }
                }

                ubp=(ubp+ordpri<njugs?ubp+ordpri:ubp+ordpri-njugs);
            }
            // Winning is skipped in two cases. The opponents have made their bid (with ppen not 0)
            // and this pair has made its own, or is one short while holding the trump ace. Or the
            // partner is already winning as last player. Otherwise ba is played, unless the pair
            // is exactly one short, which plays ca.
            if (!((bazas[otpa] + bazas[mspa]>= apuesta[otpa] +apuesta[mspa]&&ppen!=0&&(bazas[jug] + bazas[opmi]>=apuesta[jug] +apuesta[opmi]||man!=0&&bazas[jug] + bazas[opmi]>=apuesta[jug] +apuesta[opmi] - 1))||ubp==opmi))
            {
                // intentar ganar la baza
                if(ba!=-1&&bazas[jug] + bazas[opmi]!=apuesta[jug] +apuesta[opmi] - 1){
                    caro=ba;
                }else
                if(ca!=-1)caro=ca;
            }else
            {
                // no interesa ganar: soltar una carta perdedora
                if(pmax!=-1&&(ubp!=opmi||pmin==-1)){
                    caro=pmax;
                }else if(pmin!=-1)caro=pmin;
            }
        }
        if(metodo==2) caro=mca;
        // Fallback when nothing was chosen: the last valid card, then index 0.
        if(caro==-1){
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    caro=i;
                }
            }
            if(caro==-1)caro=0;
        }
    }

    /**
     * Starts a computer turn for seat jug: hides the scoreboard, highlights the seat and lets
     * pensar choose. That card is shown face up in place, and after j milliseconds fin plays it. A
     * seat with no cards is skipped.
     */
    public void ordenador(final int jug,int j ){
        findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        if(ncj[jug]==0) return;
        pausa();
        selactjug(jug,ojug);
        ojug=jug;
        pensar(jug,nivel[jug]);
        Icartas[jug][caro].setImageResource(getResources().getIdentifier(cartasjug[jug][caro].getbitmapname(), "drawable", getPackageName()));
        Icartas[jug][caro].bringToFront();
        Tjug[jug].bringToFront();
        Imover.bringToFront();
        RelativeLayout L=findViewById(R.id.LayoutP);
        L.requestLayout();
        L.invalidate();
        HandlerOrd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pausado) fin(jug);
            }
        }, j);

    }

    /**
     * Runs after the trick sweep. For a real trick it hides the table, refreshes the labels and
     * continues play. For a replay it redraws the current table, reopens bidding if the local bid
     * is missing, rebuilds the end-of-hand dialog when the replay came from it, and ends the
     * replay.
     */
    private void finanimacion(boolean reanudado){
        pfinanimacion=false;
        if(!reanudado){
            for(int i=0;i<njugs;i++) Icartasm[i].setVisibility(View.GONE);
            puntos(mospun);
            continua();

        }else {
            dcarmes(cartasm,ncmes,false,-1);
            if(apuesta[hjug]==-1)bapostar();
            if(pausado2==1)cargadialogs();
            pausado2=0;
        }
    }

    /**
     * Resolves a complete trick in test, indexed from its first player. Unless reanudado (a replay
     * of ucartasm), it empties the table, copies the cards to ucartasm, credits the winner and
     * makes it the next leader. Then the cards sweep toward the winner's side, or finanimacion
     * runs at once without animation.
     */
    public void finbaza(tcarta test[],boolean reanudado){
        int mejor=0;
        if(!reanudado){
            ncmes=0;
            uordpri=ordpri;
        }
        for(int i=0;i<njugs;i++){
            if(!reanudado){
                ucartasm[i].valor=test[i].valor;
                ucartasm[i].palo=test[i].palo;
            }
            // Example with trump palo 3 and ordpri 1: table cards are a heart king, heart ace,
            // trump two and heart queen. The ace beats the king, the trump two beats the ace, the
            // queen beats nothing, so mejor is 2 and the winner is seat 2+1 = 3.
            if(ocartas[test[i].valor]>ocartas[test[mejor].valor]&&(test[i].palo==test[mejor].palo)||(test[i].palo==palotriunfo&&test[i].palo!=test[mejor].palo)) {
                mejor=i;
            }
            // Any palo 3 card in the trick unlocks leading palo 3 (see cartavalida).
            if(test[i].palo==3)protas=true;
            if(vnombres||reanudado)Tjmes[i].setVisibility(View.GONE);
        }
        if(!reanudado){
            ujgan=mejor+ordpri;
            if(ujgan>=njugs)ujgan-= njugs;
        }
        if(!reanudado){
            bazas[ujgan]++;
            ordpri=ujgan;
        }
        pfinbaza=false;
        psonido(R.raw.baza);
        if(animacion){
            double offsetmanov,mmulpad,mmulalt;
            int multalt;
            // Target of the sweep. finxt and finyt point at the winner's seat: off the top or side
            // edge for the other seats, or its hand or row position in portrait. The start
            // positions xts repeat dcarmes's layout.
            if(oland){ offsetmanov=(int)Math.max(anchoc + cpad * 3,Width()*0.1)+cpad;mmulalt=1;mmulpad=1;multalt=2;
            }
            else {
                multalt=3;
                offsetmanov=0;
                mmulalt=0.937;
                mmulpad=0.5;
                if(njugs>=5)multalt=njugs-2;
            }
            double ytmin=(Height()-getStatusBarHeight())*mmulalt;
            double desy=((Height()-getStatusBarHeight())*mmulalt/(multalt+1));
            double ytmax=ytmin/(multalt+1)* (multalt - 1) + (desy - (altoc + cpad*2))/2;
            int xts[]=new int[njugs];
            pfinanimacion=true;
            TranslateAnimation anims[]=new TranslateAnimation[njugs];
            double finxt,finyt;
            if (oland){
                if((ujgan==0)||(ujgan==2)||(ujgan==3&&njugs>=5)||(ujgan==4&&njugs==6)){
                    if(ujgan==3&&njugs==6)finxt=(Width()-(anchoc+cpad*2))*0.5;
                    else if(((ujgan==4)&&sentidoreloj||(ujgan==2)&&!sentidoreloj)&&(njugs==6))finxt=(Width()-(anchoc+cpad*2))*0.85+(anchoc+cpad*2);
                    else if(((ujgan==2)&&sentidoreloj||(ujgan==4)&&!sentidoreloj)&&(njugs==6))finxt=(Width()-(anchoc+cpad*2))*0.15-(anchoc+cpad*2);
                    else if(((ujgan==0)||(ujgan==2)&&sentidoreloj&&(njugs==3))||((ujgan==3&&sentidoreloj)||(ujgan==2)&&(njugs>=5)&&!sentidoreloj))finxt=(Width()-(anchoc+cpad*2))*0.75+(anchoc+cpad*2);
                    else finxt=(Width()-(anchoc+cpad*2))*0.25-(anchoc+cpad*2);
                    if(ujgan==0)finyt=Height()-getStatusBarHeight();
                    else finyt=0-altoc-cpad*2;
                }else{
                    finxt=Width();
                    if((ujgan==1)&&sentidoreloj||(ujgan==njugs-1)&&!sentidoreloj)finxt=0-anchoc-cpad*2;
                    finyt=(Height()-getStatusBarHeight()-altoc-cpad*2)*0.75;
                }
            }else {
                if((ujgan==3)&&(njugs==6)||((ujgan==2)&&(njugs==4)))finxt=(Width()-anchoc)*0.85;
                else if((njugs>=4)&&((ujgan==1||ujgan==2)&&!sentidoreloj||(ujgan==3||ujgan==4||ujgan==5)&&sentidoreloj))finxt=Width();
                else if((ujgan==hjug)||(njugs==3))finxt=Width();
                else finxt=0-anchoc-cpad*2;
                if(ujgan==hjug){if(njugs==3)finyt=(-(Height()-getStatusBarHeight())/240.0)+((Height()-getStatusBarHeight())*mmulalt/(multalt+1)*multalt+(((Height()-getStatusBarHeight())*mmulalt/(multalt+1)-(altoc+cpad*2))/2));else finyt=Height()-getStatusBarHeight();
                }else{
                    int fxt=0;
                    if(njugs!=4&&(njugs!=3||sentidoreloj))fxt=ujgan;
                    else{fxt=2;if(ujgan==2)fxt=1;}
                    if(njugs==5){fxt=1;if((ujgan==1)||(ujgan==4))fxt=2;}
                    if(njugs==6){fxt=1;if((ujgan==1)||(ujgan==5))fxt=3;else if((ujgan==2)||(ujgan==4))fxt=2;}
                    if((fxt==1)&&(njugs!=3))finyt=0-altoc-cpad*2;
                    else finyt=(Height()-getStatusBarHeight())*mmulalt/(multalt+1)*(fxt-1)+(((Height()-getStatusBarHeight())*mmulalt/(multalt+1)-(altoc+cpad*2))/2);
                }
            }
            // diyt is dcarmes's spare width: positive centres the cards, otherwise they are
            // spread.
            double diyt=Width()-offsetmanov*2-((anchoc+cpad*2)*njugs+Math.round(cpad*mmulpad*(njugs-1)));
            for(int i=0;i<njugs;i++){
                if(diyt>0){
                    xts[i]=(int)(offsetmanov+diyt/2+i*Math.round(anchoc+cpad*(mmulpad+2)));
                }else{
                    xts[i]=(int)Math.round(offsetmanov+i*(Width()-offsetmanov*2-(anchoc+cpad*2))/(njugs-1));
                }
                // Each card moves from its own start to the same target over vel/3 ms.
                anims[i]=new TranslateAnimation(0,(float) (finxt-xts[i]) , 0, (float) (finyt-ytmax));
                anims[i].setInterpolator(new LinearInterpolator());
                anims[i].setRepeatCount(0);
                anims[i].setDuration(vel/3);
            }
            // Only the last animation has a listener; all share the same duration, so its end
            // closes the sweep for every card.
            anims[njugs-1].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    for(int i=0;i<njugs;i++) {
                        Icartasm[i].setAnimation(null);
                        Icartasm[i].setVisibility(View.GONE);
                    }
                    finanimacion(reanudado);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            for(int i=0;i<njugs;i++)Icartasm[i].bringToFront();
            RelativeLayout L=findViewById(R.id.LayoutP);
            L.requestLayout();
            L.invalidate();
            for(int i=0;i<njugs;i++) Icartasm[i].startAnimation(anims[i]);
        }else{
            finanimacion(reanudado);
        }
    }


    protected void pausa(){
        pausado=true;}


    // 0 si la carta id se puede jugar, si no el motivo (1, 2 ó 3)
    public int cartavalida(tcarta[] vcart, int n,int id){
        // Result 2: on the very first lead of a hand (full hand, empty table) under pcartasneg,
        // palo 3 is refused while any other suit is held.
        if(n==ncarjug&&pcartasneg&&ncmes==0){
            boolean npaltri=false;
            for(int i=0;i<n;i++){
                if(vcart[i].palo!=3)npaltri=true;
            }
            if(npaltri&&vcart[id].palo==3){
                return 2;
                //Obligados a tirar las de color
            }

        }
        // Result 3: palo 3 may not be led until one has been played (protas) unless prompe allows
        // it; a hand holding only palo 3 may lead it.
        if(ncmes==0) {
            if(!protas&&!prompe) {
                boolean npaltri = false;
                for (int i = 0; i < n; i++) {
                    if (vcart[i].palo != 3) npaltri = true;
                }
                if (npaltri && vcart[id].palo == 3) {
                    return 3; //No se puede salir con picas

                }
            }
            return 0;

        }else{
            // Result 1: when following, a card off the led suit (cartasm[0]) is refused while the
            // hand holds that suit.
            boolean npal=false;
            for(int i=0;i<n;i++){
                if(vcart[i].palo==cartasm[0].palo)npal=true;
            }
            if(npal&&vcart[id].palo!=cartasm[0].palo){	//Tiene de ese palo
                return 1;							//No lo esta tirando
            }
        }
        return 0;
    }


    //Se mueve la carta
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        //Mover cartas -> v es BCARTA
        if(ev.getPointerCount() > 1||pnuevo)return true;
        // Drag and drop for hand cards plus taps on the table; every event is consumed, and
        // multi-touch or the start delay is ignored. On the table background a tap hides the
        // scoreboard, and a second tap within 300 ms sorts and redraws the hand.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.LayoutP){

            if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){ocultamarc();}
            if(ev.getEventTime() - antt < 300){
                ordcars();
                dcarjug(false);
            }
            antt = ev.getEventTime();
            return true;
        }
        // Moving: the drag starts once the finger travels more than xdpi*0.03+1 pixels (at least
        // 3; 13 at 400 dpi). After that, Imover follows the pointer by the deltas since the last
        // event.
        if(ev.getAction() == MotionEvent.ACTION_MOVE && mov != -1){
            if(mov >= 0){
                int sensibilidad = (int) ((getResources().getDisplayMetrics().xdpi * 0.03) + 1);
                if(sensibilidad < 3){sensibilidad = 3;}
                if(!movida){
                    if((Math.abs(ev.getX() - antx) > sensibilidad) || (Math.abs(ev.getY() - anty) > sensibilidad)){
                        Imover.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        Bcartas[mov].setVisibility(View.GONE);
                        movida = true;
                    }
                }
                posx = (posx + ev.getX() - antx);
                posy = (posy + ev.getY() - anty);
                RelativeLayout.LayoutParams jh = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
                jh.setMargins((int)posx, (int)posy + cpad, 0, 0);
                RelativeLayout bch = (RelativeLayout)findViewById(R.id.LayoutP);
                bch.requestLayout();bch.invalidate();
            }
            antx = ev.getX();
            anty = ev.getY();
            return true;
        }else if(ev.getAction() == MotionEvent.ACTION_DOWN && mov == -1){

            antt = ev.getEventTime();
            movida = false;
            // Only hand cards start a drag: view ids 0 to ncj-1 are the card indexes set in
            // onCreate. Other views, and touches while the scoreboard is open, do nothing.
            if(v.getId() < 0 || v.getId() >= ncj[hjug] || findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){
                mov = -1;
                return true;
            }
            Imover.setElevation(10);//Para que no se ponga por debajo
            mov = v.getId();
            antx = ev.getX();anty = ev.getY();
            // The slot positions below recompute dcarjug's layout (same gaps, side reserve and
            // centring) so that posivx matches the drawn cards.
            double hg = 1;double hf = 0.5;int m = 0;int nv = 2;
            if(oland){
                if(ncj[hjug] != ncarjug || solapar){//Asi solo cambia si faltan cartas, o hay solape
                    hf = 1;
                }
                if(njugs == 3){m = 1;hg = 1;nv = 2;
                }else if(njugs >= 4){m = 2;hg = 1;nv = 2;}
            }else{
                hg = 0.937;
                if(njugs >= 5){nv = njugs - 2;
                }else{nv = 3;}
            }
            int anchobarra = (int)(Width() - cpad * 2- cpad * (ncarjug + m - 1) - (ncarjug + m)* (anchoc + cpad * 2d));
            int dista = 0;
            if(anchobarra > 0){
                if(njugs == 3){dista = (int)((Width() - ((anchoc + cpad * 2)*(ncarjug+1)+cpad*(ncarjug-1)))/3d);
                }else{dista = (int)(((Width() - ((anchoc + cpad * 2)*ncarjug+cpad*(ncarjug-1)))/2d- anchoc - cpad * 2)/2d);}
            }else{dista = cpad * 2;}
            if(anchoc + cpad * 2 + dista > Math.max(anchoc + cpad * 3, Width() * 0.1)){
                dista = (int)(Math.max(anchoc + cpad * 3, Width() * 0.1) - anchoc - cpad * 2);
            }
            double dic = 0;double dia = 0;
            if(njugs == 3 && oland){
                dic = dista * 2 + anchoc + cpad * 2;dia = dic;
            }
            else if(oland && solapar){dic = (anchoc + cpad * 2 * (hf + 1)) * m;
            }else{dia = dic;}
            anchobarra = (int)((Width() - dic - cpad * 2- cpad * hf * (ncj[hjug] - 1)
                    - ncj[hjug]* (anchoc + cpad * 2d)) / (ncj[hjug] + 1));
            double ajustep = 0;
            if(!oland){
                ajustep = -(Height() - getStatusBarHeight()) / 240d;
                //Para calcular la separación y alineación en vertical
            }
            for(int i = 0; i < ncj[hjug]; i++){
                if(anchobarra > 0){
                    dista = (int)((Width() - dia - ((anchoc + cpad * 2) * ncj[hjug] + cpad * hf * (ncj[hjug] - 1)))/2d + i*(int)(anchoc + cpad * (hf + 2)));
                    dic = 0;
                }else{
                    dista = (int)(i * (Width() - dic - anchoc - cpad * 2)/(ncj[hjug]-1));
                }
                if(njugs == 3 && oland){
                    if(sentidoreloj){posivx[i] = (int)(dista + dia + cpad);
                    }else{posivx[i] = dista + cpad;}
                }else{posivx[i] = (int)(dista + dic / 2d + cpad);}
            }
            // Sentinel so that slot ncj-1 also has a right edge.
            posivx[ncj[hjug]] = Width();
            oposy = (int)(ajustep + (Height() - getStatusBarHeight()) * hg/(nv+1)*nv
                    + ((Height() - getStatusBarHeight()) * hg/(nv+1)
                    - (altoc + cpad * 2))/2);//El y sin el padding
            posx = posivx[mov];
            posy = oposy;
            // The floating image is the card bitmap scaled to anchoc by altoc through a matrix, as
            // the view uses the MATRIX scale type.
            Bitmap foto = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier(cartasjug[hjug][mov].getbitmapname(), "drawable", getPackageName()));
            Paint p = new Paint();p.setFlags(Paint.FILTER_BITMAP_FLAG);
            Matrix matrix=new Matrix();
            matrix.postScale((float)(anchoc / 225d), (float)(altoc / 313d));
            Bitmap escalada = Bitmap.createBitmap(anchoc,altoc, foto.getConfig());
            Canvas canvas = new Canvas(escalada);
            canvas.drawBitmap(foto, matrix, p);
            Imover.setImageBitmap(escalada);
            // Touching a card clears any recommendation highlight.
            if(rcar >= 0){
                setBackgroundEmpty(Bcartas[rcar]);
                rcar = -1;
            }
            RelativeLayout.LayoutParams jh = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
            jh.setMargins((int)posx, (int)posy + cpad, 0, 0);
            return true;
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            boolean cambiad = false;
            if(mov != -1){
                if(movida){
                    v.setVisibility(View.VISIBLE);
                    Bcartas[mov].setVisibility(View.VISIBLE);
                    Imover.setVisibility(View.GONE);
                    double hg = 1;int nv = 2;
                    double ajusta = 0;
                    if(oland){
                        ajusta = (int)Math.max(anchoc + cpad * 3, Width() * 0.1) + cpad;
                        nv = 2;hg = 1;
                    }else{
                        if ((njugs >= 5)) {
                            nv = njugs - 2;
                        } else {
                            nv = 3;
                        }
                        hg = 0.937;
                    }
                    //Zona vertical donde se juega la carta
                    double altofila = (Height() - getStatusBarHeight()) * hg / (nv + 1d);
                    double zonay = altofila * (nv - 1) + (altofila - (cpad * 2 + altoc)) / 2d;
                    // A drop counts as a play when the game is not paused and the card is fully
                    // above the hand row. It must also lie in the table's horizontal band (inside
                    // the side reserve in landscape) and overlap the table row. performClick then
                    // goes through onClick to JugClick.
                    if(!pausado
                            && posy + altoc < oposy
                            && (posx > ajusta && posx + anchoc<Width() - ajusta
                            || posx + anchoc > 0 && posx < Width() && ajusta == 0)
                            && posy < altoc + zonay && posy + altoc > zonay){
                        mov = -1;
                        v.performClick();
                        //Selección de la carta
                        return true;
                    }else if(posy > oposy - altoc){
                        // Dropped back in the hand row: tar is the slot whose range holds the drop
                        // x, or 0 when left of the first card.
                        int tar = -1;
                        for(int i = 0; i < ncj[hjug]; i++){
                            if((i != mov - 1 && posx > posivx[i] && posx < posivx[i+1]) || (i == 0 && posx < posivx[i])){
                                tar = i;
                            }
                        }
                        if(tar != -1 && tar != mov){//La cambia de sitio
                            tcarta cint = cartasjug[hjug][mov];
                            // Moving left inserts before tar if the drop is left of its start,
                            // else after it, shifting cards right. Moving right shifts the cards
                            // in between one place left. Example: card 1 dropped in slot 4 moves
                            // cards 2 to 4 into 1 to 3 and lands at 4.
                            if(tar < mov){
                                if(!(posx < posivx[tar])){
                                    tar++;
                                }
                                for(int i = mov; i > tar; i--){
                                    cartasjug[hjug][i] = cartasjug[hjug][i-1];
                                }
                            }else if(tar > mov){
                                for(int i = mov; i < tar; i++){
                                    cartasjug[hjug][i] = cartasjug[hjug][i+1];
                                }
                            }else{
                                tar = -1;
                            }
                            if(tar != -1){
                                cartasjug[hjug][tar] = cint;
                                dcarjug(false);
                            }
                            cambiad = true;
                        }
                    }
                }
                mov = -1;
            }
            // Without a drag, the touch becomes a click, or a long click when held over 700 ms.
            if(!cambiad&&!movida){if(ev.getEventTime() - antt > 700)v.performLongClick(); else v.performClick();}//Traducción de CLICK
        }
        return true;
    }


    protected void continua() {//Seguir jugando, primero jugada del jugador que maneja el móvil, después IA
        pausado = false;
        int ojna;

        if (ncmes == 0) {//1º jugador
            ojna = ordpri;
        } else {//ojna es el proximo a ojug
            ojna = ojug + 1;
            if (ojna == njugs) ojna = 0;
        }
        // juegax: every seat holds ncarjug-1 cards, so exactly one trick has been played.
        // afinales: all hands are empty.
        boolean afinales = true;boolean juegax = true;
        for (int i = 0; i < njugs; i++) {
            if (ncj[i] != ncarjug - 1) {juegax = false;}
            if (ncj[i] != 0) {afinales = false;}
        }
        if (juegax) {dar();}

        //Se acabó la mano
        if (afinales) {finalmano();}
        else if (!online && ojna != hjug) {
            // Computer seats play only offline; online the turn waits.
            ordenador(ojna, vel);//Continuar con el ordenador si no nos toca
        } else {
            selactjug(hjug, ojug);
            if (demostracion) {JugDemo(vel * 2);}
        }
    }


    /**
     * Sorts the local hand in place. Suits follow orden[palo], with trump always last, and ranks
     * rise within a suit by ocartas, so the ace ends its suit. Any recommendation highlight is
     * cleared, since card indexes change.
     */
    public void ordcars(){
        // Default suit order: palo 1, 4, 2, then 3.
        int[] orden = new int[]{0, 1, 3, 4, 2};
        if(!baraja4c){
            boolean b=false,d=false,c=false,nd=false;
            for(int i = 0; i < ncj[hjug]; i++){
                if(cartasjug[hjug][i].palo == 1) b = true;
                if(cartasjug[hjug][i].palo == 2) d = true;
                if(cartasjug[hjug][i].palo == 3)nd=true;
                if(cartasjug[hjug][i].palo == 4) c = true;
            }
            int c1=0;
            if(b)c1++;if(d)c1++;if(nd)c1++;if(c)c1++;
            //Sin corazones y con los otros tres palos
            if(!d&&c1>2){
                // With palo 2 absent, the order becomes palo 4, 1, 3.
                orden[1]=3;
                orden[2]=1;

            }


        }
        tcarta aux;
        if(rcar >= 0){
            setBackgroundEmpty(Bcartas[rcar]);
            rcar = -1;
        }
        // Exchange sort: for each position i, any later card that should come first is swapped in.
        for(int i = 0; i < ncj[hjug]; i++){
            for(int j = i + 1; j < ncj[hjug]; j++){
                if((orden[cartasjug[hjug][j].palo] < orden[cartasjug[hjug][i].palo]
                        && cartasjug[hjug][j].palo != palotriunfo)
                        || (cartasjug[hjug][i].palo == palotriunfo
                        && cartasjug[hjug][j].palo != palotriunfo)
                        || (cartasjug[hjug][j].palo == cartasjug[hjug][i].palo
                        && ocartas[cartasjug[hjug][j].valor] < ocartas[cartasjug[hjug][i].valor])){
                    aux = cartasjug[hjug][j];
                    cartasjug[hjug][j] = cartasjug[hjug][i];
                    cartasjug[hjug][i] = aux;
                }
            }
        }
    }



	/**
	 * Handles a tap on local hand card nbr; returns true when the tap was used. During a
	 * last-trick replay, a tap just ends the replay. While paused or animating it returns false. A
	 * valid card goes to the table and the trick continues as in fin; an invalid one shows
	 * cartavalida's reason with the error sound.
	 */
	public boolean JugClick(int nbr)
	{
		if (pausado2 != 0) {
			if (!(pfinanimacion)) {
				HandlerVult.removeCallbacksAndMessages(null);
				int i;
				if (!vnombres) {
					for (i = 0; i < njugs; i++)
						Tjmes[i].setVisibility(View.GONE);
				}
				dcarmes(cartasm, ncmes, false, -1);
				if (apuesta[hjug] == -1) {
					bapostar();
				}
				if (pausado2 == 1) cargadialogs();
				pausado2 = 0;
			}
			return true;
		}
		if ((pausado)||(pfinanimacion)) return false;
		int i=cartavalida(cartasjug[hjug],ncj[hjug],nbr);
		if (i==0) {
			psonido(R.raw.echar);
			if (rcar>=0) {
				setBackgroundEmpty(Bcartas[rcar]);
				rcar=-1;
			}
			ncj[hjug]-=1;
			cartasm[ncmes]=cartasjug[hjug][nbr];
			ncmes++;
			while (nbr<ncj[hjug]) {
				cartasjug[hjug][nbr]=cartasjug[hjug][nbr+1];
				nbr++;
			}
			if ((ordenar) && !online) ordcars();
			dcarjug(true);
			dcarmes(cartasm,ncmes,false,-1);
			pausa();
			pfinbaza=true;
			int dpausa=0;
			if (ncmes==njugs) {
					if (animacion) dpausa=vel/2; else dpausa=(int)(vel/1.5);
			} else
				ojug=hjug;
			if (dpausa==0) {
				if (pausado) {
					if (ncmes==njugs) {
						finbaza(cartasm, false);
					} else {
						pfinbaza=false;
						continua();
					}
				}
			} else {
				HandlerOrd.postDelayed(new Runnable() {
					public void run() {
						if (pausado) {
							if (ncmes==njugs) {
								finbaza(cartasm, false);
							} else {
								pfinbaza=false;
								continua();
							}
						}
					}
				}, dpausa);
			}
			return true;
		} else
		if (i==1) {
			showToast(getString(R.string.nvpalo));
			psonido(R.raw.error);
		} else
		if (i==2) {
			showToast(getString(R.string.nvneg));
			psonido(R.raw.error);
		} else {
			showToast(getString(R.string.nvpic));
			psonido(R.raw.error);
		}
		return false;
	}


	// Lays out the bidding buttons in up to three rows and shows those from 0 to ncarjug
	private void bapostar() {
		int filas;
		double escala;
		if (!oland) {
			if (njugs >= 5) filas=njugs-2; else filas=3;
			escala=0.937;
		} else {
			escala=1;
			filas=2;
		}
		// despiz shifts the buttons right by half a card when fewer than 52 cards are dealt, or by
		// a card box in 3-seat landscape clockwise; despar narrows the centring width. Neither
		// applies in portrait with 4 or 6 seats.
		int despiz=0;
		double despar=0;
		if (!(((njugs==6) || (njugs==4)) && !oland)) {
			if (ncartas!=52) {
				despiz=anchoc / 2 + cpad;
			} else {
				if ((oland) && (njugs==3)) {
					despar = anchoc+cpad*2;
					if (sentidoreloj) despiz=anchoc+cpad*2;
				}
			}
		}
		double pa;
		if (!oland) {
			// pa is the top of the table row (row filas-1); buttons start a fifth of a card below
			// it.
			pa = ((Height()-getStatusBarHeight()) * escala / (filas + 1)*1.0 * (filas-1) + ((Height()-getStatusBarHeight()) * escala / (filas + 1)*1.0 - (altoc + 2 * cpad)) / 2);
		} else {
			pa = (Height()-getStatusBarHeight()) * escala / 3 + ((Height()-getStatusBarHeight()) * escala / 3 - (altoc + 2 * cpad)) / 2;
		}
		int i; RelativeLayout.LayoutParams param;
		for (i=0;i<=13;i++) {
			int nmb=ncarjug;
			// nmb is the number of buttons per row minus one: for big hands min(20/(njugs-1), 6).
			// Example with 4 seats: 6, so rows hold bids 0-6 and 7-13.
			if (nmb>6) nmb=Math.min(20/(njugs-1),6);
			param = (RelativeLayout.LayoutParams) b[i].getLayoutParams();
			// mgi centres a row of nmb buttons stepping TSize*2.4.
			int mgi=(int)(Width()-despar-TSize*0.4*nmb-TSize*2*(nmb+1))/2+despiz;
			if (i<=nmb) {
				param.setMargins(mgi+(int)(TSize*2.4)*i,(int)(pa+altoc*0.2), 0, 0);
			} else if (i<=nmb*2+1) {
				param.setMargins(mgi+(int)(TSize*2.4)*(i-nmb-1),(int)(pa+altoc*0.2+TSize*2), 0, 0);
			} else {
				param.setMargins(mgi+(int)(TSize*2.4)*(i-nmb*2-2),(int)(pa+altoc*0.2+TSize*4), 0, 0);
			}
			if (i<=ncarjug) {
				b[i].setVisibility(View.VISIBLE);
				// A bid stored in rcar as the bid minus 100 keeps its current text colour.
				if (rcar+100!=i) {
					((Button)b[i]).setTextColor(getResources().getColor(R.color.boton));
				}
			} else
				b[i].setVisibility(View.GONE);
		}
	}


	/**
	 * Starts a match with a random first leader and an empty score history. onCreate passes
	 * cargarPartida, so true deals without drawing and skips bidding because carga replaces the
	 * state. pnuevo blocks input for 500 ms; then nuevo4 starts bidding and the black cover is
	 * removed.
	 */
	public void nuevo(final boolean demo) {
		ordpri=(int)(Math.random()*njugs);
		npunts=0;
		mordpri=ordpri;
		nuevo3(!demo);
		pnuevo = true;
		HandlerI.postDelayed(new Runnable() {
			public void run() {
				if (pnuevo) {
					pnuevo=false;
	nuevo4(demo);
	findViewById(R.id.blackLayout).setVisibility((View.GONE));
				}
			}
		}, 500);
	}


	/**
	 * Starts bidding: computer seats from ordpri to the last index bid, then the local buttons
	 * appear, and a demo then bids for the local seat too.
	 */
	public void nuevo4(boolean pdem) {
		if (!pdem) {
			pausado = true;
			if (ordpri != hjug) {
				for (int i = ordpri; i < njugs; i++)
					apuesta(i);
			}
			bapostar();
			if (demostracion) JugDemoApostar(vel);
		}
	}


	/**
	 * After dpausa ms, bids for the local seat with recapuesta and lets the seats after it up to
	 * ordpri-1 bid. It then hides the buttons and starts play: a computer lead after dpausa/2 ms,
	 * or a local one through JugDemo. Example: ordpri 0 with 4 seats makes jug 4, so seats 1 to 3
	 * bid.
	 */
	private void JugDemoApostar(final int dpausa) {
		HandlerOrd.postDelayed(new Runnable() {
			public void run() {
				if (demostracion) {
					int i;
					int jug=ordpri;
					if (jug == 0) jug = njugs;
					apuesta[hjug]=recapuesta(hjug);
					for (i = hjug+1; i < jug; i++)
						apuesta(i);
					for (i=0;i<=ncarjug;i++)
						b[i].setVisibility(View.GONE);
					Tjug[hjug].setText(nombre(hjug)+": ("+apuesta[hjug]+")");
					pausado=false;
					if (ordpri != hjug) {
						pausa();
						ojug=ordpri;
						selactjug(ojug,-1);
						HandlerOrd.postDelayed(new Runnable() {
							public void run() {
								if ((pausado) && (!(online)))
									ordenador(ordpri, dpausa * 2);
							}
						}, dpausa/2);
					} else {
						pausado=false;
						selactjug(hjug,-1);
						if (demostracion)
							JugDemo(dpausa);
					}
				}
			}
		}, dpausa);
	}


	/**
	 * After dpausa ms in demo mode, the recommended card is chosen and played as if tapped.
	 */
	private void JugDemo(final int dpausa) {
		HandlerOrd.postDelayed(new Runnable() {
			public void run() {
				if ((demostracion)&&(!pausado)) {
					recomienda();
					JugClick(rcar);
				}
			}
		}, dpausa);
	}


	/**
	 * Hides the scoreboard. It then exits when the match has a single winner, or starts the next
	 * hand when all hands are empty; otherwise play resumes where it stood.
	 */
	private void ocultamarc() {
		int i=0;
		findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
		int njghg=-1;
		boolean clgh=false;
		for (i = 0;i<njugs/2;i++) {
			if ((puntos[i][npunts - 1] >= pungana)) {
				if (njghg!=-1) {
					if (puntos[i][npunts - 1] == puntos[njghg][npunts - 1])
						clgh = true;
					else if (puntos[i][npunts - 1] > puntos[njghg][npunts - 1]) {
						njghg = i;
						clgh=false;
					}
				}
				else
					njghg=i;
			}
		}
		if (njghg==-1) {
			if (punper!=-1) {
				for (i=0;i<njugs/2;i++) {
					// When a row reaches -punper or lower, the following row (wrapping to 0 at
					// njugs/2) becomes a candidate, and the lowest score wins.
					if (puntos[i][npunts - 1]<=-punper) {
						int sig=i+1;
						if (sig==njugs/2) sig=0;
						if (njghg!=-1) {
							if (puntos[sig][npunts - 1] == puntos[njghg][npunts - 1]) clgh=true;
							else if (puntos[sig][npunts - 1] < puntos[njghg][npunts - 1]) {
								njghg = sig;
								clgh=false;
							}
						}
						else
							njghg=sig;
					}
				}
			}
		}
		if ((njghg!=-1) && (!clgh)) salir();
			else {
				boolean cart=true;
				for (i = 0; i<njugs;i++)
					if (ncj[i]>0)
						cart=false;
				if (cart) siguientemano();
			}
	}


	/**
	 * Shows the scoreboard above everything and, once laid out, scrolls toward the latest rows.
	 */
	private void vermarcador(RelativeLayout rl) {
		findViewById(R.id.ScrollMarc).setElevation(10);
		findViewById(R.id.ScrollMarc).setVisibility(View.VISIBLE);
		findViewById(R.id.ScrollMarc).bringToFront();
		rl.requestLayout();
		rl.invalidate();
		final ScrollView s = (ScrollView)findViewById(R.id.ScrollMarc);
		s.post(new Runnable() {
			public void run() {
				int c=0;
				// Estimated offset: rows so far times the larger screen side, divided by
				// pungana/50. Example: npunts 9, larger side 2000, pungana 500: 10*2000/10 = 2000,
				// minus height and status bar. A negative result scrolls to the top.
				c=((npunts+1) * Math.max(Width(),Height()-getStatusBarHeight()) / (int)(pungana/50)-Height()-getStatusBarHeight());
				if (c<0) c=0;
				s.scrollTo(0,c);
			}
		});
	}


	/**
	 * Configures the layout button named "button"+bnm and replaces its id with bid (1000 plus the
	 * bid), which onClick decodes. The returned view must be kept, because the old id no longer
	 * finds it.
	 */
	private View creaboton(String bnm, int bid, int anc) {
		View b = findViewById(getResources().getIdentifier("button" + bnm, "id",
				getPackageName()));
		Button bt =(Button)b;
		bt.getLayoutParams().height=(int)(TSize*1.5);
		bt.getLayoutParams().width=anc;
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.65));
		bt.setOnClickListener(this);
      	bt.setId(bid);
		return b;
	}


	/**
	 * Draws bmp1, then bmp2 over it, each scaled to the card size, into a new bitmap; used for the
	 * card back plus its pattern.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc,altoc, bmp1.getConfig());
		final Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix m1 = new Matrix();
		m1.postScale((float)(anchoc*1.0/bmp1.getWidth()),(float)(altoc*1.0/bmp1.getHeight()));
		Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/bmp2.getWidth()),(float)(altoc*1.0/bmp2.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, m1, paint);
		canvas.drawBitmap(bmp2, m2, paint);
		return bmOverlay;
	}


	/**
	 * Stores anuncioi, anunciof and whether the black cover was visible; onCreate reads them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("anuncioi",anuncioi);
		savedInstanceState.putBoolean("anunciof",anunciof);
		savedInstanceState.putInt("Black",((RelativeLayout)findViewById(R.id.blackLayout)).getVisibility());
	}


	/**
	 * Builds the table: sound, preferences and rules, card and text sizes from the screen, card
	 * back, colours, and views for every seat. Then it either leaves the "Root" save for onResume
	 * to load or starts a new match, loading a named save when asked.
	 */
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

	    // Up to three sounds at once. Loading is asynchronous, so psonido uses MediaPlayer until
	    // the first load completes.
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
		// A recreated activity takes the values from its bundle, a fresh one from the launching
		// intent.
		if (savedInstanceState!=null) {
			anuncioi=savedInstanceState.getInt("anuncioi", 0);
			anunciof=savedInstanceState.getBoolean("anunciof", false);
		}else{
			anuncioi=xtras.getInt("Anuncioi",0);
			anunciof=xtras.getBoolean("Anunciof",false);
		}
			
		Depuracion2("mllad1:"+anuncioi+" "+anunciof, false);
		// When anuncioi or anunciof is already set, the cover is removed, after 500 ms if it was
		// visible when the state was saved. Otherwise an available interstitial is shown and
		// anuncioi set to 2; if none is available, anuncioi becomes 1 and the cover goes.
		if (anuncioi!=0 || anunciof){
			Depuracion2("Mll_1:"+anuncioi, false);
			if (anuncioi==0) anuncioi=1;
			if (savedInstanceState!=null){
				Depuracion2("Mll_2:"+anuncioi, false);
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
		// A pending "Root" save supplies the names (its rules come later from carga), and a named
		// load takes its saved names. A new game reads the option names, resets AI levels and
		// styles and reads the rules.
		if (rncartas!=0 && !online) {
			for (int i=0; i<4; i++) nombres[i]= preferences.getString("Rootnombre"+i, "");
		}else {
			if (cargarPartida) for (int i=0; i<4; i++) nombres[i]= preferences.getString("nombre"+i, "");
			else {
				for (int i=0; i<4; i++) nombres[i]= preferences.getString("opcnombre"+i, "");
				for (int i=0; i<njugs; i++){
					nivel[i] = 0;
					// Style factor from 0.9 to 1.1.
					tipojug[i]=(float) (Math.random()*0.2+0.9);
				}	
				pcartasneg = preferences.getBoolean("Pcartasneg", true);
				prompe = preferences.getBoolean("Prompe", false);
				pungana  = preferences.getInt("PPungana", 500);
				punper   = preferences.getInt("PPunper", -1);
				ppen     = preferences.getInt("PPen", 2);
				ppen5    = preferences.getBoolean("PPen5", false);
			}
		}
		// mcart: extra card widths taken by the other players; npp: card rows fitted in the height
		double pasp; 
		int mcart,npp;
		// Portrait, when narrower than tall, uses 93.7% of the height for npp+1 rows; landscape
		// uses the full height for 3 rows.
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
		// altoc for Auto and Original. Landscape without overlap is limited by width when that
		// limit is smaller: a card box spans 1.1203125 card widths across ncarjug+mcart cards.
		// Otherwise it is the height divided by 1.2*(npp+1), or by 1.3*(npp+1) when side hands
		// overlap. Example: portrait, usable height 2000, npp 3: 2000*0.937/4.8 gives altoc 390.
		if (Ts.equals("Auto") || Ts.equals("Original")) {
			if (Width()/((ncarjug+mcart)*1.1203125)/225.0*313.0<(Height()-getStatusBarHeight())*pasp/(1.2*(npp+1)) && oland && !solapar) altoc=(int) (Width()/((ncarjug+mcart)*1.1203125)/225.0*313.0);
			else if (solapar && oland && njugs>=4)  altoc=(int) ((Height()-getStatusBarHeight())*pasp/((npp+1)*1.3));
			else    altoc=(int) ((Height()-getStatusBarHeight())*pasp/(1.2*(npp+1)));
		}else {
			// A percentage size scales the same limits by IntTcarta/100 with tighter factors.
			IntTcarta = Integer.parseInt(Ts);
			if (Width()/((ncarjug+mcart)*1.09625)*IntTcarta/100.0/225.0*313.0<(Height()-getStatusBarHeight())*pasp/(1.1*(npp+1))*IntTcarta/100.0 && oland && !solapar) altoc=(int) (Width()/((ncarjug+mcart)*1.09625)*IntTcarta/100.0/225.0*313.0);
			else if (solapar && oland && njugs>=4)  altoc=(int) ((Height()-getStatusBarHeight())*pasp/((npp+1)*1.2)*IntTcarta/100.0);
			else    altoc=(int) ((Height()-getStatusBarHeight())*pasp/(1.1*(npp+1))*IntTcarta/100.0);
		}

		TSize = Math.max((int) (Width()*0.9),(Height()-getStatusBarHeight()))/36;
		TEsc = (Height()-getStatusBarHeight()) * 0.0021;

		// Landscape screens narrower than 1.42:1 shrink cards by 5% with 3 seats or 8% with more.
		if (oland && Width()*1.0/Height()< 1.42 && Ts.equals("Auto")){
			if (njugs==3) altoc = (int) Math.round(altoc*0.95);
			else if (njugs>=4) altoc = (int) Math.round(altoc*0.92);
		}
		// Original never goes past 313.
		if (Ts.equals("Original") && altoc > 313) altoc = 313;
		// Width is derived and height recomputed from it, keeping the ratio; cpad is 3.5% of the
		// height. Example: altoc 390 gives anchoc 280, cpad 13 and then altoc 389.
		anchoc = (int) (altoc/313.0*225.0); 
		cpad = (int) (altoc*0.035);altoc = (int) (anchoc/225.0*313.0);
		// Appearance and speed preferences must be loaded before the card back and colours below
		// use them.
		cargaconf();

		int bresorig;
		// Card back by cdorso; any other value uses the default.
		if (cdorso==1) bresorig=R.drawable.brojo;
		else if (cdorso==2) bresorig=R.drawable.bazul;
		else if (cdorso==3) bresorig=R.drawable.bverde;
		else if (cdorso==4) bresorig=R.drawable.bverde2;
		else if (cdorso==5) bresorig=R.drawable.bvioleta;
		else if (cdorso==6) bresorig=R.drawable.bpistacho;
		else bresorig=R.drawable.borig;

		// The pattern overlay picks one of three sizes by card height: up to 100, under 150, or
		// larger.
		if (!nofiligrana) { 
			if (altoc<=100) rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib100));
			else if (altoc<150) rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib150));
			else rback = overlay(BitmapFactory.decodeResource(getResources(), bresorig),BitmapFactory.decodeResource(getResources(), R.drawable.bdib));
		}else {
			Bitmap brback = BitmapFactory.decodeResource(getResources(), bresorig);

			Matrix matrix = new Matrix();
			matrix.postScale((float)(anchoc*1.0/brback.getWidth()),(float)(altoc*1.0/brback.getHeight()));

			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);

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


		// cte shrinks the score text to 87% when space is tight: in 4-seat landscape whose hand
		// plus side reserve overflows the width, or with 5 or more seats.
		double rrtemp=0,rresto;
		boolean rme;
		if ((njugs>=4) && oland && solapar) { //izq y der
			rrtemp=(anchoc+cpad*3)*mcart;
		}
		rresto = Width()-rrtemp-cpad*2-cpad*0.5*(ncarjug-1)-ncarjug*(anchoc+cpad*2.0);	
		if (rresto>0) rme=false;else rme=true;
		
		double cte = 1.0;
		if ((njugs==4 && rme && oland) || njugs>=5) cte = 0.87;
		
		RelativeLayout.LayoutParams layoutParamsText = (RelativeLayout.LayoutParams)findViewById(R.id.textPartida).getLayoutParams(); 
		RelativeLayout.LayoutParams layoutParamsText3 = (RelativeLayout.LayoutParams)findViewById(R.id.textViewPartida).getLayoutParams(); 

		// Landscape puts the score text at the right, clear of the side column; portrait puts it
		// at the left.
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
		// Offline only: the menu icon, placed in landscape beside the right column at a height
		// derived from the hand row.
		if (!online) {
			if (oland) {
				hmenu = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark).getHeight();
				if (oland && Width()*1.0/Height()< 1.42) {
					double xxaltoc = Height()-getStatusBarHeight()-hmenu;
					double zz = (Height()-getStatusBarHeight())/3.0;
					xxaltoc=xxaltoc-((zz-(altoc+cpad*2))/2.0+(altoc+cpad*3));  
					hmenu = (int) (xxaltoc);
				}else
					hmenu = (int) ((Height()-getStatusBarHeight())*pasp/2.0-hmenu/2);
				RelativeLayout.LayoutParams layoutParamsText2 = (RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
				layoutParamsText2.setMargins(0,0,(int) Math.max(anchoc+cpad*3,Width()*0.1),hmenu);  
			}
			findViewById(R.id.imenu).setVisibility(ImageView.VISIBLE);
		}

		// Computer seats get 13 face-down card views each. Every seat gets a name label and a
		// table-name label, both with rounded GradientDrawable backgrounds that setTextEmpty and
		// selactjug recolour. All name labels share id 10000, which onClick treats as a scoreboard
		// request.
		for (int j = 0; j < njugs; j++) {  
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

		// Local hand: a frame view behind each card for highlights, and a card view whose id i is
		// the card index that onTouch and onClick use.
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

		// Card objects are created once and reused by every deal.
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

		// Imover is added last, so it starts above the other views.
		Rp.addView(Imover = new ImageView(this));
		Imover.getLayoutParams().width=anchoc;
		Imover.getLayoutParams().height=altoc;
		Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);




		// A pending "Root" save is loaded by onResume. Otherwise a new match starts, a requested
		// named save overwrites it and is marked used by clearing its ncartas, and a demo with the
		// local seat leading starts playing.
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
			if (demostracion && ordpri==hjug) JugDemo(vel*2);

		}
		salir=false;



		// Tapping the scoreboard area hides it; taps on the table itself are swallowed.
		findViewById(R.id.LayoutMarc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (findViewById(R.id.ScrollMarc).getVisibility()==View.VISIBLE) ocultamarc();
			}});
		findViewById(R.id.tableMarc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}});

		// The score texts open the scoreboard only when there is a history, no replay is running,
		// and the local player may act (its turn, or bidding) outside the sweep.
		findViewById(R.id.textPartida).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (npunts>0 && pausado2==0 && (!pausado || apuesta[hjug]==-1) && !pfinanimacion) vermarcador(Rp);
			}});

		findViewById(R.id.textViewPartida).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (npunts>0 && pausado2==0 && (!pausado || apuesta[hjug]==-1) && !pfinanimacion) vermarcador(Rp);
			}});
		
		ImageView imenu= (ImageView) findViewById(R.id.imenu);
		imenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (findViewById(R.id.ScrollMarc).getVisibility()==View.VISIBLE) ocultamarc();
				else openContextMenu(findViewById(R.id.LayoutP));
			}});


	}


    /**
     * Reads appearance, speed and behaviour preferences. In a launched demo, speed becomes 10 ms
     * with no sound or animation, and any demo then multiplies vel by 1.5, so 10 becomes 15.
     */
    public void cargaconf()
    {
        SharedPreferences settings = getSharedPreferences("Picas", MODE_PRIVATE);

        baraja4c = settings.getBoolean("baraja4C", true);
        sentidoreloj = settings.getBoolean("PSentidoreloj", true);
        sonido = settings.getBoolean("sonido", true);
        mospar = settings.getBoolean("mospar", true);
        mospun = settings.getBoolean("mospun", true);
        animacion = settings.getBoolean("animacion", true);
        vel = settings.getInt("vel", 1000);

        if (demostracion && dep) {
            vel = 10;
            animacion = sonido = false;
        }
        if (demostracion)vel=(int) (vel*1.5);

        ordenar = settings.getBoolean("ordenar", false);
        ctapete= settings.getInt("ctapete", 0);
        cdorso=settings.getInt("cdorso", 0);
        nofiligrana = settings.getBoolean("nofiligrana", false);
        cmarcador=settings.getInt("cmarcador",0);
        vnombres = settings.getBoolean("vnombres", false);
    }


    /**
     * Replays the last trick: hides the scoreboard and bid buttons and shows ucartasm with names
     * and the winner highlighted. After max(vel, min(2000, 2*vel)) ms it sweeps the cards away:
     * vel 1000 waits 2000, vel 500 waits 1000, vel 3000 waits 3000. r true, from the end-of-hand
     * dialog, sets pausado2 to 1 so the dialog returns afterwards.
     */
    private void vultbaza(boolean r)
    {
        findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        for(int m=0;m<=13;m++)b[m].setVisibility(View.GONE);
        dcarmes(ucartasm, njugs, true,ujgan);


        if(r)pausado2=1; else pausado2=2;
        HandlerVult.postDelayed(new Runnable() {
            public void run() {
                if(pausado2!=0)finbaza(ucartasm,true);
            }}, Math.max(vel, Math.min(2000, vel*2)));
    }



    /**
     * Restores the state that graba saved under the key prefix nombre ("" for the user's save,
     * "Root" for pause and resume). It redraws everything and resumes the interrupted game step. A
     * missing save (ncartas 0) only shows a toast.
     */
    public void carga(final String nombre) {

        int i, j,m,k,c;

        //entrada desde disco
        SharedPreferences settings = getSharedPreferences("Picas", MODE_PRIVATE);
        i = settings.getInt(nombre + "ncartas", 0);
        if (i == 0) {
            showToast(getString(R.string.nocarga));
            return;
        }
        ncartas = i;

        njugs = settings.getInt(nombre + "njugs", 0);
        online = settings.getBoolean(nombre + "online", false);
        ordpri = settings.getInt(nombre + "ordpri", 0);
        mordpri = settings.getInt(nombre + "mordpri", 0);
        uordpri = settings.getInt(nombre + "uordpri", 0);
        ujgan = settings.getInt(nombre + "ujgan", 0);
        pausado = settings.getBoolean(nombre + "pausado", false);
        pausado2 = settings.getInt(nombre + "pausado2", 0);
        protas = settings.getBoolean(nombre + "protas", false);
        pfinbaza = settings.getBoolean(nombre + "pfinbaza", false);
        pfinanimacion = settings.getBoolean(nombre + "pfinanimacion", false);
        demostracion = settings.getBoolean(nombre + "demostracion", false);
        ncmes = settings.getInt(nombre + "ncmes", 0);
        npunts = settings.getInt(nombre + "npunts", 0);


        // Deck order and plus values are restored first, so hands and table can be relinked to
        // these same objects by matching valor and palo.
        for (c = 0; c < 52; c++) {
            carta[c].valor = settings.getInt(nombre + "cartavalor" + c, 0);
            carta[c].palo = settings.getInt(nombre + "cartapalo" + c, 0);
            carta[c].plus = settings.getInt(nombre + "cartaplus" + c, 0);
            carta[c].mplus = settings.getInt(nombre + "cartamplus" + c, 0);
        }

        for (int p = 0; p < njugs; p++) {
            nivel[p] = settings.getInt(nombre + "nivel" + p, 0);
            tipojug[p] = settings.getFloat(nombre + "tipojug" + p, 0);
            ncj[p] = settings.getInt(nombre + "ncj" + p, 0);
            apuesta[p] = settings.getInt(nombre + "apuesta" + p, 0);
            bazas[p] = settings.getInt(nombre + "bazas" + p, 0);
            for (c = 0; c < ncj[p]; c++) {
                int vc = settings.getInt(nombre + "carta" + p + "valor" + c, 0); //valores
                int vp = settings.getInt(nombre + "carta" + p + "palo" + c, 0); //palo
                for (k = 0; k < 52; k++) {
                    if (vp == carta[k].palo && vc == carta[k].valor) {
                        cartasjug[p][c] = carta[k];
                    }
                }
            }
            for (c = 0; c < npunts; c++)
                puntos[p][c] = settings.getInt(nombre + p + "puntos" + c, 0);

            if (p == mordpri) Tjug[p].setTextColor(Color.BLACK);
            else Tjug[p].setTextColor(Color.WHITE);
        }


        for (m = 0; m < ncmes; m++) {
            int vc = settings.getInt(nombre + "cartasmvalor" + m, 0); //valores
            int vp = settings.getInt(nombre + "cartasmpalo" + m, 0); //palo
            for (k = 0; k < 52; k++) {
                if (vp == carta[k].palo && vc == carta[k].valor) {
                    cartasm[m] = carta[k];
                }
            }
        }

        for (int p = 0; p < njugs; p++) {
            ucartasm[p].valor = settings.getInt(nombre + "ucartasmvalor" + p, 0);
            ucartasm[p].palo = settings.getInt(nombre + "ucartasmpalo" + p, 0);
        }
        rcar = settings.getInt(nombre + "tirada", -1);
        ojug = settings.getInt(nombre + "ojug", 0);

        for (int p = 0; p < 4; p++)
            nombres[p] = settings.getString(nombre + "nombre" + p, "");

        pcartasneg = settings.getBoolean(nombre + "pcartasneg", false);
        prompe = settings.getBoolean(nombre + "prompe", false);
        pungana = settings.getInt(nombre + "pungana", 500);
        punper = settings.getInt(nombre + "punper", -1);
        ppen = settings.getInt(nombre + "ppen", 2);
        ppen5 = settings.getBoolean(nombre + "ppen5", false);
        pnuevo= settings.getBoolean(nombre + "pnuevo", false);

        // rcar restores either the highlighted card, shown only on the local turn, or, below -1,
        // the recommended bid button at rcar+100.
        if (rcar >= 0 && !pausado)setBackgroundColor(Bcartas[rcar], Color.YELLOW);
        else if(rcar<-1)((Button) b[rcar+100]).setTextColor(getResources().getColor(R.color.botonrec));


        for (int q = 0; q < njugs; q++) {
            if (q != hjug) {
                dcarord(q);
            }}

        RelativeLayout p = findViewById(R.id.LayoutP);
        p.requestLayout();
        p.invalidate();

        if (ordenar && !online)ordcars();

        dcarjug(true);
        dcarmes(cartasm, ncmes, false, -1);
        puntos(mospun);
        partida(mospar);

        // A save taken during the 500 ms after a deal resumes that start; only the "Root" save
        // goes on to bidding, because nuevo4 does nothing when passed true.
        if(pnuevo){

            HandlerI.postDelayed(new Runnable() {
                public void run() {
                    if(pnuevo) {
                        findViewById(R.id.blackLayout).setVisibility(View.GONE);
                        pnuevo = false;
                        nuevo4(!nombre.equals("Root"));
                    }
                }
            }, 500);

        }else {
            HandlerI.postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);

            // Rebuilds the scoreboard from row npunts down to the header row 0, inserting each at
            // the top, so it reads header first and then rows in order; each row's best score is
            // green.
            if(npunts>0) { //carga marcador
                TableLayout tl = (TableLayout) findViewById(R.id.tableMarc);
                tl.removeAllViews();
                tl.setPadding(TSize /8, TSize /8, TSize /8, TSize /8);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

                for(i=npunts;i>=0;i--){
                    TableRow tr = new TableRow(this);
                    int max=-100000;
                    if(i>0) {
                        for (j = 0; j < njugs / 2; j++)
                            if(puntos[j][i - 1] > max) max = puntos[j][i - 1];
                    }
                    for(j=njugs/2-1;j>=0;j--) {

                        int q = j;
                        if(j<njugs/2)q=j+njugs/2;else q=j-njugs/2;

                        TextView t = new TextView(this);
                        t.setLayoutParams(rowParams);
                        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TSize *0.705));
                        t.setPadding((int) (TSize /1.5), 0, (int) (TSize /1.5), 0);
                        t.setTypeface(Typeface.DEFAULT_BOLD);
                        t.setGravity(Gravity.CENTER);
                        if(i==0) {
                            String str=nombre(j)+"-"+nombre(q);
                            int max2=2*(oland?92/njugs:58/njugs);
                            if(str.length() >= max2)str = str.substring(0,max2);
                            t.setText(str);
                            t.setTextColor(getResources().getColor(R.color.tmarcador));
                        }else  {
                            t.setText(Integer.toString(puntos[j][i-1]));if(puntos[j][i-1] >= max)t.setTextColor(Color.argb(255, 50, 205, 50));}

                        tr.addView(t, 0);
                    }
                    tr.setPadding(TSize /8, TSize /8, TSize /8, TSize /8);
                    tl.addView(tr, 0);
                }
                // The end-of-hand or match dialog is shown again if the hand was over.
                cargadialogs();
            }

            // Resumes the interrupted step. Bidding resumes if the local bid is missing, and a
            // full table resolves its trick. A pending trick step continues, and an interrupted
            // sweep finishes. A computer turn restarts with ojug, which ordenador set before its
            // delayed fin; otherwise it is the local turn.
            if(apuesta[hjug]==-1)bapostar();
            else if(ncmes==njugs && !online)finbaza(cartasm,false);
            else if(pausado && !online) {
                if(pfinbaza){
                    pfinbaza=false;
                    continua();
                }
                else if(pfinanimacion){finanimacion(pausado2!=0);
                } else {
                    boolean aux=true;
                    for(j=0;j<njugs;j++)
                        if(ncj[j]>0) aux=false;
                    if(!aux) {
                        ordenador(ojug,2*vel);
                    }
                }
            } else {

                selactjug(hjug,-1);
                if(demostracion){
                    JugDemo(2*vel);
                }else pfinanimacion=false;
            }
        }
    }
 //fin carga

    private void cargadialogs(){

        // Acts only when no dialog is showing. If all hands are empty, it rebuilds the hand
        // summary. It then ends the match through ganpar with Ziunpar false, so nothing is counted
        // twice, or offers the next-hand dialog.
        if( alertDialog==null || !alertDialog.isShowing()){

            boolean t=true;
            int i, j;
            for(j=0;j<njugs;j++)
                if(ncj[j]>0) t=false;


            //comprobar si algun jugador ha sobrepasado pungana
            int maxj=-1;
            boolean empate=false;
            String mjea="";
            if(t){
                for(i=0;i<njugs/2;i++) {

                    int q;
                    if(i<njugs/2)q=i+njugs/2;else q=i-njugs/2;

                    String vse=(i==0 && nombres[i].equals(""))?"  ":"";
                    mjea+=nombre(i)+vse+" - "+nombre(q)+": "+(bazas[i]+bazas[q])+" ("+(apuesta[i]+apuesta[q])+") / "+(puntos[i][npunts-1]+puntos[q][npunts-1]);
                    if(i<njugs/2-1)mjea+="\n";

                    if(puntos[i][npunts-1] >= pungana){
                        if(maxj!=-1){
                            //si hay mas de un jugador que ganan, desempatar...
                            if(puntos[i][npunts-1]  == puntos[maxj][npunts-1])empate=true;
                            else if(puntos[i][npunts-1] > puntos[maxj][npunts-1]){maxj=i;empate=false;}
                        }else maxj=i;
                    }
                }

                //sentido inverso
                if(punper!=-1 && maxj==-1){
                    for(i=0;i<njugs/2;i++) { //comprobar si hay algun jugador con puntos exeso(-punper)

                        if(puntos[i][npunts-1] <= -punper){
                            int q=i+1; if(q==njugs)q=0;

                            if(maxj!=-1){
                                //si hay mas de un jugador que ganan, desempatar...
                                if(puntos[q][npunts-1]  == puntos[maxj][npunts-1])empate=true;
                                else if(puntos[q][npunts-1] < puntos[maxj][npunts-1]){maxj=q;empate=false;}
                            }else maxj=q;
                        }
                    }
                }
            }

            if(maxj!=-1 && !empate ){
                //ha ganado uno de los jugadores
                ganpar(mjea,false);

                if(!online && !demostracion)mostrarmarc();

            }
            else if(t && !online && !demostracion  && !pfinanimacion && !pfinbaza ){

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(mjea)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                siguientemano();
                            }
                        })
                        .setNeutralButton(getString(R.string.marcador), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RelativeLayout p = (RelativeLayout) findViewById(R.id.LayoutP);
                                vermarcador(p);
                            }
                        });

                if(ujgan!=-1) {
                    builder.setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            vultbaza(true);
                        }
                    });
                };

                alertDialog = builder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
                mostrarmarc();
            }
        }
    }




    //DEMO
    public void demo(){
        // Switches to demo mode and continues from the current phase: bidding if the local bid is
        // missing, play otherwise.
        demostracion=true;
        if (apuesta[hjug] == -1) JugDemoApostar(vel); else JugDemo(vel);
    }


    /**
     * Writes the whole game state under the key prefix nombre and commits synchronously, so carga
     * with the same prefix can restore it. Per-seat, hand, table and score keys carry the seat and
     * position numbers.
     */
    public void graba(String nombre) {

        int i, j, c, m;

        //salida a disco
        SharedPreferences settings = getSharedPreferences("Picas", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(nombre + "online", online);
        editor.putInt(nombre + "ordpri", ordpri);
        editor.putInt(nombre + "ujgan", ujgan);
        editor.putInt(nombre + "uordpri", uordpri);
        editor.putBoolean(nombre + "pausado", pausado);
        editor.putInt(nombre + "pausado2", pausado2);
        editor.putBoolean(nombre + "protas", protas);
        editor.putBoolean(nombre + "pfinbaza", pfinbaza);
        editor.putBoolean(nombre + "pfinanimacion", pfinanimacion);
        editor.putBoolean(nombre + "demostracion", demostracion);
        editor.putInt(nombre + "ncartas", ncartas);
        editor.putInt(nombre + "ncmes", ncmes);
        editor.putInt(nombre + "npunts", npunts);
        editor.putInt(nombre + "palotriunfo", palotriunfo);

        for (c = 0; c < 52; c++) {
            editor.putInt(nombre + "cartavalor" + c, carta[c].valor);
            editor.putInt(nombre + "cartapalo" + c, carta[c].palo);
            editor.putInt(nombre + "cartaplus" + c, carta[c].plus);
            editor.putInt(nombre + "cartamplus" + c, carta[c].mplus);
        }

        for (int k = 0; k < njugs; k++) {
            editor.putInt(nombre + "nivel" + k, nivel[k]);
            editor.putFloat(nombre + "tipojug" + k, tipojug[k]);
            editor.putInt(nombre + "ncj" + k, ncj[k]);
            editor.putInt(nombre + "apuesta" + k, apuesta[k]);
            editor.putInt(nombre + "bazas" + k, bazas[k]);
            for (i = 0; i < ncj[k]; i++) {
                editor.putInt(nombre + "carta" + k + "valor" + i, cartasjug[k][i].valor);
                editor.putInt(nombre + "carta" + k + "palo" + i, cartasjug[k][i].palo);
            }
            for (i = 0; i < npunts; i++)
                editor.putInt(nombre + k + "puntos" + i, puntos[k][i]);
        }

        for (m = 0; m < ncmes; m++) {
            editor.putInt(nombre + "cartasmvalor" + m, cartasm[m].valor);
            editor.putInt(nombre + "cartasmpalo" + m, cartasm[m].palo);
        }

        for (j = 0; j < njugs; j++) {
            editor.putInt(nombre + "ucartasmvalor" + j, ucartasm[j].valor);
            editor.putInt(nombre + "ucartasmpalo" + j, ucartasm[j].palo);
        }
        editor.putInt(nombre + "tirada", rcar);
        editor.putInt(nombre + "njugs", njugs);
        editor.putInt(nombre + "ojug", ojug);
        editor.putInt(nombre + "mordpri", mordpri);

        for(j=0;j<4;j++)
            editor.putString(nombre + "nombre" + j, nombres[j]);

        editor.putBoolean(nombre + "pcartasneg", pcartasneg);
        editor.putBoolean(nombre + "prompe", prompe);
        editor.putInt(nombre + "pungana", pungana);
        editor.putInt(nombre + "punper", punper);
        editor.putInt(nombre + "ppen", ppen);
        editor.putBoolean(nombre + "ppen5", ppen5);
        editor.putBoolean(nombre + "pnuevo", pnuevo);


        // Commit the edits!
        editor.commit();//fin grabar
    }


    /**
     * On the local turn, runs pensar with the heuristic (metodo 0) for the local seat and paints
     * the chosen card's frame yellow, replacing any earlier highlight.
     */
    public void recomienda(){
        if(!pausado){
            if(ncj[hjug] != 0){
                pensar(hjug, 0);
                if(rcar >= 0)
                    setBackgroundEmpty(Bcartas[rcar]);
                rcar= caro;
                setBackgroundColor(Bcartas[caro], Color.YELLOW);
            }
        }
    }


    //funcion para salir al menu principal.
    protected void salir(){
        getIntent().getExtras();
        // Returns result 100 with anuncioi and closes. Offline it clears Rootncartas so the next
        // start does not resume, and salir true stops onPause from saving "Root" again.
        Intent i=new Intent();
        i.putExtra("Anuncioi", anuncioi);
        setResult(100, i);
        if(!online){
            SharedPreferences pref= getSharedPreferences("Picas", MODE_PRIVATE);
            SharedPreferences.Editor e= pref.edit();
            e.putInt("Rootncartas", 0);
            e.commit();
        }
        salir=true;
        finish();
    }


    /**
     * Back closes the scoreboard, or exits in demo and online play. It is ignored during the start
     * delay, ends a last-trick replay (but not during its sweep), and warns while another seat is
     * due. Otherwise it asks whether to save before exiting.
     */
    @Override
    public void onBackPressed(){
        // Si se esta mostrando el marcador, lo oculta:
        if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){
            ocultamarc();
        }
        // En demostracion o en red, sale directamente:
        else if(demostracion || online){
            salir();
        }
        else if(pnuevo){
            // Primer inicio de la partida: no hace nada
        }
        else if(pausado2 != 0){
            // Aviso de baza:
            if(pfinanimacion == false){
                HandlerVult.removeCallbacksAndMessages(null); // Retira posible handler.
                if(vnombres == false){
                    for(int i=0; i < njugs;i++)
                        Tjmes[i].setVisibility(View.GONE);
                }
                dcarmes(cartasm, ncmes, false, -1);
                if(apuesta[hjug] == -1)
                    bapostar();
                if(pausado2 == 1)
                    cargadialogs();
                pausado2=0;
            }
            else{
                // Si se esta barriendo en la mesa, no se permite salir.
            }
        }
        else{
            // The warning appears while any hand has cards, a trick is open or a sweep runs; right
            // after the last trick of a hand nothing happens.
            if(pausado && apuesta[hjug] != -1){
                // Esperando turno: avisa al jugador.
                Boolean sinc= true;
                for(int i=0; i < njugs;i++){
                    if(ncj[i] > 0)
                        sinc= false;
                }
                if(sinc == false || ncmes != 0 || (pfinanimacion && (pausado2 == 0))){
                    showToast(getString(R.string.esperaturno));
                }
            }
            else{
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.grabar))
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                graba("");
                                salir();
                            }
                        })
                        .setNeutralButton(getString(R.string.cancelar), null)
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                salir();
                            }
                        })
                        .show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    protected void psonido(int som){
        // Plays one of the three sounds only in normal ringer mode, at the music stream's relative
        // volume: 6 of 15 plays at 0.4. Before the SoundPool is ready, each call creates a
        // MediaPlayer that releases itself on completion or error.
        if(sonido){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                if(soundLoaded){
                    float volumenActual= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float volumenMaximo= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume= volumenActual / volumenMaximo;
                    if(som == R.raw.baza)
                        soundPool.play(sbaza,  volume, volume, 0, 0, 1);
                    else if(som == R.raw.echar)
                        soundPool.play(sechar,  volume, volume, 0, 0, 1);
                    else if(som == R.raw.error)
                        soundPool.play(serror,  volume, volume, 0, 0, 1);
                }
                else{
                    mp= MediaPlayer.create(getApplicationContext(), som);
                    if(mp != null)
                        mp.setOnPreparedListener(this);
                    if(mp != null){
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                            }
                        });
                        // Returning true marks the error as handled, so the player is released here.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Captura el error del sonido para que no deje avisos
                                mp.release();
                                return true;
                            }
                        });
                        mp.start();
                    }
                }
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp2) {
        if(mp != null)
            mp.start();
    }


    /**
     * Handles both menus. A recommendation during bidding marks the suggested bid button and
     * stores it in rcar as bid minus 100 (bid 3 gives -97). During play it highlights a card, and
     * while waiting for another seat it shows an error.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid= item.getItemId();
        if (itemid == R.id.recomienda) {
            if(pausado){
                if(apuesta[hjug] == -1){
                    int rapuesta= recapuesta(hjug);
                    rcar= rapuesta-100;
                    Button Brec= (Button)b[rapuesta];
                    Resources resources = getResources();
                    Brec.setTextColor(resources.getColor(R.color.botonrec));
                }
                else{
                    showToast(getString(R.string.noturno));
                    psonido(R.raw.error);
                }
            }
            else if(demostracion); else
                recomienda();
        }
        else if(itemid == R.id.vultbaza){
            if(ujgan != -1)
                vultbaza(false);
        }
        else if(itemid == R.id.grabar){
            graba("");
        }
        else if(itemid == R.id.cargar){
            carga("");
        }
        else if(itemid == R.id.opciones){
            Intent opc = new Intent(this, personalizar.class);
            startActivityForResult(opc, 100);
        }
        else if(itemid == R.id.demo){
            demo();
        }
        else if(item.getItemId() == R.id.ayuda){
            if(pausado && apuesta[hjug] != -1 && !online)
                showToast(getString(R.string.esperaturno));
            else if(demostracion); else{
                Intent inten = new Intent(this, Ayuda.class);
                startActivityForResult(inten, 101);
            }
        }
        else if(itemid == R.id.salir){
            onBackPressed();
        }
        else if(itemid == R.id.cancelar){
            onCancelar();
        }
        else if(itemid == R.id.ordenar){
            ordcars();
            dcarjug(false);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Context-menu choices go through the same handling as the options menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item){
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }


    /**
     * After the options screen (offline only), starts a fresh activity with the same screen extras
     * and no load or demo, then exits this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 100 && !online){
            Bundle extras = getIntent().getExtras();
            Intent i= new Intent(this, Activity1.class);
            i.putExtra("Anuncioi", anuncioi);
            i.putExtra("Anunciof", anunciof);
            boolean carga= false;
            boolean deb= false;
            i.putExtra("Cargar", carga);
            i.putExtra("Demo", deb);
            // Valores de altura y anchura de la pantalla
            i.putExtra("Height", extras.getInt("Height", 0));
            i.putExtra("Width", extras.getInt("Width", 0));
            i.putExtra("StatusBar", extras.getInt("StatusBar", 0));
            startActivity(i);
            // salir clears the Root save, so the new match starts with the chosen rules.
            salir();
        }
        else if(requestCode == 101 && intent != null){
            // Vuelve de la ayuda:
            intent.getBooleanExtra("demo", false);
        }
    }


    /**
     * Cancels a drag, closes the scoreboard and dialog, and drops all pending callbacks and replay
     * labels. Then, offline and not exiting, it saves the state as "Root" and sets cargar so
     * onResume reloads it; carga restarts the dropped steps from the saved flags.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Restaura la carta que se estaba moviendo y oculta el marcador
        if(mov != -1){
            if(movida){
                Icartas[hjug][mov].setVisibility(View.VISIBLE);
                Bcartas[mov].setVisibility(View.VISIBLE);
                Imover.setVisibility(View.GONE);
            }
            mov= -1;
        }
        if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE)
            findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        if(alertDialog != null){
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        HandlerVult.removeCallbacksAndMessages(null); // Retira posible handler.
        HandlerOrd.removeCallbacksAndMessages(null); // Retira posible handler.
        HandlerI.removeCallbacksAndMessages(null); // Retira posible handler.
        if(pausado2 != 0){
            for(int i=0; i< njugs; i++)
                Tjmes[i].setVisibility(View.GONE);
        }
        if(!salir){
            if(!online){
                graba("Root");
                cargar=true;
            }
        }
    }


    /**
     * Reloads the "Root" save when flagged, clearing table-card animations first so no sweep is
     * left half done.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(cargar){
            for(int r=0; r < njugs; r++)
                Icartasm[r].setAnimation(null);
            carga("Root");
        }
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        soundPool.release();
    }


    /**
     * Same gate as back: ignored at the start, ends a replay, warns while another seat is due.
     * Otherwise it inflates the game menu, hiding recommendation and options online and showing
     * cancel only online.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(pnuevo); else{
            if(pausado2 != 0){
                // Aviso de baza:
                if(pfinanimacion == false){
                    HandlerVult.removeCallbacksAndMessages(null); // Retira posible handler.
                    if(vnombres == false){
                        for(int i=0; i < njugs;i++)
                            Tjmes[i].setVisibility(View.GONE);
                    }
                    dcarmes(cartasm, ncmes, false, -1);
                    if(apuesta[hjug] == -1)
                        bapostar();
                    if(pausado2 == 1)
                        cargadialogs();
                    pausado2=0;
                }
                else{
                    // Si se esta barriendo en la mesa, no se muestra el menu.
                }
            }
            else{
                if(pausado && apuesta[hjug] != -1){
                    // Esperando turno: avisa al jugador.
                    Boolean sinc= true;
                    for(int i=0; i < njugs;i++){
                        if(ncj[i] > 0)
                            sinc= false;
                    }
                    if(sinc == false || ncmes != 0 || (pfinanimacion && (pausado2 == 0))){
                        showToast(getString(R.string.esperaturno));
                    }
                }
                else{
                    super.onCreateContextMenu(menu, v, menuInfo);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_partida,menu);
                    Menu m = menu;
                    MenuItem mi = m.findItem(R.id.recomienda);
                    if(online)
                        mi.setVisible(false);
                    else
                        mi.setVisible(true);

                    mi = m.findItem(R.id.opciones);
                    if(online)
                        mi.setVisible(false);
                    else
                        mi.setVisible(true);

                    mi = m.findItem(R.id.cancelar);
                    if(online)
                        mi.setVisible(true);
                    else
                        mi.setVisible(false);

                    omenu= menu;
                }
            }
        }
    }


    /**
     * The hardware menu key opens the game's context menu on the table.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent m) {
        if(keyCode == KeyEvent.KEYCODE_MENU){
            RelativeLayout Layout= (RelativeLayout)findViewById(R.id.LayoutP);
            if(Layout.getVisibility() == View.VISIBLE)
                openContextMenu(Layout);
            return true;
        }
        else
            return super.onKeyDown(keyCode, m);
    }


    protected void almacena(int ntratar){
    }


    public class ttirada {
        int caro; tcarta[] carm; boolean estar;
        public ttirada(int acaro, tcarta[] acarm, boolean aestar) {
            caro= acaro;
            carm= acarm;
            estar= aestar;
        }
    }


    /**
     * Sums, over seat nj's cards, an estimate that each card takes a trick with palo as trump,
     * where palo 0 means no trump. Each estimate comes from pvalor or ptriunfo at the card's vplus
     * column; it is weighted by the seat's style and the 0.912 factor and capped at 1.
     */
    private double recapuestajug(int nj, int palo){
        // Devuelve la suma estimada de bazas del jugador nj con el palo de triunfo dado:
        double dpu;
        double xxu;
        double dpuaux= 0.0;
        double pndig= 0.912;
        double p1, p2;
        for (int p=0; p< ncj[nj]; p++){
            if(cartasjug[nj][p].palo != palo){ // La carta no es del palo de triunfo
                if(palo == 0){ // Recomendacion sin triunfo.
                    // Without trump, a card's chance moves halfway toward 1: 0.41 becomes 0.705.
                    dpu= 1.0-((1.0-pvalor[njugs][vplus(nj, p)])/2.0);
                }
                // Una sola carta y no es el jugador que tiene la primera.
                else if(ncarjug == 1 && ordpri != nj)
                    dpu= 0.0;
                else
                    dpu= pvalor[njugs][vplus(nj, p)];
            }
            else{ // La carta es del palo de triunfo.
                double minf= 0;
                // With one card each, every positive bid already made lowers a trump's estimate:
                // each bid counts its size, and the leader's counts 0.5.
                if(ncarjug==1){
                    // Con una sola carta se tienen en cuenta las apuestas ya hechas.
                    for(int i2=0; i2 < njugs;i2++){
                        if(apuesta[i2] > 0){
                            if(i2 == ordpri)
                                minf= minf+0.5;
                            else
                                minf= minf+apuesta[i2];
                        }
                    }
                    xxu= 1.0;
                }
                else
                    xxu= 1.0;
                dpu= ptriunfo[njugs][vplus(nj, p)];
                // Example: trump weight 0.8 with minf 1 gives 1-0.2*2 = 0.6; a large minf would go
                // below 0 and is clamped to 0.
                dpu= 1.0-(1.0-dpu)*(xxu+minf);
                if (dpu < 0.0)
                    dpu= 0.0;
            }
            if(!dep){
                // Pondera segun el tipo de jugador:
                p1= dpu*tipojug[nj]*pndig;
                if(nj != hjug)
                    p1= p1*tipojug[nj];
                dpu= p1*pndig;
            }
            else{
                // In a launched demo, cards at positions 0 and 2 keep 0.912 of their estimate and
                // the others 0.8 of that.
                p1= dpu;
                if(p == 0 || p == 2)
                    dpu= p1*pndig*1.0;
                else
                    dpu= p1*pndig*0.8;
            }
            // Nunca se puede superar el 100%
            if(dpu > 1.0)
                dpu= 1.0;
            dpuaux= dpuaux+dpu;
        }
        return dpuaux;
    }


    /**
     * Column in pvalor and ptriunfo for card p of seat nj: its rank raised by plus. A sum of 13
     * maps to column 0, the ace's; sums 1 to 9 map to themselves; anything else falls back to
     * valor-1. Example: a king with the ace held (plus 1) gives 12+1 = 13, column 0; a 5 with two
     * higher cards gives 4+2 = 6, a 7's column.
     */
    public int vplus(int nj, int p){
        // Devuelve el indice de probabilidad de la carta p del jugador nj, teniendo en cuenta su plus
        int znpips;
        for(int xxy=1; xxy<=10; xxy++){
            znpips= ocartas[xxy];
            if(znpips == ocartas[cartasjug[nj][p].valor]+cartasjug[nj][p].plus)
                return xxy-1;
        }
        return cartasjug[nj][p].valor-1;
    }


    /**
     * Recommended bid for seat nj. Each card's plus is set to the number of higher cards of its
     * suit in the hand; cards already counted keep theirs, and barajar clears them each deal. The
     * trick estimates with the current trump are summed, rounded, and capped at the cards held.
     * Example: estimates summing to 3.6 give a bid of 4.
     */
    public int recapuesta(int nj){
        // Calcula la apuesta recomendada para el jugador nj segun su mano.
        int bbp= 0; int xy; double ddpu;
        //Precalculo del plus de las cartas:
        for (int p=0; p< ncj[nj]; p++){
            if(cartasjug[nj][p].plus == 0){
                for (int x=0; x< ncj[nj]; x++){
                    // Cuenta las cartas mas altas del mismo palo.
                    if(cartasjug[nj][p].palo == cartasjug[nj][x].palo){
                        if(ocartas[cartasjug[nj][x].valor] > ocartas[cartasjug[nj][p].valor])
                            cartasjug[nj][p].plus++;
                    }
                }
            }
        }

        ddpu=recapuestajug(nj, palotriunfo);
        if(ddpu >= 0.0)
            xy= (int) Math.round(ddpu);
        else
            xy= bbp;
        if(xy >= ncj[nj])
            bbp= ncj[nj];
        else
            bbp= xy;

        return bbp;
    }


    /**
     * Stores the computer bid for seat nj and shows it in that seat's label.
     */
    public void apuesta(int nj){
        apuesta[nj]= recapuesta(nj);
        Tjug[nj].setText(nombre(nj)+": ("+apuesta[nj]+")");
    }


    //-------------------- ON CLICKS:
    @Override
    public void onClick(View v) {
        // Ignored in demo mode. Dispatch by view id: 10000 is any name label (opens the scoreboard
        // when allowed), 0 to ncarjug-1 a hand card, and 1000 to 1999 a bid button.
        if(demostracion); else{
            // Si se esta mostrando el marcador, lo oculta:
            if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){
                ocultamarc();
            }
            else{
                if(v.getId() == 10000){
                    // Muestra los marcadores
                    if(npunts > 0 && pausado2 == 0){
                        if(!pausado || apuesta[hjug] == -1)
                            if(!pfinanimacion){
                                RelativeLayout Layout= (RelativeLayout)findViewById(R.id.LayoutP);
                                vermarcador(Layout);
                            }
                    }
                }
                else if(v.getId() >= 0 && v.getId() < ncarjug){
                    JugClick(v.getId());
                }
                else{
                    // The local bid is the id minus 1000. Then the seats after the local one and
                    // before ordpri bid, up to njugs when ordpri is 0. Example with 4 seats and
                    // ordpri 3: seats 1 and 2 bid.
                    if(v.getId() >= 1000 && v.getId() < 2000){
                        int ojug;
                        if(ordpri == 0) ojug= njugs; else ojug=ordpri;
                        apuesta[hjug]= v.getId()-1000;
                        Tjug[hjug].setText(nombre(hjug)+": ("+apuesta[hjug]+")");
                        for(int i=hjug+1; i< ojug;i++){
                            apuesta(i);
                        }
                        for(int j=0; j <= ncarjug; j++)
                            b[j].setVisibility(View.GONE);
                    }

                    // Play starts with the leader: a computer leader plays after vel/2 ms;
                    // otherwise the local player is unpaused.
                    if(ordpri != hjug){ 		        // Turno del ordenador
                        pausa();
                        ojug= ordpri;
                        selactjug(ojug, -1);
                        HandlerOrd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(pausado && !online)
                                    ordenador(ordpri, vel*2);
                            }
                        }, vel/2);
                    }
                    else{
                        pausado= false;
                        selactjug(hjug, -1);
                        if(demostracion)
                            JugDemo(vel);
                    }
                }
            }
        }
    }


    public void mostrarmarc(){}

    public void onCancelar(){}


    public void dar(){}
}
