package hello;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the gTantra sprite runtime (outside code that can't be had here). It reads a plain
 * placeholder format of its own from a .GT file: one byte with the module count, then for each
 * module its width, its height (one byte each) and its colour (three bytes, red, green, blue).
 * Frame n is drawn and measured as module n. Every module or frame is drawn as a flat-colour
 * rectangle of its size; flip flags make no difference to a rectangle.
 */
public class GTantra {

    private int[] width;
    private int[] height;
    private int[] colour;

    public GTantra() {
    }

    public void Load(byte[] data, boolean unused) {
        int count = data[0] & 0xff;
        width = new int[count];
        height = new int[count];
        colour = new int[count];
        for (int i = 0, p = 1; i < count; i++, p += 5) {
            width[i] = data[p] & 0xff;
            height[i] = data[p + 1] & 0xff;
            colour[i] = ((data[p + 2] & 0xff) << 16) | ((data[p + 3] & 0xff) << 8) | (data[p + 4] & 0xff);
        }
    }

    /**
     * The whole resource as bytes, or null when it can't be read.
     */
    public static byte[] getFileByteData(String name) {
        try {
            InputStream in = GTantra.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void DrawModule(Graphics g, int module, int x, int y, int flag) {
        g.setColor(colour[module]);
        g.fillRect(x, y, width[module], height[module]);
    }

    public void render(Graphics g, int frame, int x, int y, int flag, boolean unused) {
        DrawModule(g, frame, x, y, flag);
    }

    public int getFrameWidth(int frame) {
        return width[frame];
    }

    public int getFrameHeight(int frame) {
        return height[frame];
    }
}
