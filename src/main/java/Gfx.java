import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fonts, images and drawing inside a clip. Font 0 is the text font and font 1 the title font.
 */
public class Gfx {
  private static final Font[] fonts = {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)
  };

  /**
   * The gap in pixels between rows, per font.
   */
  public static byte[] rowGaps = {2, 2};

  private static final int textColor = 0xF0E6D2;

  // frames and animations are drawn inside this rectangle; the screen is 176x208
  private static Rect clip = new Rect(0, 0, 176, 208);

  /**
   * The height of a row of the font.
   */
  public static final int rowHeight(int font) {
    return(fonts[font].getHeight());
  }

  public static final int stringWidth(String s, int font) {
    return(fonts[font].stringWidth(s));
  }

  /**
   * Wraps s into rows no wider than width, breaking after a space where one is in the row, and
   * always at '\n'.
   */
  public static final String[] wrap(String s, int font, int width) {
    Vector rows = new Vector();
    Font ft = fonts[font];
    int from = 0;
    while (true) {
      int nl = s.indexOf('\n', from);
      if (nl < 0) nl = s.length();
      int start = from;
      do {
        int end = start, space = -1;
        while (end < nl && ft.substringWidth(s, start, end + 1 - start) <= width) {
          if (s.charAt(end) == ' ') space = end;
          end++;
        }
        if (end < nl && space > start) end = space + 1;
        else if (end == start && end < nl) end++;
        rows.addElement(s.substring(start, end));
        start = end;
      } while (start < nl);
      if (nl == s.length()) break;
      from = nl + 1;
    }
    String[] result = new String[rows.size()];
    rows.copyInto(result);
    return(result);
  }

  /**
   * Loads an image of the application; null when it cannot be read.
   */
  public static final Image loadImage(String path) {
    try {
      return(Image.createImage(path));
    } catch (IOException ex) {
      ex.printStackTrace();
      return(null);
    }
  }

  public static final Rect getClip() {
    return(clip);
  }

  public static final void setClip(Rect r) {
    clip = r;
  }

  /**
   * Draws frame of sheet with its top left corner at x, y, mirrored when flip is set.
   */
  public static final void drawFrame(
    Graphics g, Sheet sheet, int frame, boolean flip, int x, int y
  ) {
    drawRegion(g, sheet.image, sheet.frames[frame], flip, x, y);
  }

  static final void drawRegion(Graphics g, Image image, Rect r, boolean flip, int x, int y) {
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(clip.x, clip.y, clip.width, clip.height);
    g.drawRegion(
      image, r.x, r.y, r.width, r.height,
      flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
      x, y, Graphics.TOP | Graphics.LEFT
    );
    g.setClip(cx, cy, cw, ch);
  }

  /**
   * Draws s at x, y, cut to the rectangle clipX, clipY, clipW, clipH.
   */
  public static final void drawText(
    Graphics g, int x, int y, String s, int font,
    int clipX, int clipY, int clipW, int clipH
  ) {
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(clipX, clipY, clipW, clipH);
    g.setFont(fonts[font]);
    g.setColor(textColor);
    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    g.setClip(cx, cy, cw, ch);
  }

  /**
   * Draws s in the box x, y, w, hgt. Text wider than the box moves left one pixel every
   * msPerPixel ms of time: over and over when loop is set, else up to its end. Text that fits is
   * centred in the box when centre is set.
   */
  public static final void drawScrolling(
    Graphics g, String s, int font, int time, int msPerPixel, boolean loop, boolean centre,
    int x, int y, int w, int hgt
  ) {
    int width = stringWidth(s, font), shift = 0, period = width + (w >> 2);
    if (width > w) {
      shift = time / msPerPixel;
      shift = loop ? shift % period : Math.min(shift, width - w);
    } else if (centre) x += w - width >> 1;
    drawText(g, x - shift, y, s, font, x, y, w, hgt);
    if (loop && width > w) drawText(g, x - shift + period, y, s, font, x, y, w, hgt);
  }
}
