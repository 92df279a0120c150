/*
 * Checks the best-time table. finish fakes a finished run by setting the level's clock and mowed
 * count, and topScore reads the Top Score screen and then returns to the menu. Both start and end
 * on a menu with New Game highlighted, so they can alternate within one MIDlet run.
 */
package hello;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Best times: a finished level's time goes to the "score" store when the level is left with
 * Back, and Top Score shows each level's best one.
 */
public class ScoreTest {

    static final String EMPTY = "LEVEL1 > 00:00:00\nLEVEL2 > 00:00:00\nLEVEL3 > 00:00:00\nLEVEL4 > 00:00:00\n"
            + "LEVEL5 > 00:00:00\nLEVEL6 > 00:00:00\nLEVEL7 > 00:00:00\nBack\n";

    /** From a new menu: plays LEVELn to its end with the clock at millis, then leaves it with Back. */
    static void finish(int n, long millis) {
        Object level = LevelTest.choose(n);
        LevelTest.pause(level);
        Phone.set(level, "total_time", new Long(millis));
        // Setting no_of_grass2 to no_of_grass counts every tile as mowed, and the paint lets the
        // level see that it is finished before Back stores the time.
        Phone.set(level, "no_of_grass2", Phone.get(level, "no_of_grass"));
        Phone.texts(level);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("hello.Menu");
    }

    static String topScore() {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        String texts = Phone.scoreTexts();
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("hello.Menu");
        return texts;
    }

    @Test
    public void eachLevelKeepsItsBestTime() {
        Phone.menu();
        finish(1, 95000);
        // 95000 ms is 95 s, shown as 00:01:35.
        assertEquals(EMPTY.replaceFirst("00:00:00", "00:01:35"), topScore());
        finish(1, 120000);
        assertEquals("a slower run keeps the best", EMPTY.replaceFirst("00:00:00", "00:01:35"), topScore());
        // 70999 ms drops its part second and becomes 70 s, 00:01:10, a new best. 3725000 ms is
        // 3725 s = 1 h 2 min 5 s, shown as 01:02:05. The first replaceFirst touches only LEVEL1's
        // line.
        finish(1, 70999);
        finish(2, 3725000);
        assertEquals(EMPTY.replaceFirst("00:00:00", "00:01:10").replaceFirst("LEVEL2 > 00:00:00", "LEVEL2 > 01:02:05"),
                topScore());
    }

    @Test
    public void leavingAnUnfinishedLevelWritesNothing() {
        Object level = LevelTest.level(1);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("hello.Menu");
        assertEquals(EMPTY, topScore());

        level = LevelTest.level(1);
        // Steering into the turtle ends this run in Game Over, so Back finds no finished level to
        // store.
        LevelTest.play(level, LevelTest.hide(level), 75, "D30");
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("hello.Menu");
        assertEquals("nothing after Game Over", EMPTY, topScore());
    }

    @Test
    public void toSecondsReadsHoursMinutesAndSeconds() {
        Phone.menu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.waitForScreen("hello.Score");
        Object score = Phone.current();
        // 3723 = 1 * 3600 + 2 * 60 + 3.
        assertEquals(Long.valueOf(3723), Phone.call(score, "toSeconds", new Class[] {String.class}, new Object[] {"01:02:03"}));
        assertEquals(Long.valueOf(0), Phone.call(score, "toSeconds", new Class[] {String.class}, new Object[] {"00:00:00"}));
    }
}
