package com.selbeno.picas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * Game activity: deals with playing cards onto the table and scores each hand for teams of
 * partners i and i + njugs/2.
 */
public  class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,View.OnTouchListener {

    Handler HandlerOrd;
    int TSize;
    int caro;
    int color;
    int ncmes;
    int npunts;
    boolean oland;

    int hjug=0;
    int njugs=4;
    int pungana=500;
    int punper=-1;
    int ppen=2;
    boolean ppen5=false;
    int[] nivel = new int[4];
    int[] apuesta = new int[4];
    int[] bazas = new int[4];
    int[][] puntos;


    public class tcarta {
        int valor;
        int palo;
        int plus;
        int mplus;

        public tcarta(int pvalor, int ppalo) {
            valor = pvalor;
            palo = ppalo;

        }

        /**
         * Builds the drawable name from suit prefix and value. Suits 1, 2 and 3 map to "dia",
         * "hea" and "spa"; any other palo is treated as clubs. With baraja4c, diamonds get a "b"
         * suffix and clubs a "g" suffix, e.g. palo 1, valor 12 gives "dia12b".
         */
        public String getbitmapname() {
            String bitmapname;
            if (palo == 1)
                bitmapname = "dia";
            else if (palo == 2)
                bitmapname = "hea";
            else if (palo == 3)
                bitmapname = "spa";
            else
                bitmapname = "clu";
            if (baraja4c && palo == 1)
                return bitmapname + Integer.toString(valor) + "b";
            else if (baraja4c && palo != 2 && palo != 3)
                return bitmapname + Integer.toString(valor) + "g";
            else
                return bitmapname + Integer.toString(valor);
        }

    }

    tcarta[][] cartasjug;
    tcarta[] cartasm; //mesa
    int[] ncj; //num cartas por jugador

    int vel;
    String[] nombres;
    int ujgan;
    boolean pausado;
    boolean  pfinbaza;
    boolean  mospar;

    boolean animacion;
    boolean demostracion;
    boolean finmano;

    AlertDialog alertDialog;

    /**
     * Scores the finished hand, updates history, scoreboard and stats, then either ends the match
     * or moves on to the next hand. Only rows i < njugs/2 receive the team score.
     */
    protected void finalmano() {
        int i, j, proj, pdcp;
        int aciertos = 0;

        // Leaderboards are submitted only when no earlier submission is pending. Otherwise the
        // matching p* counter is bumped instead.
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

        // History holds at most 100 hands, so puntos needs at least 100 columns. Once full, the
        // oldest column is dropped by shifting everything left, and the last column is reused.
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

            if (i < njugs / 2) {
                proj = i + (njugs / 2);
            } else {
                proj = i - (njugs / 2);
            }

            // Scores are cumulative: the new column starts from the previous total, or from 0 on
            // the first hand.
            if (npunts > 1) {
                puntos[i][npunts - 1] = puntos[i][npunts - 2];
            } else {
                puntos[i][npunts - 1] = 0;
            }
            // A partner who bid nil does not add tricks towards the team bid.
            if (apuesta[i] != 0) {
                aciertos = bazas[i];
            } else aciertos = 0;
            if (apuesta[proj] != 0) {
                aciertos = aciertos + bazas[proj];
            }
            if (aciertos >= (apuesta[i] + apuesta[proj])) {

                int modulo = 10;
                if (ppen5) modulo = 5;

                // Remainder of the team total before this hand, used to detect when accumulated
                // overtricks wrap past modulo.
                pdcp=(puntos[i][npunts - 1]+puntos[proj][npunts - 1])%modulo;

                // Made bid scores 10 per bid trick plus or minus one per overtrick, e.g. bids 3+4,
                // tricks 9: 70+2 = 72, or 68 when ppen is 1.
                if (ppen == 1) puntos[i][npunts - 1] += ((apuesta[i] + apuesta[proj]) * 10) - (bazas[i] + bazas[proj] - apuesta[i] - apuesta[proj]);
                else puntos[i][npunts - 1] += ((apuesta[i] + apuesta[proj]) * 10) + (bazas[i] + bazas[proj] - apuesta[i] - apuesta[proj]);


                    // Overtrick penalty fires when the remainder wraps or this hand alone has at
                    // least modulo overtricks. It costs 100 (ppen 2) or 110 (ppen 3) with modulo
                    // 10, and 50 or 55 with modulo 5. No penalty applies when the old remainder
                    // was 0.
                    if (ppen>=2 && i<njugs/2 && pdcp>0 && ( ((puntos[i][npunts - 1]+puntos[proj][npunts - 1])%modulo<pdcp) || (bazas[i]+bazas[proj]-apuesta[i]-apuesta[proj]>=modulo)  )  ) {
                        if (ppen==2)   puntos[i][npunts - 1] -= (modulo * 100) / 10;
                        else if (ppen==3) puntos[i][npunts - 1] -= (modulo * 110) / 10;
                    }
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
                // Failed bid loses 10 per bid trick; overtricks do not count.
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

            // Nil bids are settled per partner: -100 if any trick was taken, +100 if none.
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

        if (nman>=100 && aci>(nman/2)  ) {

            if (isSignedIn() && leido==0 && initcpu>=minrec) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlockImmediate(getString(R.string.achievement_making_50_bids));
            }
        }

        partida(mospar);


        // Highest team score; every team that ties it is shown in green.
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
        // Runs backwards and inserts at index 0, so team 0 ends up leftmost. Each new score row is
        // inserted at the top of the table.
        for (i = (njugs / 2)-1; i >=0; i--) {

            if (i < njugs / 2) {
                proj = i + (njugs / 2);
            } else {
                proj = i - (njugs / 2);
            }

            // 2. create textview for row 1
            TextView textView = new TextView(this);
            textView.setLayoutParams(tableParams);
            textView.setTextSize(0, (float)(TSize*0.705));
            textView.setPadding((int)(TSize/1.5),0,(int)(TSize/1.5),0);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setText(Integer.toString(puntos[i][npunts - 1]));

            if (puntos[i][npunts - 1] >= maxpunts) {
                textView.setTextColor(Color.argb(255,50,205,50));
            }

            // add textview in row 1
            row.addView(textView, 0);

            // The name header is built only on the first hand. It is added after the score row,
            // also at index 0, so it sits above it.
            if (npunts == 1) {
                TextView textView2 = new TextView(this);
                textView2.setLayoutParams(tableParams);
                textView2.setTextSize(0, (float)(TSize*0.705));
                textView2.setPadding((int)(TSize/1.5),0,(int)(TSize/1.5),0);
                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                textView2.setGravity(Gravity.CENTER);
                s=nombre(i)+"-"+nombre(proj);

                // Name length limit, e.g. with 4 players: 92/4*2 = 46 or 58/4*2 = 28 characters.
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
            // Pads the first line when player 0 has no stored name.
            if (i==0 && nombres[i].equals("")) ps="  ";
            s=s+nombre(i)+ps+" - "+nombre(proj)+": "+(bazas[i]+bazas[proj])+" ("+(apuesta[i]+apuesta[proj])+") / "+(puntos[i][npunts - 1]+puntos[proj][npunts - 1]);
            if (i<njugs/2-1) s=s+"\n";

            // A team at or above pungana wins. A tie for the top score among such teams sets
            // nganadores, so no winner is declared and play continues.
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
        // winner is taken as seat i+1, wrapping at njugs.
        if (idganador == -1  && punper!=-1) {  //Si estoy en máximo en número de negativos
            maxpunts=-punper;
            for (i = 0; i < njugs / 2; i++) {
                if (puntos[i][npunts - 1] <= maxpunts) {
                    proj = i + 1;
                    if (proj == njugs)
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

        if (idganador!=-1 && nganadores==0)
            ganpar(s,true);
        else {
            if (!demostracion && !online) {

                // create an alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the hand only advances through a button.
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
                // The last-trick button is offered only when a last trick exists (ujgan != -1).
                if (ujgan !=-1)
                builder.setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        vultbaza(true);
                    }
                });
                // create and show the alert dialog
                alertDialog = builder.create();
                // Showing a dialog on a finishing activity would fail.
                if (!isFinishing()) alertDialog.show();
                mostrarmarc();
            } else {
                // Demo and online games skip the dialog and deal the next hand directly.
                siguientemano();
            }
        }

        if (!demostracion) guardrecords(true);
    }



    /**
     * Plays card caro of player juez onto the table; if no card is selected yet, pensar chooses
     * one first.
     */
    public void fin(int juez) {
        int i;

        if (caro==-1) pensar(juez,nivel[juez]);
        psonido(R.raw.echar);

        // The count is decremented before the shift, so i+1 never passes the last old card.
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
        // Once every player has played, a pause lets the full trick be seen. For example, vel 900
        // gives 450 ms with animation or 600 ms without.
        if (ncmes==njugs) {  //damos un delay si han jugado todos.
            if (animacion) timedelay = vel/2;
            else timedelay = (int) (vel/1.5);
        }

        if (timedelay==0) {
            // Progress continues only while pausado is true. The delayed path checks it again when
            // it runs, so a change in between stops the hand.
            if (pausado) {
                if (ncmes == njugs) finbaza(cartasm, false);
                else {
                    // pfinbaza stays set while the trick is still being closed and is cleared only
                    // before play continues.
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



}
