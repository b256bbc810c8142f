package com.selbeno.picas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener {

    int vel;
    double TEsc;
    AlertDialog alertDialog;

    int hjug=0,njugs=4;
    tcarta[] cartasm;
    int ordpri,mordpri;
    int pungana=500;
    int punper=-1;


    boolean mospun,mospar;    //mostrar los puntos, mostrar partida en curso

    int ncmes;
    int ujgan;
    int ojug;
    int[][] puntos;
    int npunts;
    int[] apuesta=new int[4];
    TextView[] Tjug;

    boolean demostracion;
    boolean pausado,salir,oland;




    public void ganpar(String menu,boolean Ziunpar){
        // jugadas is the sum of ppart, pgan and pperd. Leaderboard scores are submitted only while
        // it is zero; otherwise the matching p counter is incremented instead.
        long jugadas=ppart+pgan+pperd;
        String cad1;
        int gana;
        int companero;
        int rival;


        if (!demostracion)
            if (Ziunpar){
                part++;sppart++;
                // part is incremented first, so the submitted total includes this match.
                if  (isSignedIn() && leido==0  && initcpu>=minrec && jugadas==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_played_matches), part);
                }
                else ppart++;
            }

        if (oland){
            RelativeLayout.LayoutParams rlnp2= (RelativeLayout.LayoutParams) findViewById(R.id.textPartida).getLayoutParams();
            // Margins scale with TEsc. For example, a TEsc of 2.0 gives a right margin of 30 px
            // here.
            rlnp2.setMargins(0,0,(int) (15.0*TEsc),0);
            rlnp2 = (RelativeLayout.LayoutParams) findViewById(R.id.textViewPartida).getLayoutParams();
            rlnp2.setMargins(0,0,0,(int) (8.0*TEsc));
        }

        gana=0;
        // The winner is the seat with the highest score in the last column, npunts-1. On a tie the
        // lower seat index wins.
        for(int cont=1;cont<njugs;cont++) if(puntos[cont][npunts-1]>puntos[gana][npunts-1]) gana=cont;
        String canplt="";
        if (gana!=hjug) {
            // el compañero ocupa la posición opuesta en la mesa
            companero=gana;
            // With njugs=4, seat 1 pairs with 3 and seat 3 pairs with 1.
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
                    // Only target scores of 250, 300, 500 and 1000 map to an achievement; any
                    // other pungana unlocks none of them.
                    if (isSignedIn() && puntos[gana][npunts-1]>=pungana){
                        if (pungana==250)

                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_250));
                        else if (pungana==500)
                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_500));
                        else if (pungana==300)
                            Games.getAchievementsClient(this,GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_300));
                        else if (pungana==1000)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_match_1000));

                        // The progress steps are set to the total gan, not increased by one.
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
        // The rival is the next seat after hjug, wrapping around: with njugs=4, seat 3 gives 0.
        rival=hjug+1;
        if (rival==njugs)rival=0;

        if (!demostracion && Ziunpar)
            if (isSignedIn()){
                if  (part>=100 && gan>part/2  && leido==0 && initcpu>=minrec)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_win_more_matches_than_opponents));
                // Each margin is checked on its own, so a margin of 400 unlocks all three
                // achievements.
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
        // Records change only when the winner reached pungana.
        if (!demostracion && Ziunpar){
            if  (puntos[gana][npunts-1]>=pungana)
            {
                if (puntos[rival][npunts-1]<mjpar) {
                    mjpar=puntos[rival][npunts-1];
                }
                if (puntos[rival][npunts-1]<spmjpar) {
                    spmjpar=puntos[rival][npunts-1];
                }
                // When signed in and pmjpar still equals defrecp, the score is submitted and
                // pmjpar is left unchanged; otherwise pmjpar takes the new score.
                if (puntos[rival][npunts-1]<pmjpar)
                    if  (isSignedIn() && leido==0 && initcpu>=minrec && pmjpar==defrecp)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_best_score), puntos[rival][npunts-1]);
                    else
                        pmjpar=puntos[rival][npunts-1];

                if (puntos[hjug][npunts-1]<prpar) prpar=puntos[hjug][npunts-1];
                if (puntos[hjug][npunts-1]<spprpar) spprpar=puntos[hjug][npunts-1];
                // Same rule as pmjpar, applied to pprpar and the worst-score leaderboard.
                if (puntos[hjug][npunts-1]<pprpar)
                    if  (isSignedIn() && leido==0 && initcpu>=minrec && pprpar==defrecp)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_worst_score), puntos[hjug][npunts-1]);
                    else
                        pprpar=puntos[hjug][npunts-1];
            }
        }

        // Demo games exit without saving records or showing the dialog.
        if (demostracion)
            salir();
        else  {
            // Records are saved before the dialog appears, so they do not depend on which button
            // is pressed.
            if (Ziunpar){guardrecords(true);}
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so only its buttons close it.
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

            // The button that calls vultbaza is offered only when ujgan is not -1.
            if (ujgan!=-1){
                builder.setNegativeButton(getString(R.string.vultbazad),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        vultbaza(true);
                    }
                });}

            alertDialog = builder.create();
            // Showing a dialog on a finishing activity throws a BadTokenException.
            if (!isFinishing() ) {
                alertDialog.show();
            }

        }
    }



    public void nuevo3(boolean Zcomienza){
        // nuevo2 always runs; the reset below happens only when Zcomienza is true.
        nuevo2(true);
        int cont;
        if (Zcomienza) {
            for (cont = 0; cont < njugs; cont++) {
                apuesta[cont] = -1;
                Tjug[cont].setText(nombre(cont));
                // The hjug hand is drawn separately by dcarjug below.
                if (cont!=hjug) dcarord(cont);
                // Black marks the seat mordpri; all others are white.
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


    public void siguientemano(){
        // mordpri rotates one seat per hand. With njugs=4, seat 3 wraps to 0.
        mordpri++;
        if (mordpri==njugs) mordpri=0;
        ordpri=mordpri;
        nuevo3(true);
        // pausado is set before the automatic bids below are placed.
        pausado=true;

        int cont=ordpri;
        // Bids are placed only when the first seat is not hjug, and only for seats from ordpri to
        // njugs-1.
        if (cont!=hjug)
            for (;cont<njugs;cont++)
                apuesta(cont);

        bapostar();

        if (demostracion)
            JugDemoApostar(vel);
    }


}
