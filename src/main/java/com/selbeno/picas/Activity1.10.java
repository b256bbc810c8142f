package com.selbeno.picas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
        View.OnTouchListener {

    int hjug=0;
    boolean sentidoreloj = true;
    boolean ordenar = false;
    int ctapete=0, cdorso=0, cmarcador=0;
    boolean nofiligrana =false;

    int ordpri, mordpri, uordpri, palotriunfo, TSize, color;
    int ncartas, ojug, rcar, ncmes;
    tcarta carta[];
    ImageView[] Bcartas;
    TextView[] Tjug;
    boolean protas, pausado=false, pfinbaza, pfinanimacion, baraja4c, sonido, mospar, mospun, animacion, dep, demostracion, oland, vnombres,pnuevo;

    View[] b;
    tcarta [] ucartasm;
    tcarta [] cartasm;

    float[] tipojug = new float[4];

    int vel,pausado2,ujgan, npunts;
    String[] nombres;
    int[] bazas = new int[4];

    int[] apuesta = new int[4];
    int[][] puntos;
    tcarta[][] cartasjug;
    int[] ncj; //numero de cartas; npunts - numero de puntuaciones
    int[] nivel = new int[4];

    boolean pcartasneg, prompe, ppen5;
    int pungana = 500, punper = -1, ppen = 2;

    //asincrona
    Handler HandlerVult, HandlerI;

    //dialogs
    AlertDialog alertDialog;

    int njugs = 4;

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

        // In demo mode with dep the speed becomes 10, and the next line raises it to 15; a plain
        // demo at 1000 becomes 1500.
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

    private void vultbaza(boolean r)
    {
        findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        for(int m=0;m<=13;m++)b[m].setVisibility(View.GONE);
        dcarmes(ucartasm, njugs, true,ujgan);


        // pausado2 carries r into the delayed run, and resetting it to 0 before then cancels the
        // trick replay.
        if(r)pausado2=1; else pausado2=2;
        // The delay is max(vel, min(2000, 2*vel)); for example 1000 gives 2000, 3000 gives 3000,
        // and 10 gives 20.
        HandlerVult.postDelayed(new Runnable() {
            public void run() {
                if(pausado2!=0)finbaza(ucartasm,true);
            }}, Math.max(vel, Math.min(2000, vel*2)));
    }


    public void carga(final String nombre) {

        int i, j,m,k,c;

        //entrada desde disco
        SharedPreferences settings = getSharedPreferences("Picas", MODE_PRIVATE);
        // A zero or missing card count means nothing was saved under this prefix, so the method
        // returns before any field is overwritten.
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
            // Hand cards are stored only as suit and value. They are re-linked to the matching
            // objects in carta, so carta must be loaded first. If nothing matches, the slot keeps
            // its old reference; if several match, the last one wins.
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

            // The mordpri player's label is drawn in black and the others in white.
            if (p == mordpri) Tjug[p].setTextColor(Color.BLACK);
            else Tjug[p].setTextColor(Color.WHITE);
        }


        // Cards on the table are re-linked to carta the same way as hand cards.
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
            // Unlike the hand and table cards, these fields are written into the existing objects,
            // not re-linked to carta.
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

        // A non-negative rcar highlights that card, -1 marks nothing, and lower values select
        // b[rcar+100]; for example, -95 selects b[5].
        if (rcar >= 0 && !pausado)setBackgroundColor(Bcartas[rcar], Color.YELLOW);
        else if(rcar<-1)((Button) b[rcar+100]).setTextColor(getResources().getColor(R.color.botonrec));


        for (int q = 0; q < njugs; q++) {
            if (q != hjug) {
                dcarord(q);
            }}

        RelativeLayout p = findViewById(R.id.LayoutP);
        p.requestLayout();
        p.invalidate();

        // The hand is sorted only offline.
        if (ordenar && !online)ordcars();

        dcarjug(true);
        dcarmes(cartasm, ncmes, false, -1);
        puntos(mospun);
        partida(mospar);

        if(pnuevo){

            // pnuevo is checked again when the runnable fires, so clearing it within the 500 ms
            // skips the new game; only a save named "Root" passes false.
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

            if(npunts>0) { //carga marcador
                TableLayout tl = (TableLayout) findViewById(R.id.tableMarc);
                tl.removeAllViews();
                tl.setPadding(TSize /8, TSize /8, TSize /8, TSize /8);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

                // Rows are inserted at index 0 while i counts down, so the name header (i == 0)
                // ends up on top and the latest round at the bottom.
                for(i=npunts;i>=0;i--){
                    TableRow tr = new TableRow(this);
                    // The best score of the round is found among the first njugs/2 score rows, and
                    // every row that ties it is shown in green. The value -100000 acts as the
                    // starting floor.
                    int max=-100000;
                    if(i>0) {
                        for (j = 0; j < njugs / 2; j++)
                            if(puntos[j][i - 1] > max) max = puntos[j][i - 1];
                    }
                    for(j=njugs/2-1;j>=0;j--) {

                        // Inside this loop j is always below njugs/2, so q is j's partner; with 4
                        // players, 0 pairs with 2 and 1 with 3.
                        int q = j;
                        if(j<njugs/2)q=j+njugs/2;else q=j-njugs/2;

                        TextView t = new TextView(this);
                        t.setLayoutParams(rowParams);
                        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TSize *0.705));
                        t.setPadding((int) (TSize /1.5), 0, (int) (TSize /1.5), 0);
                        t.setTypeface(Typeface.DEFAULT_BOLD);
                        // 17 is Gravity.CENTER.
                        t.setGravity(17);
                        if(i==0) {
                            String str=nombre(j)+"-"+nombre(q);
                            // Integer division: with 4 players the header is cut to 46 characters
                            // in landscape (oland) or 28 otherwise.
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
                cargadialogs();
            }

            // The order matters. A pending bid is handled first, then a full table resolves its
            // trick, and only then are the paused states resumed.
            if(apuesta[hjug]==-1)bapostar();
            else if(ncmes==njugs && !online)finbaza(cartasm,false);
            else if(pausado && !online) {
                if(pfinbaza){
                    pfinbaza=false;
                    continua();
                }
                else if(pfinanimacion){finanimacion(pausado2!=0);
                } else {
                    // aux stays true only when every hand is empty; in that case no computer turn
                    // is scheduled.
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
    } //fin carga

    private void cargadialogs(){

        // This avoids stacking a second dialog over one that is already showing.
        if( alertDialog==null || !alertDialog.isShowing()){

            // t is true only when every hand is empty, which means the hand is over. The npunts-1
            // reads below depend on at least one stored round.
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

                    // When player 0 has no stored name, two spaces are added after its label.
                    String vse=(i==0 && nombres[i].equals(""))?"  ":"";
                    // Each line shows the team, then tricks won together, (bids together) and the
                    // sum of both partners' latest scores.
                    mjea+=nombre(i)+vse+" - "+nombre(q)+": "+(bazas[i]+bazas[q])+" ("+(apuesta[i]+apuesta[q])+") / "+(puntos[i][npunts-1]+puntos[q][npunts-1]);
                    if(i<njugs/2-1)mjea+="\n";

                    // Only the first seat of each team is checked against pungana. The highest
                    // score wins, and equal top scores set empate so that no winner is declared.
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
                    // This check runs only when punper is set and nobody has won on points. A team
                    // at or below -punper credits the next seat (i+1, wrapping to 0).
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

            // A tie falls through to the end-of-hand dialog instead of ending the game.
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

                // ujgan == -1 means there is no last trick to replay, so the button is left out.
                if(ujgan!=-1) {
                    builder.setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            vultbaza(true);
                        }
                    });
                };

                alertDialog = builder.create();
                // Showing a dialog on a finishing activity throws a window-token error, so the
                // dialog is skipped; the scoreboard is still shown.
                if (!isFinishing()) {
                    alertDialog.show();
                }
                mostrarmarc();
            }
        }
    }



    //DEMO
    public void demo(){
        demostracion=true;
        JugDemo(vel);
    }

    /**
     * This writes the same prefixed keys that carga reads back. Hand and table cards keep only
     * suit and value.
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

        // Per-player keys are written for njugs players only; carga reads njugs back to know how
        // many to load.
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

        // All four names are always written, whatever njugs is, matching the four reads in carga.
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


} //fin de la actividad
