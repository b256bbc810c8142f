/*
 * Each test starts from cleared preferences with a match waiting for the bid. The first tests play
 * through the views' listeners with the Mesa helpers, moving the looper's clock. The later ones
 * set up hands, tables and scores directly. They then call cartavalida, finbaza and finalmano
 * (through Mesa.mano) to check the rules those plays rest on.
 */
package com.selbeno.picas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Playing a match: bidding, tricks, a hand, the match end and the demo; then the rules they rest on.
@RunWith(RobolectricTestRunner.class)
public class PartidaTest {
    ActivityController<Activity1> c;
    Activity1 a;

    @Before
    public void empieza() throws Exception {
        // No records server here: its calls fail at once.
        Mesa.limpia("http://127.0.0.1:1");
        c = Mesa.iniciaHastaApuesta();
        a = c.get();
    }

    @Test
    public void biddingRecordsTheBidAndTheComputersBid() {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.recomienda));
        // The suggested bid is held in rcar, and the button that shows it is at index rcar + 100
        // of b. That button must take the botonrec color.
        int sugerida = a.rcar + 100;
        assertEquals(a.getResources().getColor(R.color.botonrec), ((Button) a.b[sugerida]).getCurrentTextColor());
        a.b[4].performClick();
        Mesa.avanza(100);
        assertEquals(4, a.apuesta[a.hjug]);
        // Within 100 ms every seat has a bid of at least 0, so the other seats bid right after the
        // player.
        for (int i = 0; i < 4; i++) assertTrue(a.apuesta[i] >= 0);
        assertEquals(View.GONE, a.b[0].getVisibility());
    }

    @Test
    public void aTrickGoesToItsWinnerWhoLeadsNext() throws Exception {
        Mesa.apuestaYEsperaTurno(a);
        int antes = a.ncmes;
        Activity1.tcarta carta = a.cartasjug[a.hjug][Mesa.cartaValida(a)];
        a.Icartas[a.hjug][Mesa.cartaValida(a)].performClick();
        // assertSame checks that the card object itself moved to the next free table slot, not a
        // copy of it.
        assertSame(carta, a.cartasm[antes]);
        // Waiting for the others: the player is told that it isn't the turn.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.recomienda));
        assertEquals(a.getString(R.string.noturno), ShadowToast.getTextOfLatestToast());
        Mesa.espera(() -> Mesa.totalBazas(a) == 1);
        assertEquals(1, a.bazas[a.ujgan]);
        assertEquals(a.ujgan, a.ordpri);
        // The trick is gone from every hand: all four seats hold 12.
        for (int i = 0; i < 4; i++) assertEquals(12, a.ncj[i]);
    }

    @Test
    public void aWholeHandIsScoredAndTheNextOneDealt() throws Exception {
        Mesa.juegaMano(a);
        assertEquals(13, Mesa.totalBazas(a));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        // The message must contain " / " followed by puntos[0][0].
        assertTrue(shadowOf(dialogo).getMessage().toString().contains(" / " + (a.puntos[0][0])));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Mesa.avanza(3000);
        // After OK and 3 s the next hand is dealt: the trick counts are back to 0 and each seat
        // holds 13.
        assertEquals(0, Mesa.totalBazas(a));
        for (int i = 0; i < 4; i++) assertEquals(13, a.ncj[i]);
    }

    @Test
    public void reachingThePointsToWinEndsTheMatch() {
        // These figures add 51, so team 0 reaches pungana + 11.
        Mesa.mano(a, a.pungana - 40, 3, 2, 3, 3);
        String mensaje = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(mensaje.startsWith(a.getString(R.string.ganaspartida)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Mesa.avanza(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void reachingTheLossLimitEndsTheMatchUnlessBothTeamsTie() {
        a.punper = 200;
        // Seat 1's team falls to -200 (set 4, nil made) while the player's team stays at -50: the
        // player's team wins.
        a.puntos[1][0] = -260;
        // For team 0: bids of 5 + 5 made exactly is +100, taking -150 to -50.
        Mesa.mano(a, -150, 5, 5, 5, 5);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(a.getString(R.string.ganaspartida)));
        // Both teams at -200 after the hand: no winner, the match goes on past the score board.
        a.puntos[1][0] = -260;
        Mesa.mano(a, -300, 5, 5, 5, 5);
        AlertDialog mano = ShadowAlertDialog.getLatestAlertDialog();
        String mensaje = shadowOf(mano).getMessage().toString();
        assertFalse(mensaje.startsWith(a.getString(R.string.ganaspartida)) || mensaje.contains(a.getString(R.string.ganan)));
        // The hand dialog is closed with its neutral button and the board layout is then tapped;
        // neither step may finish the activity.
        mano.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Mesa.avanza(100);
        a.findViewById(R.id.LayoutMarc).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void demoTakesOverTheBidAndPlaysHandAfterHand() throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.demo));
        // In demo mode the player's bid is set by the game, then play runs on until npunts reaches
        // 2.
        Mesa.espera(() -> a.apuesta[a.hjug] >= 0);
        Mesa.espera(() -> a.npunts >= 2);

        // Chosen during play, it plays the player's cards.
        c.pause().stop().destroy();
        // Calls the setup by hand, so the second case starts from cleared preferences too.
        empieza();
        Mesa.apuestaYEsperaTurno(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.demo));
        Mesa.espera(() -> a.npunts >= 1);
    }

    @Test
    public void cartavalidaRefusesAndAccepts() throws Exception {
        Activity1.tcarta[] mano = new Activity1.tcarta[13];
        // The hand holds a 5 of spades (palo 3), a 7 of suit 0 and eleven cards of suit 1.
        mano[0] = a.new tcarta(5, 3);
        mano[1] = a.new tcarta(7, 0);
        for (int i = 2; i < 13; i++) mano[i] = a.new tcarta(i, 1);
        a.pcartasneg = true;
        a.protas = false;
        a.prompe = false;
        a.ncmes = 0;
        // With nothing on the table and protas false, leading the spade is refused with code 2
        // when holding 13 cards and with code 3 when holding 12. Leading the 7 is accepted with 0.
        assertEquals(2, a.cartavalida(mano, 13, 0));
        assertEquals(3, a.cartavalida(mano, 12, 0));
        assertEquals(0, a.cartavalida(mano, 12, 1));
        a.protas = true;
        assertEquals(0, a.cartavalida(mano, 12, 0));
        a.ncmes = 1;
        a.cartasm[0] = a.new tcarta(9, 0);
        // With a 9 of suit 0 led, the suit 1 card is refused with 1 while the hand holds a suit 0
        // card, and the 7 of suit 0 is accepted.
        assertEquals(1, a.cartavalida(mano, 12, 2));
        assertEquals(0, a.cartavalida(mano, 12, 1));

        // A refused tap shows why and leaves the card in the hand.
        Mesa.apuestaYEsperaTurno(a);
        a.ncmes = 1;
        a.cartasm[0] = a.new tcarta(9, 0);
        // The dealt hand is overwritten with the one above, so the tap at index 2 is a suit 1 card
        // while suit 0 is led.
        System.arraycopy(mano, 0, a.cartasjug[a.hjug], 0, 13);
        a.ncj[a.hjug] = 13;
        a.Icartas[a.hjug][2].performClick();
        assertEquals(a.getString(R.string.nvpalo), ShadowToast.getTextOfLatestToast());
        assertEquals(13, a.ncj[a.hjug]);
    }

    @Test
    public void theTrickGoesToTheHighestOfTheLedSuitOrTheHighestSpade() {
        a.ordpri = 1;
        // The first three cards are the same in both tricks; only the fourth changes, from suit 1
        // to a spade, and that alone moves the winner.
        a.finbaza(new Activity1.tcarta[] {a.new tcarta(5, 0), a.new tcarta(1, 0), a.new tcarta(13, 0), a.new tcarta(2, 1)}, false);
        assertEquals(2, a.ujgan);
        a.finbaza(new Activity1.tcarta[] {a.new tcarta(5, 0), a.new tcarta(1, 0), a.new tcarta(13, 0), a.new tcarta(2, 3)}, false);
        assertEquals(1, a.ujgan);
        assertEquals(1, a.ordpri);
    }

    @Test
    public void handScoring() {
        // Bids 3 + 2 = 5 and tricks 3 + 3 = 6: 5 × 10 plus one overtrick gives 51.
        assertEquals(51, Mesa.mano(a, 0, 3, 2, 3, 3));
        // Bids 4 + 4 = 8 with only 6 taken gives -80.
        assertEquals(-80, Mesa.mano(a, 0, 4, 4, 3, 3));
        // Nil: +100 made, -100 failed; the nil bidder's trick counts only as an overtrick.
        assertEquals(130, Mesa.mano(a, 0, 0, 3, 0, 3));
        assertEquals(-69, Mesa.mano(a, 0, 0, 3, 1, 3));
        // Overtricks with fresh settings (PPen 2): the tenth costs 100, on a negative score too.
        assertEquals(60, Mesa.mano(a, 109, 3, 2, 4, 2));
        assertEquals(-340, Mesa.mano(a, -301, 4, 2, 5, 2));
        // ppen 3 costs 110, ppen 1 subtracts each overtrick, ppen 0 none.
        a.ppen = 3;
        assertEquals(50, Mesa.mano(a, 109, 3, 2, 4, 2));
        a.ppen = 1;
        // From the same 160, ppen 1 ends at 158.
        assertEquals(158, Mesa.mano(a, 109, 3, 2, 4, 2));
        a.ppen = 0;
        assertEquals(160, Mesa.mano(a, 109, 3, 2, 4, 2));
        // With PPen5 every fifth overtrick costs 50.
        a.ppen = 2;
        a.ppen5 = true;
        // 104 + 51 = 155, and the fifth overtrick takes 50 off, leaving 105.
        assertEquals(105, Mesa.mano(a, 104, 3, 2, 4, 2));
    }
}
