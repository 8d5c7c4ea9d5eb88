import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into a grid of equal frames, numbered from 1 row by row.
 */
public final class TileImage {

    private Image image;

    public TileImage(String path) throws IOException {
        image = Image.createImage(path);
    }

    // Draws frame with its top-left at (x, y), the image being columns by rows frames. Frame i
    // sits at column (i - 1) % columns, row (i - 1) / columns; a frame outside the grid draws
    // nothing.
    public void draw(Graphics g, int frame, int x, int y, int columns, int rows) {
        if (frame < 1 || frame > columns * rows) {
            return;
        }
        int width = image.getWidth() / columns;
        int height = image.getHeight() / rows;
        g.drawRegion(image, (frame - 1) % columns * width, (frame - 1) / columns * height, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
