package com.selbeno.picas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.games.LeaderboardsClient;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Test helper: starts the game as the launcher does and plays through the views' listeners.
final class Mesa {
    // The intent that the launcher starts the match with.
    static Intent deInicio() {
        return shadowOf(Robolectric.buildActivity(Inicio.class).setup().get()).getNextStartedActivity();
    }

    static ActivityController<Activity1> inicia() {
        return Robolectric.buildActivity(Activity1.class, deInicio()).setup();
    }

    // Starts the match and waits until the bid buttons show.
    static ActivityController<Activity1> iniciaHastaApuesta() throws Exception {
        ActivityController<Activity1> c = inicia();
        espera(() -> c.get().b[0].getVisibility() == View.VISIBLE);
        return c;
    }

    // A fresh start: no saved settings or match, the records statics back at their start values, the
    // leaderboards empty, and the records server at the address given.
    static SharedPreferences limpia(String servidor) {
        recordutils.initcpu = 0;
        recordutils.leido = -1;
        recordutils.cplayer = "";
        LeaderboardsClient.SCORES.clear();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Picas", Context.MODE_PRIVATE);
        prefs.edit().clear().putString("servidor", servidor).commit();
        return prefs;
    }

    static void avanza(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void espera(BooleanSupplier hecho) throws Exception {
        for (int i = 0; i < 3000 && !hecho.getAsBoolean(); i++) {
            avanza(100);
            Thread.sleep(2);
        }
        assertTrue(hecho.getAsBoolean());
    }

    static int cartaValida(Activity1 a) {
        for (int i = 0; i < a.ncj[a.hjug]; i++)
            if (a.cartavalida(a.cartasjug[a.hjug], a.ncj[a.hjug], i) == 0) return i;
        return -1;
    }

    static int totalBazas(Activity1 a) {
        int n = 0;
        for (int i = 0; i < 4; i++) n += a.bazas[i];
        return n;
    }

    // Bids 3 and waits until it is the player's turn to play.
    static void apuestaYEsperaTurno(Activity1 a) throws Exception {
        a.b[3].performClick();
        espera(() -> !a.pausado);
    }

    // One step of the player: closes the last-trick display, bids 3 or taps a valid card.
    static void juegaTurno(Activity1 a) {
        if (a.pausado2 != 0) a.JugClick(0);
        else if (a.b[3].getVisibility() == View.VISIBLE) a.b[3].performClick();
        else if (!a.pausado && a.ncj[a.hjug] > 0) a.Icartas[a.hjug][cartaValida(a)].performClick();
    }

    // Plays until the hand is scored.
    static void juegaMano(Activity1 a) throws Exception {
        int manos = a.npunts;
        espera(() -> {
            juegaTurno(a);
            return a.npunts > manos;
        });
    }

    // Scores a set hand: team 0 (the player and seat 2) from score previo with the bids and tricks given;
    // team 1 from its current score, seat 1 bids 4 and takes the rest, seat 3 makes a nil. Returns team
    // 0's new score.
    static int mano(Activity1 a, int previo, int apuesta0, int apuesta2, int bazas0, int bazas2) {
        a.npunts = 1;
        a.puntos[0][0] = previo;
        a.apuesta[0] = apuesta0;
        a.apuesta[2] = apuesta2;
        a.bazas[0] = bazas0;
        a.bazas[2] = bazas2;
        a.apuesta[1] = 4;
        a.apuesta[3] = 0;
        a.bazas[1] = 13 - bazas0 - bazas2;
        a.bazas[3] = 0;
        a.finalmano();
        return a.puntos[0][1];
    }
}
