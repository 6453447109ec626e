/*
 * Deals seven distinct cards out of 78, builds the spread, the card viewer and the help dialog
 * from them, and opens on the help. Key events arrive on the event thread and are kept under the
 * canvas lock. Once per loop pass, step takes and clears them and routes them to the one screen
 * held in shown, where soft keys move between help, spread and viewer. Ending the loop unloads the
 * spread and viewer and asks the MIDlet to be destroyed.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. About 20 times a second it hands the keys pressed and released since the
 * last frame to the shown screen, updates it with the ms since the start and paints it.
 */
public class Screen extends Canvas implements Runnable {
  private static final int LEFT_SOFT = -6;
  private static final int RIGHT_SOFT = -7;
  private static final int FIRE = -5;
  // the sheet's soft-key icons
  private static final int CLOSE_ICON = 10;
  private static final int BACK_ICON = 11;

  private final Tarot midlet;
  private final ListCards spread;
  private final CardViewer viewer;
  private final Dialog help;
  private Object shown;
  private int pressed = View.NO_KEY;
  private int released = View.NO_KEY;
  private boolean running = true;

  public Screen(Tarot midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    try {
      // When the sheet cannot be read, View.sheet stays unset and the constructor goes on.
      View.sheet = new Sheet("/sheet.png", "sheet.dat");
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    // seven distinct cards out of 78
    int[] ids = new int[7];
    boolean[] dealt = new boolean[78];
    Random random = new Random();
    for(int i = 0; i < ids.length; i++) {
      int id;
      while (dealt[id = random.nextInt(78)]);
      dealt[id] = true;
      ids[i] = id;
    }

    spread = new ListCards(ids);
    spread.load();
    viewer = new CardViewer(ids);
    viewer.load();
    viewer.setIcons(0, BACK_ICON);
    help = new Dialog(0,
      "1-4, 6-9: двигать руку\n" +
      "Левая софт-клавиша: открыть следующую карту\n" +
      "5 или джойстик: открыть карту под рукой или прочесть её толкование\n" +
      "4/6: листать страницы, 2/8: прокрутка текста\n" +
      "Правая софт-клавиша: назад или выход");
    help.setIcons(0, CLOSE_ICON);
    help.open();
    shown = help;
  }

  protected synchronized void keyPressed(int key) {
    // A later press before the next step overwrites this one; the lock pairs with step's read and
    // clear.
    pressed = key;
  }

  protected synchronized void keyReleased(int key) {
    released = key;
  }

  public void run() {
    long start = System.currentTimeMillis();
    while (running) {
      step((int)(System.currentTimeMillis() - start));
      repaint();
      // Waits for the pending paint to be serviced, so this frame is painted before the next step.
      serviceRepaints();
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {}
    }
    spread.unload();
    viewer.unload();
    midlet.notifyDestroyed();
  }

  private void step(int now) {
    int p, r;
    synchronized (this) {
      p = pressed;
      r = released;
      // Clearing here means each key reaches exactly one step.
      pressed = released = View.NO_KEY;
    }

    if (shown == help) {
      if (p == LEFT_SOFT || p == RIGHT_SOFT) help.close();
      help.setKeys(p, r);
      help.update(now);
      if (help.isClosed()) shown = spread;
    } else if (shown == viewer) {
      if (p == KEY_NUM4) viewer.prev();
      if (p == KEY_NUM6) viewer.next();
      // The viewer still takes this frame's keys below, after the switch.
      if (p == RIGHT_SOFT) shown = spread;
      viewer.setKeys(p, r);
      viewer.update(now);
    } else {
      if (p == LEFT_SOFT) spread.nextCard();
      if (p == RIGHT_SOFT) running = false;
      int id = spread.getSelectedCardId();
      if ((p == FIRE || p == KEY_NUM5) && id != -1) {
        if (spread.cardOpened(id)) {
          viewer.viewCard(id);
          shown = viewer;
        } else spread.openCard(id);
      }
      spread.updateKeys(p, r);
      spread.update(now);
    }
  }

  protected void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Once the loop is ending, only the black fill is painted.
    if (!running) return;
    if (shown == help) help.draw(g);
    else if (shown == viewer) viewer.draw(g);
    else spread.draw(g);
  }
}
