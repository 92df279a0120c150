package hello;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless launcher and drives it as a
 * user would, with keys and taps. The game's classes live in MicroEmulator's class loader, so
 * their fields and methods are reached by reflection.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;

    /**
     * Starts a new SundayLawn (a new class loader and memory record stores) and waits for its
     * first screen.
     */
    static Object start() {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclasspath", "target/classes", "hello.SundayLawn"});
        waitFor(new Condition() {
            public boolean holds() {
                return running() && current() != null && current().getClass().getName().equals("hello.Menu");
            }
        }, "the MIDlet shows its menu");
        return current();
    }

    static boolean running() {
        return MIDletBridge.getMIDletAccess() != null && midlet().getClass().getName().equals("hello.SundayLawn");
    }

    /**
     * Starts the MIDlet and waits through the logo and the splash for the menu's entries.
     */
    static Object menu() {
        Object menu = start();
        waitUntilFalse(menu, "logo");
        key(SELECT);
        waitUntilFalse(menu, "start");
        return menu;
    }

    static void waitUntilFalse(final Object o, final String flag) {
        waitFor(new Condition() {
            public boolean holds() {
                return !flag(o, flag);
            }
        }, flag + " is false");
    }

    static boolean flag(Object o, String name) {
        return ((Boolean) get(o, name)).booleanValue();
    }

    static int integer(Object o, String name) {
        return ((Integer) get(o, name)).intValue();
    }

    static Image screen;

    /**
     * The texts that one paint of d draws, in order. The drawing itself goes to screen, a new
     * 240x320 image.
     */
    static String texts(Object d) {
        final StringBuffer texts = new StringBuffer();
        screen = Image.createImage(240, 320);
        final Graphics real = screen.getGraphics();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('\n');
            }
            public void setColor(int rgb) { real.setColor(rgb); }
            public void setColor(int r, int gr, int b) { real.setColor(r, gr, b); }
            public void fillRect(int x, int y, int w, int h) { real.fillRect(x, y, w, h); }
            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { real.fillRoundRect(x, y, w, h, aw, ah); }
            public void drawImage(Image i, int x, int y, int a) { real.drawImage(i, x, y, a); }
            public void clipRect(int x, int y, int w, int h) { real.clipRect(x, y, w, h); }
            public void setClip(int x, int y, int w, int h) { real.setClip(x, y, w, h); }
            public int getClipX() { return real.getClipX(); }
            public int getClipY() { return real.getClipY(); }
            public int getClipWidth() { return real.getClipWidth(); }
            public int getClipHeight() { return real.getClipHeight(); }
        };
        call(d, "paint", new Class[] {Graphics.class}, new Object[] {g});
        return texts.toString();
    }

    /**
     * The texts of the Score screen that is current, painted once more after the display has
     * painted it.
     */
    static String scoreTexts() {
        waitForScreen("hello.Score");
        display().serviceRepaints();
        sync();
        return texts(current());
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static Object midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    /** Presses and releases a key; a key that ends the MIDlet gets its release all the same. */
    static void key(int code) {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        sync();
    }

    static void tap(int x, int y) {
        swipe(x, y, x, y);
    }

    static void swipe(int x1, int y1, int x2, int y2) {
        display().pointerPressed(x1, y1);
        display().pointerReleased(x2, y2);
        sync();
    }

    /** Waits until the events queued so far have been handled (for two seconds at most). */
    static void sync() {
        if (!running())
            return;
        final boolean[] done = {false};
        Display.getDisplay((MIDlet) midlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            if (!done[0]) {
                try {
                    done.wait(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    static void settle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition c, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting until " + what);
            settle();
        }
    }

    static void waitForScreen(final String className) {
        waitFor(new Condition() {
            public boolean holds() {
                return current() != null && current().getClass().getName().equals(className);
            }
        }, className + " is current");
    }

    static Field field(Object o, String name) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, String name, Class[] types, Object[] args) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(o, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no method " + name);
    }
}
