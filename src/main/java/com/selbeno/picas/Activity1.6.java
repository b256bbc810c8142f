package com.selbeno.picas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen for a trick-taking card game with computer players. Player indices run 0..njugs-1 and
 * partners sit njugs/2 seats apart.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,View.OnTouchListener{

    Handler HandlerOrd;
    int hjug=0,ujgan,ordpri,uordpri,ncmes,ppen=2,ojug,pausado2,caro,altoc,anchoc;
    boolean sentidoreloj=true,pausado,pfinbaza,pfinanimacion,animacion,protas,vnombres,mospun,oland;
    int njugs=4,cpad,vel;
    int[]nivel=new int[4];
    int[]apuesta=new int[4];
    int[]bazas=new int[4];
    int[]ncj;
    int[][]puntos;
    int[] ocartas;
    double[]vpcartas;
    double[][]pvalor,ptriunfo;
    tcarta[][]cartasjug;
    tcarta[]cartasm,ucartasm;
    int palotriunfo;
    ImageView[]Icartasm;
    ImageView[][]Icartas;
    TextView[]Tjug,Tjmes;
    ImageView Imover;
    public class tcarta{
        int valor,palo,plus,mplus;
        public tcarta(int valor, int palo){
            this.valor=valor;
            this.palo=palo;
        }
        public String getbitmapname(){
            String s;
            if(palo==1)s="dia";
            else if(palo==2)s="hea";
            else if(palo==3)s="spa";
            else s="clu";
            // baraja de cuatro colores: diamantes y tréboles llevan sufijo
            if(baraja4c&&palo!=2&&palo!=3) return s+Integer.toString(valor)+(palo==1?"b":"g");
            return s+Integer.toString(valor);
        }
    }
    public void pensar(int jug,int metodo){
        int opmi,otpa,mspa,mca=-1;
        double mcm=100,cpl,est;
        // compañero (opmi) y pareja contraria (otpa, mspa)
        opmi=(jug<(njugs/2)?(jug+njugs/2):(jug-njugs/2));
        otpa=(jug+1==njugs?0:jug+1);
        mspa=(otpa<(njugs/2)?(otpa+njugs/2):(otpa-njugs/2));
        // Leading the trick. caro takes the cheapest valid card, with trumps weighted +4. mca
        // takes the card whose estimated side total is closest to the side's bid.
        if(ncmes==0){
            double mco=1000;
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    cpl=vpcartas[cartasjug[jug][i].valor];
                    if(cartasjug[jug][i].palo==palotriunfo)cpl=cpl+4;
                    if(cpl<mco){
                        caro=i;
                        mco=cpl;
                    }
                    est=bazas[jug]+bazas[opmi];
                    // Estimate: tricks already won by the side, +1 if this card wins with
                    // probability over 0.5, plus the win probabilities of the other cards in hand.
                    if(cartasjug[jug][i].palo==palotriunfo?ptriunfo[njugs][vplus(jug,i)]>0.5:pvalor[njugs][vplus(jug,i)]>0.5)est=est+1;
                    for(int j=0;j<ncj[jug];j++){
                        if(i!=j)est=est+ (cartasjug[jug][j].palo==palotriunfo?ptriunfo[njugs][vplus(jug,j)]:pvalor[njugs][vplus(jug,j)]);
                    }
                    if(Math.abs(apuesta[jug] + apuesta[opmi]-est)<mcm||mca==-1){
                        mcm=Math.abs(apuesta[jug] + apuesta[opmi]-est);
                        mca=i;
                    }
                }

            }
        }else {
            int man=0,rap,pri,ubp=-1,ca=-1,ba=-1,cba=-1,pmax=-1,pmin=-1;
            double gqm,cgan,tcom=1000,cmp=1000,vmax=0,mcbo=0,mco=0;
            for(int i=0;i<ncj[jug];i++){
                if((cartasjug[jug][i].valor==1)&&(cartasjug[jug][i].palo==palotriunfo))man=1;
            }
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    rap=0;
                    gqm=0;
                    // rap: carta que va ganando la baza en la mesa
                    for(int j=0;j<ncmes;j++) {
                        gqm=gqm+vpcartas[cartasm[j].valor];
                        // && binds tighter than ||, so a card takes over from rap either by a
                        // higher ocartas rank in the same suit, or by being trump when rap is not.
                        // Any other off-suit card never wins.
                        if (ocartas[cartasm[j].valor]>ocartas[cartasm[rap].valor]&&(cartasm[j].palo==cartasm[rap].palo)||(cartasm[j].palo==palotriunfo&&cartasm[j].palo!=cartasm[rap].palo)) {
                            rap = j;
                        }
                    }
                    cpl=vpcartas[cartasjug[jug][i].valor]+gqm;
                    if(cartasjug[jug][i].palo==palotriunfo)cpl=cpl+4;
                    if(cpl<tcom||cba==-1){
                        cba=i;
                        tcom=cpl;
                    }
                    est=bazas[jug]+bazas[opmi];
                    if(ocartas[cartasjug[jug][i].valor]>ocartas[cartasm[rap].valor]&&cartasjug[jug][i].palo==cartasm[rap].palo||cartasjug[jug][i].palo==palotriunfo&&cartasjug[jug][i].palo!=cartasm[rap].palo) {
                        if (cartasjug[jug][i].palo==palotriunfo){
                            // For trumps, cgan rises as the trump gets cheaper, so the lowest
                            // winning trump is favoured.
                            cgan=vpcartas[1]-vpcartas[cartasjug[jug][i].valor]+gqm;
                        }else{
                            cgan=vpcartas[cartasjug[jug][i].valor]+gqm;
                        }
                        if(ca==-1||cgan>mcbo) {
                            ca = i; mcbo = cgan;
                        }
                        // ba skips trumping a trick with no card value on the table. ca keeps it
                        // as a fallback.
                        if(!(cartasjug[jug][i].palo==palotriunfo&&gqm==0)&&(ba==-1||cgan>mco)){
                            ba=i;mco=cgan;
                        }
                        // njugs-ncmes counts this player and those still to play. At 2 or fewer
                        // the card is counted as a sure trick. Otherwise pri is held at 3 or more
                        // to index the probability tables.
                        pri=(njugs-ncmes<3?3:njugs-ncmes);
                        if(njugs-ncmes<=2){
                            est=est+1;
                        }else if (cartasjug[jug][i].palo == palotriunfo ? ptriunfo[pri][vplus(jug, i)] > 0.5 : pvalor[pri][vplus(jug, i)] > 0.5){
                            est=est+1;
                        }
                    }else{
                        if(cpl<cmp||pmin==-1){
                            pmin=i;cmp=cpl;
                        }
                        if(pmax==-1||cpl>vmax){
                            pmax=i;vmax=cpl;
                        }
                    }
                    for(int j=0;j<ncj[jug];j++){
                        if(i!=j){
                            est=est+ (cartasjug[jug][j].palo==palotriunfo?ptriunfo[njugs][vplus(jug,j)]:pvalor[njugs][vplus(jug,j)]);
                        }
                    }
                    if(Math.abs(apuesta[jug] + apuesta[opmi]-est)<mcm||mca==-1){
                        mcm=Math.abs(apuesta[jug] + apuesta[opmi]-est);
                        mca=i;
                    }
                }
            }
            caro=cba;
            if(ncmes==njugs-1){
                ubp=0;
                for(int j=0;j<njugs-1;j++) {
                    if (ocartas[cartasm[j].valor]>ocartas[cartasm[ubp].valor]&&(cartasm[j].palo==cartasm[ubp].palo)||(cartasm[j].palo==palotriunfo&&cartasm[j].palo!=cartasm[ubp].palo)) {
                        ubp = j;
                    }
                }

                // Converts table position to player index. With ordpri=3, ubp=2 and njugs=4, the
                // result is 1.
                ubp=(ubp+ordpri<njugs?ubp+ordpri:ubp+ordpri-njugs);
            }
            // Try to win the trick unless partner (ubp) already holds it. Also don't, when ppen is
            // nonzero, opponents have met their combined bid, and our side has met its bid (or is
            // one short while holding the rank-1 trump). ubp stays -1 unless we play last, so it
            // cannot match opmi earlier.
            if (!((bazas[otpa] + bazas[mspa]>= apuesta[otpa] +apuesta[mspa]&&ppen!=0&&(bazas[jug] + bazas[opmi]>=apuesta[jug] +apuesta[opmi]||man!=0&&bazas[jug] + bazas[opmi]>=apuesta[jug] +apuesta[opmi] - 1))||ubp==opmi))
            {
                // intentar ganar la baza
                if(ba!=-1&&bazas[jug] + bazas[opmi]!=apuesta[jug] +apuesta[opmi] - 1){
                    caro=ba;
                }else
                if(ca!=-1)caro=ca;
            }else
            {
                // no interesa ganar: soltar una carta perdedora
                if(pmax!=-1&&(ubp!=opmi||pmin==-1)){
                    caro=pmax;
                }else if(pmin!=-1)caro=pmin;
            }
        }
        // Level 2 plays purely to match the bid.
        if(metodo==2) caro=mca;
        // Fallback: last valid card in hand, else index 0, so caro is always a usable index.
        if(caro==-1){
            for(int i=0;i<ncj[jug];i++) {
                if(cartavalida(cartasjug[jug],ncj[jug],i)==0){
                    caro=i;
                }
            }
            if(caro==-1)caro=0;
        }
    }
    /**
     * j is the delay in ms before fin runs, which happens only if the game is still paused by
     * then.
     */
    public void ordenador(final int jug,int j ){
        findViewById(R.id.ScrollMarc).setVisibility(View.GONE);
        if(ncj[jug]==0) return;
        pausa();
        selactjug(jug,ojug);
        ojug=jug;
        pensar(jug,nivel[jug]);
        Icartas[jug][caro].setImageResource(getResources().getIdentifier(cartasjug[jug][caro].getbitmapname(), "drawable", getPackageName()));
        Icartas[jug][caro].bringToFront();
        Tjug[jug].bringToFront();
        Imover.bringToFront();
        RelativeLayout L=findViewById(R.id.LayoutP);
        L.requestLayout();
        L.invalidate();
        HandlerOrd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pausado) fin(jug);
            }
        }, j);

    }
    /**
     * After a normal trick: clear the table, show scores, go on. On resume: redraw the table and
     * reopen pending bidding or dialogs.
     */
    private void finanimacion(boolean reanudado){
        pfinanimacion=false;
        if(!reanudado){
            for(int i=0;i<njugs;i++) Icartasm[i].setVisibility(View.GONE);
            puntos(mospun);
            continua();

        }else {
            dcarmes(cartasm,ncmes,false,-1);
            if(apuesta[hjug]==-1)bapostar();
            if(pausado2==1)cargadialogs();
            pausado2=0;
        }
    }
    /**
     * Scores a completed trick in test, where index 0 is the card played by ordpri. With reanudado
     * set, only the trick's exit is shown again: the table, trick count and next leader are left
     * untouched.
     */
    public void finbaza(tcarta test[],boolean reanudado){
        int mejor=0;
        if(!reanudado){
            ncmes=0;
            uordpri=ordpri;
        }
        for(int i=0;i<njugs;i++){
            if(!reanudado){
                ucartasm[i].valor=test[i].valor;
                ucartasm[i].palo=test[i].palo;
            }
            if(ocartas[test[i].valor]>ocartas[test[mejor].valor]&&(test[i].palo==test[mejor].palo)||(test[i].palo==palotriunfo&&test[i].palo!=test[mejor].palo)) {
                mejor=i;
            }
            // Set as soon as any card of suit 3 is played. It is never cleared here.
            if(test[i].palo==3)protas=true;
            if(vnombres||reanudado)Tjmes[i].setVisibility(View.GONE);
        }
        if(!reanudado){
            // Table position to player. With mejor=3, ordpri=2 and njugs=4, the winner is player
            // 1, who leads the next trick.
            ujgan=mejor+ordpri;
            if(ujgan>=njugs)ujgan-= njugs;
        }
        if(!reanudado){
            bazas[ujgan]++;
            ordpri=ujgan;
        }
        pfinbaza=false;
        psonido(R.raw.baza);
        if(animacion){
            double offsetmanov,mmulpad,mmulalt;
            int multalt;
            if(oland){ offsetmanov=(int)Math.max(anchoc + cpad * 3,Width()*0.1)+cpad;mmulalt=1;mmulpad=1;multalt=2;
            }
            else {
                multalt=3;
                offsetmanov=0;
                mmulalt=0.937;
                mmulpad=0.5;
                if(njugs>=5)multalt=njugs-2;
            }
            double ytmin=(Height()-getStatusBarHeight())*mmulalt;
            double desy=((Height()-getStatusBarHeight())*mmulalt/(multalt+1));
            double ytmax=ytmin/(multalt+1)* (multalt - 1) + (desy - (altoc + cpad*2))/2;
            int xts[]=new int[njugs];
            pfinanimacion=true;
            TranslateAnimation anims[]=new TranslateAnimation[njugs];
            double finxt,finyt;
            if (oland){
                if((ujgan==0)||(ujgan==2)||(ujgan==3&&njugs>=5)||(ujgan==4&&njugs==6)){
                    if(ujgan==3&&njugs==6)finxt=(Width()-(anchoc+cpad*2))*0.5;
                    else if(((ujgan==4)&&sentidoreloj||(ujgan==2)&&!sentidoreloj)&&(njugs==6))finxt=(Width()-(anchoc+cpad*2))*0.85+(anchoc+cpad*2);
                    else if(((ujgan==2)&&sentidoreloj||(ujgan==4)&&!sentidoreloj)&&(njugs==6))finxt=(Width()-(anchoc+cpad*2))*0.15-(anchoc+cpad*2);
                    else if(((ujgan==0)||(ujgan==2)&&sentidoreloj&&(njugs==3))||((ujgan==3&&sentidoreloj)||(ujgan==2)&&(njugs>=5)&&!sentidoreloj))finxt=(Width()-(anchoc+cpad*2))*0.75+(anchoc+cpad*2);
                    else finxt=(Width()-(anchoc+cpad*2))*0.25-(anchoc+cpad*2);
                    if(ujgan==0)finyt=Height()-getStatusBarHeight();
                    else finyt=0-altoc-cpad*2;
                }else{
                    finxt=Width();
                    if((ujgan==1)&&sentidoreloj||(ujgan==njugs-1)&&!sentidoreloj)finxt=0-anchoc-cpad*2;
                    finyt=(Height()-getStatusBarHeight()-altoc-cpad*2)*0.75;
                }
            }else {
                if((ujgan==3)&&(njugs==6)||((ujgan==2)&&(njugs==4)))finxt=(Width()-anchoc)*0.85;
                else if((njugs>=4)&&((ujgan==1||ujgan==2)&&!sentidoreloj||(ujgan==3||ujgan==4||ujgan==5)&&sentidoreloj))finxt=Width();
                else if((ujgan==hjug)||(njugs==3))finxt=Width();
                else finxt=0-anchoc-cpad*2;
                if(ujgan==hjug){if(njugs==3)finyt=(-(Height()-getStatusBarHeight())/240.0)+((Height()-getStatusBarHeight())*mmulalt/(multalt+1)*multalt+(((Height()-getStatusBarHeight())*mmulalt/(multalt+1)-(altoc+cpad*2))/2));else finyt=Height()-getStatusBarHeight();
                }else{
                    int fxt=0;
                    if(njugs!=4&&(njugs!=3||sentidoreloj))fxt=ujgan;
                    else{fxt=2;if(ujgan==2)fxt=1;}
                    if(njugs==5){fxt=1;if((ujgan==1)||(ujgan==4))fxt=2;}
                    if(njugs==6){fxt=1;if((ujgan==1)||(ujgan==5))fxt=3;else if((ujgan==2)||(ujgan==4))fxt=2;}
                    if((fxt==1)&&(njugs!=3))finyt=0-altoc-cpad*2;
                    else finyt=(Height()-getStatusBarHeight())*mmulalt/(multalt+1)*(fxt-1)+(((Height()-getStatusBarHeight())*mmulalt/(multalt+1)-(altoc+cpad*2))/2);
                }
            }
            // Spare width after laying out njugs cards. When positive the row is centred,
            // otherwise the cards are spread evenly across the usable width.
            double diyt=Width()-offsetmanov*2-((anchoc+cpad*2)*njugs+Math.round(cpad*mmulpad*(njugs-1)));
            for(int i=0;i<njugs;i++){
                if(diyt>0){
                    xts[i]=(int)(offsetmanov+diyt/2+i*Math.round(anchoc+cpad*(mmulpad+2)));
                }else{
                    xts[i]=(int)Math.round(offsetmanov+i*(Width()-offsetmanov*2-(anchoc+cpad*2))/(njugs-1));
                }
                // Moves each table card from its row slot to the winner's side, mostly just off
                // screen.
                anims[i]=new TranslateAnimation(0,(float) (finxt-xts[i]) , 0, (float) (finyt-ytmax));
                anims[i].setInterpolator(new LinearInterpolator());
                anims[i].setRepeatCount(0);
                anims[i].setDuration(vel/3);
            }
            // All animations share one duration and start together, so the last one ending closes
            // the whole trick.
            anims[njugs-1].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    for(int i=0;i<njugs;i++) {
                        Icartasm[i].setAnimation(null);
                        Icartasm[i].setVisibility(View.GONE);
                    }
                    finanimacion(reanudado);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            for(int i=0;i<njugs;i++)Icartasm[i].bringToFront();
            RelativeLayout L=findViewById(R.id.LayoutP);
            L.requestLayout();
            L.invalidate();
            for(int i=0;i<njugs;i++) Icartasm[i].startAnimation(anims[i]);
        }else{
            finanimacion(reanudado);
        }
    }

    protected void pausa(){
        pausado=true;}
}
