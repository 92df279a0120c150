/*
 * MIDlet that owns the menu screen. startApp asks two helper objects to show their start content.
 * A separate start method builds the first Menu, with logo and splash, and makes it current. exit2
 * replaces that Menu with one that skips both, and exit calls destroyApp and then the helpers' end
 * content.
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class SundayLawn extends MIDlet implements CommandListener {
    
    private Display display;
    
    private Form form;
    
    private StringItem item;
    
    private Command next,exit;
    
    public MapHandler handler;  
    
    /**
     * Holds the current menu; exit2 drops it and builds a new one.
     */
    public static Menu menu;
    String sr;    
    
    
    public void VSERV_BCI_orgApp_Start_001()
    {
        try{
            menu = new Menu(this,true,true);            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        Display.getDisplay(this).setCurrent(menu);
    }

    
    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
    
    public void exit() {
         destroyApp(true);
         new VservAgent(this).showAtEnd();
         new VSERV_BCI_CLASS_000(this).showAtEnd();
         
     }
    
    public void aboutus(){}
    
    /**
     * Called from Menu.exitMenu after the score screen; passing false, false skips the logo and
     * splash.
     */
    public void exit2(){
        menu = null;
        System.gc();
        try{
            menu = new Menu(this,false,false);             
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
         Display.getDisplay(this).setCurrent(menu);
    }
    
    public void commandAction(Command c, Displayable s) {}
    
    
    public void VSERV_BCI_orgApp_Start_000()
    {
           new VservAgent(this).showAtStart();
        
    }
    protected void startApp() {
        new VservAgent(this).showAtStart();
        new VSERV_BCI_CLASS_000(this).showAtStart();
    }

        
    
}
