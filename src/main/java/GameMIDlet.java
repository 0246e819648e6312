import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it makes the game's state, its saves and its canvas, and runs the
 * canvas's game loop on a thread of its own.
 */
public final class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;
    public SaveManager saveManager;

    public GameMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        GameState.gameState = new GameState();
        MenuCanvas.gameState = GameState.gameState;
        this.saveManager = new SaveManager();
        GameCanvas canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * Called by MenuCanvas.run() once its loop has ended.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
