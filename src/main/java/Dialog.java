/*
 * Wraps a string into rows at construction and shows them as a scrollable text box. update runs
 * one frame of scrolling and key handling, draw paints it, and a state byte tracks open (1) and
 * closed (2), starting at 0.
 */
import javax.microedition.lcdui.Graphics;

public class Dialog extends TextBox {
  private int id;
  private byte state = 0;
  private int itemHeight = Gfx.rowHeight(0);
  private int itemGap = Gfx.rowGaps[0];


  public Dialog(int id, String s) {
    this.id = id;
    items = wrap(
      s,
      0, 
      168
    );
    layout(
      168,
      154 ,
      itemHeight,
      itemGap
    );
    active = true;
  }

  public final void update(int now) {
    if (!active) return;
    this.now = now;
    // layout resets startTime to -1, so the first update sets the base for the title's elapsed
    // time.
    if (startTime == -1) startTime = this.now;

    scroll();
    handleKey(pressedKey, releasedKey);
    releasedKey = pressedKey = NO_KEY;
  }

  public final void draw(Graphics g) {
    if (!active) return;
    drawTitle(g);
    drawIcons(g);
    drawScrollBar(g);
    drawItems(
      g, 
      4, 
      28,
      168,
      154,
      topIndex
    );
  }

  public final int getId() {
    return(id);
  }

  public final void open() {
    state = 1;
  }

  public final void close() {
    state = 2;
  }

  public final boolean isOpened() {
    return(state == 1);
  }

  public final boolean isClosed() {
    return(state == 2);
  }
}
