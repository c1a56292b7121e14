/*
 * Creates the canvas once and reuses it on later starts, so a resumed app keeps its state. Pause
 * and destroy both only end the game loop's thread through stop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game's canvas and runs it while the game is active.
 */
public final class GameMidlet extends MIDlet {
    private GameScreen screen;

    protected final void startApp() {
        if (screen == null) {
            screen = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    protected final void pauseApp() {
        screen.stop();
    }

    protected final void destroyApp(final boolean unconditional) {
        screen.stop();
    }
}
