import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a line of text from a bitmap font. The font image is a grid of glyph cells, glyphWidth by
 * height, laid out like the alphabet table: the glyph of alphabet[row][col] sits in cell (col,
 * row).
 */
public final class TextRenderer {

    // Anchor 1 centres the line on x, anchor 4 starts it at x; y is the top of the line. A
    // character the alphabet lacks, such as the space, advances without drawing.
    public static void draw(Graphics g, int x, int y, int anchor, Image font, String text, int glyphWidth, char[][] alphabet, int height) {
        int drawX = anchor == 1 ? x - text.length() * glyphWidth / 2 : x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            glyph:
            for (int row = 0; row < alphabet.length; row++) {
                for (int col = 0; col < alphabet[row].length; col++) {
                    if (alphabet[row][col] == c) {
                        g.drawRegion(font, col * glyphWidth, row * height, glyphWidth, height, Sprite.TRANS_NONE, drawX, y, Graphics.TOP | Graphics.LEFT);
                        break glyph;
                    }
                }
            }
            drawX += glyphWidth;
        }
    }
}
