/*
 * Checks the main menu through the real MIDlet: its logo and splash, the highlight moved by keys
 * and taps, the sound switch and the screens it opens. The menu's state is read from its private
 * fields, above all menu, whose image names mark the highlighted entry with ON. Each test starts a
 * new MIDlet. After Back, the current menu is a new object, which newMenuAfter checks and returns
 * for the test's next steps.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * What the main menu does, played through the real MIDlet in MicroEmulator's headless launcher.
 */
public class MenuTest {

    static String entries(Object menu) {
        // The highlighted entry's image ends in ON.png. The sound entry's name shows the opposite
        // of the sound flag: SoundOff while sound is on.
        return Arrays.asList((String[]) Phone.get(menu, "menu")).toString();
    }

    /** Taps the middle of menu entry k, whose box the first menu paint recorded. */
    static void tapEntry(Object menu, int k) {
        int[] x = (int[]) Phone.get(menu, "nodex");
        int[] y = (int[]) Phone.get(menu, "nodey");
        int[] h = (int[]) Phone.get(menu, "node_height");
        // Aims at the entry's left x and half its height down, which lies inside the entry's box.
        Phone.tap(x[k], y[k] + h[k] / 2);
    }

    static Object newMenuAfter(Object old) {
        Phone.waitForScreen("hello.Menu");
        Object menu = Phone.current();
        // Back builds a fresh Menu rather than showing the old one, and that menu skips both the
        // logo and the splash.
        assertNotSame(old, menu);
        assertFalse("no logo", Phone.flag(menu, "logo"));
        assertFalse("no splash", Phone.flag(menu, "start"));
        return menu;
    }

    @Test
    public void startShowsLogoThenBlinkingSplashThenMenu() {
        final Object menu = Phone.start();
        assertNotNull(Phone.get(menu, "Logo"));
        Phone.waitUntilFalse(menu, "logo");
        assertTrue("the bar grew for about 500 paints", Phone.integer(menu, "i") >= 500);
        assertTrue("splash", Phone.flag(menu, "start"));
        // Press Any Key blinks by flipping press, so a change in its value proves the blink runs.
        final boolean press = Phone.flag(menu, "press");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.flag(menu, "press") != press;
            }
        }, "Press Any Key blinks");

        // Any key, here digit 1, ends the splash and leaves New Game highlighted.
        Phone.key('1');
        Phone.waitUntilFalse(menu, "start");
        assertEquals("[/NewGameON.png, /TopScore.png, /SoundOff.png, /Exit.png]", entries(menu));
        assertEquals(0, Phone.integer(menu, "node_no"));
    }

    @Test
    public void tapDismissesSplash() {
        Object menu = Phone.start();
        Phone.waitUntilFalse(menu, "logo");
        // A tap anywhere, here the middle of the screen, ends the splash as well.
        Phone.tap(120, 160);
        Phone.waitUntilFalse(menu, "start");
        assertEquals(0, Phone.integer(menu, "node_no"));
    }

    @Test
    public void keysMoveHighlightWithWrapAround() {
        Object menu = Phone.menu();
        Phone.key(Phone.DOWN);
        assertEquals("[/NewGame.png, /TopScoreON.png, /SoundOff.png, /Exit.png]", entries(menu));
        Phone.key(Phone.UP);
        // From Top Score, Up returns to New Game, and a second Up wraps to Exit, the last of the
        // four entries.
        Phone.key(Phone.UP);
        assertEquals("New Game -> Exit", "[/NewGame.png, /TopScore.png, /SoundOff.png, /ExitON.png]", entries(menu));
        Phone.key(Phone.DOWN);
        assertEquals("Exit -> New Game", "[/NewGameON.png, /TopScore.png, /SoundOff.png, /Exit.png]", entries(menu));
        assertEquals(0, Phone.integer(menu, "node_no"));
    }

    @Test
    public void tapsMoveHighlightThenActivate() {
        Object menu = Phone.menu();
        // (3, 3) lies outside every entry box, so nothing changes.
        Phone.tap(3, 3);
        assertEquals("a tap outside every entry does nothing", "[/NewGameON.png, /TopScore.png, /SoundOff.png, /Exit.png]", entries(menu));
        // The first tap on an entry only moves the highlight and the second activates it, so sound
        // flips only on the second tap, and Top Score opens only on the second tap too.
        tapEntry(menu, 2);
        assertEquals("[/NewGame.png, /TopScore.png, /SoundOffON.png, /Exit.png]", entries(menu));
        assertTrue(Phone.flag(menu, "sound"));
        tapEntry(menu, 2);
        assertEquals("[/NewGame.png, /TopScore.png, /SoundOnON.png, /Exit.png]", entries(menu));
        assertFalse(Phone.flag(menu, "sound"));
        tapEntry(menu, 1);
        assertSame(menu, Phone.current());
        tapEntry(menu, 1);
        Phone.waitForScreen("hello.Score");
    }

    @Test
    public void soundEntryFlipsSoundBySelect() {
        Object menu = Phone.menu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        assertEquals("[/NewGame.png, /TopScore.png, /SoundOnON.png, /Exit.png]", entries(menu));
        assertFalse(Phone.flag(menu, "sound"));
        // Digit 5 acts as Select.
        Phone.key('5');
        assertEquals("[/NewGame.png, /TopScore.png, /SoundOffON.png, /Exit.png]", entries(menu));
        assertTrue(Phone.flag(menu, "sound"));
    }

    @Test
    public void topScoreShowsEmptyTableAndBackReturnsToNewMenu() {
        Object menu = Phone.menu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.Score");
        assertEquals(ScoreTest.EMPTY, Phone.scoreTexts());
        Phone.key(Phone.SOFT_RIGHT);
        menu = newMenuAfter(menu);

        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.Score");
        Displayable score = Phone.current();
        // 5 px in from the bottom right corner misses Back, while 30 px in and 20 px up hits it.
        Phone.tap(score.getWidth() - 5, score.getHeight() - 5);
        assertSame("the outermost pixels are no Back", score, Phone.current());
        Phone.tap(score.getWidth() - 30, score.getHeight() - 20);
        newMenuAfter(menu);
    }

    @Test
    public void newGameShowsLevelList() {
        Object menu = Phone.menu();
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.ChooseLevel");
        Object levels = Phone.current();
        assertEquals("[1, 0, 0, 0, 0, 0, 0]", Arrays.toString((int[]) Phone.get(levels, "menuno")));
        Phone.key(Phone.UP);
        // menuno marks the highlighted level with a 1. Up from LEVEL1 wraps to LEVEL7, and Down
        // from LEVEL7 wraps to LEVEL1.
        assertEquals("LEVEL1 -> LEVEL7", "[0, 0, 0, 0, 0, 0, 1]", Arrays.toString((int[]) Phone.get(levels, "menuno")));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals("LEVEL7 -> LEVEL1 -> LEVEL2", "[0, 1, 0, 0, 0, 0, 0]", Arrays.toString((int[]) Phone.get(levels, "menuno")));

        int[] x = (int[]) Phone.get(levels, "nodex");
        int[] y = (int[]) Phone.get(levels, "nodey");
        // The first tap on LEVEL5 only highlights it, so game_start stays false.
        Phone.tap(x[4], y[4] + 20);
        assertEquals("[0, 0, 0, 0, 1, 0, 0]", Arrays.toString((int[]) Phone.get(levels, "menuno")));
        assertFalse("a first tap only moves the highlight", Phone.flag(levels, "game_start"));
        Phone.key(Phone.SOFT_RIGHT);
        menu = newMenuAfter(menu);

        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.ChooseLevel");
        Displayable list = Phone.current();
        // The level list's Back sits 40 px in from the right and 20 px up from the bottom.
        Phone.tap(list.getWidth() - 40, list.getHeight() - 20);
        newMenuAfter(menu);
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.menu();
        // Up from New Game wraps to Exit. Select on Exit ends the MIDlet, and running then reports
        // false because no MIDlet access remains or it belongs to another MIDlet.
        Phone.key(Phone.UP);
        Phone.key(Phone.SELECT);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !Phone.running();
            }
        }, "the MIDlet has ended");
    }
}
