/*
 * Shows the help text resource in a TextView wrapped in a ScrollView, so text longer than the
 * screen can be scrolled.
 */
package com.selbeno.picas;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Help screen: the rules the game plays.
 */
public class Ayuda extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView t = new TextView(this);
		t.setText(R.string.ayuda);
		ScrollView s = new ScrollView(this);
		s.addView(t);
		setContentView(s);
	}
}
