/*
 * Each test points the game at a records server on a local port. The first starts the server as a
 * separate Java process running its source file, waits for the server's first output line, then
 * copies every later line into recibido on a daemon thread. Tests then wait on those lines, the
 * records statics and prefs. This checks that a hand's figures reach the server, come back on a
 * later start and are kept locally when the server cannot be reached.
 */
package com.selbeno.picas;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.google.android.gms.games.LeaderboardsClient;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The game's online statistics against stubs/servidor/ServidorRecords.java, started as README starts it.
@RunWith(RobolectricTestRunner.class)
public class RecordsServidorTest {
    Process servidor;
    final List<String> recibido = new CopyOnWriteArrayList<>();
    SharedPreferences prefs;

    @After
    public void termina() {
        // The server process is destroyed after each test, so a later test can start its own.
        if (servidor != null) servidor.destroy();
    }

    static int puertoLibre() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes at once, so the server can
        // bind that port, or in the second test nothing listens on it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    void arrancaServidor(int puerto) throws Exception {
        // Uses the running JDK's java binary, which can run a single source file directly.
        servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/servidor/ServidorRecords.java", Integer.toString(puerto)).redirectErrorStream(true).start();
        BufferedReader salida = new BufferedReader(new InputStreamReader(servidor.getInputStream()));
        // Blocks until the server prints its first line, and fails the test if that line is not
        // the expected start message.
        assertTrue(salida.readLine().startsWith("ServidorRecords en"));
        Thread lector = new Thread(() -> {
            try {
                for (String l; (l = salida.readLine()) != null; ) recibido.add(l);
            } catch (Exception e) {
            }
        });
        // As a daemon thread the reader never keeps the test JVM alive.
        lector.setDaemon(true);
        lector.start();
    }

    boolean recibio(String orden) {
        // Only lines for that command that also carry MJ= with the current nman count match, so a
        // line logged for an earlier count does not.
        for (String l : recibido) if (l.startsWith(orden + " local:") && l.contains("MJ=" + recordutils.nman)) return true;
        return false;
    }

    @Test
    public void aHandsFiguresReachTheServerAndComeBackOnTheNextStart() throws Exception {
        int puerto = puertoLibre();
        arrancaServidor(puerto);
        prefs = Mesa.limpia("http://127.0.0.1:" + puerto);
        // The local best score is set to -100 before the first start; the second part expects it
        // back from the server.
        prefs.edit().putLong("localRecords_Mejor", -100).commit();

        ActivityController<Activity1> c = Mesa.inicia();
        // Play starts only once initcpu has reached numrec.
        Mesa.espera(() -> recordutils.initcpu == recordutils.numrec);
        Mesa.juegaMano(c.get());
        Mesa.espera(() -> recibio("PS_INS"));
        assertEquals(1, recordutils.nman);
        c.pause().stop().destroy();

        // A new start with no local records: the figures come from the server; a worse best score
        // pending from a session does not replace the server's.
        prefs.edit().clear().putString("servidor", "http://127.0.0.1:" + puerto).putLong("RecordsS_Mejor", 50).commit();
        recordutils.initcpu = 0;
        recordutils.nman = 0;
        c = Mesa.inicia();
        Activity1 a = c.get();
        Mesa.espera(() -> a.sqldat);
        assertEquals(1, recordutils.nman);
        assertEquals(-100, recordutils.mjpar);
        assertEquals(recordutils.numrec, recordutils.initcpu);

        // The row is there now: the next store updates it.
        Mesa.juegaMano(a);
        Mesa.espera(() -> recibio("PS_UPD"));
        // Once the update is taken, the pending leaderboard scores are submitted.
        Mesa.espera(() -> Long.valueOf(2).equals(LeaderboardsClient.SCORES.get(a.getString(R.string.leaderboard_played_hands))));
        // Two hands were stored in all, one in each part.
        assertEquals(2, prefs.getLong("localRecords_Manos", -1));
    }

    @Test
    public void anUnreachableServerLeavesTheLocalRecordsAndTheirPendingCounts() throws Exception {
        prefs = Mesa.limpia("http://127.0.0.1:" + puertoLibre());
        Activity1 a = Mesa.inicia().get();
        Mesa.espera(() -> recordutils.initcpu == recordutils.numrec);
        Mesa.juegaMano(a);
        // The server was never reached, so sqldat stays false.
        assertFalse(a.sqldat);
        assertEquals(1, prefs.getLong("localRecords_Manos", -1));
        // Both the local count and the count still to be sent hold the one hand.
        assertEquals(1, prefs.getLong("localRecordsS_Manos", -1));
    }
}
