/*
 * Builds Inicio, takes the intent it started and runs Activity1 with it, made visible. The main
 * looper then runs five seconds of clock time so dealing and any delayed steps can finish. The
 * whole window is then drawn into a bitmap and saved as a PNG. Finally the context menu that
 * LayoutP registers is built and its visible items are printed.
 */
package com.selbeno.picas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Start example, not a test: Robolectric as the host launches Picas, saves the dealt table and prints the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Jugar {
    @Test
    public void jugar() throws Exception {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        Intent partida = shadowOf(inicio).getNextStartedActivity();
        Activity1 a = Robolectric.buildActivity(Activity1.class, partida).setup().visible().get();
        // idleFor moves the clock forward as well as running the posted work, so tasks delayed by
        // up to five seconds also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View root = a.getWindow().getDecorView();
        // The decor view has a nonzero size only because visible() attached it and laid it out,
        // and createBitmap rejects a width or height of 0.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File png = new File("target/picas.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Mesa: " + png.getAbsolutePath());

        // The menu icon opens the context menu registered on LayoutP (menu_partida).
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, a.findViewById(R.id.LayoutP), null);
        System.out.println("Menú:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, so only what the player could tap is listed, by its
            // resource entry name and title.
            if (item.isVisible()) System.out.println("  " + a.getResources().getResourceEntryName(item.getItemId()) + ": " + item.getTitle());
        }
    }
}
