import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TileImage cuts its image into columns x rows frames, numbered from 1 row by row. */
public class TileImageTest {

    // tiles3x2.png: 3 columns by 2 rows of 4x4 frames, frames 1-6 red, green, blue, yellow, magenta, cyan.
    private static final int[] COLOUR = {0, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF};
    private static final int WHITE = 0xFFFFFF;
    private static TileImage tiles;

    @BeforeClass
    public static void startEmulator() throws IOException {
        Game.start();
        tiles = new TileImage("/tiles3x2.png");
    }

    /** Draws the frame at (5, 6) on a new white 20x20 image. */
    private static Image draw(int frame) {
        Image image = Image.createImage(20, 20);
        tiles.draw(image.getGraphics(), frame, 5, 6, 3, 2);
        return image;
    }

    @Test
    public void eachFrameIsDrawnWithItsTopLeftAtXY() {
        for (int frame = 1; frame <= 6; frame++) {
            Image image = draw(frame);
            // The frame's own colour fills x 5-8, y 6-9, and nothing is drawn around it.
            assertEquals("frame " + frame, COLOUR[frame], Game.pixel(image, 5, 6));
            assertEquals("frame " + frame, COLOUR[frame], Game.pixel(image, 8, 9));
            assertEquals(WHITE, Game.pixel(image, 4, 6));
            assertEquals(WHITE, Game.pixel(image, 5, 5));
            assertEquals(WHITE, Game.pixel(image, 9, 9));
            assertEquals(WHITE, Game.pixel(image, 8, 10));
        }
    }

    @Test
    public void framesOutsideTheGridDrawNothing() {
        for (int frame : new int[] {0, 7}) {
            int[] rgb = new int[400];
            draw(frame).getRGB(rgb, 0, 20, 0, 0, 20, 20);
            for (int p : rgb) {
                assertEquals("frame " + frame, WHITE, p & 0xFFFFFF);
            }
        }
    }
}
