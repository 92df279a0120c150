/*
 * Runs one level of a tile-map game on a full-screen MIDP Canvas. The constructor loads the tile,
 * character and element graphics and a tile map. It then builds a Tile array from the map ids and
 * counts cells with id 2 or 3, and swaps in turtle, mushroom and tree arrays and a speed chosen by
 * the level name. Each paint call draws the visible window of the map, moves and draws every
 * turtle, moves the character and rewrites the cells it passes from 2 or 3 to 4. It then draws the
 * percentage and timer, and asks for the next frame until the game is over, complete or paused.
 * Key and pointer input go through keyPressed, which turns the character, snaps it to tile
 * boundaries and rolls back when checkMove rejects the new cell. The position is split between the
 * scroll offset start_x/start_y and the screen position char_x/char_y, and calculateCharI derives
 * the cell char_i/char_j from their sum.
 */
package hello;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MapHandler extends Canvas implements Runnable {
  //Add tile module.
  GTantra tileSet;
  /**
   * Supplies tile width and height, the column and row counts, the tile id array and the flip
   * flags that drawMapHeavy, the movement code and the cell calculations all read.
   */
  MapInfo mapInfo;
  Score score1;

  /**
   * One Tile per map cell in row-major order, at index cellXCount * row + column, built by
   * set_obstacle. tile_type is a byte copy of the id as loaded, so the 4s that move_character
   * writes into the id array later do not change what checkMove and checkTurtleMove read here.
   */
  Tile[] temp_map = null;  //to create temporary map

  int screenWidth;
  int screenHeight;

  int mushroomI = 5;
  int mushroomJ = 10;
  int mushroomI1 = 13;
  int mushroomJ1 = 3;
  /**
   * Parallel arrays giving the column (mushroomi) and row (mushroomj) of each mushroom cell for
   * LEVEL1. Later levels replace both arrays together in the constructor. checkGrass and checkMove
   * treat these cells as blocked, and drawStaticItem draws them.
   */
  int[] mushroomi = {5, 13, 4, 13};
  int[] mushroomj = {10, 3, 4, 12};
  /**
   * Parallel column and row arrays for the trees, replaced per level in the constructor and drawn
   * by drawStaticItem.
   */
  int[] treei = {3, 4, 5, 6, 7, 8, 9};
  int[] treej = {14, 14, 14, 14, 14, 14, 14};

  /**
   * Direction codes shared by curr_direction, turtle_DIR and every direction switch; a
   * next_direction of 0 means no direction.
   */
  public static final int CHAR_RIGHT = 4;
  public static final int CHAR_LEFT = 3;
  public static final int CHAR_UP = 1;
  public static final int CHAR_DOWN = 2;

  GTantra char_gt;
  GTantra element_gt;

  /**
   * Passed to setColor(int) as an RGB value, so 0 paints cells outside the map black.
   */
  private static final int OUTSIDE_MAP_TILE_COLOR = 0;

  // Clip variables
  private int clipX;
  /**
   * Single slot for the clip that setClipNSave saves and restoreSetClip puts back, so a second
   * save before a restore would overwrite the first.
   */
  private int clipY;
  private int clipWidth;
  private int clipHeight;

  /**
   * Sprite position on screen in pixels; the character's map position is char_x + start_x and
   * char_y + start_y.
   */
  public int char_x;
  public int char_y;
  public int char_dx;
  public int char_dy;
  /**
   * Map cell of the character as set by calculateCharI, shifted by direction-dependent offsets;
   * checkMove and checkCollision compare against it.
   */
  public int char_i;
  public int char_j;
  /**
   * Working copies of char_x and char_y taken by the cell calculations before they divide by the
   * tile size.
   */
  public int CHAR_X;
  public int CHAR_Y;
  /**
   * Scroll offset: the map pixel drawn at the screen's top-left corner. The movement code keeps
   * start_x between 0 and mapWidth - screenWidth.
   */
  public int start_x;
  public int start_y;
  public int char_direction = CHAR_RIGHT;
  boolean is_moving = false;
  /**
   * Facing direction. It picks the sprite in draw_char, the branch in move_character, the
   * neighbour that checkMove tests and the cell offsets in calculateCharI.
   */
  public byte curr_direction = CHAR_RIGHT;
  public byte next_direction = 0;
  /**
   * Direction saved at the start of keyPressed; used for the rollback and by changeDir.
   */
  public byte before_direction;

  /**
   * Position saved at the start of every move_character call; keyPressed reads before_Char_x in
   * one branch of its negative-x handling.
   */
  int before_Char_x;
  int before_Char_y;
  /**
   * Snapshot taken at the start of keyPressed and restored when the turned character lands on a
   * cell that checkMove rejects. Only start_x is saved for the scroll, so start_y is not rolled
   * back.
   */
  int before_Char_x1;
  int before_Char_y1;
  int before_start_x1;

  /**
   * Never assigned in the shown code; the constructor passes it to set_obstacle, which does not
   * read its parameter.
   */
  Graphics g;
  public boolean key_lock = false;
  /**
   * Each of game_over, level_comp and pause stops paint from requesting the next frame.
   */
  public boolean game_over = false;
  public boolean level_comp = false;
  public boolean sound;
  public boolean pause = false;

  //turtle
  int[] turtle_x = {32, 32};
  /**
   * Parallel per-turtle arrays: turtle_x/turtle_y are pixel offsets inside the cell, turtle_DIR is
   * the direction, and turtle_i/turtle_j are the cell column and row. paint loops over
   * turtle_i.length, so every array here must be at least that long.
   */
  int[] turtle_y = {32, 32};
  int[] turtle_DIR = {CHAR_LEFT, CHAR_RIGHT};
  int[] turtle_i = {2, 4};
  int[] turtle_j = {11, 17};

  final int turtle_L = CHAR_LEFT;
  final int turtle_R = CHAR_RIGHT;
  final int turtle_U = CHAR_UP;
  final int turtle_D = CHAR_DOWN;
  /**
   * Pointer press (px1, py1) and release (px2, py2) points, the key code pkey that pointerReleased
   * makes from the drag, and the scaled drag slope.
   */
  int px1, px2, py1, py2, pkey, slope;
  /**
   * no_of_grass is the target count: cells with id 2 or 3 minus one per mushroom. no_of_grass2
   * counts cells rewritten to 4, percent is their ratio, and game_speed is the number of pixels
   * the character moves per frame.
   */
  int no_of_grass, no_of_grass2, percent, game_speed = 8;
  Menu menu;
  SundayLawn Gm;
  /**
   * Music stream, player and volume control, created by music() only when sound is on; exitGame,
   * hideNotify and showNotify also check sound before touching the player.
   */
  InputStream in;
  Player player;
  VolumeControl vc;
  String level;
  /**
   * hh:mm:ss form of total_time, refreshed every frame and written with the score by exitGame.
   */
  String total_time_text = "";
  /**
   * Start time of the current paint call, used both to pace the frame and to add the frame's
   * duration to total_time.
   */
  long millis;
  /**
   * Play time in milliseconds accumulated by paint; pauseTime holds the value saved by hideNotify.
   */
  long total_time = 0;
  long pauseTime = 0;
  ChooseLevel cl;

  /**
   * Order matters here: the tile map must be loaded before set_obstacle builds temp_map, and the
   * count loop reads temp_map. Each level block then replaces the arrays and subtracts its
   * mushroom count. Only OutOfMemoryError is caught; if it strikes, the steps after it, including
   * music() and setting cl.into_level, do not run.
   */
  public MapHandler(int screenWidth, int screenHeight, String gtFilePath, String tlFilePath, Menu menuScreen, String levelName, SundayLawn sundayLawn, boolean soundOn, ChooseLevel cl1) {
    try {
      sound = soundOn;
      level = levelName;
      menu = menuScreen;
      Gm = sundayLawn;
      cl = cl1;
      //Create an instance of the prepared gTantra module.
      tileSet = new GTantra();
      tileSet.Load(GTantra.getFileByteData(gtFilePath), true);

      //Create an instance of prepared tile map instance. This contains data on arrangement of tiles and width and height of tiles.
      mapInfo = new MapInfo("".getClass().getResourceAsStream(tlFilePath));

      // Instead set these values using screen resolution.
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;

      setFullScreenMode(true);

      // Read again after full-screen mode is switched on, so the canvas size in that mode replaces
      // the size passed in; every scroll limit and centring rule uses these values.
      this.screenWidth = getWidth();
      this.screenHeight = getHeight();

      char_gt = new GTantra();
      char_gt.Load(GTantra.getFileByteData("/character.GT"), true);

      element_gt = new GTantra();
      element_gt.Load(GTantra.getFileByteData("/fixedelement.GT"), true);
      // The starting cell is column 1, row 1; set_obstacle also moves char_x and char_y to that
      // cell's pixel origin.
      char_i = 1;
      char_j = 1;
      set_obstacle(this.g);

      // Counts cells whose loaded id is 2 or 3. For example, 200 such cells with 4 mushrooms
      // leaves a target of 196 after the level block subtracts the mushrooms.
      for (int j = 0; j < mapInfo.getCellYCount(); j++) {
        for (int k = 0; k < mapInfo.getCellXCount(); k++) {
          if (temp_map[(mapInfo.getCellXCount()) * j + k].tile_type == 3 || temp_map[(mapInfo.getCellXCount()) * j + k].tile_type == 2)
            no_of_grass++;
        }
      }
      System.out.println("no_of_grass1 " + no_of_grass);
      KeyEvent.init(this);

      // Subtracts one cell per mushroom, because checkGrass keeps move_character from rewriting
      // any cell listed in mushroomi/mushroomj.
      if (level.equals("LEVEL1")) {
        no_of_grass -= mushroomi.length;
        game_speed = 7;
      }

      // From here each level block assigns fresh arrays, and their lengths set how many turtles,
      // mushrooms and trees the level has. The turtle arrays must stay equal in length to one
      // another, and so must each row/column pair.
      if (level.equals("LEVEL2")) {
        turtle_j[1] = 16;

        int turtle_x2[] = {32, 32, 32};
        int turtle_y2[] = {32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT};
        int turtle_i2[] = {2, 4, 10};
        int turtle_j2[] = {11, 16, 6};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;

        int mushroomi1[] = {5, 16, 4, 13};
        int mushroomj1[] = {13, 6, 4, 12};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {17, 17, 11, 5, 9, 10, 11};
        int treej1[] = {2, 17, 4, 9, 9, 9, 13};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
        game_speed = 7;
      }

      if (level.equals("LEVEL3")) {
        // LEVEL3 and LEVEL7 start the character one tile further right than the cell set_obstacle
        // chose.
        char_x = char_x + mapInfo.getTileWidth();
        turtle_j[1] = 16;
        int turtle_x2[] = {32, 32, 32};
        int turtle_y2[] = {32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT};
        int turtle_i2[] = {2, 4, 10};
        int turtle_j2[] = {8, 16, 5};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;

        int mushroomi1[] = {2, 16, 7, 14, 11};
        int mushroomj1[] = {8, 6, 2, 9, 2};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {1, 11, 7, 6, 12, 2};
        int treej1[] = {11, 7, 7, 6, 6, 11};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
        game_speed = 8;
      }

      if (level.equals("LEVEL4")) {
        int turtle_x2[] = {32, 32, 32};
        int turtle_y2[] = {32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT};
        int turtle_i2[] = {2, 4, 10};
        int turtle_j2[] = {11, 16, 5};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;

        int mushroomi1[] = {2, 15, 4, 14, 11};
        int mushroomj1[] = {8, 4, 9, 17, 2};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {2, 14, 1, 15, 2, 8, 9, 10, 11};
        int treej1[] = {9, 10, 1, 10, 11, 17, 17, 17, 17};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
        game_speed = 9;

      }

      if (level.equals("LEVEL5")) {
        int turtle_x2[] = {32, 32, 32, 32};
        int turtle_y2[] = {32, 32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT, CHAR_LEFT};
        int turtle_i2[] = {6, 4, 10, 8};
        int turtle_j2[] = {10, 17, 6, 0};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;
        game_speed = 9;
        int mushroomi1[] = {15, 4, 14, 5};
        int mushroomj1[] = {4, 9, 13, 2};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {17, 17, 17, 17, 16, 3};
        int treej1[] = {3, 5, 7, 9, 15, 15};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
      }

      if (level.equals("LEVEL6")) {
        int turtle_x2[] = {32, 32, 32, 32, 32, 32, 32, 32};
        int turtle_y2[] = {32, 32, 32, 32, 32, 32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT};
        int turtle_i2[] = {6, 4, 17, 8, 17, 2, 24, 20};
        int turtle_j2[] = {10, 17, 10, 0, 4, 26, 26, 20};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;

        game_speed = 10;

        int mushroomi1[] = {17, 22, 3, 15, 5, 4, 5, 3, 6, 20, 22, 3, 26, 25, 25, 26, 26, 13, 17, 18, 19};
        int mushroomj1[] = {4, 4, 5, 14, 2, 6, 7, 16, 16, 19, 22, 26, 26, 26, 18, 18, 3, 6, 9, 9, 9};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {10, 10, 10, 10, 7, 7, 7, 7, 1, 25, 26, 25, 26};
        int treej1[] = {5, 7, 9, 11, 5, 7, 9, 11, 17, 9, 11, 13, 15};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
      }

      if (level.equals("LEVEL7")) {
        char_x = char_x + mapInfo.getTileWidth();

        int turtle_x2[] = {32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32};
        int turtle_y2[] = {32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32};
        int turtle_DIR2[] = {CHAR_LEFT, CHAR_RIGHT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT, CHAR_LEFT};
        int turtle_i2[] = {6, 4, 17, 8, 17, 2, 24, 20, 20, 19, 13};
        int turtle_j2[] = {10, 17, 11, 0, 4, 26, 26, 20, 24, 0, 2};
        turtle_x = turtle_x2;
        turtle_y = turtle_y2;
        turtle_DIR = turtle_DIR2;
        turtle_i = turtle_i2;
        turtle_j = turtle_j2;
        game_speed = 10;

        int mushroomi1[] = {22, 3, 4, 3, 6, 20, 20, 3, 26, 25, 25, 25, 13, 17, 19, 9, 19, 23, 5};
        int mushroomj1[] = {4, 5, 6, 16, 16, 19, 23, 26, 26, 26, 18, 19, 7, 9, 9, 23, 17, 13, 12};
        mushroomi = mushroomi1;
        mushroomj = mushroomj1;

        int treei1[] = {1, 1, 1, 2, 2, 2, 12, 14, 16, 18, 1, 2, 3};
        int treej1[] = {9, 11, 13, 9, 11, 13, 4, 4, 4, 4, 27, 18, 18};
        treei = treei1;
        treej = treej1;
        no_of_grass -= mushroomi.length;
      }
      System.out.println("w " + getWidth() + " h " + getHeight());
      music();
      // Reached only when the setup above finished without running out of memory.
      cl.into_level = true;
    } catch (OutOfMemoryError ex) {
      System.out.println("shake " + ex);
    }
  }

  /**
   * When sound is on, streams /Tramp3.mp3 as audio/mpeg and realizes the player. It sets the
   * volume to 80 on the 0–100 scale if a VolumeControl exists, loops without end (count -1) and
   * starts playback. Any exception is printed, which can leave the player unset.
   */
  public void music() {
    if (sound) {
      try {
        this.in = this.getClass().getResourceAsStream("/Tramp3.mp3");
        this.player = Manager.createPlayer(in, "audio/mpeg");
        this.player.realize();
        this.vc = (VolumeControl) this.player.getControl("VolumeControl");

        if (this.vc != null) this.vc.setLevel(80);

        this.player.setLoopCount(-1);

        this.player.start();
      } catch (Exception ex) {
        System.out.println("music " + ex.toString());
      }
    }
  }

  /**
   * Parses a fixed-position "hh:mm:ss" string into seconds, the reverse of millisToString's
   * format. For example, "01:02:03" gives 3600 + 120 + 3 = 3723.
   */
  long toSeconds(String s) {
    String h = s.substring(0, 2);
    String m = s.substring(3, 5);
    String sec = s.substring(6);
    return (Integer.parseInt(h) * 60 * 60) + (Integer.parseInt(m) * 60) + (Integer.parseInt(sec));
  }

  /**
   * Draws a screen-sized window of the map whose top-left is map pixel (x, y), placed at the
   * screen origin.
   */
  public void drawMap(Graphics g, int x, int y, int width, int height) {
    drawMapHeavy(g, 0, 0, width, height, x, y);
  }

  //This function saves the previous clip values and then stores the new clip values.
  private void setClipNSave(int x, int y, int w, int h, Graphics g) {
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
    // clipRect intersects with the current clip rather than replacing it, so the drawing area
    // never grows beyond what the caller allowed.
    g.clipRect(x, y, w, h);
  }

  //Restores last saved clip values.
  private void restoreSetClip(Graphics g) {
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  //Draws the map area starting at (mapPosX, mapPosY) onto the screen at (drawingX, drawingY).
  private void drawMapHeavy(Graphics g, int drawingX, int drawingY, int width, int height, int mapPosX, int mapPosY) {
    //Save previous clip parameters and sets new clip.
    setClipNSave(drawingX, drawingY, width, height, g);

    int temp_x = 0;
    int temp_y = 0;

    int[] moduleIds = mapInfo.getTileids();
    byte[] flagIds = mapInfo.getFlipFlagId();

    //Represents onscreen x and y.
    int x;
    int y;
    //Represents the position on the map.
    int j;
    int i;
    // diffX and diffY are how far the window's left and top edges fall inside their first tile,
    // negated so that the first tile is drawn partly off screen. With 32-pixel tiles and mapPosX
    // 70, diffX becomes -6, so column 2 is drawn at x = -6. With mapPosX -10, the remainder is -10
    // and diffX becomes -22, so map pixel 0 lands at screen x 10.
    int diffX = mapPosX % mapInfo.getTileWidth();
    int diffY = mapPosY % mapInfo.getTileHeight();
    if ((mapPosY < 0) && (diffY != 0)) {
      diffY = -(mapInfo.getTileHeight() - Math.abs(diffY));
    } else {
      diffY = -diffY;
    }
    if ((mapPosX < 0) && (diffX != 0)) {
      diffX = -(mapInfo.getTileWidth() - Math.abs(diffX));
    } else {
      diffX = -diffX;
    }

    //Iterate through all onscreen tiles. Start position could be negative, when the screen area is outside the map area.
    for (y = drawingY, j = mapPosY; j < (mapPosY + height + Math.abs(diffY)); y += mapInfo.getTileHeight(), j += mapInfo.getTileHeight()) {
        //Var cellIdY is the row of the currently selected tile.
        int cellIdY = j / mapInfo.getTileHeight();
        // The bound adds |diffX| (and |diffY| for rows) so the extra, partly visible tile at the
        // right or bottom edge is still drawn.
        for (x = drawingX, i = mapPosX; i < (mapPosX + width + Math.abs(diffX)); x += mapInfo.getTileWidth(), i += mapInfo.getTileWidth()) {
          // Integer division truncates toward zero, so i = -10 gives column 0; the i >= 0 and j >=
          // 0 tests below keep such positions on the fill-colour path instead of drawing cell 0.
          int cellIdX = i / mapInfo.getTileWidth();

          //Var modId is the index of the currently selected tile.
          int modId = ((cellIdY) * mapInfo.getCellXCount()) + cellIdX;

          //Positions outside the map are filled with a plain color.
          if ((j >= 0) && (i >= 0) && ((cellIdX) >= 0) && ((cellIdY) >= 0) && (cellIdX < mapInfo.getCellXCount()) && (cellIdY < mapInfo.getCellYCount())) {
            tileSet.DrawModule(g, moduleIds[modId], x + diffX, y + diffY, flagIds[modId]);
          } else {
            g.setColor(OUTSIDE_MAP_TILE_COLOR);
            g.fillRect(x + diffX, y + diffY, mapInfo.getTileWidth(), mapInfo.getTileHeight());
          }
        }
      }

      //Restore previous clip parameters.
      restoreSetClip(g);
    }

    /**
     * Moves one turtle 4 pixels per frame along its row and then draws it. turtle_x runs from 32
     * down to 4 going left, or from 0 up to 28 going right, before the turtle steps to the next
     * cell. Moving left from i = 2 with x = 4 gives x = 0, so i becomes 1 and x becomes 32; with
     * 32-pixel tiles the turtle is drawn at 64 both before and after the step. The turtle reverses
     * when the cell below and ahead fails checkTurtleMove.
     */
    public void move_Turtle (Graphics g,int index){
      switch (turtle_DIR[index]) {
        case CHAR_LEFT:
          turtle_x[index] -= 4;
          if (turtle_x[index] < 4) {
            turtle_i[index]--;
            turtle_x[index] = 32;
          }
          // Stepping past column 0 puts the turtle back in column 0 and sets it to CHAR_DOWN;
          // neither switch in this method has a case for down or up.
          if (turtle_i[index] < 0) {
            turtle_i[index]++;
            turtle_DIR[index] = CHAR_DOWN;
          }
          if (!checkTurtleMove(turtle_i[index], turtle_j[index] + 1)) {
            turtle_DIR[index] = CHAR_RIGHT;
            turtle_i[index]++;
          }
          break;
        case CHAR_RIGHT:
          turtle_x[index] += 4;
          if (turtle_x[index] > 28) {
            turtle_i[index]++;
            turtle_x[index] = 0;
          }
          if (turtle_i[index] >= mapInfo.getCellXCount()) {
            turtle_i[index]--;
            turtle_DIR[index] = CHAR_UP;
          }
          if (!checkTurtleMove(turtle_i[index] + 1, turtle_j[index] + 1)) {
            turtle_DIR[index] = CHAR_LEFT;
          }
          break;
      }

      g.setColor(0, 0, 0);
      switch (turtle_DIR[index]) {
        case CHAR_LEFT:
          // The screen position is the cell times the tile width, minus the scroll offset, plus
          // the offset inside the cell, drawn 10 pixels lower. Left and right differ only in the
          // fifth argument (0 or 1).
          char_gt.render(g, 4, turtle_i[index] * mapInfo.getTileWidth() - start_x + turtle_x[index], turtle_j[index] * mapInfo.getTileWidth() - start_y + turtle_y[index] + 10, 0, true);
          break;
        case CHAR_RIGHT:
          char_gt.render(g, 4, turtle_i[index] * mapInfo.getTileWidth() - start_x + turtle_x[index], turtle_j[index] * mapInfo.getTileWidth() - start_y + turtle_y[index] + 10, 1, true);
          break;
      }
    }

    /**
     * Runs once per frame, and only while the current cell passes checkMove. In each direction the
     * sprite moves on screen until it reaches the screen middle, then the map scrolls until
     * start_x or start_y hits its limit, then the sprite moves on toward the screen edge. For
     * example, with screenWidth 240 and a 24-pixel frame, a right-moving sprite advances until
     * char_x reaches 108, then start_x grows to mapWidth - 240, then char_x grows to 240 minus the
     * frame width. The cells ahead are then rewritten from id 2 or 3 to 4.
     */
    public void move_character () {
      next_direction = 0;
      before_Char_x = char_x;
      before_Char_y = char_y;
      if (char_i >= 0 && char_j >= 0) {
        if (checkMove(char_i, char_j)) {

          if (curr_direction == CHAR_UP) {
            if (char_y > screenHeight / 2) {
              char_y -= game_speed;
            } else if (char_y > 0) {
              if (start_y > 0) {
                start_y -= game_speed;
                // Clamps at 0 because game_speed need not divide the remaining scroll; for
                // example, start_y 5 with speed 7 would otherwise give -2.
                if (start_y < 0) start_y = 0;
              } else char_y -= game_speed;
            } else {
              if (start_y > 0) {
                start_y -= game_speed;
                if (start_y < 0) start_y = 0;
              } else char_y = 0;
            }
          } else if (curr_direction == CHAR_DOWN) {
            if (char_y < screenHeight / 2 - mapInfo.getTileHeight()) {
              char_y += game_speed;
            } else if (char_y < screenHeight - char_gt.getFrameHeight(1) - char_gt.getFrameHeight(1) / 4) {
              if (start_y < (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight) {
                start_y += game_speed;
                if (start_y > (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight)
                  start_y = (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight;
              } else char_y += game_speed;
            } else {
              if (start_y < (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight) {
                start_y += game_speed;
                if (start_y > (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight)
                  start_y = (mapInfo.getTileHeight() * mapInfo.getCellYCount()) - screenHeight;
              } else char_y = screenHeight - char_gt.getFrameHeight(1) - char_gt.getFrameHeight(1) / 4;
            }
          } else if (curr_direction == CHAR_LEFT) {
            if (char_x > screenWidth / 2 + char_gt.getFrameWidth(0) / 2) {
              char_x -= game_speed;
            } else if (char_x > char_gt.getFrameWidth(1)) {
              if (start_x > 0) {
                start_x -= game_speed;
                if (start_x < 0) start_x = 0;
              } else char_x -= game_speed;
            } else {
              if (start_x > 0) {
                start_x -= game_speed;
                if (start_x < 0) start_x = 0;
              } else char_x = char_gt.getFrameWidth(1);
            }
          } else if (curr_direction == CHAR_RIGHT) {

            if (char_x < screenWidth / 2 - char_gt.getFrameWidth(0) / 2) {
              char_x += game_speed;
            } else if (char_x < screenWidth - char_gt.getFrameWidth(1)) {
              if (start_x < (mapInfo.getTileWidth() * mapInfo.getCellXCount() - screenWidth)) {
                start_x += game_speed;
                if (start_x > (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth)
                  start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
              } else char_x += game_speed;
            } else {
              if (start_x < (mapInfo.getTileWidth() * mapInfo.getCellXCount() - screenWidth)) {
                start_x += game_speed;
                if (start_x > (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth)
                  start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
              } else char_x = screenWidth - char_gt.getFrameWidth(1);
            }
          }

          // crop_i and crop_j are the character's unrounded map cell. The offsets below move it
          // one row down for up, left and right, and two rows down for down, and extend the span
          // two columns ahead when moving sideways.
          int crop_i = -1;
          int crop_j = -1;
          crop_i = (char_x + start_x) / (mapInfo.getTileWidth());
          crop_j = (char_y + start_y) / (mapInfo.getTileHeight());
          // Overwrites char_i and char_j with cells taken from screen coordinates only; paint
          // calls calculateCharI after this method to restore the map-based cell.
          calculateScreenCharI();
          int s_i, l_i, tmp;
          s_i = l_i = crop_i;
          switch (curr_direction) {
            case CHAR_UP:
              crop_j++;
              break;
            case CHAR_DOWN:
              crop_j += 2;
              break;
            case CHAR_LEFT:
              crop_i -= 2;
              crop_j++;
              break;
            case CHAR_RIGHT:
              crop_i += 2;
              crop_j++;
              break;
          }
          l_i = crop_i;
          // Orders the span so the loop runs from low to high column. Moving left from crop_i 7
          // gives s_i 7 and l_i 5, which are swapped to cover columns 5, 6 and 7.
          if (s_i > l_i) {
            tmp = s_i;
            s_i = l_i;
            l_i = tmp;
          }
          // Writes go straight into the array returned by getTileids, the same accessor
          // drawMapHeavy uses for the ids it draws.
          int[] moduleIds = mapInfo.getTileids();
          if (crop_i >= 0 && crop_i < mapInfo.getCellXCount() && crop_j >= 0 && crop_j < mapInfo.getCellYCount()) {

            for (int i = s_i; i <= l_i; i++) {
              // Rewrites only cells that are not mushrooms and whose id is still 2 or 3, so a cell
              // rewritten to 4 is never counted twice.
              if (checkGrass(i, crop_j) && (moduleIds[(mapInfo.getCellXCount() * crop_j) + i] == 2 || moduleIds[(mapInfo.getCellXCount() * crop_j) + i] == 3)) {

                if (curr_direction == CHAR_DOWN) {
                  // Moving down, the cell counts only once the sprite's lower edge is more than 20
                  // pixels into a 32-pixel row.
                  if (((char_y + start_y + char_gt.getFrameHeight(8)) % 32) > 20) {
                    moduleIds[(mapInfo.getCellXCount() * crop_j) + i] = 4;
                    no_of_grass2++;
                  }
                } else {
                  moduleIds[(mapInfo.getCellXCount() * crop_j) + i] = 4;
                  no_of_grass2++;
                }

              }
            }
          }
        }
      }
    }

    /**
     * Returns false when (ci, cj) matches any listed mushroom cell, by a linear scan of the
     * parallel arrays.
     */
    public boolean checkGrass ( int ci, int cj){
      for (int i = 0; i < mushroomi.length; i++) {
        if (ci == mushroomi[i] && cj == mushroomj[i]) return false;
      }
      return true;
    }

    /**
     * Draws one frame in layer order: background, map, fixed items, turtles, then the character on
     * top. calculateCharI runs before the turtle loop so collisions use the character's current
     * cell, and again after move_character so the drawn state matches the new position. It then
     * sleeps to pace frames at about 80 ms. The repaint call at the end chains the next frame,
     * which makes paint the game loop.
     */
    protected void paint (Graphics g){
      millis = System.currentTimeMillis();
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, screenWidth, screenHeight);

      drawMap(g, start_x, start_y, screenWidth, screenHeight);

      drawStaticItem(g);

      calculateCharI();

      for (int i = 0; i < turtle_i.length; i++) {
        move_Turtle(g, i);
        checkCollision(g, i);
      }

      move_character();
      calculateCharI();

      draw_char(g, curr_direction);

      if (game_over) {
        g.setColor(255, 255, 255);
        g.drawString("Game Over", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
      }
      g.setColor(255, 255, 255);
      if (!game_over && !level_comp) {
        // For example, 49 cells rewritten out of 196 gives 4900 / 196 = 25%.
        percent = (no_of_grass2 * 100) / no_of_grass;
        g.drawString("" + percent + "%", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
      }
      g.drawString("Back", screenWidth - 20, screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
      // No new frame is requested from here once the game is over, the level is complete or the
      // canvas is paused.
      if (!game_over && !level_comp && !pause) repaint();

      // percent keeps its last value after level_comp is set, so this message is drawn again on
      // any later paint.
      if (percent == 100) {
        g.drawString("LEVEL COMPLETED", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        level_comp = true;
      }
      try {
        // Sleeps for whatever remains of 80 ms and at least 1 ms; a frame that took 30 ms sleeps
        // 50.
        if ((80 - (System.currentTimeMillis() - millis)) < 0) Thread.sleep(1);
        else Thread.sleep(80 - (System.currentTimeMillis() - millis));
      } catch (Exception e) {
        System.out.println(e);
      }
      // Adds the whole paint duration, sleep included, so each running frame adds about 80 ms;
      // time stops when the game is over or the level is complete.
      if (!game_over && !level_comp) total_time += System.currentTimeMillis() - millis;
      g.setColor(255, 255, 255);
      total_time_text = millisToString(total_time);
      g.drawString(total_time_text, (screenWidth - (screenWidth / 12)), (screenHeight / 20), Graphics.TOP | Graphics.RIGHT);

    }

    /**
     * Picks sprite 2 for up, 1 for down and 0 for left and right, with left and right differing
     * only in the fifth argument. The small x nudges for up and down appear to compensate for
     * sprite width.
     */
    private void draw_char (Graphics g,byte direction){

      calculateCharI();
      switch (direction) {
        case CHAR_UP:
          char_gt.render(g, 2, char_x - 3, char_y, 0, true);
          g.setColor(0, 0, 0);
          break;
        case CHAR_DOWN:
          char_gt.render(g, 1, char_x - 5, char_y, 0, true);
          g.setColor(0, 0, 0);
          break;
        case CHAR_LEFT:
          char_gt.render(g, 0, char_x, char_y, 1, true);
          g.setColor(0, 0, 0);
          break;
        case CHAR_RIGHT:
          char_gt.render(g, 0, char_x, char_y, 0, true);
          g.setColor(0, 0, 0);
          break;
      }
    }

    /**
     * For each cell, creates a Tile holding the loaded id, sets side bits 0 to 3, sets percent to
     * 10000 and records the cell's pixel origin. Ids 2, 3 and 4 get reachable = 1 and grass_type =
     * id, and every other id gets reachable = 0. It finishes by putting the character at the pixel
     * origin of column 1, row 1, which is index cellXCount + 1.
     */
    private void set_obstacle (Graphics g){
      int[] moduleIds = mapInfo.getTileids();
      temp_map = new Tile[(mapInfo.getCellYCount()) * (mapInfo.getCellXCount())];
      for (int j = 0; j < mapInfo.getCellYCount(); j++) {
        for (int k = 0; k < mapInfo.getCellXCount(); k++) {
          temp_map[(mapInfo.getCellXCount()) * j + k] = new Tile();
          temp_map[(mapInfo.getCellXCount()) * j + k].tile_type = (byte) moduleIds[(mapInfo.getCellXCount()) * j + k];
          temp_map[(mapInfo.getCellXCount()) * j + k].side |= 1 << 0;
          temp_map[(mapInfo.getCellXCount()) * j + k].side |= 1 << 1;
          temp_map[(mapInfo.getCellXCount()) * j + k].side |= 1 << 2;
          temp_map[(mapInfo.getCellXCount()) * j + k].side |= 1 << 3;
          temp_map[(mapInfo.getCellXCount()) * j + k].percent = 10000;
          if (temp_map[(mapInfo.getCellXCount()) * j + k].tile_type > 1 && temp_map[(mapInfo.getCellXCount()) * j + k].tile_type < 5) {
            temp_map[(mapInfo.getCellXCount()) * j + k].reachable = 1;
            temp_map[(mapInfo.getCellXCount()) * j + k].grass_type = temp_map[(mapInfo.getCellXCount()) * j + k].tile_type;
          } else {
            temp_map[(mapInfo.getCellXCount()) * j + k].reachable = 0;
          }
          temp_map[(mapInfo.getCellXCount()) * j + k].tile_x = k * mapInfo.getTileWidth();
          temp_map[(mapInfo.getCellXCount()) * j + k].tile_y = j * mapInfo.getTileHeight();

        }
      }
      char_x = temp_map[(mapInfo.getCellXCount()) + 1].tile_x;
      char_y = temp_map[(mapInfo.getCellXCount()) + 1].tile_y;
    }

    /**
     * Records the drag start. A press more than 10 and less than 80 pixels from both the right and
     * bottom edges ends the game; on a 240x320 screen that box is x 161 to 229 and y 241 to 309.
     */
    public void pointerPressed (
    int x, int y)
    {
      px1 = x;
      py1 = y;
      if (x < (screenWidth - 10) && x > (screenWidth - 80) && y < (screenHeight - 10) && y > (screenHeight - 80)) {
        exitGame();
      }

    }

    /**
     * Turns the drag from press to release into the key codes keyPressed understands: -1 up, -2
     * down, -3 left, -4 right. A release at the exact press point leaves pkey unchanged, so the
     * previous direction is sent again.
     */
    public void pointerReleased (int x, int y){
      px2 = x;
      py2 = y;
      // Straight vertical or horizontal drags are decided here, which also keeps px2 - px1 from
      // being zero when the slope is divided below.
      if (px2 == px1) {
        if (py2 > py1) pkey = -2;
        else if (py2 < py1) pkey = -1;
      } else if (py2 == py1) {
        if (px2 > px1) pkey = -4;
        else if (px2 < px1) pkey = -3;
      } else {
        // slope is ten times dy/dx. |slope| < 10 means the drag was more horizontal than vertical.
        // For example, (100,100) to (160,120) gives slope 20*10/60 = 3, which means right (-4).
        slope = ((py2 - py1) * 10) / (px2 - px1);

        if (slope == 0) {
          if (px2 > px1) {
            pkey = -4;
          }
          if (px2 < px1) {
            pkey = -3;
          }
        }
        // On a downward drag, a positive shallow slope means dx > 0 (right) and a negative one
        // means left. On an upward drag the signs swap. |slope| >= 10 means a steep drag: down
        // here, up in the branch below. For example, (100,100) to (90,160) gives 600 / -10 = -60,
        // which means down (-2).
        if (py2 > py1) {
          if (slope < 10 && slope > -10) {
            if (slope < 10 && slope > 0) pkey = -4;
            else if (slope > -10 && slope < 0) pkey = -3;
          } else pkey = -2;
        } else if (py2 < py1) {
          if (slope < 10 && slope > -10) {
            if (slope < 10 && slope > 0) pkey = -3;
            else if (slope > -10 && slope < 0) pkey = -4;
          } else pkey = -1;
        }
      }

      keyPressed(pkey);
    }

    /**
     * Turns the character by a key code. It first snapshots direction and position, then adjusts
     * char and scroll positions according to both the new and the current direction and snaps them
     * to tiles with calculateCharX/Y. It then corrects a negative char_x and validates the
     * resulting cell with checkMove. Pressing the key of the current direction matches none of the
     * inner branches and only reassigns curr_direction.
     */
    protected void keyPressed ( int keyCode)
    {
      before_direction = curr_direction;
      before_Char_x1 = char_x;
      before_Char_y1 = char_y;
      before_start_x1 = start_x;
      // next_direction was just set to 0, so the block below runs on every call.
      next_direction = 0;

      if (next_direction == 0) {
        key_lock = false;

        // -1 to -4 are up, down, left and right, the same codes pointerReleased makes. The
        // number keys 2, 8, 4 and 6 do the same.
        if (keyCode == -4 || keyCode == KEY_NUM6) {

          if (curr_direction == CHAR_UP) {

            if (char_y - mapInfo.getTileHeight() < 0) {
              char_y -= mapInfo.getTileHeight();
            }

            calculateCharX();
            calculateCharY();
          } else if (curr_direction == CHAR_DOWN) {
            System.out.println("s3 " + start_y + " c " + char_y + " mod " + ((start_y + char_y) % 32));

            if (((char_y + char_gt.getFrameHeight(8) + start_y) % 32) >= 16) {

              System.out.println("mod " + ((char_y + char_gt.getFrameHeight(1) + start_y) % 32));
            }
            // Steps the scroll down a tile when the character is at least half a tile into its row
            // and screenHeight % 32 is 14 to 16, as with a height of 240 (240 % 32 = 16).
            if (((char_y + start_y) % mapInfo.getTileHeight()) >= (mapInfo.getTileHeight() / 2) && ((screenHeight % 32)) >= 14 && ((screenHeight % 32)) <= 16) {
              start_y += mapInfo.getTileHeight();
            }
            if (start_y >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight) {
              char_y += start_y - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenHeight;
              start_y = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight;
            }

            System.out.println("s4 " + start_y + " c " + char_y);
            calculateCharX();
            calculateCharY();
            System.out.println("s5 " + start_y + " c " + char_y);

          } else if (curr_direction == CHAR_LEFT) {

            // Steps two tiles back to the left, taking the step from the scroll where possible.
            // With 32-pixel tiles, start_x 100 becomes 36; start_x 50 becomes 18 and char_x drops
            // by 32; start_x 20 leaves the scroll alone and char_x drops by 64.
            if (start_x > 2 * mapInfo.getTileWidth()) {
              start_x -= 2 * mapInfo.getTileWidth();
            } else if (start_x > mapInfo.getTileWidth()) {
              start_x -= mapInfo.getTileWidth();
              char_x -= mapInfo.getTileWidth();
            } else {
              char_x -= 2 * mapInfo.getTileWidth();
            }

            // Recentres: if the sprite's centre is at or past the screen middle, the excess moves
            // from char_x into start_x, so the map position stays the same. With screenWidth 240
            // and a 20-pixel frame, char_x 130 has its centre at 140, so start_x grows by 20 and
            // char_x becomes 110.
            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;
              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);
            }

            // Pins the scroll at its limit and moves the overshoot back into char_x so their sum
            // is unchanged. For example, with a limit of 400 and start_x 414, char_x gains 14 and
            // start_x becomes 400.
            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
            }

            if ((((char_y + start_y) % mapInfo.getTileHeight()) >= mapInfo.getTileHeight() / 2)) {

              start_y += mapInfo.getTileHeight();

            }
            if (start_y >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight) {
              char_y += start_y - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenHeight + start_y % 32;
              start_y = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight;

            }

            calculateCharX();
            calculateCharY();
          }
          curr_direction = CHAR_RIGHT;
        } else if (keyCode == -3 || keyCode == KEY_NUM4) {
          if (curr_direction == CHAR_UP) {

            if (char_y - mapInfo.getTileHeight() < 0) {
              char_y -= mapInfo.getTileHeight();
            }

            char_x += 2 * mapInfo.getTileWidth();

            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;

              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);
            }

            // Near the left edge with some scroll left, gives scroll back to the sprite. With a
            // 20-pixel frame, char_x 40 gives 40 - 20 - 32 = -12, so start_x drops by 12 and
            // char_x rises to 52.
            if (char_x - char_gt.getFrameWidth(1) - 32 <= 0 && start_x > 0) {
              start_x += char_x - char_gt.getFrameWidth(1) - 32;

              char_x += (char_x - char_gt.getFrameWidth(1) - 32) * -1;
            }

            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;

            }

            calculateCharX();
            calculateCharY();

          } else if (curr_direction == CHAR_DOWN) {

            char_x += 2 * mapInfo.getTileWidth();

            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;

              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);
            }

            if (char_x - char_gt.getFrameWidth(1) - 32 <= 0 && start_x > 0) {
              start_x += char_x - char_gt.getFrameWidth(1) - 32;

              char_x += (char_x - char_gt.getFrameWidth(1) - 32) * -1;

              if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
                char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
                start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;

              }

            }
            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;

            }

            if (((char_y + start_y) % mapInfo.getTileHeight()) >= (mapInfo.getTileHeight() / 2) && ((screenHeight % 32)) >= 14 && ((screenHeight % 32)) <= 16) {
              start_y += mapInfo.getTileHeight();
            }
            if (start_y >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight) {
              char_y += start_y - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenHeight;
              start_y = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenHeight;
            }

            calculateCharX();
            calculateCharY();

          } else if (curr_direction == CHAR_RIGHT) {

            char_x += 2 * mapInfo.getTileWidth();

            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;

              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);
            }

            if (char_x - char_gt.getFrameWidth(1) - 32 <= 0 && start_x > 0) {
              start_x += char_x - char_gt.getFrameWidth(1) - 32;

              char_x += (char_x - char_gt.getFrameWidth(1) - 32) * -1;
            }
            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;

            }

            calculateCharX();
            calculateCharY();

          }
          curr_direction = CHAR_LEFT;
        } else if (keyCode == -1 || keyCode == KEY_NUM2) {
          if (curr_direction == CHAR_RIGHT) {

            // Screens wider than 400 pixels shift one tile here; narrower ones shift two.
            if (screenWidth > 400) char_x += mapInfo.getTileWidth();
            else char_x += 2 * mapInfo.getTileWidth();

            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;
              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);

            }

            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
            }

            calculateCharX();
            calculateCharY();
          } else if (curr_direction == CHAR_LEFT) {
            char_x -= 2 * mapInfo.getTileWidth();

            calculateCharX();
            calculateCharY();

          }
          curr_direction = CHAR_UP;
        } else if (keyCode == -2 || keyCode == KEY_NUM8) {

          if (curr_direction == CHAR_RIGHT) {

            char_x += mapInfo.getTileWidth();

            // Recentres only if the larger scroll would still be within its limit, so a sprite
            // near the right map edge keeps its screen position.
            if (char_x + (char_gt.getFrameWidth(1) / 2) >= screenWidth / 2 && start_x + char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2 <= mapInfo.getTileWidth() * mapInfo.getCellXCount() - screenWidth) {
              start_x += char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2;

              char_x -= (char_x + (char_gt.getFrameWidth(1) / 2) - screenWidth / 2);

            }

            if (start_x >= (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
              char_x += start_x - (mapInfo.getTileWidth() * mapInfo.getCellXCount()) + screenWidth;
              start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
            }
            if (screenWidth <= 400) {
              char_x += mapInfo.getTileWidth();
            }

            calculateCharX();
            calculateCharY();
          } else if (curr_direction == CHAR_LEFT) {

            char_x -= 2 * mapInfo.getTileWidth();

            calculateCharX();
            calculateCharY();
          }
          curr_direction = CHAR_DOWN;
        }
      }

      // A negative char_x is absorbed into the scroll when start_x can cover it. For example,
      // char_x -20 with start_x 50 gives char_x 30 and start_x 0, the same map position. Otherwise
      // the sprite is placed at a direction-dependent x near the left edge.
      calculateCharI();
      if (char_x < 0) {
        if (start_x >= (char_x * -1)) {
          char_x += start_x;
          start_x = 0;
        } else if (char_x < 0) {
          char_x = 0;
          switch (curr_direction) {
            case CHAR_DOWN:
              char_x = char_gt.getFrameWidth(8) + 32;
              break;
            case CHAR_LEFT:
              char_x = char_gt.getFrameWidth(0) + 32;
              break;
          }
        } else {
          char_x = before_Char_x;
        }
        calculateCharX();
        calculateCharY();
      }
      // If the new cell fails checkMove, changeDir nudges the sprite one tile back and the check
      // runs once more; a second failure restores the snapshot. A negative cell index restores it
      // without any check. The soft-right exit is tested only on the valid-cell path.
      if (char_i >= 0 && char_j >= 0) {
        if (!checkMove(char_i, char_j)) {
          changeDir();
          if (!checkMove(char_i, char_j)) {

            curr_direction = before_direction;
            char_x = before_Char_x1;
            char_y = before_Char_y1;
            start_x = before_start_x1;
          }
          calculateCharI();
        }
        if (KeyEvent.KEY_SOFT_RIGHT == keyCode) {
          exitGame();
        }

      } else {
        curr_direction = before_direction;
        char_x = before_Char_x1;
        char_y = before_Char_y1;
        start_x = before_start_x1;
        calculateCharI();
      }
    }

    void changeDir () {
      // Moves the sprite back one tile along x. If the previous direction was down, it also
      // moves up one tile, using the tile width as the step.
      switch (curr_direction) {
        case CHAR_UP:
          char_x -= mapInfo.getTileWidth();
          break;
        case CHAR_DOWN:
          char_x -= mapInfo.getTileWidth();
          break;
        case CHAR_LEFT:
          char_x += mapInfo.getTileWidth();
          if (before_direction == CHAR_DOWN) char_y -= mapInfo.getTileWidth();
          break;
        case CHAR_RIGHT:
          char_x -= mapInfo.getTileWidth();
          if (before_direction == CHAR_DOWN) char_y -= mapInfo.getTileWidth();
          break;
      }
      // Recomputes the cell so the second checkMove in keyPressed tests the nudged position.
      calculateCharI();
    }

    /**
     * Setting game_over stops the frame chain. A score is written with the formatted time only
     * when the level was completed. The player is stopped and closed when sound is on, and any
     * error doing so is printed rather than passed on, so menu.exitMenu is still reached.
     */
    public void exitGame () {
      game_over = true;

      if (level_comp) {
        score1 = new Score(menu, Gm);
        score1.writeRecord(total_time_text, level, total_time);
      }
      score1 = null;

      if (sound)
        try {

          player.stop();
          player.close();
        } catch (Exception ex) {
          System.out.println("player" + ex.toString());
          ex.printStackTrace();
        }

      menu.exitMenu();
    }

    /**
     * Clamps start_x to its upper limit, then rounds char_x and start_x to the nearest tile
     * multiple, with an exact half rounding down. With 32-pixel tiles, char_x 50 (remainder 18)
     * becomes 64, and 48 (remainder 16) becomes 32.
     */
    public void calculateCharX () {

      if (start_x > (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth) {
        start_x = (mapInfo.getTileWidth() * mapInfo.getCellXCount()) - screenWidth;
      }

      if ((char_x % mapInfo.getTileWidth()) > (mapInfo.getTileWidth() / 2)) {
        char_x = (char_x / mapInfo.getTileWidth() * mapInfo.getTileWidth()) + mapInfo.getTileWidth();
      } else {
        char_x = (char_x / mapInfo.getTileWidth() * mapInfo.getTileWidth());
      }

      if ((start_x % mapInfo.getTileWidth()) > (mapInfo.getTileWidth() / 2)) {
        start_x = (start_x / mapInfo.getTileWidth() * mapInfo.getTileWidth()) + mapInfo.getTileWidth();
      } else {
        start_x = (start_x / mapInfo.getTileWidth() * mapInfo.getTileWidth());
      }

    }

    /**
     * Rounds char_y and start_y to a tile multiple in the same way as calculateCharX, but applies
     * no scroll clamp first.
     */
    public void calculateCharY () {
      if ((char_y % mapInfo.getTileHeight()) > (mapInfo.getTileHeight() / 2)) {
        char_y = (char_y / mapInfo.getTileHeight() * mapInfo.getTileHeight()) + mapInfo.getTileWidth();
      } else {
        char_y = (char_y / mapInfo.getTileHeight() * mapInfo.getTileHeight());
      }
      if ((start_y % mapInfo.getTileHeight()) > (mapInfo.getTileHeight() / 2)) {
        start_y = (start_y / mapInfo.getTileHeight() * mapInfo.getTileHeight()) + mapInfo.getTileWidth();
      } else {
        start_y = (start_y / mapInfo.getTileHeight() * mapInfo.getTileHeight());
      }
    }

    /**
     * Computes the character's cell from screen coordinates alone, ignoring the scroll offset. It
     * rounds a position past half a tile up, shifts by 3 columns left or 2 right, then derives the
     * row and adds 2 for down or 1 for left or right. Each offset is applied only while the result
     * stays below the map's column or row count.
     */
    public void calculateScreenCharI ()
    {
      CHAR_X = char_x;
      char_i = ((CHAR_X) / mapInfo.getTileWidth());

      if (((CHAR_X) % mapInfo.getTileWidth()) > (mapInfo.getTileWidth() / 2) && (char_i + 1) < mapInfo.getCellXCount()) {
        char_i++;
      }
      switch (curr_direction) {
        case CHAR_LEFT:
          // The row increment in this case is overwritten when char_j is recomputed from CHAR_Y
          // below.
          if (char_i - 3 < mapInfo.getCellXCount()) {
            char_i -= 3;
          }
          if (char_j + 1 < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
        case CHAR_RIGHT:
          if (char_i + 2 < mapInfo.getCellXCount()) {
            char_i += 2;
          }
          break;
      }
      CHAR_Y = char_y;

      char_j = ((CHAR_Y) / mapInfo.getTileHeight());

      if (((CHAR_Y) % mapInfo.getTileHeight()) > (mapInfo.getTileHeight() / 2)) {
        if ((char_j + 1) < mapInfo.getCellYCount()) {
          char_j++;
        }
      }
      switch (curr_direction) {
        case CHAR_UP:
          break;
        case CHAR_DOWN:
          if (char_j + 2 < mapInfo.getCellYCount()) {
            char_j += 2;
          }
          break;
        case CHAR_LEFT:
          if (char_j + 1 < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
        case CHAR_RIGHT:
          if (char_j + 1 < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
      }
    }

    /**
     * Computes the character's map cell from char_x + start_x and char_y + start_y. It rounds past
     * half a tile and clamps at the last column, then shifts 3 columns left (not below 0) or 2
     * right (not past the last column). It then derives the row and adds 2 for down or 1 for left
     * or right, each only while inside the map. For example, with 32-pixel tiles, char_x 100 and
     * start_x 60 give column 5, which becomes 7 facing right; char_y 90 gives row 2, rounded to 3,
     * then 4. checkMove then tests the neighbour on the side opposite each offset.
     */
    public void calculateCharI () {
      CHAR_X = char_x;
      char_i = ((CHAR_X + start_x) / mapInfo.getTileWidth());

      if (((CHAR_X + start_x) % mapInfo.getTileWidth()) > (mapInfo.getTileWidth() / 2)) {
        if ((char_i + 1) < mapInfo.getCellXCount()) {
          char_i++;
        } else {
          char_i = mapInfo.getCellXCount() - 1;
        }
      }
      switch (curr_direction) {
        case CHAR_LEFT:
          if (char_i - 3 < mapInfo.getCellXCount()) {
            char_i -= 3;
          }
          if (char_i < 0) char_i = 0;
          if ((char_j + 1) < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
        case CHAR_RIGHT:
          if (char_i + 2 < mapInfo.getCellXCount()) {
            char_i += 2;
          } else {
            char_i = mapInfo.getCellXCount() - 1;
          }
          break;
      }
      CHAR_Y = char_y;

      char_j = ((CHAR_Y + start_y) / mapInfo.getTileHeight());

      if (((CHAR_Y + start_y) % mapInfo.getTileHeight()) > (mapInfo.getTileHeight() / 2)) {
        if ((char_j + 1) < mapInfo.getCellYCount()) {
          char_j++;
        }
      }
      switch (curr_direction) {
        case CHAR_UP:
          break;
        case CHAR_DOWN:
          if ((char_j + 2) < mapInfo.getCellYCount()) {
            char_j += 2;
          }
          break;
        case CHAR_LEFT:
          if ((char_j + 1) < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
        case CHAR_RIGHT:
          if ((char_j + 1) < mapInfo.getCellYCount()) {
            char_j++;
          }
          break;
      }
    }

    /**
     * Same row logic as calculateCharI, but the column comes from CHAR_X as last stored, without
     * rounding, and no offset is bounded by the map size.
     */
    public void calculateCharJ () {
      CHAR_Y = char_y;
      char_i = (CHAR_X + start_x) / mapInfo.getTileWidth();
      char_j = ((CHAR_Y + start_y) / mapInfo.getTileHeight());
      if (((CHAR_Y + start_y) % mapInfo.getTileHeight()) > (mapInfo.getTileHeight() / 2)) {
        char_j++;
      }

      switch (curr_direction) {
        case CHAR_UP:
          break;
        case CHAR_DOWN:
          char_j += 2;
          break;
        case CHAR_LEFT:
          char_j++;
          break;
        case CHAR_RIGHT:
          char_j++;
          break;
      }
    }

    /**
     * Accepts a cell only if its loaded id is 2, 3 or 4 and it is not a mushroom. A second cell
     * must also pass the id test: the one below for up, above for down, right for left and left
     * for right. The mushroom test is widened to cover that second cell for down, left and right.
     * Both cells must lie inside temp_map, or the array access throws.
     */
    public boolean checkMove ( int check_i, int check_j){
      if (temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 2)
        return false;
      switch (curr_direction) {
        case CHAR_UP:
          for (int i = 0; i < mushroomi.length; i++) {
            if (check_i == mushroomi[i] && check_j == mushroomj[i]) return false;
          }
          if (temp_map[(mapInfo.getCellXCount()) * (check_j + 1) + check_i].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * (check_j + 1) + check_i].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * (check_j + 1) + check_i].tile_type != 2)
            return false;
          break;
        case CHAR_DOWN:
          for (int i = 0; i < mushroomi.length; i++) {
            if (check_i == mushroomi[i] && (check_j == mushroomj[i] || check_j - 1 == mushroomj[i])) return false;
          }
          if (temp_map[(mapInfo.getCellXCount()) * (check_j - 1) + check_i].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * (check_j - 1) + check_i].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * (check_j - 1) + check_i].tile_type != 2)
            return false;
          break;
        case CHAR_LEFT:
          for (int i = 0; i < mushroomi.length; i++) {
            if ((check_i == mushroomi[i] || check_i + 1 == mushroomi[i]) && check_j == mushroomj[i]) return false;
          }
          if (temp_map[(mapInfo.getCellXCount()) * check_j + check_i + 1].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i + 1].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i + 1].tile_type != 2)
            return false;
          break;
        case CHAR_RIGHT:
          for (int i = 0; i < mushroomi.length; i++) {
            if ((check_i == mushroomi[i] || check_i - 1 == mushroomi[i]) && check_j == mushroomj[i]) return false;
          }
          if (temp_map[(mapInfo.getCellXCount()) * check_j + check_i - 1].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i - 1].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i - 1].tile_type != 2)
            return false;
          break;
      }
      for (int i = 0; i < mushroomi.length; i++) {
        if (check_i == mushroomi[i] && check_j == mushroomj[i]) return false;
      }
      return true;
    }

    /**
     * Tests only the loaded id (2, 3 or 4) of one cell; mushrooms do not stop turtles.
     */
    public boolean checkTurtleMove ( int check_i, int check_j ){

      if (temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 3 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 4 && temp_map[(mapInfo.getCellXCount()) * check_j + check_i].tile_type != 2)
        return false;
      else
        return true;
    }

    /**
     * Draws the mushrooms with modules 0 to 3 in turn by index, and the trees alternating between
     * modules 7 and 8, raised by 6 pixels. Module 6 is drawn in every other column starting at
     * column 1, half a tile below the top of the map. Each screen position is the cell times
     * getTileWidth() minus the scroll offset.
     */
    public void drawStaticItem (
    Graphics g)
    {
      for (int i = 0; i < mushroomi.length; i++) {

        element_gt.DrawModule(g, i % 4, mushroomi[i] * mapInfo.getTileWidth() - start_x, mushroomj[i] * mapInfo.getTileWidth() - start_y, 0);
      }
      for (int i = 0; i < treei.length; i++) {
        element_gt.DrawModule(g, i % 2 + 7, treei[i] * mapInfo.getTileWidth() - start_x, treej[i] * mapInfo.getTileWidth() - start_y - 6, 0);
      }
      for (int i = 1; i < mapInfo.getCellXCount(); i += 2) {
        element_gt.DrawModule(g, 6, i * mapInfo.getTileWidth() - start_x, mapInfo.getTileWidth() / 2 - start_y, 0);
      }
    }

    public boolean check_collision (int x1, int y1, int dx1, int dy1, int x2, int y2,
    int dx2, int dy2){

      // Strict rectangle overlap, so rectangles that only touch do not collide. (0,0,10,10)
      // against (10,0,10,10) fails 0 + 10 > 10 and returns false.
      if (x1 + dx1 > x2 && x1 < x2 + dx2 && y1 + dy1 > y2 && y1 < y2 + dy2) return true;

      return false;
    }

    /**
     * Compares cells rather than pixels, testing the character's cell against the turtle's row
     * plus one. Facing up it matches when char_j equals turtle_j or turtle_j + 1, and facing down
     * when char_j is turtle_j + 2. Facing sideways it also accepts the neighbouring column behind
     * the character. A match sets game_over, and nothing here clears it.
     */
    public void checkCollision (Graphics gr,int index){

      switch (curr_direction) {
        case CHAR_UP:
          if (char_i == turtle_i[index] && (char_j == turtle_j[index] + 1 || char_j + 1 == turtle_j[index] + 1))
            game_over = true;
          break;
        case CHAR_DOWN: {
          if (char_i == turtle_i[index] && char_j - 1 == turtle_j[index] + 1)
            game_over = true;
        }
        break;
        case CHAR_LEFT: {
          if ((char_i == turtle_i[index] || char_i + 1 == turtle_i[index]) && char_j == turtle_j[index] + 1)
            game_over = true;
        }
        break;
        case CHAR_RIGHT: {
          if ((char_i == turtle_i[index] || char_i - 1 == turtle_i[index]) && char_j == turtle_j[index] + 1)
            game_over = true;
        }
        break;
        default:
          if (char_i == turtle_i[index] && char_j == turtle_j[index] + 1)
            game_over = true;
        break;
      }
    }
    /**
     * Has no body; frames come from the repaint call at the end of paint.
     */
    public void run () {}

    /**
     * Converts milliseconds to zero-padded hh:mm:ss. For example, 3723456 ms becomes 3723 s, which
     * gives "01:02:03". One padding pass is enough for single digits, and hours of 100 or more
     * keep all their digits.
     */
    public static String millisToString (long time){
      time /= 1000;

      String seconds = Integer.toString((int) (time % 60));
      String minutes = Integer.toString((int) ((time % 3600) / 60));
      String hours = Integer.toString((int) (time / 3600));

      for (int i = 0; i < 2; i++) {
        if (seconds.length() < 2) {
          seconds = "0" + seconds;
        }

        if (minutes.length() < 2) {
          minutes = "0" + minutes;
        }

        if (hours.length() < 2) {
          hours = "0" + hours;
        }
      }

      return hours + ":" + minutes + ":" + seconds;
    }

    protected void hideNotify () {
      // Setting pause stops paint from chaining frames, and total_time is saved so showNotify can
      // restore it.
      pause = true;
      pauseTime = total_time;

      if (sound)
        try {
          player.stop();
        } catch (Exception ex) {
          System.out.println("player" + ex.toString());
          ex.printStackTrace();
        }
    }

    protected void showNotify () {
      pause = false;
      // Restores the time saved by hideNotify, dropping anything a paint call added after the
      // canvas was hidden, and restarts the music when sound is on.
      total_time = pauseTime;

      if (sound)
        try {
          player.start();
        } catch (Exception ex) {
          System.out.println("player" + ex.toString());
          ex.printStackTrace();
        }
    }
  }
