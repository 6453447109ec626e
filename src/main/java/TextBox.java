/*
 * Holds wrapped text rows and the state for showing them in a 168x154 box with a title, two corner
 * icons and a scroll bar. layout must run after items is set: it decides whether the rows fit, in
 * which case they are centred, or must scroll, and it resets all scroll and timing state. Each
 * frame a subclass feeds keys through handleKey, and scroll turns the press timing into row steps
 * that move topIndex, the bar and the partial-row offsets. drawItems then paints from topIndex.
 * Keys 2 and 8 scroll; a tap steps once and a held key steps every 100 ms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextBox extends View {
  private int visibleRows;
  private int rowCount;

  protected String[] items;

  private int leftIcon;
  private int rightIcon;

  private String title;
  private int titleX;

  private int scrollDir;
  private int scrollIndex;
  protected int topIndex;

  protected int now;
  private long lastTapTime = -1;
  private long pressStart = -1;
  private long pressEnd = -1;
  protected long startTime = -1;

  protected boolean active;
  /**
   * Signed size of the partially shown row: negative trims the bottom row, positive lifts and
   * trims the top row.
   */
  private int pixelOffset;
  /**
   * Shortfall when whole rows end above the box bottom; a positive value shifts rows down in
   * drawItems.
   */
  private int pendingOffset;
  private int offsetX;
  private int offsetY;
  private int barY;
  private int barHeight;
  protected int pressedKey;
  protected int releasedKey;
  private int direction;

  protected final void drawTitle(Graphics g) {
    if (title != null) {
      // Elapsed time since startTime drives the scrolling title; the text starts at x 20 + titleX
      // within a 134 px width.
      Gfx.drawScrolling(
        g,
        title,
        1,
        (int)(now - startTime),
        17,
        true,
        false,
        20 + titleX,
        5,
        134,
        Gfx.rowHeight(1)
      );
    }
  }

  protected final void drawIcons(Graphics g) {
    // Icon 0 means none; both icons sit with their bottom edge at y 202, the left at x 7 and the
    // right ending at x 169.
    if (leftIcon != 0) {
      Gfx.drawFrame(
        g, 
        sheet, 
        leftIcon, 
        false, 
        7, 
        202 - sheet.frames[leftIcon].height
      );
    }

    if (rightIcon != 0) {
      Gfx.drawFrame(
        g,
        sheet,
        rightIcon,
        false,
        169 - sheet.frames[rightIcon].width,
        202 - sheet.frames[rightIcon].height
      );
    }
  }

  protected final void drawScrollBar(Graphics g) {
    g.setColor(0xA09287);
    g.fillRect(  
      175,
      28 + barY,
      1,
      barHeight
    );
  }

  protected final void setIcons(
    int left, 
    int right
  ) {
    this.leftIcon = left;
    this.rightIcon = right;
  }

  protected final void setTitle(String s) {
    if (s == null) s = "";
    this.title = s;
    titleX = 0;
    int width = Gfx.stringWidth(
      this.title,
      1
    );
    // A title that fits is centred: width 100 gives titleX = (134 - 100) >> 1 = 17. A wider title
    // keeps titleX 0.
    if (134 >= width) titleX = (
      134  
      - 
      width >> 1 
    );
  }

  // the visible text area is always 168x154, whatever width and height are passed
  protected final void layout(
    int width,
    int height,
    int rowHeight,
    int gap
  ) {


    // Height of all rows plus the gaps between them, e.g. 3 rows of 16 with gap 2 give 52.
    int totalHeight = rowHeight * items.length 
    + gap 
    * 
    (
      items.length 
      - 
      1
    )
    ;

    rowCount = items.length;
    
    visibleRows = items.length;
    barY = offsetY = offsetX = pixelOffset = pendingOffset = scrollDir = 
    topIndex = scrollIndex = 0;

    lastTapTime = -1;
    pressStart = -1;
    pressEnd = -1;
    startTime = -1;

    int lastRow;
    // Counts the rows in 154 + gap px, and a partial row counts only if more than gap px of it
    // shows. With rows of 16 and gap 2: 156 % 18 = 12 > 2, so visibleRows = 8 and rowCount = 9.
    // That is an overhang of 144 + 16 - 154 = 6.
    if (totalHeight > 154) {
      visibleRows = gap + 154;
      if (
        (
          lastRow = (
            visibleRows 
            % 
            (
              rowHeight 
              + 
              gap
            )
          )
        )
        >
        0
      ) {
        if (lastRow > gap) {
          rowCount = (visibleRows /= (rowHeight + gap)) + 1;
        } else rowCount = (visibleRows /= (rowHeight + gap));
      } else rowCount = (visibleRows /= (rowHeight + gap));

      // When the rows fall short, e.g. rows 20 with gap 2: 156 % 22 = 2 is not above the gap, so
      // there are 7 rows of 152 px. That gives -2, which moves to pendingOffset. An overhang is
      // stored negative to trim the bottom row.
      pixelOffset = (
        rowCount * rowHeight
        +
        gap 
        * 
        (rowCount -1)
      ) 
      - 
      154;

      if (pixelOffset > 0) pixelOffset = -pixelOffset;
      else if (pixelOffset < 0) { 
        pendingOffset = pixelOffset; 
        pixelOffset = 0; 
      }

      // Fixed.mul and Fixed.div scale the 154 px track by 154 / totalHeight to size the bar.
      barHeight = Fixed.mul(154, Fixed.div(154, totalHeight));
    } 
    else {
      // The shift binds after the subtraction: 52 px of rows give offsetY = (154 - 52) >> 1 = 51,
      // centring them.
      offsetY = 154 - totalHeight >> 1;
      barHeight = 154;
      if(items.length == 1) 
        offsetX = 168  
                  - 
                  Gfx.stringWidth(
                    items[0],
                    0
                  ) >> 1;
    }
  }

  protected final void scroll() {
    // pressStart is -1 when no press is pending.
    if (pressStart == -1) return;

    boolean reset = false;
    
    // After a release, a press shorter than 100 ms still takes one step and then clears; a longer
    // press stops without another step. Press at 1000 and release at 1060 gives one step.
    if (pressEnd != -1) {
      if (pressEnd - pressStart < 100) reset = true;  
      else { 
        scrollDir = 0;
        pressStart = -1;
        return; 
      }
    } else {
      // While a key is held, steps come at most every 100 ms. handleKey sets lastTapTime at the
      // press, so the first held step waits 100 ms.
      if (now - lastTapTime < 100) return;

      lastTapTime = now;
    }

    if (scrollDir > 0) {
      if (scrollIndex + visibleRows < items.length) {
        if (scrollIndex + visibleRows >= topIndex + visibleRows) {
          // Scrolling down makes both offsets positive, so drawItems lifts the top row instead of
          // trimming the bottom one.
          topIndex = scrollIndex + visibleRows - rowCount + 1;

          pixelOffset = Math.abs(pixelOffset);
          pendingOffset = Math.abs(pendingOffset);

          int rowHeight = Gfx.rowHeight(0);
          byte gap = Gfx.rowGaps[0];

          int totalHeight = rowHeight * items.length 
          + 
          gap * (
            items.length - 1
          );

          // The bar position is the scrolled pixel share of totalHeight mapped onto the 154 px
          // track.
          if (pendingOffset == 0) {
            setBarY(
              Fixed.mul(
                154,
                Fixed.div(
                  (topIndex * (rowHeight + gap)) 
                  + 
                  pixelOffset,
                  totalHeight
                )
              )
            );
          }
          else {
            setBarY(
              Fixed.mul(
                154,
                Fixed.div(
                  (topIndex * (rowHeight + gap))  
                  -  
                  pendingOffset,
                  totalHeight
                )
              )
            );
          }
        }
        scrollIndex++;
      }
    } else if (scrollDir < 0) {
      if (scrollIndex - 1 >= 0) {
        if (scrollIndex - 1 < topIndex + 1) {
          int rowHeight = Gfx.rowHeight(0);
          byte gap = Gfx.rowGaps[0];
          int totalHeight = rowHeight * items.length 
                            + 
                            gap * (
                              items.length 
                              - 
                              1
                            );
          if (scrollIndex - 1 != topIndex) {
            // Scrolling up makes the offsets negative again, so the partial row returns to the
            // bottom.
            pendingOffset = -Math.abs(pendingOffset);
            setBarY(
              Fixed.mul(
                154,
                Fixed.div(
                  (scrollIndex - 1) * (rowHeight + gap), 
                  totalHeight
                )
              )
            );
          }
          topIndex = scrollIndex - 1;

          pixelOffset = -Math.abs(pixelOffset);

          if (pendingOffset == 0) {
            setBarY(
              Fixed.mul(
                154,
                Fixed.div(
                  topIndex * (
                    rowHeight + gap
                  ), 
                  totalHeight
                )
              )
            );
          }
        }
        scrollIndex--;
      }
    }

    if (reset) {
      scrollDir = 0;
      pressStart = -1;
    }
  }

  // rows are drawn in the fixed area x 4..172, y 28..182
  protected final void drawItems(
    Graphics g,
    int x,
    int y,
    int width,
    int height,
    int startIndex
  ) {
    int rowHeight = Gfx.rowHeight(0);
    byte gap = Gfx.rowGaps[0];

    // offsetY is 0 only in the scrolling layout; the centred layout draws every row unclipped.
    if (offsetY == 0) {
      int baseY = 28;
      for(
        int i = startIndex;
        i < items.length && baseY < 182;
        i++, baseY += rowHeight + gap
      ) {
        // Only the top row when it is lifted, or the row crossing y 182 when the bottom is
        // trimmed, gets special height handling.
        if (
          (
            pixelOffset > 0 && i == startIndex
          ) 
          || 
          (
            pixelOffset < 0 && baseY + rowHeight > 182
          )
        ) {
          if (pixelOffset > 0) {
            // With rowHeight 16 and pixelOffset 6 the row is drawn 6 px higher with a height of
            // 10.
            int rowY = baseY - pixelOffset;
            Gfx.drawText(
              g,
              4 + offsetX,
              rowY,
              items[i],
              0,
              4,
              baseY,
              168,
              rowHeight - pixelOffset
            );
          } 
          else if (pixelOffset < 0) {
            // A trimmed bottom row keeps rowHeight + pixelOffset, e.g. 16 - 6 = 10 px.
            Gfx.drawText(
              g,
              4 + offsetX,
              baseY,
              items[i],
              0,
              4,
              baseY,
              168,
              rowHeight + pixelOffset
            );
          }
        } 
        else {
          int rowY = baseY;
          if (pendingOffset > 0)  rowY = baseY + pendingOffset;
          else if (pendingOffset == 0 && pixelOffset > 0) rowY = baseY - pixelOffset;
          Gfx.drawText(
            g,
            4 + offsetX,
            rowY,
            items[i],
            0,
            4,
            rowY,
            168,
            rowHeight
          );
        }
      }
    } else {
      int baseY = 28 + offsetY;
      for(
        int i = startIndex; 
        i < items.length; 
        i++, baseY += rowHeight + gap
      ) {
        Gfx.drawText(
          g,
          4 + offsetX,
          baseY,
          items[i],
          0,
          4,
          baseY,
          168,
          rowHeight
        );
      }
    }
  }

  private final void setBarY(int barY) {
    // The bar is pulled back so its end never passes 154: barY 130 with height 40 becomes 114.
    if (barY + barHeight > 154) {
      this.barY = (
        barY 
      ) 
      - 
      (
        barY 
        + 
        barHeight 
        - 
        154
      );
    } 
    else {
      this.barY = barY;
    }
  }

  protected final void setKeys(
    int pressed, 
    int released
  ) {
    this.pressedKey = pressed;
    this.releasedKey = released;
  }

  // key '2' scrolls up, key '8' scrolls down
  protected final void handleKey(
    int pressed,
    int released
  ) {

    // direction remembers which key began the press, so only releasing that key sets pressEnd for
    // scroll.
    switch (pressed) {

      case Canvas.KEY_NUM2:
        direction = 1;
        pressEnd = -1;
        pressStart = now;
        lastTapTime = now;
        scrollDir = -1;
        break;

      case Canvas.KEY_NUM8:
        direction = 2;
        pressEnd = -1;
        pressStart = now;
        lastTapTime = now;
        scrollDir = 1;
        break;
    }

    if (
      (released == Canvas.KEY_NUM2 && direction == 1) 
      || 
      (released == Canvas.KEY_NUM8 && direction == 2)
    ) {
      pressEnd = now;
    }
  }

  protected static final String[] wrap(
    String s,
    int x,
    int width
  ) {
    // Tabs become two spaces before the text is wrapped into rows 168 px wide in font 0.
    return(
      Gfx.wrap(
        Util.replace(
          s,
          '\t',
          "  "
        ),
        0,
        168
      )
    );
  }
}
