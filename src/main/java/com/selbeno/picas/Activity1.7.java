package com.selbeno.picas;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener {

    int hjug= 0;					//Jugador que maneja el móvil
    boolean sentidoreloj=true;
    int njugs = 4;					//Número de jugadores
    int ncarjug = 13;				//Cartas por jugador al repartir
    int palotriunfo;

public class tcarta {
    // class cartas de la baraja
    int valor=0;
    int palo=0;
    int plus=0;
    int mplus=0;



    //Definimos la carta

    public tcarta(int vl,int ps){
        valor=vl;
        palo=ps;
    }

    // Obtenemos el nombre de la imagen
    public String getbitmapname(){
        int vl=valor;
        String nf;
        // Palo 1..3 map to their prefixes, and any other value uses "clu".
        if (palo == 1) {
            nf = "dia";
        } else if (palo == 2) {
            nf = "hea";
        } else if (palo == 3) {
            nf = "spa";
        } else {
            nf = "clu";
        }

        // The four-colour deck adds "b" to palo 1 and "g" to palo 4, so palo 1 valor 12 gives
        // "dia12b".
        if (baraja4c&&palo != 2&&palo != 3) {
            if(palo == 1){
                nf=nf+Integer.toString(vl)+"b";
            }else{
                nf=nf+Integer.toString(vl)+"g";
            }
        }else{
            nf=nf+Integer.toString(vl);
        }
        return nf;
    }
}

        //Variables
    int altoc,anchoc;				//Alto y ancho de cada carta
    int cpad;						//Padding de las cartas
    int[] ocartas; 					//orden cartas
    tcarta[] cartasm;				//Cartas en la mesa

    tcarta[][] cartasjug;		//Cartas de cada jugador
    boolean oland;			//Orientación horizontal

    boolean baraja4c=false;			//Baraja de cuatro colores
    boolean protas=false;
    boolean prompe;
    boolean pcartasneg;
    boolean pausado=false;

    //Players
    int[] ncj;		//N cartas por jugador
    int ordpri; 	//Quien empieza el turno
    int ojug;		//Último jugador que ha jugado
    int rcar;

    int ncmes;		//N cartas en la mesa en la jugada actual

    boolean demostracion=false;
    boolean pnuevo;
    int vel;				//Retardo de las jugadas automáticas
    int mov;				//Carta que se está arrastrando, -1 si ninguna
    ImageView Imover;		//IV que se moverá mientras se mueve, se cambiara bitmap
    int[] posivx; 			//La posición x de las cartas del jugador
    int oposy;				//La posición Y del jugador
    long antt;
    float antx,anty,posx,posy;
    boolean movida;
    ImageView[] Bcartas;

    boolean solapar=false;

    // 0 si la carta id se puede jugar, si no el motivo (1, 2 ó 3)
    public int cartavalida(tcarta[] vcart, int n,int id){
        // On the first trick of a full hand, with pcartasneg set, a palo 3 card is refused while
        // the hand holds any other suit.
        if(n==ncarjug&&pcartasneg&&ncmes==0){
            boolean npaltri=false;
            for(int i=0;i<n;i++){
                if(vcart[i].palo!=3)npaltri=true;
            }
            if(npaltri&&vcart[id].palo==3){
                return 2;
                //Obligados a tirar las de color
            }

        }
        if(ncmes==0) {
            // Leading with palo 3 is refused while any other suit is held, unless protas or prompe
            // is set. An all-palo-3 hand may always lead.
            if(!protas&&!prompe) {
                boolean npaltri = false;
                for (int i = 0; i < n; i++) {
                    if (vcart[i].palo != 3) npaltri = true;
                }
                if (npaltri && vcart[id].palo == 3) {
                    return 3; //No se puede salir con picas

                }
            }
            return 0;

        }else{
            // Following play must match the first card on the table, cartasm[0], whenever the hand
            // holds that suit.
            boolean npal=false;
            for(int i=0;i<n;i++){
                if(vcart[i].palo==cartasm[0].palo)npal=true;
            }
            if(npal&&vcart[id].palo!=cartasm[0].palo){	//Tiene de ese palo
                return 1;							//No lo esta tirando
            }
        }
        return 0;
    }

    //Se mueve la carta
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        //Mover cartas -> v es BCARTA
        if(ev.getPointerCount() > 1||pnuevo)return true;
        if(ev.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.LayoutP){

            if(findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){ocultamarc();}
            // Two taps on the background within 300 ms sort and redraw the hand.
            if(ev.getEventTime() - antt < 300){
                ordcars();
                dcarjug(false);
            }
            antt = ev.getEventTime();
            return true;
        }
        if(ev.getAction() == MotionEvent.ACTION_MOVE && mov != -1){
            if(mov >= 0){
                // The drag threshold grows with screen density, never below 3 px. For example, 160
                // dpi gives 160*0.03+1 = 5.8, so 5 px.
                int sensibilidad = (int) ((getResources().getDisplayMetrics().xdpi * 0.03) + 1);
                if(sensibilidad < 3){sensibilidad = 3;}
                // The card only lifts off the hand after the threshold, so a small jitter still
                // counts as a tap.
                if(!movida){
                    if((Math.abs(ev.getX() - antx) > sensibilidad) || (Math.abs(ev.getY() - anty) > sensibilidad)){
                        Imover.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        Bcartas[mov].setVisibility(View.GONE);
                        movida = true;
                    }
                }
                posx = (posx + ev.getX() - antx);
                posy = (posy + ev.getY() - anty);
                RelativeLayout.LayoutParams jh = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
                jh.setMargins((int)posx, (int)posy + cpad, 0, 0);
                RelativeLayout bch = (RelativeLayout)findViewById(R.id.LayoutP);
                bch.requestLayout();bch.invalidate();
            }
            antx = ev.getX();
            anty = ev.getY();
            return true;
        }else if(ev.getAction() == MotionEvent.ACTION_DOWN && mov == -1){

            antt = ev.getEventTime();
            movida = false;
            // Only ids 0..ncj[hjug]-1 are hand cards. Other views, or an open scoreboard, never
            // start a drag.
            if(v.getId() < 0 || v.getId() >= ncj[hjug] || findViewById(R.id.ScrollMarc).getVisibility() == View.VISIBLE){
                mov = -1;
                return true;
            }
            Imover.setElevation(10);//Para que no se ponga por debajo
            mov = v.getId();
            antx = ev.getX();anty = ev.getY();
            double hg = 1;double hf = 0.5;int m = 0;int nv = 2;
            if(oland){
                if(ncj[hjug] != ncarjug || solapar){//Asi solo cambia si faltan cartas, o hay solape
                    hf = 1;
                }
                if(njugs == 3){m = 1;hg = 1;nv = 2;
                }else if(njugs >= 4){m = 2;hg = 1;nv = 2;}
            }else{
                hg = 0.937;
                if(njugs >= 5){nv = njugs - 2;
                }else{nv = 3;}
            }
            // Free width after all cards and padding. If it is positive the hand is centred,
            // otherwise cards spread edge to edge.
            int anchobarra = (int)(Width() - cpad * 2- cpad * (ncarjug + m - 1) - (ncarjug + m)* (anchoc + cpad * 2d));
            int dista = 0;
            if(anchobarra > 0){
                if(njugs == 3){dista = (int)((Width() - ((anchoc + cpad * 2)*(ncarjug+1)+cpad*(ncarjug-1)))/3d);
                }else{dista = (int)(((Width() - ((anchoc + cpad * 2)*ncarjug+cpad*(ncarjug-1)))/2d- anchoc - cpad * 2)/2d);}
            }else{dista = cpad * 2;}
            // Caps a side column at max(anchoc+3*cpad, 10% of width). With width 1000, anchoc 80
            // and cpad 4, the cap is 100, so dista is at most 12.
            if(anchoc + cpad * 2 + dista > Math.max(anchoc + cpad * 3, Width() * 0.1)){
                dista = (int)(Math.max(anchoc + cpad * 3, Width() * 0.1) - anchoc - cpad * 2);
            }
            double dic = 0;double dia = 0;
            if(njugs == 3 && oland){
                dic = dista * 2 + anchoc + cpad * 2;dia = dic;
            }
            else if(oland && solapar){dic = (anchoc + cpad * 2 * (hf + 1)) * m;
            }else{dia = dic;}
            anchobarra = (int)((Width() - dic - cpad * 2- cpad * hf * (ncj[hjug] - 1)
                    - ncj[hjug]* (anchoc + cpad * 2d)) / (ncj[hjug] + 1));
            double ajustep = 0;
            if(!oland){
                ajustep = -(Height() - getStatusBarHeight()) / 240d;
                //Para calcular la separación y alineación en vertical
            }
            for(int i = 0; i < ncj[hjug]; i++){
                if(anchobarra > 0){
                    dista = (int)((Width() - dia - ((anchoc + cpad * 2) * ncj[hjug] + cpad * hf * (ncj[hjug] - 1)))/2d + i*(int)(anchoc + cpad * (hf + 2)));
                    dic = 0;
                }else{
                    dista = (int)(i * (Width() - dic - anchoc - cpad * 2)/(ncj[hjug]-1));
                }
                if(njugs == 3 && oland){
                    if(sentidoreloj){posivx[i] = (int)(dista + dia + cpad);
                    }else{posivx[i] = dista + cpad;}
                }else{posivx[i] = (int)(dista + dic / 2d + cpad);}
            }
            // Sentinel right edge, so posivx[i+1] is valid for the last card. posivx needs
            // ncj[hjug]+1 slots.
            posivx[ncj[hjug]] = Width();
            // Top of the player's row: row nv of nv+1 equal rows, centred vertically. With 1200 px
            // usable, hg 1 and nv 2, rows are 400 px and oposy is 800+(400-altoc-2*cpad)/2.
            oposy = (int)(ajustep + (Height() - getStatusBarHeight()) * hg/(nv+1)*nv
                    + ((Height() - getStatusBarHeight()) * hg/(nv+1)
                    - (altoc + cpad * 2))/2);//El y sin el padding
            posx = posivx[mov];
            posy = oposy;
            Bitmap foto = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier(cartasjug[hjug][mov].getbitmapname(), "drawable", getPackageName()));
            Paint p = new Paint();p.setFlags(Paint.FILTER_BITMAP_FLAG);
            Matrix matrix=new Matrix();
            // Card images are drawn from a 225x313 source into anchoc x altoc.
            matrix.postScale((float)(anchoc / 225d), (float)(altoc / 313d));
            Bitmap escalada = Bitmap.createBitmap(anchoc,altoc, foto.getConfig());
            Canvas canvas = new Canvas(escalada);
            canvas.drawBitmap(foto, matrix, p);
            Imover.setImageBitmap(escalada);
            // Clears the highlighted card before a new drag.
            if(rcar >= 0){
                setBackgroundEmpty(Bcartas[rcar]);
                rcar = -1;
            }
            RelativeLayout.LayoutParams jh = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
            jh.setMargins((int)posx, (int)posy + cpad, 0, 0);
            return true;
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            boolean cambiad = false;
            if(mov != -1){
                if(movida){
                    v.setVisibility(View.VISIBLE);
                    Bcartas[mov].setVisibility(View.VISIBLE);
                    Imover.setVisibility(View.GONE);
                    double hg = 1;int nv = 2;
                    double ajusta = 0;
                    if(oland){
                        // In landscape the side columns are excluded from the drop area.
                        ajusta = (int)Math.max(anchoc + cpad * 3, Width() * 0.1) + cpad;
                        nv = 2;hg = 1;
                    }else{
                        if ((njugs >= 5)) {
                            nv = njugs - 2;
                        } else {
                            nv = 3;
                        }
                        hg = 0.937;
                    }
                    //Zona vertical donde se juega la carta
                    double altofila = (Height() - getStatusBarHeight()) * hg / (nv + 1d);
                    double zonay = altofila * (nv - 1) + (altofila - (cpad * 2 + altoc)) / 2d;
                    // The card plays only if it is fully above the hand row, inside the allowed
                    // width and overlapping the table row at zonay.
                    if(!pausado
                            && posy + altoc < oposy
                            && (posx > ajusta && posx + anchoc<Width() - ajusta
                            || posx + anchoc > 0 && posx < Width() && ajusta == 0)
                            && posy < altoc + zonay && posy + altoc > zonay){
                        mov = -1;
                        v.performClick();
                        //Selección de la carta
                        return true;
                    }else if(posy > oposy - altoc){
                        int tar = -1;
                        for(int i = 0; i < ncj[hjug]; i++){
                            // Picks the slot whose span holds posx, or slot 0 when dropped left of
                            // the first card.
                            if((i != mov - 1 && posx > posivx[i] && posx < posivx[i+1]) || (i == 0 && posx < posivx[i])){
                                tar = i;
                            }
                        }
                        if(tar != -1 && tar != mov){//La cambia de sitio
                            tcarta cint = cartasjug[hjug][mov];
                            if(tar < mov){
                                // Dropping past the start of the target slot inserts after it.
                                if(!(posx < posivx[tar])){
                                    tar++;
                                }
                                for(int i = mov; i > tar; i--){
                                    cartasjug[hjug][i] = cartasjug[hjug][i-1];
                                }
                            }else if(tar > mov){
                                for(int i = mov; i < tar; i++){
                                    cartasjug[hjug][i] = cartasjug[hjug][i+1];
                                }
                            }else{
                                tar = -1;
                            }
                            if(tar != -1){
                                cartasjug[hjug][tar] = cint;
                                dcarjug(false);
                            }
                            // Set even when the slot did not change, so a drag never turns into a
                            // click.
                            cambiad = true;
                        }
                    }
                }
                mov = -1;
            }
            // An undragged touch is a click, or a long click if held over 700 ms.
            if(!cambiad&&!movida){if(ev.getEventTime() - antt > 700)v.performLongClick(); else v.performClick();}//Traducción de CLICK
        }
        return true;
    }

    protected void continua() {//Seguir jugando, primero jugada del jugador que maneja el móvil, después IA
        pausado = false;
        int ojna;

        if (ncmes == 0) {//1º jugador
            ojna = ordpri;
        } else {//ojna es el proximo a ojug
            // The next seat wraps to 0 after njugs-1.
            ojna = ojug + 1;
            if (ojna == njugs) ojna = 0;
        }
        boolean afinales = true;boolean juegax = true;
        for (int i = 0; i < njugs; i++) {
            // dar() runs only when every player holds exactly ncarjug-1 cards.
            if (ncj[i] != ncarjug - 1) {juegax = false;}
            // The hand ends only when every player has 0 cards.
            if (ncj[i] != 0) {afinales = false;}
        }
        if (juegax) {dar();}

        //Se acabó la mano
        if (afinales) {finalmano();}
        else if (!online && ojna != hjug) {
            ordenador(ojna, vel);//Continuar con el ordenador si no nos toca
        } else {
            selactjug(hjug, ojug);
            if (demostracion) {JugDemo(vel * 2);}
        }
    }

    public void ordcars(){
        // Rank per palo, indexed by palo 1..4. Slot 0 is unused. The default order is palo 1, 4,
        // 2, 3.
        int[] orden = new int[]{0, 1, 3, 4, 2};
        if(!baraja4c){
            boolean b=false,d=false,c=false,nd=false;
            for(int i = 0; i < ncj[hjug]; i++){
                if(cartasjug[hjug][i].palo == 1) b = true;
                if(cartasjug[hjug][i].palo == 2) d = true;
                if(cartasjug[hjug][i].palo == 3)nd=true;
                if(cartasjug[hjug][i].palo == 4) c = true;
            }
            int c1=0;
            if(b)c1++;if(d)c1++;if(nd)c1++;if(c)c1++;
            //Sin corazones y con los otros tres palos
            if(!d&&c1>2){
                orden[1]=3;
                orden[2]=1;

            }


        }
        tcarta aux;
        if(rcar >= 0){
            setBackgroundEmpty(Bcartas[rcar]);
            rcar = -1;
        }
        // Exchange sort. Trump cards (palotriunfo) always sink to the end, and within a suit
        // ocartas[valor] decides. ocartas must have an entry for every valor.
        for(int i = 0; i < ncj[hjug]; i++){
            for(int j = i + 1; j < ncj[hjug]; j++){
                if((orden[cartasjug[hjug][j].palo] < orden[cartasjug[hjug][i].palo]
                        && cartasjug[hjug][j].palo != palotriunfo)
                        || (cartasjug[hjug][i].palo == palotriunfo
                        && cartasjug[hjug][j].palo != palotriunfo)
                        || (cartasjug[hjug][j].palo == cartasjug[hjug][i].palo
                        && ocartas[cartasjug[hjug][j].valor] < ocartas[cartasjug[hjug][i].valor])){
                    aux = cartasjug[hjug][j];
                    cartasjug[hjug][j] = cartasjug[hjug][i];
                    cartasjug[hjug][i] = aux;
                }
            }
        }
    }




}
