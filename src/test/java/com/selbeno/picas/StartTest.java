/*
 * Builds Inicio and takes the intent it started, and checks that Inicio finishes. Activity1 is
 * then built from that intent and its main looper is idled. The match must show LayoutP with all
 * 13 of the player's cards dealt and visible.
 */
package com.selbeno.picas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsMatchWithDealtHand() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertTrue(inicio.isFinishing());
        ActivityController<Activity1> c = Robolectric.buildActivity(Activity1.class, next).setup();
        // idle() runs only the work already due, without moving the clock, so the hand must be
        // dealt and shown at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity1 a = c.get();
        assertNotNull(a.findViewById(R.id.LayoutP));
        assertEquals(13, a.ncj[a.hjug]);
        int shown = 0;
        for (int i = 0; i < 13; i++) if (a.Icartas[a.hjug][i].getVisibility() == View.VISIBLE) shown++;
        assertEquals(13, shown);
    }
}
