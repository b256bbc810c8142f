package com.selbeno.picas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,
        View.OnClickListener ,View.OnTouchListener {

    ImageView Imover;
    int TSize;
    int altoc;
    int anchoc;
    boolean oland;
    Bitmap rback;
    boolean sentidoreloj = true;
    int njugs = 4;
    int ncarjug = 13;
    ImageView[][] Icartas;
    TextView[] Tjug;
    //Margenes internos de las cartas
    int cpad;
    int[] ncj;
    boolean[] gtjug;
    boolean solapar;
    int IntTcarta;

    /**
     * Lays out the face-down hand and the name label for player njpos, from the screen size, the
     * orientation and the number of players.
     */
    public void dcarord(int njpos) {
        //Tamaño de las cartas y coordenadas de las cartas
        double dorigen,porawidth,Espaciocartas;
        int NCas,nodocat1;

        //Margen izquierdo de la primera carta del jugador
        int LLParams = cpad;

        if (oland){
            // Landscape uses half-gaps only for a full hand without overlap. Portrait always uses
            // half-gaps.
            if (ncj[njpos]==ncarjug && !solapar)
                Espaciocartas=0.5;
            else
                Espaciocartas=1.0;

            if (njugs >= 5) porawidth=0.98;
            else porawidth=1.0;

            if (njugs ==3){
                dorigen=1.0;
                nodocat1=1;
            }
            else {
                dorigen=1.0;
                if (njugs >= 4) nodocat1=2;
                else nodocat1=0;
            }
            // The usable height is split into NCas+1 bands. Landscape always uses 3 bands, and
            // portrait uses njugs-1 bands with at least 4.
            NCas=2;
        }
        else {
            if (njugs >= 5) NCas=njugs-2;
            else NCas=3;

            if (njugs !=3){
                porawidth=0.96;
                nodocat1=0;
                dorigen=0.937;
            }
            else {
                porawidth=1.0;
                dorigen=0.937;
                nodocat1=0;
            }
            Espaciocartas=0.5;
        }

        //Filas y columnas
        double ydif;
        if (!oland){
            // For 4 players, or 3 counter-clockwise, position 2 takes row 1 and every other
            // position takes row 2. In all other cases the row is njpos.
            int nposy = njugs != 4 && (njugs != 3 || sentidoreloj) ? njpos : njpos == 2 ? 1 : 2;
            // With 6 players, positions 0 and 3 use row 1, positions 2 and 4 use row 2, and
            // positions 1 and 5 use row 3. With 5 players, positions 1 and 4 use row 2 and the
            // rest use row 1.
            int nfila = njugs == 6 ? (njpos != 1 && njpos != 5 ? (njpos != 2 && njpos != 4 ? 1 : 2) : 3)
                    : njugs == 5 ? (njpos != 1 && njpos != 4 ? 1 : 2) : nposy;
            double halto = (Height()-getStatusBarHeight())*dorigen;
            double nfilas = NCas+1.0;
            // This is the row's top plus half the space left in the row after one card box. For
            // example, a usable height of 1000 with dorigen 0.937 and NCas=3 gives a row height of
            // 234.25. With altoc=100 and cpad=5, row 2 gives 234.25+(234.25-110)/2=296.375.
            ydif = halto/nfilas*(nfila-1)+((Height()-getStatusBarHeight())*dorigen/nfilas-(altoc+(cpad*2)))/2.0;
        }
        else {
            ydif = ((Height()-getStatusBarHeight())*dorigen/(NCas+1.0)-(altoc+(cpad*2)))/2.0;
        }

        //Limites verticales de las cartas de los jugadores laterales
        double ymax = (Height()-getStatusBarHeight())*dorigen/(NCas+1.0)*NCas
                +((Height()-getStatusBarHeight())*dorigen/(NCas+1.0)-(altoc+(cpad*2)))/2.0;
        double ymin;
        if (njugs >= 5) ymin = (altoc+ymax+(cpad*2)+TSize-ydif)/3.0+ydif;
        else ymin = ydif;

        int widhc;
        // This tests whether ncarjug+nodocat1 card boxes with cpad gaps fit in the width. If they
        // don't, widhc falls back to 2·cpad.
        if ((int)(Width()-(cpad*2)-((ncarjug + nodocat1-1)*cpad)-(anchoc+(cpad*2.0))*(ncarjug+nodocat1))>0.0){
            if (njugs==3)
                widhc=(int)((Width()-((anchoc+(cpad*2))*(ncarjug+1)+cpad*(ncarjug-1)))/3.0);
            else
                widhc=(int)(((Width()-(((cpad*2)+anchoc)*ncarjug+(ncarjug-1)*cpad))/2.0-anchoc-(cpad*2))/2.0);
        }
        else
            widhc=cpad*2;

        int IOpad;
        // The side inset is capped so that a side column is never wider than max(card box+cpad,
        // 10% of the width).
        if (widhc+anchoc+(cpad*2)>Math.max((anchoc+(cpad*3)),(Width()*0.1)))
            IOpad=(int)(Math.max((anchoc+(cpad*3)),(Width()*0.1))-anchoc-(cpad*2));
        else
            IOpad=widhc;

        double lleft;
        double loffset;
        // In 3-player landscape a left strip of two insets plus one card box is reserved. The
        // clockwise case shifts cards and label right by it.
        if (njugs==3 && oland){
            lleft = IOpad*2 + anchoc + (cpad*2);
            loffset = lleft;
        }
        else {
            if (oland && solapar)
                lleft = (anchoc + (cpad*2)*(Espaciocartas+1.0)) * nodocat1;
            else
                lleft = 0.0;
            loffset = 0.0;
        }
        // In portrait, 4 to 6 players use half-width groups. Some landscape positions use half or
        // two-thirds of the width.
        if (njugs==4 && !oland) lleft=Width()/2.0;
        if (njugs==5 && !oland) lleft=Width()/2.0;
        else if (njugs==5 && (njpos==2 || njpos==3)) lleft=Width()/2.0;
        if (njugs==6 && !oland) lleft=Width()/2.0;
        else if (njugs==6 && (njpos==2 || njpos==3 || njpos==4)) lleft=Width()*2.0/3.0;
        int llv=(njugs >=5 && oland) ? IOpad*2 : 0;

        double lleftw = lleft*porawidth;
        // Mean is the spare width per gap when the group is spread with ncj+1 equal gaps. If it is
        // positive, cards sit at the fixed step paso. Otherwise they are stretched across the
        // width and overlap.
        int Mean = (int)((Width()*porawidth-lleftw-(cpad*2)-cpad*Espaciocartas*(ncj[njpos]-1) -
                ncj[njpos]*(anchoc+(cpad*2.0))) / (ncj[njpos]+1));

        //Jugadores colocados en un lateral (cartas en vertical)
        boolean lateral = njpos!=0 && njpos!=2 && !(njpos==3 && (njugs==5 || njugs==6))
                && !(njpos==4 && njugs==6) && oland;
        //Ancho del grupo de cartas y paso entre cartas
        double anchogrupo = ((cpad*2)+anchoc)*ncj[njpos]+cpad*Espaciocartas*(ncj[njpos]-1);
        // The step is one card box (anchoc+2·cpad) plus a gap of cpad·Espaciocartas, which matches
        // anchogrupo. For example, anchoc=60, cpad=4 and Espaciocartas=0.5 give paso=70. A 13-card
        // group is then 68·13+2·12=908 wide, and the last card ends at 12·70+68=908.
        int paso = (int)(anchoc+cpad*(Espaciocartas+2.0));

        for (int k=0; k<ncarjug ;k++){
            // Only the first ncj[njpos] views get the card back and a position. The rest up to
            // ncarjug are hidden, so Icartas[njpos] must hold at least ncarjug views.
            if (k<ncj[njpos]){
                Icartas[njpos][k].setImageBitmap(rback);
                RelativeLayout.LayoutParams len=(RelativeLayout.LayoutParams) Icartas[njpos][k].getLayoutParams();
                int xpos;
                if (lateral){
                    if (njpos==1 && !sentidoreloj || njpos==njugs-1 && sentidoreloj)
                        xpos = Width()-IOpad-anchoc-(cpad*2);
                    else
                        xpos = IOpad;
                    int nc = ncj[njpos];
                    // One card can't be divided over nc-1 gaps, so it is placed at mid-span
                    // instead.
                    if (nc > 1){
                        double altodisp = ymax-ymin;
                        // If the vertical span gives each gap more than a card's height, cards are
                        // stacked at a fixed step and centred in [ymin,ymax]. Otherwise they are
                        // spread evenly over the span.
                        if (altodisp/(nc-1) > altoc+(cpad*2)){
                            double altocartas = ((cpad*2)+altoc)*(nc-1);
                            ydif = (altodisp-(altocartas+cpad*Espaciocartas*(nc-1)))/2.0+ymin
                                    +(int)(altoc+cpad*(Espaciocartas+2.0))*k;
                        }
                        else {
                            ydif = ymin+altodisp/(nc-1)*k;
                        }
                    }
                    else {
                        ydif = ymin+(ymax-ymin)/2.0;
                    }
                }
                else {
                    if (Mean>0){
                        if (njugs==6 && oland){
                            if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                                // In 6-player landscape the width is split into thirds, and each
                                // group is centred in its third.
                                xpos = (int)((Width()/3*porawidth-anchogrupo)/2.0 + k*paso);
                            }
                            else if (njpos==3){
                                xpos = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0)
                                        +(Width()/3*porawidth-anchogrupo)/2.0 + paso*k);
                            }
                            else {
                                xpos = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0)
                                        +(Width()/3*porawidth-anchogrupo)/2.0 + paso*k);
                            }
                        }
                        else if (njugs<5 && (njugs!=4 || oland)){
                            xpos = (int)((Width()-loffset-anchogrupo)/2.0 + paso*k);
                        }
                        else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                            xpos = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                                    +(Width()/2*porawidth-anchogrupo)/2.0 + paso*k);
                        }
                        else if ((njpos==4 || njpos==3 || njpos==5) && !sentidoreloj
                                || (njpos==2 || njpos==1) && sentidoreloj){
                            xpos = (int)((Width()/2*porawidth-anchogrupo)/2.0 + k*paso);
                        }
                        else {
                            xpos = (int)(Width()*((1.0-porawidth)/2.0+0.5)
                                    +(Width()/2*porawidth-anchogrupo)/2.0 + paso*k);
                        }
                    }
                    else {
                        //Las cartas no caben: se reparten en el ancho disponible
                        if (njugs==3){
                            xpos = (int)(k*(Width()-lleft-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if (njugs==4 && oland){
                            xpos = (int)(lleft/2.0 + k*(Width()-lleft-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if (njugs!=4 && njugs!=5 && (njugs!=6 || oland)){
                            if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                                xpos = (int)(llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                            else if (njpos==3){
                                xpos = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0) + llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                            else {
                                xpos = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0) + llv/2
                                        + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                            }
                        }
                        else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                            xpos = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                                    + k*(Width()/2*porawidth-anchoc-(cpad*2))/(ncj[njpos]-1));
                        }
                        else if ((njpos!=4 && njpos!=3 && njpos!=5 || sentidoreloj)
                                && (njpos!=2 && njpos!=1 || !sentidoreloj)){
                            xpos = (int)(lleft*(2.0-porawidth) + llv/2
                                    + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                        }
                        else {
                            xpos = (int)(llv/2
                                    + k*(Width()*porawidth-lleftw-anchoc-(cpad*2)-llv)/(ncj[njpos]-1));
                        }
                    }
                    if (oland && sentidoreloj && njugs==3){
                        xpos = (int)(xpos+loffset);
                    }
                }
                // In the lateral branch ydif is rewritten for every card, so after the loop it
                // holds the last card's top. The label placement below relies on that value.
                len.setMargins(xpos,(int) ydif, 0, 0);
                Icartas[njpos][k].setLayoutParams(len);
                Icartas[njpos][k].setPadding(cpad,cpad,cpad,cpad);
                Icartas[njpos][k].setVisibility(View.VISIBLE);
                Icartas[njpos][k].bringToFront();
                // The label is aligned with the first visible card.
                if (k==0){
                    LLParams = xpos;
                }
            }
            else{
                Icartas[njpos][k].setVisibility(View.GONE);
            }
        }

        //Jugador sin cartas: posición del texto
        if (ncj[njpos]==0){
            if (lateral){
                LLParams = njpos==1 && !sentidoreloj || njpos==njugs-1 && sentidoreloj
                        ? Width()-IOpad-anchoc-(cpad*2) : IOpad;
                ydif = ymin+(ymax-ymin)/2.0;
            }
            else if (njugs==6 && oland){
                if (njpos==4 && !sentidoreloj || njpos==2 && sentidoreloj){
                    LLParams = (int)((Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
                else if (njpos!=3){
                    LLParams = (int)(Width()*((1.0-porawidth)/3.0+2.0/3.0)
                            +(Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
                else {
                    LLParams = (int)(Width()*((1.0-porawidth)/6.0+1.0/3.0)
                            +(Width()/3*porawidth-(anchoc+(cpad*2)))/2.0);
                }
            }
            else if (njugs<5 && (njugs!=4 || oland)){
                LLParams = (int)((Width()-loffset-(anchoc+(cpad*2)))/2.0);
                if (njugs==3 && sentidoreloj){
                    LLParams = (int)(LLParams+loffset);
                }
            }
            else if (njpos==3 && njugs==6 || njpos==2 && njugs==4){
                LLParams = (int)(Width()*((1.0-porawidth)/4.0+0.25)
                        +(Width()/2*porawidth-(anchoc+(cpad*2)))/2.0);
            }
            else {
                LLParams = (int)((njpos!=4 && njpos!=3 && njpos!=5 || sentidoreloj)
                        && (njpos!=2 && njpos!=1 || !sentidoreloj)
                        ? Width()*((1.0-porawidth)/2.0+0.5)+(Width()/2*porawidth-(anchoc+(cpad*2)))/2.0
                        : (Width()/2*porawidth-(anchoc+(cpad*2)))/2.0);
            }
        }

        //Texto del jugador debajo de las cartas si cabe, si no encima
        RelativeLayout.LayoutParams len=(RelativeLayout.LayoutParams) Tjug[njpos].getLayoutParams();
        // The label goes below the cards only when IntTcarta<94 and it fits above the bottom of
        // the usable height. Otherwise it overlaps the cards' lower edge with a grey fill, unless
        // the player has no cards. gtjug records which placement was chosen.
        if (IntTcarta<94 && !(ydif + (altoc) + (cpad*1.5) + TSize > Height() - getStatusBarHeight())){
            setTextEmpty(Tjug[njpos]);
            len.setMargins(LLParams+cpad, (int)(ydif + (altoc) + (cpad*1.5)), 0, 0);
            gtjug[njpos]=false;
        }
        else{
            if (ncj[njpos]==0){
                setTextEmpty(Tjug[njpos]);
            }
            else{
                // The label's background must be a GradientDrawable, or this cast throws.
                GradientDrawable shape = (GradientDrawable) Tjug[njpos].getBackground();
                shape.setColor(0xFF999999);  // set fill color
            }
            len.setMargins(LLParams +(cpad*2), (int)(ydif + (altoc) + (cpad)-TSize), 0, 0);
            gtjug[njpos]=true;
        }
        Tjug[njpos].bringToFront();
        // Imover is raised last so it stays above the cards and the label.
        Imover.bringToFront();
        RelativeLayout LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);
        LayoutP.requestLayout();
        LayoutP.invalidate();
    }

    public void setTextEmpty(TextView textView){
        GradientDrawable bgShape = (GradientDrawable)textView.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
    }


    public void setBackgroundColor(ImageView Tl,int oco){
        GradientDrawable bgShape = (GradientDrawable)Tl.getBackground();
        bgShape.setColor(oco);
    }

    public void setBackgroundEmpty(ImageView Tl){
        GradientDrawable bgShape = (GradientDrawable)Tl.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
    }
}
