package hello;

import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the Vserv ad SDK's start and end screens (an outside ad service, not rebuilt
 * here). It shows no ad: the start screen hands on to the game at once
 * (SundayLawn.VSERV_BCI_orgApp_Start_001, which builds the menu), and the end screen ends the
 * MIDlet.
 */
public class VSERV_BCI_CLASS_000 {

    private MIDlet midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        ((SundayLawn) midlet).VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
