package com.selbeno.picas;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	static boolean anunciof;
	static int anuncioi;

	int  ncartas,
	     ncmes,
         rcar,
	     ordpri,
	     mordpri,
	     npunts,
	     ojug;

	boolean ordenar=false,
	        sentidoreloj=true,
		    oland=false;


	int hjug=0,
	    njugs=4,
	    ncarjug=13,
	    pungana=500,
	    punper=-1,
	    TSize,
	    anchoc,
	    altoc,
	    cpad;

 	int[][] puntos;

	int[] ncj;
	int[] apuesta=new int[4];

	tcarta[][] cartasjug;
    tcarta[] cartasm;

	ImageView[] Bcartas;
	TextView[] Tjug,
        	   Tjmes;
	int vel,
	    pausado2;

	boolean pausado,
	        pfinbaza,
	        pfinanimacion,
	        animacion,
	        salir,
	        demostracion,
	        vnombres,
	        pnuevo;

    Handler HandlerOrd, HandlerVult, HandlerI;

	View[] b;

	public class tcarta {

		int valor;
		int palo;
		int plus;
		int mplus;

		public tcarta(int _valor, int _palo) {
			valor=_valor;
			palo=_palo;
		}

		public String getbitmapname() {
			String cpalo = "dia";
			if (palo==1 ) cpalo = "dia";
			else if (palo==2) cpalo = "hea";
			else if (palo==3) cpalo = "spa";
			else cpalo = "clu";
			// With baraja4c, suit 1 gets a "b" suffix and suits other than 2 and 3 get "g". Valor
			// 12 of suit 1 gives "dia12b".
			if (baraja4c && (palo!=2 && palo!=3))
			{
				if (palo==1) return cpalo+Integer.toString(valor)+"b";
				return cpalo+Integer.toString(valor)+"g";
			}
			return cpalo+Integer.toString(valor);
		}
	}


	public boolean JugClick(int nbr)
	{
		// While pausado2 is set, a tap only dismisses the end-of-trick display and is consumed.
		// Cards are never played from here.
		if (pausado2 != 0) {
			if (!(pfinanimacion)) {
				HandlerVult.removeCallbacksAndMessages(null);
				int i;
				if (!vnombres) {
					for (i = 0; i < njugs; i++)
						Tjmes[i].setVisibility(View.GONE);
				}
				dcarmes(cartasm, ncmes, false, -1);
				if (apuesta[hjug] == -1) {
					bapostar();
				}
				if (pausado2 == 1) cargadialogs();
				pausado2 = 0;
			}
			return true;
		}
		if ((pausado)||(pfinanimacion)) return false;
		// 0 means the card can be played. 1, 2 and any other value each show their own rejection
		// message.
		int i=cartavalida(cartasjug[hjug],ncj[hjug],nbr);
		if (i==0) {
			psonido(R.raw.echar);
			if (rcar>=0) {
				setBackgroundEmpty(Bcartas[rcar]);
				rcar=-1;
			}
			ncj[hjug]-=1;
			cartasm[ncmes]=cartasjug[hjug][nbr];
			ncmes++;
			// Shift the rest of the hand left over the played card after the count drops. With 5
			// cards and nbr=1, the count becomes 4 and slots 1..3 take cards 2..4.
			while (nbr<ncj[hjug]) {
				cartasjug[hjug][nbr]=cartasjug[hjug][nbr+1];
				nbr++;
			}
			if ((ordenar) && !online) ordcars();
			dcarjug(true);
			dcarmes(cartasm,ncmes,false,-1);
			pausa();
			pfinbaza=true;
			int dpausa=0;
			// The pause applies only when the trick is complete. With vel=900 it is 450 ms if
			// animated, otherwise 600 ms. A partial trick goes on at once.
			if (ncmes==njugs) {
					if (animacion) dpausa=vel/2; else dpausa=(int)(vel/1.5);
			} else
				ojug=hjug;
			if (dpausa==0) {
				if (pausado) {
					if (ncmes==njugs) {
						finbaza(cartasm, false);
					} else {
						pfinbaza=false;
						continua();
					}
				}
			} else {
				HandlerOrd.postDelayed(new Runnable() {
					public void run() {
						// Re-checked on firing because pausado may have been cleared during the
						// delay.
						if (pausado) {
							if (ncmes==njugs) {
								finbaza(cartasm, false);
							} else {
								pfinbaza=false;
								continua();
							}
						}
					}
				}, dpausa);
			}
			return true;
		} else
		if (i==1) {
			showToast(getString(R.string.nvpalo));
			psonido(R.raw.error);
		} else
		if (i==2) {
			showToast(getString(R.string.nvneg));
			psonido(R.raw.error);
		} else {
			showToast(getString(R.string.nvpic));
			psonido(R.raw.error);
		}
		return false;
	}

	// Lays out the bidding buttons in up to three rows and shows those from 0 to ncarjug
	private void bapostar() {
		int filas;
		double escala;
		if (!oland) {
			if (njugs >= 5) filas=njugs-2; else filas=3;
			escala=0.937;
		} else {
			escala=1;
			filas=2;
		}
		int despiz=0;
		double despar=0;
		if (!(((njugs==6) || (njugs==4)) && !oland)) {
			if (ncartas!=52) {
				despiz=anchoc / 2 + cpad;
			} else {
				if ((oland) && (njugs==3)) {
					despar = anchoc+cpad*2;
					if (sentidoreloj) despiz=anchoc+cpad*2;
				}
			}
		}
		double pa;
		if (!oland) {
			pa = ((Height()-getStatusBarHeight()) * escala / (filas + 1)*1.0 * (filas-1) + ((Height()-getStatusBarHeight()) * escala / (filas + 1)*1.0 - (altoc + 2 * cpad)) / 2);
		} else {
			pa = (Height()-getStatusBarHeight()) * escala / 3 + ((Height()-getStatusBarHeight()) * escala / 3 - (altoc + 2 * cpad)) / 2;
		}
		int i; RelativeLayout.LayoutParams param;
		for (i=0;i<=13;i++) {
			int nmb=ncarjug;
			// Long hands cap a row at min(20/(njugs-1),6) buttons. With 4 players that is 6, so
			// bids 0..6 fill row one and 7..13 fill row two.
			if (nmb>6) nmb=Math.min(20/(njugs-1),6);
			param = (RelativeLayout.LayoutParams) b[i].getLayoutParams();
			int mgi=(int)(Width()-despar-TSize*0.4*nmb-TSize*2*(nmb+1))/2+despiz;
			if (i<=nmb) {
				param.setMargins(mgi+(int)(TSize*2.4)*i,(int)(pa+altoc*0.2), 0, 0);
			} else if (i<=nmb*2+1) {
				param.setMargins(mgi+(int)(TSize*2.4)*(i-nmb-1),(int)(pa+altoc*0.2+TSize*2), 0, 0);
			} else {
				param.setMargins(mgi+(int)(TSize*2.4)*(i-nmb*2-2),(int)(pa+altoc*0.2+TSize*4), 0, 0);
			}
			// Only bids from 0 to ncarjug are shown.
			if (i<=ncarjug) {
				b[i].setVisibility(View.VISIBLE);
				// A bid stored in rcar as 100 plus the bid keeps its current text colour.
				if (rcar+100!=i) {
					((Button)b[i]).setTextColor(getResources().getColor(R.color.boton));
				}
			} else
				b[i].setVisibility(View.GONE);
		}
	}

	public void nuevo(final boolean demo) {
		ordpri=(int)(Math.random()*njugs);
		npunts=0;
		mordpri=ordpri;
		nuevo3(!demo);
		pnuevo = true;
		// Finishes the deal after 500 ms. pnuevo makes the step run once and lets clearing it
		// cancel the step.
		HandlerI.postDelayed(new Runnable() {
			public void run() {
				if (pnuevo) {
					pnuevo=false;
	nuevo4(demo);
	findViewById(R.id.blackLayout).setVisibility((View.GONE));
				}
			}
		}, 500);
	}

	public void nuevo4(boolean pdem) {
		if (!pdem) {
			pausado = true;
			// Seats from ordpri to njugs-1 bid before the bidding buttons appear.
			if (ordpri != hjug) {
				for (int i = ordpri; i < njugs; i++)
					apuesta(i);
			}
			bapostar();
			if (demostracion) JugDemoApostar(vel);
		}
	}

	private void JugDemoApostar(final int dpausa) {
		HandlerOrd.postDelayed(new Runnable() {
			public void run() {
				if (demostracion) {
					int i;
					int jug=ordpri;
					// A first bidder of seat 0 is treated as njugs, so the loop reaches the last
					// seat. With 4 players, seats hjug+1..3 bid.
					if (jug == 0) jug = njugs;
					apuesta[hjug]=recapuesta(hjug);
					for (i = hjug+1; i < jug; i++)
						apuesta(i);
					for (i=0;i<=ncarjug;i++)
						b[i].setVisibility(View.GONE);
					Tjug[hjug].setText(nombre(hjug)+": ("+apuesta[hjug]+")");
					pausado=false;
					if (ordpri != hjug) {
						pausa();
						ojug=ordpri;
						selactjug(ojug,-1);
						HandlerOrd.postDelayed(new Runnable() {
							public void run() {
								if ((pausado) && (!(online)))
									ordenador(ordpri, dpausa * 2);
							}
						}, dpausa/2);
					} else {
						pausado=false;
						selactjug(hjug,-1);
						if (demostracion)
							JugDemo(dpausa);
					}
				}
			}
		}, dpausa);
	}

	private void JugDemo(final int dpausa) {
		HandlerOrd.postDelayed(new Runnable() {
			public void run() {
				if ((demostracion)&&(!pausado)) {
					recomienda();
					// recomienda leaves its choice in rcar, which is then played as a tap.
					JugClick(rcar);
				}
			}
		}, dpausa);
	}

	private void ocultamarc() {
		int i=0;
		findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
		int njghg=-1;
		boolean clgh=false;
		// Picks the highest of the first njugs/2 score rows at or above pungana. A tie sets clgh,
		// which keeps the game going.
		for (i = 0;i<njugs/2;i++) {
			if ((puntos[i][npunts - 1] >= pungana)) {
				if (njghg!=-1) {
					if (puntos[i][npunts - 1] == puntos[njghg][npunts - 1])
						clgh = true;
					else if (puntos[i][npunts - 1] > puntos[njghg][npunts - 1]) {
						njghg = i;
						clgh=false;
					}
				}
				else
					njghg=i;
			}
		}
		if (njghg==-1) {
			if (punper!=-1) {
				for (i=0;i<njugs/2;i++) {
					// When a row reaches -punper or lower, the following row (wrapping to 0 at
					// njugs) becomes a candidate, and the lowest score wins.
					if (puntos[i][npunts - 1]<=-punper) {
						int sig=i+1;
						if (sig==njugs) sig=0;
						if (njghg!=-1) {
							if (puntos[sig][npunts - 1] == puntos[njghg][npunts - 1]) clgh=true;
							else if (puntos[sig][npunts - 1] < puntos[njghg][npunts - 1]) {
								njghg = sig;
								clgh=false;
							}
						}
						else
							njghg=sig;
					}
				}
			}
		}
		if ((njghg!=-1) && (!clgh)) salir();
			else {
				boolean cart=true;
				for (i = 0; i<njugs;i++)
					if (ncj[i]>0)
						cart=false;
				// A new hand starts only once every hand is empty.
				if (cart) siguientemano();
			}
	}

	private void vermarcador(RelativeLayout rl) {
		findViewById(R.id.ScrollMarc).setElevation(10);
		findViewById(R.id.ScrollMarc).setVisibility(View.VISIBLE);
		findViewById(R.id.ScrollMarc).bringToFront();
		rl.requestLayout();
		rl.invalidate();
		final ScrollView s = (ScrollView)findViewById(R.id.ScrollMarc);
		// Posted so the scroll runs after the layout pass. A negative offset is clamped to the
		// top.
		s.post(new Runnable() {
			public void run() {
				int c=0;
				c=((npunts+1) * Math.max(Width(),Height()-getStatusBarHeight()) / (int)(pungana/50)-Height()-getStatusBarHeight());
				if (c<0) c=0;
				s.scrollTo(0,c);
			}
		});
	}

	private View creaboton(String bnm, int bid, int anc) {
		View b = findViewById(getResources().getIdentifier("button" + bnm, "id",
				getPackageName()));
		Button bt =(Button)b;
		bt.getLayoutParams().height=(int)(TSize*1.5);
		bt.getLayoutParams().width=(int)anc;
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.65));
		bt.setOnClickListener(this);
      	bt.setId(bid);
		return b;
	}

	/**
	 * Scales both bitmaps to anchoc by altoc and draws bmp2 over bmp1. The result uses the config
	 * of bmp1.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc,altoc, bmp1.getConfig());
		final Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix m1 = new Matrix();
		m1.postScale((float)(anchoc*1.0/bmp1.getWidth()),(float)(altoc*1.0/bmp1.getHeight()));
		Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/bmp2.getWidth()),(float)(altoc*1.0/bmp2.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, m1, paint);
		canvas.drawBitmap(bmp2, m2, paint);
		return bmOverlay;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("anuncioi",anuncioi);
		savedInstanceState.putBoolean("anunciof",anunciof);
		savedInstanceState.putInt("Black",((RelativeLayout)findViewById(R.id.blackLayout)).getVisibility());
	}
}
