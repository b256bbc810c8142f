// Stand-in for Google Play Games: the local player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public static final Player LOCAL = new Player("local", "Jugador");

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(LOCAL);
    }
}
