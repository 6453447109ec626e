import java.io.DataInputStream;
import java.io.IOException;

/**
 * Small shared helpers: resources, bytes, text and integer bounds.
 */
public class Util {

  /**
   * Opens a resource of the application for reading; a missing one fails at the first read.
   */
  public static final DataInputStream openResource(String name) {
    return(new DataInputStream(Util.class.getResourceAsStream("/" + name)));
  }

  /**
   * Writes v into the four bytes of b, high byte first, as DataInputStream.readInt reads them.
   */
  public static final void intToBytes(int v, byte[] b) {
    b[0] = (byte)(v >>> 24);
    b[1] = (byte)(v >>> 16);
    b[2] = (byte)(v >>> 8);
    b[3] = (byte) v;
  }

  /**
   * A record's text, stored as UTF-8.
   */
  public static final String utf8(byte[] b, int off, int len) throws IOException {
    return(new String(b, off, len, "UTF-8"));
  }

  /**
   * Replaces each ch in s with by.
   */
  public static final String replace(String s, char ch, String by) {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == ch) sb.append(by);
      else sb.append(s.charAt(i));
    }
    return(sb.toString());
  }

  /**
   * Keeps v within min..max; when max is below min, min wins.
   */
  public static final int clamp(int v, int min, int max) {
    return(Math.max(min, Math.min(v, max)));
  }

  /**
   * Whether the point px,py lies in the w x h rectangle at x,y.
   */
  public static final boolean contains(int x, int y, int w, int h, int px, int py) {
    return(px >= x && px < x + w && py >= y && py < y + h);
  }
}
