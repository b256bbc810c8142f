/*
 * Each test starts from cleared preferences and a match waiting for the bid, and drives Activity1
 * by calling its menu and context handlers with RoboMenuItem ids. nueva() replaces c and a
 * whenever a test needs another match, while prefs and the saved data in it carry over between
 * matches. estado() flattens the match into one string, so two states can be compared with
 * assertEquals. salirSinGrabar() closes a match through the exit dialog and tears the activity
 * down before the next one is built.
 */
package com.selbeno.picas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The rest of the menu and the lifecycle: save and load, sort, last trick, sound, exit, context menu,
// options, help, rotation and local records.
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The same preferences the game reads, so a test can change a setting here before nueva() and
     * the next match starts with it.
     */
    SharedPreferences prefs;
    /**
     * Kept so tests can run lifecycle steps such as pause, stop, destroy and recreate on the
     * current match.
     */
    ActivityController<Activity1> c;
    Activity1 a;

    @Before
    public void empieza() throws Exception {
        // The server address given has no server behind it, so calls to the records server fail
        // instead of waiting.
        prefs = Mesa.limpia("http://127.0.0.1:1");
        nueva();
    }

    /**
     * Does not clear prefs, so a saved match, the settings and the records stay available to the
     * new match.
     */
    void nueva() throws Exception {
        c = Mesa.iniciaHastaApuesta();
        a = c.get();
    }

    void menu(int id) {
        // The fake item carries only the id, which is enough for the handler's choice of action.
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    // Bids, then plays until the first trick is taken and it is the player's turn.
    void primeraBaza() throws Exception {
        // The condition is checked before each step, so the loop stops as soon as it holds without
        // playing another card. Otherwise it plays one step, and espera moves the clock 100 ms
        // before checking again.
        Mesa.espera(() -> {
            if (Mesa.totalBazas(a) == 1 && !a.pausado && a.pausado2 == 0) return true;
            Mesa.juegaTurno(a);
            return false;
        });
    }

    static String estado(Activity1 a) {
        // Only the fields written here take part in the comparison: the order fields, the bids,
        // the tricks, the cards in each hand as valor/palo, the score history and the table. Any
        // other state may differ without failing a test.
        StringBuilder s = new StringBuilder("ordpri " + a.ordpri + " ojug " + a.ojug + " npunts " + a.npunts + " ujgan " + a.ujgan + "\n");
        for (int j = 0; j < 4; j++) {
            s.append(j).append(": bid ").append(a.apuesta[j]).append(" tricks ").append(a.bazas[j]).append(" cards");
            for (int i = 0; i < a.ncj[j]; i++) s.append(' ').append(a.cartasjug[j][i].valor).append('/').append(a.cartasjug[j][i].palo);
            s.append(" points");
            for (int i = 0; i < a.npunts; i++) s.append(' ').append(a.puntos[j][i]);
            s.append('\n');
        }
        s.append("table");
        for (int m = 0; m < a.ncmes; m++) s.append(' ').append(a.cartasm[m].valor).append('/').append(a.cartasm[m].palo);
        return s.toString();
    }

    void salirSinGrabar() {
        menu(R.id.salir);
        // The negative button exits without saving. avanza lets the posted work run so that
        // finishing happens before it is asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Mesa.avanza(100);
        assertTrue(a.isFinishing());
        // Runs the rest of the lifecycle so the finished activity is gone before the test builds
        // another.
        c.pause().stop().destroy();
    }

    @Test
    public void aSavedMatchLoadsBackExactly() throws Exception {
        menu(R.id.cargar);
        // prefs was cleared in empieza, so there is nothing to load yet and the nocarga toast
        // shows.
        assertEquals(a.getString(R.string.nocarga), ShadowToast.getTextOfLatestToast());
        primeraBaza();
        String guardado = estado(a);
        menu(R.id.grabar);
        // Answering no when exiting must not undo the grabar save made just before, which the
        // later load proves.
        salirSinGrabar();

        nueva();
        // A fresh deal must differ from the saved state, so the equality after cargar can only
        // come from loading.
        assertNotEquals(guardado, estado(a));
        menu(R.id.cargar);
        assertEquals(guardado, estado(a));
        salirSinGrabar();

        // From the launcher path with Cargar=true.
        a = Robolectric.buildActivity(Activity1.class, Mesa.deInicio().putExtra("Cargar", true)).setup().get();
        assertEquals(guardado, estado(a));
        Mesa.juegaTurno(a);
        // After the first trick the hand holds 12 cards, and one more step plays a card, leaving
        // 11. This shows the loaded match is still playable.
        assertEquals(11, a.ncj[a.hjug]);
    }

    @Test
    public void sortingOrdersTheHandBySuitWithSpadesLast() throws Exception {
        // Bidding first puts the hand in play before the sort is asked for.
        a.b[3].performClick();
        a.onContextItemSelected(new RoboMenuItem(R.id.ordenar));
        Activity1.tcarta[] mano = a.cartasjug[a.hjug];
        for (int i = 1; i < 13; i++) {
            // No spade (palo 3) is ever followed by another suit, so the spades form one block at
            // the end.
            assertFalse(mano[i - 1].palo == 3 && mano[i].palo != 3);
            // Adjacent cards of one suit must rise strictly in ocartas rank, which also rules out
            // two cards of the same value in a suit. The order between the other suits is not
            // checked.
            if (mano[i - 1].palo == mano[i].palo) assertTrue(a.ocartas[mano[i - 1].valor] < a.ocartas[mano[i].valor]);
        }
    }

    @Test
    public void lastTrickIsShownThenTheTableReturns() throws Exception {
        primeraBaza();
        int enMesa = a.ncmes;
        menu(R.id.vultbaza);
        // vultbaza switches to the last-trick display, marked by pausado2 at 2 and the table
        // images shown.
        assertEquals(2, a.pausado2);
        assertEquals(View.VISIBLE, a.Icartasm[0].getVisibility());
        Mesa.avanza(3000);
        assertEquals(0, a.pausado2);
        // After 3 s the display ends by itself, and the current table and the turn are back as
        // they were.
        assertEquals(enMesa, a.ncmes);
        assertFalse(a.pausado);
    }

    @Test
    public void soundPlaysUnlessTurnedOff() throws Exception {
        // Reports the echar sound as loaded before any card is played.
        shadowOf(a.soundPool).notifyResourceLoaded(R.raw.echar, true);
        primeraBaza();
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.echar));
        salirSinGrabar();

        // commit is used rather than apply, so the setting is written before nueva() builds a
        // match that reads it.
        prefs.edit().putBoolean("sonido", false).commit();
        nueva();
        shadowOf(a.soundPool).notifyResourceLoaded(R.raw.echar, true);
        primeraBaza();
        assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.echar));
    }

    @Test
    public void exitAsksWhetherToSaveAndBackWaitsForTheTurn() throws Exception {
        menu(R.id.salir);
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.grabar), shadowOf(pregunta).getMessage().toString());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Mesa.avanza(100);
        assertTrue(a.isFinishing());
        assertTrue(prefs.getInt("ncartas", 0) > 0);
        // No card has been played while bidding, so the saved hand for the player's seat still
        // holds 13.
        assertEquals(13, prefs.getInt("ncj" + a.hjug, 0));
        assertEquals(0, prefs.getInt("Rootncartas", -1));

        c.pause().stop().destroy();
        nueva();
        Mesa.apuestaYEsperaTurno(a);
        a.Icartas[a.hjug][Mesa.cartaValida(a)].performClick();
        // Back while the other seats are still playing shows esperaturno and leaves the match
        // open.
        a.onBackPressed();
        assertEquals(a.getString(R.string.esperaturno), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void theContextMenuOfTheTableOffersTheMenuAndCancelCloses() throws Exception {
        String antes = estado(a);
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(a.omenu);
        // The menu key fills omenu. recomienda is visible there and cancelar is hidden, yet
        // choosing cancelar still changes nothing.
        assertTrue(a.omenu.findItem(R.id.recomienda).isVisible());
        assertFalse(a.omenu.findItem(R.id.cancelar).isVisible());
        a.onContextItemSelected(a.omenu.findItem(R.id.cancelar));
        assertEquals(antes, estado(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void theRulesChosenInOptionsAreTheRestartedMatchsLimits() throws Exception {
        menu(R.id.opciones);
        ShadowActivity.IntentForResult opc = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, opc.requestCode);
        // Activity1 is paused and stopped, as it would be when covered by the options screen,
        // before that screen is built.
        c.pause().stop();
        ActivityController<personalizar> p = Robolectric.buildActivity(personalizar.class, opc.intent).setup();
        personalizar s = p.get();
        s.findViewById(R.id.pradio10).performClick();
        s.findViewById(R.id.pradio23).performClick();
        s.findViewById(R.id.pradio31).performClick();
        s.findViewById(R.id.ppen5).performClick();
        s.findViewById(R.id.pinpicas).performClick();
        s.findViewById(R.id.pjugarpicas).performClick();
        // The result comes back below as RESULT_CANCELED with no data. The new settings can
        // therefore only reach the restarted match through what the options screen stored before
        // it was destroyed.
        p.pause().stop().destroy();
        shadowOf(a).receiveResult(opc.intent, Activity.RESULT_CANCELED, null);
        // Even a cancelled options result makes the match finish and start a new Activity1, which
        // is the one checked below.
        assertTrue(a.isFinishing());

        Activity1 n = Robolectric.buildActivity(Activity1.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(250, n.pungana);
        assertEquals(3, n.ppen);
        assertTrue(n.ppen5);
        assertEquals(200, n.punper);
        assertFalse(n.pcartasneg);
        assertTrue(n.prompe);
        // The restarted match deals a fresh hand of 13.
        assertEquals(13, n.ncj[n.hjug]);
    }

    @Test
    public void helpOpensWithItsTextUnlessWaiting() throws Exception {
        menu(R.id.ayuda);
        ShadowActivity.IntentForResult ayuda = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, ayuda.requestCode);
        Ayuda h = Robolectric.buildActivity(Ayuda.class, ayuda.intent).setup().get();
        // Ayuda's content is one ScrollView whose only child is the TextView.
        TextView texto = (TextView) ((ScrollView) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(h.getString(R.string.ayuda), texto.getText().toString());

        Mesa.apuestaYEsperaTurno(a);
        a.Icartas[a.hjug][Mesa.cartaValida(a)].performClick();
        menu(R.id.ayuda);
        assertEquals(a.getString(R.string.esperaturno), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult ultimo = shadowOf(a).getNextStartedActivityForResult();
        // getNextStartedActivityForResult consumes each start it returns, and the help start above
        // was already taken. So null, or any start other than 101, means help was not opened
        // again.
        assertTrue(ultimo == null || ultimo.requestCode != 101);
    }

    @Test
    public void rotationBringsBackTheMatchInPlay() throws Exception {
        primeraBaza();
        String antes = estado(a);
        c.recreate();
        a = c.get();
        assertEquals(antes, estado(a));
    }

    @Test
    public void localRecordsAfterAHandAndAMatchComeBackOnTheNextStart() throws Exception {
        Mesa.juegaMano(a);
        assertEquals(1, prefs.getLong("Records_Manos", -1));
        assertEquals(1, prefs.getLong("localRecords_Manos", -1));
        long hechas = prefs.getLong("Records_Acierto", 0) + prefs.getLong("Records_Exceso", 0) + prefs.getLong("Records_Defecto", 0);
        // A made bid, an overtrick and an undertrick are counted apart, so a single hand adds to
        // exactly one of the three counts.
        assertEquals(1, hechas);

        // As in PartidaTest's handScoring, these bids and tricks add 51, so team 0 ends at pungana
        // + 11 and wins the match.
        Mesa.mano(a, a.pungana - 40, 3, 2, 3, 3);
        assertEquals(1, prefs.getLong("Records_Partidas", -1));
        assertEquals(1, prefs.getLong("Records_Ganadas", -1));
        assertEquals(0, prefs.getLong("Records_Perdidas", -1));
        long mejor = prefs.getLong("Records_Mejor", 0);
        assertTrue(mejor < recordutils.defrecp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Mesa.avanza(100);
        c.pause().stop().destroy();

        recordutils.initcpu = 0;
        // Resetting the statics means the values checked after nueva() can only come from the
        // records stored in prefs on start.
        recordutils.part = recordutils.gan = recordutils.nman = recordutils.mjpar = 0;
        nueva();
        assertEquals(1, recordutils.part);
        assertEquals(1, recordutils.gan);
        // Two hands: the one played through and the one scored by Mesa.mano.
        assertEquals(2, recordutils.nman);
        assertEquals(mejor, recordutils.mjpar);
    }
}
