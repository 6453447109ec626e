import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the Screen, which deals the spread and runs its loop.
 */
public class Tarot extends MIDlet {
  private Screen screen;

  protected void startApp() {
    if (screen == null) {
      screen = new Screen(this);
      Display.getDisplay(this).setCurrent(screen);
      new Thread(screen).start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
