/*
 * Reads the screen size in pixels and the status bar height, then starts Activity1 with them and
 * with Cargar and Demo false, Anuncioi 0 and Anunciof false. It then finishes itself, so Back from
 * the match does not come back here.
 */
package com.selbeno.picas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Launcher: starts a new match in Activity1 with the extras it reads, then finishes.
 */
public class Inicio extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		Intent i = new Intent(this, Activity1.class);
		i.putExtra("Cargar", false);
		i.putExtra("Demo", false);
		i.putExtra("Anuncioi", 0);
		i.putExtra("Anunciof", false);
		i.putExtra("Height", metrics.heightPixels);
		i.putExtra("Width", metrics.widthPixels);
		// getIdentifier returns 0 when the system has no such dimension, and the height is then
		// sent as 0.
		i.putExtra("StatusBar", id > 0 ? getResources().getDimensionPixelSize(id) : 0);
		startActivity(i);
		finish();
	}
}
