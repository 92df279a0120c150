package hello;

import javax.microedition.lcdui.Canvas;

/**
 * Key codes that differ from phone to phone. init reads them from the canvas by their key names,
 * so KEY_SOFT_RIGHT (Back) and KEY_SOFT_CENTER (select) hold this device's own codes.
 */
public class KeyEvent {

    public static int KEY_SOFT_RIGHT = 0;
    public static int KEY_SOFT_CENTER = 0;

    public static void init(Canvas c) {
        for (int code = -1; code >= -127; code--) {
            String name;
            try {
                name = c.getKeyName(code).toUpperCase();
            } catch (Exception e) {
                continue;
            }
            if (name.equals("SOFT2"))
                KEY_SOFT_RIGHT = code;
            if (name.equals("SELECT"))
                KEY_SOFT_CENTER = code;
        }
    }
}
