import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextRenderer draws each character's glyph cell of the font image side by side. */
public class TextRendererTest {

    // Glyph cells of 4x5 px; the font image colours each cell: A red, B green, C blue, D yellow, E magenta, F cyan.
    private static final char[][] ALPHABET = {{'A', 'B', 'C'}, {'D', 'E', 'F'}};
    private static final int[][] COLOUR = {{0xFF0000, 0x00FF00, 0x0000FF}, {0xFFFF00, 0xFF00FF, 0x00FFFF}};
    private static final int WHITE = 0xFFFFFF;
    private static Image font;

    @BeforeClass
    public static void startEmulator() {
        Game.start();
        int[] rgb = new int[12 * 10];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0xFF000000 | COLOUR[i / 12 / 5][i % 12 / 4];
        }
        font = Image.createRGBImage(rgb, 12, 10, true);
    }

    /** Draws the text at (x, 3) on a new white 40x12 image. */
    private static Image draw(String text, int x, int anchor) {
        Image image = Image.createImage(40, 12);
        TextRenderer.draw(image.getGraphics(), x, 3, anchor, font, text, 4, ALPHABET, 5);
        return image;
    }

    @Test
    public void anchorFourStartsTheLineAtX() {
        Image image = draw("AE", 10, 4);
        // A fills x 10-13, y 3-7, and E, from the second row of cells, x 14-17.
        assertEquals(COLOUR[0][0], Game.pixel(image, 10, 3));
        assertEquals(COLOUR[0][0], Game.pixel(image, 13, 7));
        assertEquals(COLOUR[1][1], Game.pixel(image, 14, 3));
        assertEquals(COLOUR[1][1], Game.pixel(image, 17, 7));
        assertEquals(WHITE, Game.pixel(image, 9, 3));
        assertEquals(WHITE, Game.pixel(image, 10, 2));
        assertEquals(WHITE, Game.pixel(image, 18, 3));
        assertEquals(WHITE, Game.pixel(image, 13, 8));
    }

    @Test
    public void anchorOneCentresTheLineAndASpaceOnlyAdvances() {
        // "B D" is 12 px wide, so centred on 20 it runs from x 14 to 25.
        Image image = draw("B D", 20, 1);
        assertEquals(WHITE, Game.pixel(image, 13, 3));
        assertEquals(COLOUR[0][1], Game.pixel(image, 14, 3));
        assertEquals(COLOUR[0][1], Game.pixel(image, 17, 7));
        for (int x = 18; x <= 21; x++) {
            assertEquals(WHITE, Game.pixel(image, x, 5));
        }
        assertEquals(COLOUR[1][0], Game.pixel(image, 22, 3));
        assertEquals(COLOUR[1][0], Game.pixel(image, 25, 7));
        assertEquals(WHITE, Game.pixel(image, 26, 3));
    }
}
