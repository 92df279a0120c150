package hello;

import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the Vserv ad SDK's agent (an outside ad service, not rebuilt here). It fetches and
 * shows no ad: showAtStart and showAtEnd return at once. The screens that hand on to the game's
 * start and end are VSERV_BCI_CLASS_000's.
 */
public class VservAgent {

    public VservAgent(MIDlet midlet) {
    }

    public void showAtStart() {
    }

    public void showAtEnd() {
    }
}
