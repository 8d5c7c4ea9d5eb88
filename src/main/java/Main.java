/*
 * Runs the game's MIDlet lifecycle. The first startApp builds one GameCanvas and shows it. Later
 * startApp calls after a pause only clear the paused flag, because resumeMIDlet does nothing.
 * pauseApp stops sound slot 0 and sets that flag.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{

    public GameCanvas game = null;

    private void initGame()
    {
        game = new GameCanvas(this);
    }

    public void startMIDlet()
    {
        getDisplay().setCurrent(game);
    }

    public void resumeMIDlet()
    {
    }

    public void switchDisplayable(Alert alert, Displayable displayable)
    {
        Display display = getDisplay();

        if(alert == null)
            display.setCurrent(displayable);
        else
            display.setCurrent(alert, displayable);
    }

    public Display getDisplay()
    {
        return Display.getDisplay(this);
    }

    public void exitMIDlet()
    {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    public void startApp()
    {
        // The paused flag separates a resume from the first start, so the canvas is created only
        // once.
        if (paused)
            resumeMIDlet();
        else 
        {
            initGame();
            startMIDlet();
        }
        paused = false;
    }

    public void pauseApp()
    {
        // Guarded because soundPlayer may be null; stopping a slot that is not playing returns
        // false without error.
        if(game.soundPlayer != null)
            game.soundPlayer.stopPlayer((byte)0);

        paused = true;
    }

    public void destroyApp(boolean unconditional)
    {
    }

    private boolean paused = false;
}
