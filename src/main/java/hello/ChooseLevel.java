/*
 * Shows a level-selection screen with seven entries and marks exactly one as highlighted through
 * its flag in menuno. Up/down key codes and touches move the highlight, wrapping at both ends.
 * Fire, key 5, the center soft key or a touch on the highlighted entry starts that level by
 * building a MapHandler from the level's tile files. While game_start is false, paint draws the
 * list and records each entry's touch box on its first pass for checkNode to use. The right soft
 * key, or a touch near the bottom-right corner, calls exitGame, which passes the exit to the Menu.
 */
package hello;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChooseLevel extends Canvas implements Runnable {

	KeyEvent keyevent;

	MapHandler Handler = null;

	Menu menu1;
	SundayLawn Gm = null;
	Thread t = null;
	boolean new_game = false;
	boolean sound = true;
	boolean start = true;
	boolean logo = true;
	boolean press = true;
	boolean topscore = false;
	boolean first = true;

	/**
	 * full_screen first holds the normal-mode height, then the extra height gained in full screen
	 * mode.
	 */
	int x, y, w, h, full_screen = 0, score_y, temp = 0, back_x = 0, back_y = 0;
	private String[] node = null;
	int node_no = 0, nodex[], nodey[], node_width[], node_height[], keycode;
	Image bg;

	/**
	 * These are read at construction, before full screen mode is on; the constructor later adds
	 * the gain to height and reads width again.
	 */
	int height = this.getHeight();
	int width = this.getWidth();

	int X;
	int Y;
	int X_in;
	int Y_in;
	int imgHt;
	int imgWd;
	int state = 0;
	int rect = width - 20;
	int rect2 = 0;

	String menu[] = null;
	String lang = "/english";

	/**
	 * One flag per menu entry. A 1 marks the highlighted entry, drawn in white, and a 0 is drawn
	 * in black. It starts with index 0 set so it matches node_no 0, and node_no must be kept in
	 * step with it.
	 */
	int menuno[] = { 1, 0, 0, 0, 0, 0, 0 };
	private int i = 0;

	String sr;
	boolean try_over = false;
	boolean game_start = false;
	boolean into_level = false;

	public ChooseLevel(Menu menu, SundayLawn Gm, boolean sound) {
		this.sound = sound;
		this.menu1 = menu;
		this.Gm = Gm;

		// These strings are both the drawn labels and the keys that pick each level's tile files
		// when it starts.
		String[] str = { "LEVEL1", "LEVEL2", "LEVEL3", "LEVEL4", "LEVEL5",
				"LEVEL6", "LEVEL7" };
		this.menu = str;

		keyevent = new KeyEvent();
		KeyEvent.init(this);
		h = this.getHeight();
		try {
			// If the load fails, only the trace is printed and bg stays null.
			this.bg = Image.createImage("/Splash.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// extra height gained by switching to full screen mode
			full_screen = this.getHeight();
			this.setFullScreenMode(true);
			// Example: a height of 300 before the switch and 320 after gives full_screen 20, so
			// height becomes 320.
			full_screen = this.getHeight() - full_screen;
			height += full_screen;
			
			String[] s = { "Start", "high Score", "Sound Off","Exit" };
			width = this.getWidth();
			node = s;
			X = width / 2;
			Y = height / 2;
			X_in = X;
			Y_in = Y;
			x = width / 2;
			y = height / 2;
			// There is one slot per level, and paint fills them on its first pass. Until then
			// every box has width 0, so checkNode cannot match and returns -1.
			nodex = new int[7];
			nodey = new int[7];
			node_width = new int[7];
			node_height = new int[7];
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the first index whose box contains the point: strictly within half of node_width on
	 * either side of the center nodex, and strictly between nodey and nodey + node_height.
	 * Example: nodex 120 and width 100 accept x from 71 to 169.
	 */
	int checkNode(int x, int y) {
		for (int i = 0; i < menu.length; i++) {
			if (x > (nodex[i] - (node_width[i] / 2))
					&& x < (nodex[i] + (node_width[i] / 2)))
				if (y > nodey[i] && y < (nodey[i] + node_height[i])) {
					return i;
				}
		}
		return -1;

	}

	public void pointerPressed(int x, int y) {
		
		
		// This is a square 10 to 80 pixels in from the bottom-right corner. On a 240x320 canvas it
		// covers x 161..229 and y 241..309. Handling continues after exitGame returns.
		if(((x<this.getWidth()-10)&&(x>this.getWidth()-80))&&((y<this.getHeight()-10)&&(y>this.getHeight()-80)))
			exitGame();

		temp = checkNode(x, y);
		if (temp != -1) {
			// A touch on the entry that is already highlighted starts it. A touch on any other
			// entry only moves the highlight there, so starting a new level takes two taps.
			if (temp == node_no) {
				

				// game_start stops later presses from building a second MapHandler.
				if (!game_start) {
					// LEVELn loads the pair tile(n+1).GT and tile(n+1).tl. The map size passed is
					// always 240x320, whatever the canvas size.
					if (menu[node_no].equals("LEVEL1"))
						Handler=new MapHandler(240, 320, "/tile2.GT","/tile2.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL2"))
						Handler=new MapHandler(240, 320, "/tile3.GT","/tile3.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL3"))
						Handler=new MapHandler(240, 320, "/tile4.GT","/tile4.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL4"))
						Handler=new MapHandler(240, 320, "/tile5.GT","/tile5.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL5"))
						Handler=new MapHandler(240, 320, "/tile6.GT","/tile6.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL6"))
						Handler=new MapHandler(240, 320, "/tile7.GT","/tile7.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
					if (menu[node_no].equals("LEVEL7"))
						Handler=new MapHandler(240, 320, "/tile8.GT","/tile8.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);

				}

				game_start = true;

			} else {
				// Clears the old highlight before node_no changes. Each label matches exactly one
				// test, so the chain sets menuno[node_no] to 0 once.
				if (menu[node_no].equals("LEVEL1"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL2"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL3"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL4"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL5"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL6"))
					menuno[node_no] = 0;
				if (menu[node_no].equals("LEVEL7"))
					menuno[node_no] = 0;
				
				
				node_no = temp;
				if (menu[node_no].equals("LEVEL1"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL2"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL3"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL4"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL5"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL6"))
					menuno[node_no] = 1;
				if (menu[node_no].equals("LEVEL7"))
					menuno[node_no] = 1;
				
			}

		}

		this.repaint();
	}

	protected void keyPressed(int keyCode) {
	keycode = keyCode;

		
		if (KeyEvent.KEY_SOFT_RIGHT == keyCode)
			exitGame();
		
		// move selection to the next level
		if (keycode == -2) {

			if (menu[node_no].equals("LEVEL1"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL2"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL3"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL4"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL5"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL6"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL7"))
				menuno[node_no] = 0;
			

			// With seven entries, moving forward from index 6 wraps to 0.
			node_no++;
			if (node_no >= menu.length)
				node_no = 0;

			if (menu[node_no].equals("LEVEL1"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL2"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL3"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL4"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL5"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL6"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL7"))
				menuno[node_no] = 1;
			
		}

		// move selection to the previous level
		if (keycode == -1) {

			if (menu[node_no].equals("LEVEL1"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL2"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL3"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL4"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL5"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL6"))
				menuno[node_no] = 0;
			if (menu[node_no].equals("LEVEL7"))
				menuno[node_no] = 0;
			
			// Moving back from index 0 wraps to 6, the last entry.
			node_no--;
			if (node_no < 0)
				node_no = menu.length - 1;

			if (menu[node_no].equals("LEVEL1"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL2"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL3"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL4"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL5"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL6"))
				menuno[node_no] = 1;
			if (menu[node_no].equals("LEVEL7"))
				menuno[node_no] = 1;
			
		}

		// fire / key 5 / center soft key starts the selected level
		if (keycode == -5 || keycode == KEY_NUM5 ||  KeyEvent.KEY_SOFT_CENTER==keycode) {
			

			// This is the same start step as the touch path, and it is guarded the same way
			// against rebuilding.
			if (!game_start) {
				if (menu[node_no].equals("LEVEL1"))
					Handler=new MapHandler(240, 320, "/tile2.GT","/tile2.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL2"))
					Handler=new MapHandler(240, 320, "/tile3.GT","/tile3.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL3"))
					Handler=new MapHandler(240, 320, "/tile4.GT","/tile4.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL4"))
					Handler=new MapHandler(240, 320, "/tile5.GT","/tile5.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL5"))
					Handler=new MapHandler(240, 320, "/tile6.GT","/tile6.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL6"))
					Handler=new MapHandler(240, 320, "/tile7.GT","/tile7.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				if (menu[node_no].equals("LEVEL7"))
					Handler=new MapHandler(240, 320, "/tile8.GT","/tile8.tl", this.menu1, menu[node_no],this.Gm, this.sound,this);
				
			}
			game_start = true;

		}

		this.repaint();
	}

	public void exitMenu() {

	}

	public void exitGame() {
		
		
		// Exiting is delegated to the Menu that created this screen.
		menu1.exitMenu();

	}

	/**
	 * Until a level is chosen, this draws the list. Afterwards it draws the loading text and hands
	 * the display to Handler once into_level is true, only once: setting a screen that is already
	 * current again hides it, which would pause the level.
	 */
	protected void paint(Graphics g) {

		if (!game_start) {
			g.setColor(1, 190, 181);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.fillRect(0, 0, width, height);
			g.setColor(109, 203, 48);
			g.fillRect(0, 0,this.getWidth(), this.getHeight());
			
			g.setColor(0, 0, 0);
			g.drawString("Select Level", this.getWidth() / 2,
					(this.getHeight() / 6)-20, Graphics.HCENTER | Graphics.BOTTOM);
			// The x and y fields are reused as the drawing cursor. Example: at height 320, rows
			// start at y 53 and step 40, and each label is drawn 15 pixels above its row.
			x = this.getWidth() / 2;
			y = this.getHeight() / 6;
			for (int i = 0; i < menu.length; i++) {
				try {
					if (menuno[i] == 1) {
						g.setColor(255, 255, 255);
						g.drawString(menu[i], x, y-15,
								Graphics.HCENTER | Graphics.TOP);
					} else {
						g.setColor(0, 0, 0);
						g.drawString(menu[i], x, y-15,
								Graphics.HCENTER | Graphics.TOP);
					}
					// Boxes are recorded only on the first paint, so a later size change does not
					// move them. Each box starts 35 pixels above its row, 20 above the label's
					// top, and is getHeight()/8 tall.
					if (first) {
						nodex[i] = x;
						nodey[i] = y - 35;
						node_width[i] = 100;
						node_height[i] = this.getHeight() / 8;
					}
					y += height / 8;
				} catch (Exception e) {
					System.out.println("paint " + e.toString());
					e.printStackTrace();
				}
			}
			// Cleared after the first full pass, so the hit boxes are never recomputed.
			first = false;

			g.setColor(0, 0, 0);
			g.drawString("Back", width - 20, height - 10,
					Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			g.setColor(1, 190, 181);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			g.setColor(0, 0, 0);
			g.drawString("LOADING...", this.getWidth() / 2, this.getHeight()/2,
					Graphics.HCENTER | Graphics.TOP);
			
			// Requests another paint, so the into_level check below runs again on the next pass
			// while loading is shown.
			this.repaint();
			
			
			if(into_level){
				Display.getDisplay(Gm).setCurrent(Handler);	
				into_level = false;
			}
					
		}
	}

	public void run() {
		if (!try_over) {
			
		}
	}

}
