/*
 * MIDlet entry point that creates one FightCanvas, keeps the Display in a public static field, and
 * shows that canvas whenever the application manager starts it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ChangeFight  extends MIDlet
{
    public static Display display;
    private FightCanvas screen;

    public ChangeFight()
    {
        display = Display.getDisplay(this);
        screen = new FightCanvas(display, this);
    }

    public final void pauseApp() {}

    public final void startApp() throws MIDletStateChangeException
    {
        // startApp can run again after a pause, so the same canvas is made current again.
        Display.getDisplay(this).setCurrent(screen);
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
}
