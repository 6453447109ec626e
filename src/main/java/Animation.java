import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation: frames of equal size side by side in one row of an image, each shown for the same
 * time. An animation file holds the image's path as UTF, a short count of animations, then for
 * each its name as UTF and as shorts its frame count, frame width, frame height, the row's y and
 * the ms a frame shows.
 */
public class Animation {
  // loaded files by name, each a table of its animations by name
  private static Hashtable files = new Hashtable();

  private Image image;
  private int frames;
  private int width;
  private int height;
  private int rowY;
  private int frameTime;

  public static final void load(String file) {
    try {
      DataInputStream in = Util.openResource(file);
      Image image = Gfx.loadImage(in.readUTF());
      Hashtable animations = new Hashtable();
      for(int n = in.readShort(); n > 0; n--) {
        String name = in.readUTF();
        Animation anm = new Animation();
        anm.image = image;
        anm.frames = in.readShort();
        anm.width = in.readShort();
        anm.height = in.readShort();
        anm.rowY = in.readShort();
        anm.frameTime = in.readShort();
        animations.put(name, anm);
      }
      in.close();
      files.put(file, animations);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static final void unload(String file) {
    files.remove(file);
  }

  /**
   * The animation called name in a loaded file; null when either is missing.
   */
  public static final Animation get(String file, String name) {
    Hashtable animations = (Hashtable) files.get(file);
    return(animations == null ? null : (Animation) animations.get(name));
  }

  /**
   * Draws the frame that shows now - start ms into anm, with its top left corner at x, y. Without
   * loop the last frame stays; reverse plays the frames backwards.
   */
  public static final void draw(
    Graphics g, Animation anm, boolean flip, int x, int y, int now, int start, boolean loop,
    boolean reverse
  ) {
    int frame = (now - start) / anm.frameTime;
    frame = loop ? frame % anm.frames : Math.min(frame, anm.frames - 1);
    if (reverse) frame = anm.frames - 1 - frame;
    Gfx.drawRegion(
      g, anm.image, new Rect(frame * anm.width, anm.rowY, anm.width, anm.height), flip, x, y
    );
  }
}
