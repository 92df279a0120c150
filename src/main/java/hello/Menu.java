/*
 * Drives the game's front end on one full-screen canvas in three phases chosen by flags: a logo
 * with a growing progress bar, then a splash with a blinking "Press Any Key", then a four-entry
 * image menu. Each menu entry is an image path in menu, and the highlighted one carries an "ON"
 * suffix while node_no holds its index. The pointer and key handlers move the highlight by
 * swapping paths, and paint redraws from them. Activating an entry toggles sound, shows a Score
 * canvas, exits, or sets new_game and starts a thread whose run builds and shows the level
 * chooser.
 */
package hello;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class Menu extends Canvas implements Runnable {       

    GTantra man;   
    SundayLawn Gm = null;
    ChooseLevel level;
    Score score1 = null;
    Thread t = null; 
    MapHandler Handler = null; 
    /**
     * Once set, paint shows only the loading image and both input handlers stop acting on menu
     * entries.
     */
    boolean new_game = false;
    /**
     * Passed to the level chooser; true while the entry shows the Sound Off image, false once it
     * is toggled to Sound On.
     */
    boolean sound =true;
    
    /**
     * Phase flags: logo runs first, then start (the splash), then the menu; paint clears logo and
     * input clears start, and neither is set back to true here.
     */
    boolean start = true;
    boolean logo = true;
    boolean press = true;
    /**
     * While set, entry taps are ignored and only a tap near back_x, back_y clears it.
     */
    boolean topscore=false;
    /**
     * True until the first menu paint has recorded the entry hit boxes.
     */
    boolean first = true;
    int x,y,w,h;
    /**
     * Ends up holding the height gained by entering full-screen mode, which the constructor adds
     * to height.
     */
    int full_screen = 0;
    int score_y,temp=0,back_x=0,back_y=0;
    private String node[]=null;
    int node_no = 0;
    /**
     * Hit boxes of the menu entries: nodex is the horizontal centre and nodey the top edge. They
     * stay zero until the first menu paint, so checkNode matches nothing before then.
     */
    int nodex[] = new int [5], nodey[] = new int [5], node_width[] = new int [5], node_height[] = new int [5];
           
    int keycode;
    Image image, bg, splash,Logo,loading, top_score, back;
    ImageItem img;
    /**
     * Read when the field is initialised, before full-screen mode; the constructor later adds the
     * difference.
     */
    int height = getHeight();
    int width = getWidth();
    int X, Y, X_in, Y_in;
    int imgHt, imgWd;
    int state = 0;
    /**
     * rect2 is the current width of the logo progress bar, grown by paint.
     */
    int rect = width - 20, rect2 = 0;
    
    /**
     * Image paths of the entries, loaded under lang; a path ending in ON.png marks the highlighted
     * entry, and the sound entry's path also records the toggle state.
     */
    String menu[] = null;
    /**
     * Folder prefix joined to every entry path when images are loaded.
     */
    String lang = "/english";
    /**
     * Counts paint calls in the logo phase to pace the progress bar.
     */
    private int i = 0;
    String sr;
    
    /**
     * When set, run neither builds nor shows the level chooser.
     */
    boolean try_over = false;
    
    public Menu(SundayLawn gm, boolean strt,boolean l) {
        
        
        // Entry 0 starts highlighted, which matches node_no starting at 0.
        String m[] = { "/NewGameON.png", "/TopScore.png", "/SoundOff.png", "/Exit.png"};
        menu = m;
        // These flags let a caller skip the logo and splash; SundayLawn.exit2 passes false for
        // both to go straight to the menu.
        start = strt;
        logo = l;        
        
        h = this.getHeight();
       
        { 
            Gm = gm;
        }
        try {                                               
            // The logo and splash images are loaded only when the logo phase will run.
            if(logo){
                
                Logo = Image.createImage("/logo.png");        
                splash = Image.createImage("/Splash.png");           
            }
            // Measures the height before and after entering full-screen mode. For example, 300
            // then 320 gives full_screen 20, so height grows from 300 to 320.
            full_screen = this.getHeight();
                        
            setFullScreenMode(true);
            full_screen = this.getHeight() - full_screen;
            height += full_screen;
            
            bg = Image.createImage("/Splash.png");
            
                 
            String s[] = {"Start", "high Score", "Sound Off", "Exit"};
            width = this.getWidth();        
            node = s;
            X = width / 2;
            Y = height / 2;
                    
            X_in = X;
            Y_in = Y;               
          
            // Loaded only to record the first entry's size; any exception in this block is
            // swallowed by the catch below, and later assignments are then skipped.
            image = Image.createImage(lang + menu[0]);
            imgHt = image.getHeight();
            imgWd = image.getWidth();
            x = (width) / 2;
            y = (height) / 2;
            
        } catch (Exception e) {
           
        } 
    }
        /**
         * Returns the index of the first entry whose box contains the point, or -1. The box spans
         * half the image width either side of nodex and the image height below nodey. Comparisons
         * are strict, so a point on an edge misses. With a 100-wide entry centred at 120 and a top
         * of 90, x values 71 to 169 hit.
         */
        int checkNode(int px,int py){        
           
            int k=0;
            while (k < menu.length){
             if (px > (nodex[k]-(node_width[k]/2)) && px < (nodex[k]+(node_width[k]/2)) && py > (nodey[k]) && py < (nodey[k]+node_height[k])){
                    return k;
                }
                
                k++;
            }
           
            return -1;    
        }
        
    /**
     * Taps are ignored during the logo phase; the first tap after it only dismisses the splash,
     * whose own repaint loop then shows the menu.
     */
    public void pointerPressed(int x, int y){
        
        
        if(!logo){
            
            if(start){
                start = false;
               
            }
            else{
                // Entry taps count only while neither the loading screen nor the top-score mode is
                // up.
                if(!new_game && !topscore){
                temp = checkNode(x,y);
                if(temp != -1){
                   
                    // A tap on the already highlighted entry activates it; a tap on any other
                    // entry only moves the highlight there.
                    if(temp == node_no){
                        // The sound toggle swaps between the two ON images and returns right after
                        // its own repaint.
                        if(menu[node_no].equals("/SoundOffON.png")){
                       
                            menu[node_no] = "/SoundOnON.png";
                            sound = false; 
                            
                            repaint();
                            
                            return;
                        }
                        else if(menu[node_no].equals("/SoundOnON.png")){
                                               
                            menu[node_no] = "/SoundOffON.png";
                            sound = true;                      
                            
                           
                            repaint();
                            
                            return;
                        }
                        
                        // These checks run one after another on the same path, so at most one of
                        // them matches.
                        if(menu[node_no].equals("/ExitON.png")){
                             Gm.exit();
                        }                       
                        if(menu[node_no].equals("/TopScoreON.png")){
                            score1 = new Score(this, Gm);
                            Display.getDisplay(Gm).setCurrent(score1);
                        }
                        // The new_game guard stops a second activation from starting another
                        // thread.
                        if(menu[node_no].equals("/NewGameON.png") && !new_game){
                            new_game = true;                                              
                             t = new Thread(this);
                             t.start(); 
                        }                   
                    }
                    else{
                        // Drops the ON suffix from the old entry and then adds it to the tapped
                        // one; this order matters because node_no changes between the two steps.
                        if(menu[node_no].equals("/NewGameON.png"))
                            menu[node_no] = "/NewGame.png";
                        if(menu[node_no].equals("/TopScoreON.png"))
                            menu[node_no] = "/TopScore.png";
                        if(menu[node_no].equals("/SoundOffON.png"))
                            menu[node_no] = "/SoundOff.png";
                        if(menu[node_no].equals("/SoundOnON.png"))
                            menu[node_no] = "/SoundOn.png";
                        if(menu[node_no].equals("/ExitON.png"))
                            menu[node_no] = "/Exit.png";
                        
                        node_no = temp;
                        
                        if(menu[node_no].equals("/NewGame.png"))
                            menu[node_no] = "/NewGameON.png";
                        if(menu[node_no].equals("/TopScore.png"))
                            menu[node_no] = "/TopScoreON.png";
                        if(menu[node_no].equals("/SoundOff.png"))
                            menu[node_no] = "/SoundOffON.png";
                        if(menu[node_no].equals("/SoundOn.png"))
                            menu[node_no] = "/SoundOnON.png";
                        if(menu[node_no].equals("/Exit.png"))
                            menu[node_no] = "/ExitON.png";
                    }
                }
                repaint();
                }
            // The tap must fall strictly within 50 pixels either side of back_x, and from 20
            // pixels above to 30 pixels below back_y.
            if(topscore){
                
                if(x > back_x - 50 && x < back_x + 50)
                    if(y > back_y - 20 && y < back_y + 30){
                         topscore = false;
                   }
            }
            }
        }
    }
    /**
     * Codes -1 and -2 move the highlight up and down with wrap-around. Code -5, or KEY_NUM5,
     * activates the highlighted entry.
     */
    protected void keyPressed(int keyCode) {
        // Keys are ignored during the logo phase; the first key after it only dismisses the
        // splash.
        if(!logo){
        if(start){
            start = false;
            repaint();
        }
        else{
            // Menu keys act only while neither the top-score mode nor the loading screen is up.
            if(!topscore){
                if(!new_game)
                  if(!topscore){
                keycode = keyCode;
                // Moving down clears the ON mark and steps node_no, wrapping from 3 back to 0 for
                // the four entries. It then marks the new entry.
                if (keycode == -2) {
                   
                    if(menu[node_no].equals("/NewGameON.png"))
                            menu[node_no] = "/NewGame.png";
                        if(menu[node_no].equals("/TopScoreON.png"))
                            menu[node_no] = "/TopScore.png";
                        if(menu[node_no].equals("/SoundOffON.png"))
                            menu[node_no] = "/SoundOff.png";
                        if(menu[node_no].equals("/SoundOnON.png"))
                            menu[node_no] = "/SoundOn.png";
                        if(menu[node_no].equals("/ExitON.png"))
                            menu[node_no] = "/Exit.png";
                        
                       
                    node_no++;
                    if (node_no >= menu.length) {
                        node_no = 0;                        
                    }
                    if(menu[node_no].equals("/NewGame.png"))
                            menu[node_no] = "/NewGameON.png";
                        if(menu[node_no].equals("/TopScore.png"))
                            menu[node_no] = "/TopScoreON.png";
                        if(menu[node_no].equals("/SoundOff.png"))
                            menu[node_no] = "/SoundOffON.png";
                        if(menu[node_no].equals("/SoundOn.png"))
                            menu[node_no] = "/SoundOnON.png";
                        if(menu[node_no].equals("/Exit.png"))
                            menu[node_no] = "/ExitON.png";
                }
                if (keycode == -1) {
                   
                    if(menu[node_no].equals("/NewGameON.png"))
                            menu[node_no] = "/NewGame.png";
                        if(menu[node_no].equals("/TopScoreON.png"))
                            menu[node_no] = "/TopScore.png";
                        if(menu[node_no].equals("/SoundOffON.png"))
                            menu[node_no] = "/SoundOff.png";
                        if(menu[node_no].equals("/SoundOnON.png"))
                            menu[node_no] = "/SoundOn.png";
                        if(menu[node_no].equals("/ExitON.png"))
                            menu[node_no] = "/Exit.png";
                        
                         // Moving up wraps from 0 to menu.length - 1, which is 3.
                         node_no--;
                    if (node_no < 0) {
                        node_no = menu.length - 1;                        
                    }                    
                    
                     if(menu[node_no].equals("/NewGame.png"))
                            menu[node_no] = "/NewGameON.png";
                        if(menu[node_no].equals("/TopScore.png"))
                            menu[node_no] = "/TopScoreON.png";
                        if(menu[node_no].equals("/SoundOff.png"))
                            menu[node_no] = "/SoundOffON.png";
                        if(menu[node_no].equals("/SoundOn.png"))
                            menu[node_no] = "/SoundOnON.png";
                        if(menu[node_no].equals("/Exit.png"))
                            menu[node_no] = "/ExitON.png";
                            
                        
                }
                // Works the same way as activation in the pointer handler. The sound toggle
                // returns early after its own repaint; Exit, Top Score and New Game each act on
                // the highlighted path.
                if (keycode == -5 || keycode == KEY_NUM5) {

                    if(menu[node_no].equals("/SoundOffON.png")){
                       
                            menu[node_no] = "/SoundOnON.png";
                          
                            sound = false;
                           
                            System.out.println("sound "+sound);
                            repaint();
                            return;
                        }
                        else if(menu[node_no].equals("/SoundOnON.png")){
                         
                            menu[node_no] = "/SoundOffON.png";
                           
                            sound = true;
                            
                            System.out.println("sound "+sound);
                            repaint();
                            return;
                        }
                    if(menu[node_no].equals("/ExitON.png"))
                      Gm.exit();
                    if(menu[node_no].equals("/TopScoreON.png")){
                            score1 = new Score(this, Gm);
                            Display.getDisplay(Gm).setCurrent(score1);
                    }
                    if(menu[node_no].equals("/NewGameON.png") && !new_game){
                        new_game = true;                        
                         t = new Thread(this);
                         t.start();   
                    }
                }
                // Reached for every other key pressed in the menu, including keys that change
                // nothing.
                repaint();
            }
        }
        }
    }
    }
    /**
     * Called from Score when leaving the score screen. SundayLawn.exit2 then builds a fresh Menu
     * that skips the logo and splash and makes it current, so this instance's state is not carried
     * over.
     */
    public void  exitMenu(){
         Handler = null;
         System.gc();
         Gm.exit2();
    }
    /**
     * Chooses what to draw from the phase flags. The logo and splash branches end by calling
     * repaint, so paint keeps running until a flag changes.
     */
    protected void paint(Graphics g) {
        // drawing background
       
        g.setColor(0, 0, 0);
        g.fillRect(0   , 0, this.getWidth(), this.getHeight());
        if(logo){
            g.setColor(255, 255, 255);
            g.fillRect(0   , 0, this.getWidth(), this.getHeight());
            g.drawImage(Logo, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(214, 221, 123);
            // The bar starts at x 10, one sixth of the height below the centre, and is rect2 + 2
            // pixels wide.
            g.fillRoundRect(10, (this.getHeight() / 2) + (this.getHeight() / 6), rect2 + 2, 2, 10, 10);
            // Every 50th paint grows the bar by a tenth of the width, and once the bar passes
            // width - 20 the logo phase ends. On a 240-wide screen the step is 24, and the width
            // first exceeds 220 after ten steps, that is after 500 paints.
            i++;
            if (i % 50 == 0) {
                rect2 += this.getWidth() / 10;
            }
            if (rect2 > this.getWidth() - 20) {
                logo = false;
                rect2 = 0;
            }
            repaint();
        }
        else{
        if(start){

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(splash, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            if (press) {
                g.setColor(255, 255, 255);
                g.drawString("Press Any Key", this.getWidth() / 2, this.getHeight() / 2 + 50, Graphics.TOP | Graphics.HCENTER);
            }
            // Sleeping half a second on each paint and flipping press makes the prompt blink at
            // that rate.
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                System.out.println("start " + ex);
                ex.printStackTrace();
            }
            if (press) {
                press = false;
            } else {
                press = true;
            }
            repaint();
            i++;
        }
        else{            
            // The loading image is reloaded on every paint while a new game starts. It is centred
            // 16 pixels above mid-height (30 up, then 14 down).
            if (new_game){
              try {               
                    loading = Image.createImage("/loading.png");
              } catch (IOException ex) {
                  ex.printStackTrace();
              }
              g.setColor(0, 0, 0);
              g.fillRect(0, 0, width, height);
              g.setColor(214, 221, 123);
              g.drawImage(loading, width/2, height/2-30+14, Graphics.HCENTER|Graphics.VCENTER);}
            else  if(topscore){               
              }
            else{            
                // Entries are stacked from a quarter of the canvas height downward. Each image's
                // top sits 10 pixels below y, and each next entry is height / 6 lower. On a
                // 240x320 screen the tops are 90, 143, 196 and 249, all centred at x 120.
                g.fillRect(0, 0, width, height);
                x = (getWidth()) / 2;
                y = (getHeight()) / 4;
                g.setColor(0x6DCB30);
                g.fillRect(0, 0, width, height);
                System.out.println("height "+lang);
    
                // Each entry image is reloaded on every paint from lang plus its current path, so
                // a changed path shows up at once.
                for (int i = 0; i < menu.length; i++) {
                   
                    try {
                        image = Image.createImage(lang+menu[i]);
                        g.drawImage(image,  x, y + 10, Graphics.TOP | Graphics.HCENTER);
                        // Hit boxes are recorded only on this first pass, and first is cleared
                        // after the loop.
                        if (first) {
                            nodex[i] = x;
                            nodey[i] = y + 10;
                            node_width[i] = image.getWidth();
                            node_height[i] = image.getHeight();
                        }
                        y = y + height / 6;
                    } catch (IOException ex) {
                        System.out.println("paint " + ex.toString());
                        ex.printStackTrace();
                    }
                }
                first = false;
            }
            }
        }
    }
    
    /**
     * Runs on the thread started when New Game is activated. It builds the level chooser with the
     * current sound setting and makes it the current screen, while paint keeps showing the loading
     * image.
     */
    public void run() {
       
        try{
            if(!try_over)
             level = new ChooseLevel(this, Gm,sound);
        }
        catch(Exception ex){
            ex.printStackTrace();
            System.out.println(" new "+ex);
        }
        if(!try_over)
        Display.getDisplay(Gm).setCurrent(level);
    }
}
