/*
 * Shows and stores the best time for each of seven levels in a record store named score, keeping
 * one record per level in level order. writeRecord reads the existing records into bestTime and
 * replaces the given level's entry when the new time is lower or the slot is still zero. It then
 * deletes the store and rewrites all seven strings, so record IDs 1 to 7 line up with levels 1 to
 * 7. paint lists the records, or zero placeholder times when the store is empty. Back, by the
 * right soft key or a tap near the bottom-right corner, closes the store and returns through
 * Menu.exitMenu.
 */
package hello;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Score extends Canvas {
    SundayLawn Gm = null;
    Menu menu;
    Image bg;
    int x,y;
    /**
     * Seven slots, with index 0 for LEVEL1; each holds an HH:MM:SS string that toSeconds can
     * parse.
     */
    String bestTime[] = {"00:00:00", "00:00:00", "00:00:00", "00:00:00", "00:00:00", "00:00:00", "00:00:00"};
    boolean update = false;

    public RecordStore rs = null;
    static final String REC_STORE = "score";
    String score="";
    int i,j,t,sc1;
    /**
     * Opens the store, creating it if absent. It stays open until writeRecord or Back (exitGame)
     * closes it.
     */
    public Score(Menu m,SundayLawn sl) {
                
        menu = m;
        
        setFullScreenMode(true);
        openRecStore();
        KeyEvent.init(this); 
        
        try {
            bg = Image.createImage("/Splash.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }                   
    
    public void openRecStore() {       
        try {
            rs = RecordStore.openRecordStore( REC_STORE, true );
        } catch (Exception e) {
            db( e.toString() );
        }
    }
    public void closeRecStore() {
        try {
            rs.closeRecordStore() ;
        } catch (Exception e) {
            db( e.toString() );
        }
    }
    /**
     * listRecordStores returns null when this suite has no stores, so deletion is tried only if
     * some store exists.
     */
    public void deleteRecStore() {
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore( REC_STORE );
            } catch (Exception e) {
                db( e.toString() );
            }
        }
    }
    public void exitGame(){
        closeRecStore();
        menu.exitMenu();
    }
    
    /**
     * The Back area lies strictly between 10 and 80 pixels in from the right and bottom edges; on
     * a 240x320 screen that is x 161 to 229 and y 241 to 309.
     */
    public void pointerPressed(int x,int y){
        
        if(x < this.getWidth() - 10 && x > this.getWidth() - 80)
            if(y < this.getHeight() - 10 && y > this.getHeight() - 80)
                exitGame();
    }
            
    protected void keyPressed(int keyCode){
        if(KeyEvent.KEY_SOFT_RIGHT == keyCode)
            exitGame();
        
    }
    /**
     * Parses HH:MM:SS by fixed positions into seconds; "01:02:03" gives 3600 + 120 + 3 = 3723. A
     * string shorter than six characters, or one with non-digits in those positions, throws.
     */
    long toSeconds(String s){        
        String h = s.substring(0, 2);
        String m = s.substring(3, 5);
        String sec = s.substring(6);
        long l = Integer.parseInt(h)*(3600) + ((Integer.parseInt(m)*60)) + (Integer.parseInt(sec));
        System.out.println("time "+h+" "+m+" "+sec+" "+l);
        return l;
    }             
    
    /**
     * str is the formatted time to save and time is the elapsed milliseconds used for the
     * comparison. level names the slot as LEVEL1 to LEVEL7; any other value leaves every slot
     * unchanged.
     */
    public void writeRecord(String str, String level, long time) {
        try {
            System.out.println("write 1------------------------------"+str);            
            byte[] rec = str.getBytes();
            byte[] recData = new byte[8];
            
            // Record ID i fills slot i - 1, and recData grows to fit the largest record read so
            // far.
            i=1;
            while( i<=rs .getNumRecords()){
               
                if( rs .getRecordSize(i) > recData.length )
                    recData = new byte[ rs.getRecordSize( i ) ];
                int len1 = rs.getRecord( i, recData, 0 );
                String st = new String( recData, 0, len1);
                bestTime[i-1] = st;                
                i++;
            }
            
            // time / 1000 converts milliseconds to seconds before the comparison. A slot keeps its
            // best (lowest) time; one still at "00:00:00" takes the first time recorded.
            if(level.equals("LEVEL1") && (toSeconds(bestTime[0]) == 0 || (time / 1000) < toSeconds(bestTime[0])))
                bestTime[0] = str;
            
            if(level.equals("LEVEL2") && (toSeconds(bestTime[1]) == 0 || (time / 1000) < toSeconds(bestTime[1])))
                bestTime[1] = str;
            
            if(level.equals("LEVEL3") && (toSeconds(bestTime[2]) == 0 || (time / 1000) < toSeconds(bestTime[2])))
                bestTime[2] = str;
            
            if(level.equals("LEVEL4") && (toSeconds(bestTime[3]) == 0 || (time / 1000) < toSeconds(bestTime[3])))
                bestTime[3] = str;
            
            if(level.equals("LEVEL5") && (toSeconds(bestTime[4]) == 0 || (time / 1000) < toSeconds(bestTime[4])))
                bestTime[4] = str;
            
            if(level.equals("LEVEL6") && (toSeconds(bestTime[5]) == 0 || (time / 1000) < toSeconds(bestTime[5])))
                bestTime[5] = str;
            
            if(level.equals("LEVEL7") && (toSeconds(bestTime[6]) == 0 || (time / 1000) < toSeconds(bestTime[6])))
                bestTime[6] = str;
            
            
            // The store must be closed before it can be deleted. Recreating it restarts record IDs
            // at 1, so adding the slots in order keeps ID i for level i.
            closeRecStore();
            deleteRecStore();
            openRecStore();
            
            i=0;
            while( i < bestTime.length){
                str = bestTime[i];
                rec = str.getBytes();
                rs.addRecord( rec, 0, rec.length ) ;
                i++;
            }
            // The store is left closed after writing.
            closeRecStore() ;
           
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }
    }
    public void readRecords(Graphics g) { 
        try {
            byte[] recData = new byte[8];  
            x = this.getWidth() / 2;
            y = this.getHeight() / 6;
            
            // An empty store still shows seven zero times, one line per level.
            if(rs .getNumRecords() == 0){ 
                System.out.println("no Record #");
                for(int i=1;i<=7;i++){
                    g.setColor(0xFFFFFF);
                    g.drawString("LEVEL"+i+" > "+"00:00:00", x, y-15, Graphics.TOP | Graphics.HCENTER);
                    y += this.getHeight() / 8;
                }               
            }
            
            // Lines start at a sixth of the height, are drawn 15 pixels above y, and step down by
            // an eighth of the height; at height 320 they sit at 38, 78, 118 and so on.
            for ( int i = 1; i <= rs .getNumRecords(); i++) {
                if( rs .getRecordSize(i) > recData.length )
                    recData = new byte[ rs.getRecordSize( i ) ];
                int len = rs.getRecord( i, recData, 0 );
                g.setColor(0xFFFFFF);
                g.drawString("LEVEL"+i+" > "+new String( recData, 0, len), x, y-15, Graphics.TOP | Graphics.HCENTER);
                System.out.println("Record #" + i + ": " + new String( recData, 0, len ) );
                y += this.getHeight() / 8;
            }            
        } catch (Exception e) {
            db( e.toString() );
        }
    }
    /**
     * Every record-store failure caught in this class ends up here and is only printed.
     */
    private void db( String str ){
        System.err.println("Msg: " + str);
    }
    /**
     * The second fill covers the first, so the background ends up as 0x6DCB30.
     */
    public void paint(Graphics g) {
        g.setColor(0x01BEB5);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0x6DCB30);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        readRecords(g);
        g.setColor(0, 0, 0);
        g.drawString("Back", this.getWidth() - 20, this.getHeight() - 10, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
