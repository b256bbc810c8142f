/*
 * Shows a settings screen backed by the "Picas" SharedPreferences file. onCreate reads six values
 * into the fields, reflects them in three check boxes and three radio groups, and wires clicks so
 * that persvis and persvis2 keep dependent controls in step. onPause reads the controls back into
 * the same fields and writes them under the same keys, so the load and save mappings must stay in
 * agreement.
 */
package com.selbeno.picas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class personalizar extends Activity {

	/**
	 * These fields hold the preference values between the load in onCreate and the save in
	 * onPause.
	 */
	boolean pcartasneg;
	boolean prompe;
	int pungana;
	int ppen;
	int punper;
	boolean ppen5;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.personalizar);
        
        //Asignar preferencias
     	SharedPreferences pref = getSharedPreferences("Picas",MODE_PRIVATE);
     	// Defaults apply when a key is absent; 500, 2 and -1 land in the fallback else branches
     	// below, selecting pradio11, pradio22 and pradio30.
     	pungana = pref.getInt("PPungana", 500);
     	pcartasneg = pref.getBoolean("Pcartasneg", true);
     	prompe = pref.getBoolean("Prompe", false);
     	ppen = pref.getInt("PPen", 2);
     	punper = pref.getInt("PPunper", -1);
     	ppen5 = pref.getBoolean("PPen5", false);
    	
     	((CheckBox) findViewById(R.id.pinpicas)).setChecked(pcartasneg);
     	((CheckBox) findViewById(R.id.pjugarpicas)).setChecked(!prompe);
     	
     	// Any value other than 250, 300 or 1000 selects pradio11, which onPause saves as 500; e.g.
     	// a stored 400 is rewritten as 500 after the next pause.
     	if(pungana==250){
     		((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio10);
     	}else if(pungana==300){
     		((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio12);
     	}else if(pungana==1000){
    		((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio13);
    	}else{
     		((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
     	}    	
     	
     	// A ppen of 2, or any value outside 0, 1 and 3, selects pradio22.
     	if(ppen==0){
     		((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio20);
     	}else if(ppen==1){
     		((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
     	}else if(ppen==3){
    		((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio23);
    	}else{
     		((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio22);
     	}   	
     	
     	// The default -1, like any value other than 200 or 500, selects pradio30, which onPause
     	// saves back as -1.
     	if(punper==200){
     		((RadioGroup) findViewById(R.id.pradioGroup3)).check(R.id.pradio31);
     	}else if(punper==500){
     		((RadioGroup) findViewById(R.id.pradioGroup3)).check(R.id.pradio32);
     	}else{
     		((RadioGroup) findViewById(R.id.pradioGroup3)).check(R.id.pradio30);
     	}
     	
     	((CheckBox) findViewById(R.id.ppen5)).setChecked(ppen5);
     	
     	// Run once after the controls are filled, so enabled state and labels match the loaded
     	// values before any click.
     	persvis();
     	persvis2();
     	
     	//Eventos clicado opción personalizar
     	findViewById(R.id.pjugarpicas).setOnClickListener(new View.OnClickListener() {
     		// Runs after the check box has toggled, so persvis sees the new state.
     		public void onClick(View view) {
     			persvis();
     		}
     	});   
     	
     	findViewById(R.id.ppen5).setOnClickListener(new View.OnClickListener() {
     		public void onClick(View view) {
     			persvis2();
     		}
     	});
    }
	
	/**
	 * While pjugarpicas is checked, pinpicas is disabled and forced on, so a saved Prompe of false
	 * always comes with Pcartasneg true.
	 */
	protected void persvis() {
		//Solo se puede modificar "pinpicas" si no está marcado "pjugarpicas"
		((CheckBox) findViewById(R.id.pinpicas)).setEnabled(!((CheckBox) findViewById(R.id.pjugarpicas)).isChecked());
		
		//Si está marcado "pjugarpicas", también tiene que estar marcado "pinpicas"
		if(((CheckBox) findViewById(R.id.pjugarpicas)).isChecked()){
			((CheckBox) findViewById(R.id.pinpicas)).setChecked(true);
		}
	}
	
	/**
	 * Only the labels of pradio22 and pradio23 change; the selection and the ppen values 2 and 3
	 * saved for them stay the same.
	 */
	protected void persvis2() {
		//Cambiar textos dependiendo de si está marcado "ppen5"
        if(((CheckBox) findViewById(R.id.ppen5)).isChecked()){
        	((RadioButton) findViewById(R.id.pradio22)).setText(getString(R.string.ppen100ptos5));
        	((RadioButton) findViewById(R.id.pradio23)).setText(getString(R.string.ppen110ptos5));
        }else{
        	((RadioButton) findViewById(R.id.pradio22)).setText(getString(R.string.ppen100ptos));
        	((RadioButton) findViewById(R.id.pradio23)).setText(getString(R.string.ppen110ptos));
        }
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	
    	//Guardar estado
    	SharedPreferences pref = getSharedPreferences("Picas",MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		
		// Stored inverted, matching the negation used when the box is set in onCreate.
		prompe = !((CheckBox) findViewById(R.id.pjugarpicas)).isChecked();
		pcartasneg = ((CheckBox) findViewById(R.id.pinpicas)).isChecked();
		// If no button id matches, pungana keeps the value loaded in onCreate; the same holds for
		// ppen and punper below.
		if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio10){
			pungana = 250;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio11){
			pungana = 500;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio12){
			pungana = 300;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio13){
			pungana = 1000;
		}
		if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio20){
			ppen = 0;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio21){
			ppen = 1;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio22){
			ppen = 2;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio23){
			ppen = 3;
		}
		if(((RadioGroup) findViewById(R.id.pradioGroup3)).getCheckedRadioButtonId() == R.id.pradio30){
			punper = -1;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup3)).getCheckedRadioButtonId() == R.id.pradio31){
			punper = 200;
		}else if(((RadioGroup) findViewById(R.id.pradioGroup3)).getCheckedRadioButtonId() == R.id.pradio32){
			punper = 500;
		}
		
		ppen5 = ((CheckBox) findViewById(R.id.ppen5)).isChecked();
		
		ed.putBoolean("Prompe", prompe);
		ed.putBoolean("Pcartasneg", pcartasneg);
		ed.putInt("PPungana", pungana);
		ed.putInt("PPen", ppen);
		ed.putInt("PPunper", punper);
		ed.putBoolean("PPen5", ppen5);
		// commit writes synchronously, so the values are on disk before onPause returns.
		ed.commit();
    }
}
