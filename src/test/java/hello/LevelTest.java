/*
 * Plays the game's levels through Phone's headless MIDlet and checks what they do frame by frame.
 * level and choose reach a level from a fresh start by menu keys. hide or pause then stop the
 * level's own loop, so that play can advance it one paint at a time while pressing scripted keys,
 * and shows reads the picture of the last paint. Each test starts its own MIDlet and reads the
 * level's private fields by name, so renaming such a field in the game breaks these tests. hide
 * must run on a freshly started LEVEL1, because the frame count it returns is what play takes as
 * its first frame.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * What the levels do, played through the real MIDlet in MicroEmulator's headless launcher. Once a
 * level is hidden, each frame() runs exactly one frame, so play needs no timing.
 */
public class LevelTest {

    static final Class[] NONE = new Class[0];
    static final Object[] NO = new Object[0];
    /**
     * shows finds one of these only where some pixel of the last painted screen has exactly this
     * RGB value, alpha ignored.
     */
    static final int MOWER = 0xC83232, MUSHROOM = 0xE03C8C, FENCE = 0x8C6E46, TURTLE = 0x6E4B1E, TREE = 0x145A14;

    /**
     * A key sequence that mows all of LEVEL1 by key presses alone: U30 means "press up before
     * frame 30".
     */
    static final String MOW_LEVEL1 = "U30 L31 R32 D65 L68 U114 L115 D138 L146 R147 D184 L187 R188 U189 R190 U191 R192 U193 L196 D201 L209 "
            + "R210 D216 L219 U238 L241 U253 L254 U257 L258 U261 L262 U265 L266 U269 L270 U273 L274 U277 L278 U281 "
            + "L282 U285 D286 R290 D327 L330 R331 D355 L358 U395 L398 D431 L434 R435 D449 L452 R453 D495 L498 D544 "
            + "L547 R548 D590 L593 D603 L606 R607 D617 L620 U643 L646 U647 L650 R653 L654 U675 L676 U679 L680 U683 "
            + "L684 U687 L688 U691 L698 U699 R700 U701 L704 D714 L731 R732 D760 L763 D800 L803 R804 D869 L872 D941 "
            + "L944 R945 D1010 L1013 U1064 L1067 D1070 L1073";

    /** Starts the MIDlet, then chooses LEVELn by keys and waits for it to show. */
    static Object level(int n) {
        Phone.menu();
        return choose(n);
    }

    /** From a menu with New Game highlighted, chooses LEVELn by keys and waits for it to show. */
    static Object choose(int n) {
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.ChooseLevel");
        // The list opens with LEVEL1 highlighted, so n - 1 Down presses reach LEVELn, and the
        // second Select starts it.
        for (int i = 1; i < n; i++)
            Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.MapHandler");
        return Phone.current();
    }

    /**
     * Hides LEVEL1, which stops its loop, and answers how many frames it has played: turtle 0
     * starts walking left from cell 2 at 4 px a frame.
     */
    static int hide(Object level) {
        // Stopping the loop first keeps the turtle's fields still while they are read.
        pause(level);
        // The count holds only while turtle 0 still walks left, so hide must come before the
        // turtle turns at the grass's end.
        assertEquals(MapHandler.CHAR_LEFT, ((int[]) Phone.get(level, "turtle_DIR"))[0]);
        // Each 32 px cell takes 8 frames at 4 px a frame. A turtle in cell 1 at x = 20 has played
        // (2 - 1) * 8 + (32 - 20) / 4 = 11 frames, and one still in cell 2 at x = 32 has played 0.
        return (2 - ((int[]) Phone.get(level, "turtle_i"))[0]) * 8 + (32 - ((int[]) Phone.get(level, "turtle_x"))[0]) / 4;
    }

    /** Hides the level and waits for the frame under way, and one it may have asked for, to end. */
    static void pause(Object level) {
        Phone.call(level, "hideNotify", NONE, NO);
        try {
            // The sleep gives the frame already running time to end; sync then waits until the
            // display's queued events, such as a repaint that frame asked for, have been handled.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Phone.sync();
    }

    /** Plays frames from up to (not including) to, pressing the keys of script; answers the last frame's texts. */
    static String play(Object level, int from, int to, String script) {
        String texts = null;
        // An empty script splits into one empty entry, which the length check below skips, so play
        // then presses nothing.
        String[] keys = script.split(" ");
        for (int frame = from; frame < to; frame++) {
            for (int k = 0; k < keys.length; k++) {
                // Each entry is a letter and a frame number, and the letter's place in UDLR gives
                // the key code: U -> -1 (UP), D -> -2, L -> -3, R -> -4, matching Phone's
                // constants. D30 is pressed just before the paint that plays frame 30, and every
                // entry is scanned on every frame.
                if (keys[k].length() > 1 && Integer.parseInt(keys[k].substring(1)) == frame)
                    Phone.key(-1 - "UDLR".indexOf(keys[k].charAt(0)));
            }
            // Each paint of the hidden level plays one frame; only the last frame's texts and
            // screen image are kept.
            texts = Phone.texts(level);
        }
        return texts;
    }

    /**
     * The level's clock reading; tests compare two readings to see whether it has stopped or moved
     * on.
     */
    static long clock(Object level) {
        return ((Long) Phone.get(level, "total_time")).longValue();
    }

    static boolean shows(int rgb) {
        int[] pixels = new int[240 * 320];
        // Reads the 240x320 image that the last Phone.texts drew into, so shows means something
        // only after such a paint.
        Phone.screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++) {
            // Masking drops the alpha byte, so 0xFF2E8B2E still matches 0x2E8B2E.
            if ((pixels[i] & 0xFFFFFF) == rgb)
                return true;
        }
        return false;
    }

    @Test
    public void everyLevelLoadsAndRuns() {
        for (int n = 1; n <= 7; n++) {
            Object level = level(n);
            // tileids must hold a square of entries, 20 to a side for levels 1 to 5 and 30 for 6
            // and 7: 400 / 20 = 20 and 900 / 30 = 30.
            assertEquals(n <= 5 ? 20 : 30, ((int[]) Phone.call(Phone.get(level, "mapInfo"), "getTileids", NONE, NO)).length
                    / (n <= 5 ? 20 : 30));
            final Object running = level;
            // A clock above 0 shows the level's loop has really started before it is paused.
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return clock(running) > 0;
                }
            }, "the clock runs");
            pause(level);
            String texts = Phone.texts(level);
            // Just after the start the mowed share reads 0% or 1% and the clock is under ten
            // seconds, hence 00:00:0 followed by one digit.
            assertTrue("LEVEL" + n + " has just begun: " + texts, texts.matches("[01]%\nBack\n00:00:0\\d\n"));
            assertTrue("LEVEL" + n + " mower", shows(MOWER));
            assertTrue("LEVEL" + n + " fence", shows(FENCE));
            assertTrue("LEVEL" + n + " grass", shows(0x2E8B2E));
            Phone.key(Phone.SOFT_RIGHT);
            Phone.waitForScreen("hello.Menu");
            Phone.start();
        }
    }

    @Test
    public void aMapCutShortIsRefused() throws Exception {
        Phone.start();
        // MapInfo is loaded through the MIDlet's own class loader, since the game's classes live
        // there and not in the test's.
        Constructor map = Phone.midlet().getClass().getClassLoader().loadClass("hello.MapInfo").getDeclaredConstructor(InputStream.class);
        map.setAccessible(true);
        byte[] tl = Files.readAllBytes(Paths.get("target/classes/tile2.tl"));
        // Reflection wraps whatever the constructor throws in InvocationTargetException, which
        // counts as a refusal here; a normal return fails the test.
        int[] cuts = {600, 850};
        for (int i = 0; i < cuts.length; i++) {
            try {
                map.newInstance(new ByteArrayInputStream(tl, 0, cuts[i]));
                fail("a map cut at byte " + cuts[i] + " loads");
            } catch (InvocationTargetException e) {
                // refused
            }
        }
    }

    @Test
    public void levelChosenByTaps() {
        Phone.menu();
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.ChooseLevel");
        Object list = Phone.current();
        int[] x = (int[]) Phone.get(list, "nodex");
        int[] y = (int[]) Phone.get(list, "nodey");
        // The first tap on LEVEL3's node only moves the highlight there, and the second, at the
        // same spot, starts that level.
        Phone.tap(x[2], y[2] + 20);
        Phone.tap(x[2], y[2] + 20);
        Phone.waitForScreen("hello.MapHandler");
        assertEquals("LEVEL3", Phone.get(Phone.current(), "level"));
    }

    @Test
    public void mowerMowsScrollsAndStopsAtTheBorder() {
        Object level = level(1);
        int k = hide(level);
        String texts = play(level, k, 40, "");
        // After 40 frames without keys, the mower's map y (start_y plus its screen char_y) is
        // still 32.
        assertEquals(0, Phone.integer(level, "char_y") + Phone.integer(level, "start_y") - 32);
        // A start_x above 0 means the view has moved right with the mower.
        assertTrue("the map scrolls", Phone.integer(level, "start_x") > 0);
        int[] tiles = (int[]) Phone.call(Phone.get(level, "mapInfo"), "getTileids", NONE, NO);
        assertEquals("row 2 is mowed behind the mower", 4, tiles[20 * 2 + 5]);
        // The first line of the texts is the mowed share, which is 3% at frame 40.
        assertEquals(3 + "%", texts.substring(0, texts.indexOf('\n')));
        play(level, 40, 100, "");
        int x = Phone.integer(level, "char_x") + Phone.integer(level, "start_x");
        // Two more frames leave the map x unchanged, so by frame 100 the mower has stopped at the
        // border, more than 500 px along and so past the width of one 240 px screen.
        play(level, 100, 102, "");
        assertEquals("the border stops it", x, Phone.integer(level, "char_x") + Phone.integer(level, "start_x"));
        assertTrue(x > 500);
    }

    @Test
    public void keysAndSwipesTurnTheMowerAndAMushroomStopsIt() {
        Object level = level(1);
        // Down pressed before frame 12 turns the mower. By frame 60 it has stopped at map x 160,
        // and two more frames do not move it.
        play(level, hide(level), 60, "D12");
        assertEquals(MapHandler.CHAR_DOWN, ((Byte) Phone.get(level, "curr_direction")).intValue());
        assertEquals("stopped above the mushroom at (5, 10)", 5 * 32, Phone.integer(level, "char_x") + Phone.integer(level, "start_x"));
        int y = Phone.integer(level, "char_y") + Phone.integer(level, "start_y");
        play(level, 60, 62, "");
        assertEquals(y, Phone.integer(level, "char_y") + Phone.integer(level, "start_y"));
        assertEquals(10, Phone.integer(level, "char_j"));
        assertTrue(shows(MUSHROOM));

        // Digit key 4 turns the mower left at once, without a frame being played. The swipes then
        // turn it up (a drag 100 px upward) and right (a drag 100 px across and only 20 down).
        Phone.key('4');
        assertEquals(MapHandler.CHAR_LEFT, ((Byte) Phone.get(level, "curr_direction")).intValue());
        Phone.swipe(120, 200, 120, 100);
        assertEquals(MapHandler.CHAR_UP, ((Byte) Phone.get(level, "curr_direction")).intValue());
        Phone.swipe(100, 100, 200, 120);
        assertEquals(MapHandler.CHAR_RIGHT, ((Byte) Phone.get(level, "curr_direction")).intValue());
    }

    @Test
    public void turtleWalksItsRowAndTouchingOneIsGameOver() {
        Object level = level(1);
        int k = hide(level);
        // By frame 17 turtle 0 has turned back to the right while still in cell 2.
        play(level, k, 17, "");
        assertEquals("turned at the grass's end", MapHandler.CHAR_RIGHT, ((int[]) Phone.get(level, "turtle_DIR"))[0]);
        assertEquals(2, ((int[]) Phone.get(level, "turtle_i"))[0]);
        // Down before frame 30 steers the mower into the turtle's path, and by frame 75 the level
        // paints Game Over above the Back label.
        String texts = play(level, 17, 75, "D30");
        assertTrue(texts, texts.startsWith("Game Over\nBack\n"));
        assertTrue(shows(TURTLE) && shows(TREE));
        long time = clock(level);
        // Fifteen more frames after Game Over must leave total_time unchanged.
        play(level, 75, 90, "");
        assertEquals("the clock stops", time, clock(level));
    }

    @Test
    public void level1CanBeMowedToTheEndByKeys() {
        Object level = level(1);
        // Starting at hide's frame count and playing to frame 1087 with the script's presses mows
        // all 320 grass tiles and paints LEVEL COMPLETED.
        String texts = play(level, hide(level), 1087, MOW_LEVEL1);
        assertEquals(320, Phone.integer(level, "no_of_grass2"));
        assertTrue(texts, texts.indexOf("LEVEL COMPLETED") >= 0);
        assertTrue(Phone.flag(level, "level_comp"));
        long time = clock(level);
        texts = play(level, 1087, 1090, "");
        assertEquals("the clock stops", time, clock(level));

        // The clock is the last line together with its newline: searching back from length - 2
        // skips the final newline, so texts ending in Back\n00:01:35\n give 00:01:35\n.
        String clock = texts.substring(texts.lastIndexOf('\n', texts.length() - 2) + 1);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("hello.Menu");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        // Top Score must list that time for LEVEL1 and none for LEVEL2; the clock text already
        // ends in a newline, so the next line joins it directly.
        assertTrue(Phone.scoreTexts().startsWith("LEVEL1 > " + clock + "LEVEL2 > 00:00:00\n"));
    }

    @Test
    public void backTapLeavesTheLevel() {
        Object level = level(1);
        Displayable screen = (Displayable) level;
        // 30 px in from the right and 20 px up from the bottom lies on the level's Back label.
        // Leaving this way sets game_over and returns to a menu without the logo.
        Phone.tap(screen.getWidth() - 30, screen.getHeight() - 20);
        Phone.waitForScreen("hello.Menu");
        assertFalse(Phone.flag(Phone.current(), "logo"));
        assertTrue(Phone.flag(level, "game_over"));
    }

    /** Stands in for the level's player and records the calls the level makes. */
    static Player recorder(final StringBuffer calls) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        // Each call the level makes is logged by its name followed by a space, and
                        // every call returns null.
                        calls.append(m.getName()).append(' ');
                        return null;
                    }
                });
    }

    @Test
    public void musicFollowsTheLevelAndHidingPausesIt() {
        Object level = level(1);
        // Sound starts on, so the level has made a real player by the time it opens.
        assertNotNull("sound on makes a player from /Tramp3.mp3", Phone.get(level, "player"));
        StringBuffer calls = new StringBuffer();
        // The recorder replaces the real player only now, so only the stop, start and close calls
        // made after this point are logged.
        Phone.set(level, "player", recorder(calls));
        pause(level);
        assertTrue(Phone.flag(level, "pause"));
        long time = clock(level);
        // A short wait with the level hidden must not move its clock.
        Phone.settle();
        assertEquals("the clock is paused", time, clock(level));
        Phone.call(level, "showNotify", NONE, NO);
        // showNotify restarts the level, and the repaint lets its loop run again so the clock can
        // pass the paused value.
        Phone.display().repaint();
        final Object running = level;
        final long paused = time;
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return clock(running) > paused;
            }
        }, "the clock runs again");
        Phone.key(Phone.SOFT_RIGHT);
        // Hiding stopped the music, showing started it, and Back stopped and closed it, in that
        // order.
        assertEquals("stop start stop close ", calls.toString());

        level = level(1);
        // With no player, the level's hide and show must still work, as they do when the music
        // failed to load.
        Phone.set(level, "player", null);
        pause(level);
        Phone.call(level, "showNotify", NONE, NO);
        Phone.call(level, "hideNotify", NONE, NO);
        assertTrue("a level whose music failed to load hides and shows", Phone.flag(level, "pause"));

        Phone.menu();
        // Down twice and Select turn the sound entry off, and Up twice returns to New Game, so
        // choose(1) starts LEVEL1 with sound off.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertNull("sound off makes no player", Phone.get(choose(1), "player"));
    }
}
