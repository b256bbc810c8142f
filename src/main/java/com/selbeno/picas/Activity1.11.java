package com.selbeno.picas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
        View.OnTouchListener {

    static boolean anunciof=false;
    static int anuncioi=0;

    int hjug = 0;   // Jugador humano
    int njugs = 4;
    int ncarjug = 13;
    float[] tipojug= new float[4];
    int[] apuesta= new int[4];
    tcarta[][] cartasjug;

    tcarta[] cartasm; // aqui se acumulan las cartas que van saliendo

    //---------------------  Elementos del Layout -------------
    ImageView[] Icartasm;
    ImageView[][] Icartas; // igual que cartasjug
    ImageView[] Bcartas;
    TextView[] Tjug, Tjmes;

    int[]ncj;

    MediaPlayer mp;

    int vel; // Velocidad de juego

    int palotriunfo;
    int ncmes;          // numero de cartas en mesa
    int ujgan;          // ultimo jugador que gano baza
    int pausado2=0;     //  0= No,  1= apostar, 2=continuar
    boolean pausado; // estamos esperando jugada? o apuestas?
    boolean pfinanimacion; // Finalizando animacion de barrido carta a jugador
    boolean baraja4c, sonido, cargar, salir;
    boolean demostracion= false;
    boolean dep= false;
    boolean vnombres= false; // Ver nombres jugadores todo el tiempo

    boolean pnuevo; // Primer inicio de la partida

    //-------------  De la clase ordenador
    int[] ocartas;

    SoundPool soundPool;
    int sbaza, sechar, serror;
    boolean soundLoaded;

    Handler HandlerVult;

    //--------------
    AlertDialog alertDialog;

    int mov; boolean movida;
    ImageView Imover;
//------------------------

    View b[];
    int ordpri;
    int caro, rcar;
    double[][] pvalor;
    double[][] ptriunfo;
    int npunts;
    Menu omenu;
    Handler HandlerOrd;
    int ojug;
    Handler HandlerI;

    /**
     * Highlights the card chosen by pensar. A previous highlight is cleared only when rcar >= 0.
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
        Intent i=new Intent();
        i.putExtra("Anuncioi", anuncioi);
        setResult(100, i);
        if(!online){
            SharedPreferences pref= getSharedPreferences("Picas", 0);
            SharedPreferences.Editor e= pref.edit();
            // When leaving offline, Rootncartas is reset to 0.
            e.putInt("Rootncartas", 0);
            e.commit();
        }
        // Setting salir stops onPause from saving under "Root" while the activity finishes.
        salir=true;
        finish();
    }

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
                // Dismissing the trick notice redraws the table, asks for the human player's bid
                // if it is still missing, and reopens dialogs when pausado2 is 1. pausado2 is
                // cleared last because each of those steps reads it.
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
            // apuesta -1 means the human player has not bid yet.
            if(pausado && apuesta[hjug] != -1){
                // Esperando turno: avisa al jugador.
                Boolean sinc= true;
                for(int i=0; i < njugs;i++){
                    if(ncj[i] > 0)
                        sinc= false;
                }
                // The wait warning is shown only while cards remain in hands or on the table, or
                // while a sweep is finishing.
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
        if(sonido){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Sound plays only in normal ringer mode, so silent and vibrate modes stay quiet.
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                if(soundLoaded){
                    AudioManager audioManager1 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    float volumenActual= (float)audioManager1.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float volumenMaximo= (float)audioManager1.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Volume follows the music stream as a fraction. For example, a level of 7 out
                    // of 15 gives about 0.47.
                    float volume= volumenActual / volumenMaximo;
                    if(som == R.raw.baza)
                        soundPool.play(sbaza,  volume, volume, 0, 0, 1);
                    else if(som == R.raw.echar)
                        soundPool.play(sechar,  volume, volume, 0, 0, 1);
                    else if(som == R.raw.error)
                        soundPool.play(serror,  volume, volume, 0, 0, 1);
                }
                else{
                    // If SoundPool has not finished loading, a one-off MediaPlayer is used instead
                    // and is released when it completes.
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
                        // Returning true marks the error as handled.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Captura el error del sonido para que no deje avisos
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid= item.getItemId();
        if (itemid == R.id.recomienda) {
            if(pausado){
                if(apuesta[hjug] == -1){
                    int rapuesta= recapuesta(hjug);
                    // While bidding, rcar stays negative for any bid under 100. This lets a later
                    // recomienda skip clearing a card button.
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
            // ujgan -1 means no trick has been won yet, so there is nothing to show.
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
            Intent opc = new Intent(this, opciones1.class);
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

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Context menu items reuse the options menu handling.
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from the options screen restarts the game offline with Cargar and Demo set to
        // false. The screen dimensions are copied from the launching intent and default to 0 if
        // missing.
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
            finish();
        }
        else if(requestCode == 101 && intent != null){
            // Vuelve de la ayuda:
            intent.getBooleanExtra("demo", false);
        }
    }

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
        // Pending delayed work is removed so no move or trick view runs while paused.
        HandlerVult.removeCallbacksAndMessages(null); // Retira posible handler.
        HandlerOrd.removeCallbacksAndMessages(null); // Retira posible handler.
        HandlerI.removeCallbacksAndMessages(null); // Retira posible handler.
        if(pausado2 != 0){
            for(int i=0; i< njugs; i++)
                Tjmes[i].setVisibility(View.GONE);
        }
        // Offline, the game is saved under "Root" and cargar is set so that onResume reloads it.
        if(!salir){
            if(!online){
                graba("Root");
                cargar=true;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(cargar){
            // Animations are cleared from the table card views before the saved state is loaded
            // again.
            for(int r=0; r < njugs; r++)
                Icartasm[r].setAnimation(null);
            carga("Root");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // This follows the same order as onBackPressed. The menu is built only when no trick
        // notice is showing and the player is not waiting for a turn.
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
                    // Online, the recommend and options items are hidden and the cancel item is
                    // shown; offline, it is the other way round.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent m) {
        // The menu key opens the context menu only when LayoutP is visible, and the key is always
        // consumed.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            RelativeLayout Layout= (RelativeLayout)findViewById(R.id.LayoutP);
            if(Layout.getVisibility() == View.VISIBLE)
                openContextMenu(Layout);
            return true;
        }
        else
            return super.onKeyDown(keyCode, m);
    }

    public class tcarta {
        int valor;
        int palo;
        int plus; // Calculo de plus;
        int mplus;
        public tcarta(int aval, int apalo) {
            valor= aval; palo= apalo;
        }
        public String getbitmapname(){
            String s;
            String s2="";
            if(palo == 1)
                s= "dia";
            else if (palo == 2)
                s= "hea";
            else if (palo == 3)
                s= "spa";
            else
                s= "clu";
            // With the four-colour deck, palo 1 gets suffix "b" and clubs (any palo other than 1
            // to 3) get "g". For example, valor 12 with palo 1 gives "dia12b".
            if(baraja4c && (palo == 2 || palo == 3))
                s2=s+Integer.toString(valor);
            else if(baraja4c && (palo == 1))
                s2=s+Integer.toString(valor)+"b";
            else if(baraja4c)
                s2=s+Integer.toString(valor)+"g";
            else
                s2=s+Integer.toString(valor);
            return s2;
        }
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
     * Returns the expected number of tricks for player nj if palo is trump: each card adds a
     * chance from 0 to 1, and the chances are summed. palo 0 means no trump. Tables are indexed by
     * [njugs][vplus(...)].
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
                    // Without trump, only half the chance of losing remains. For example, pvalor
                    // 0.6 gives 1-0.4/2 = 0.8.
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
                // Turns the trump card's chance of losing into a penalty that grows with bids
                // already made. For example, with ptriunfo 0.7 and minf 0.5 the result is
                // 1-0.3*1.5 = 0.55; with minf 3 it is 1-0.3*4 = -0.2, which is clamped to 0 below.
                dpu= 1.0-(1.0-dpu)*(xxu+minf);
                if (dpu < 0.0)
                    dpu= 0.0;
            }
            // tipojug is applied once to the human player and twice to the others, and pndig is
            // applied twice. For example, dpu 0.8 with tipojug 1.0 gives 0.8*0.912*0.912 ≈ 0.665.
            if(!dep){
                // Pondera segun el tipo de jugador:
                p1= dpu*tipojug[nj]*pndig;
                if(nj != hjug)
                    p1= p1*tipojug[nj];
                dpu= p1*pndig;
            }
            else{
                p1= dpu;
                // In dep mode, cards 0 and 2 keep full weight and all other positions are scaled
                // by 0.8.
                if(p == 0 || p == 2)
                    dpu= p1*pndig*1.0;
                else
                    dpu= p1*pndig*0.8;
            }
            // Nunca se puede superar el 100%
            if(dpu > 1.0)
                dpu= 1.0;
            // Because each card is capped at 1.0, the sum never exceeds ncj[nj].
            dpuaux= dpuaux+dpu;
        }
        return dpuaux;
    }

    /**
     * Maps the card's rank plus its plus count to a table index from 0 to 9. It finds the value
     * xxy from 1 to 10 whose ocartas rank equals that sum and returns xxy-1. If no value matches,
     * it falls back to valor-1. Only ocartas[1..10] is read here.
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

    public int recapuesta(int nj){
        // Calcula la apuesta recomendada para el jugador nj segun su mano.
        int bbp= 0; int xy; double ddpu;
        //Precalculo del plus de las cartas:
        for (int p=0; p< ncj[nj]; p++){
            // plus is counted only while it is still 0, so a card that already has plus is not
            // counted twice on a later call. plus becomes the number of cards in the same hand and
            // suit with a higher ocartas rank; for example, two higher cards of the same suit give
            // plus 2.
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
        // Math.round rounds halves up, so 2.5 becomes 3. A negative sum would leave the bid at 0,
        // and the bid is then capped at the number of cards held.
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

    public void apuesta(int nj){
        apuesta[nj]= recapuesta(nj);
        Tjug[nj].setText(nombre(nj)+": ("+apuesta[nj]+")");
    }

    //-------------------- ON CLICKS:
    @Override
    public void onClick(View v) {
        if(demostracion); else{
            // Si se esta mostrando el marcador, lo oculta:
            if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){
                ocultamarc();
            }
            else{
                // View ids are routed as follows: 10000 is the scoreboard, 0 to ncarjug-1 are the
                // human player's cards, and 1000 to 1999 are bid buttons whose bid is id-1000.
                if(v.getId() == 10000){
                    // Muestra los marcadores
                    if(npunts > 0 && pausado2 == 0){
                        // The scoreboard opens only when there are scores, no trick notice is
                        // showing, no sweep is running, and the player is not waiting on others,
                        // unless the player still has to bid.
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
                    if(v.getId() >= 1000 && v.getId() < 2000){
                        int ojug;
                        // Computer players from hjug+1 up to the one before ordpri bid now. When
                        // ordpri is 0, that range goes up to the last player.
                        if(ordpri == 0) ojug= njugs; else ojug=ordpri;
                        apuesta[hjug]= v.getId()-1000;
                        Tjug[hjug].setText(nombre(hjug)+": ("+apuesta[hjug]+")");
                        for(int i=hjug+1; i< ojug;i++){
                            apuesta(i);
                        }
                        // There are ncarjug+1 bid buttons, one for each bid from 0 to ncarjug.
                        for(int j=0; j <= ncarjug; j++)
                            b[j].setVisibility(View.GONE);
                    }

                    if(ordpri != hjug){ 		        // Turno del ordenador
                        pausa();
                        ojug= ordpri;
                        selactjug(ojug, -1);
                        HandlerOrd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The state is checked again when the delayed run fires, because
                                // it may have changed during the vel/2 ms wait.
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
