import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image and its frames, frames[index] being the frame's rectangle in the image.
 */
public class Sheet {
  public Image image;
  public Rect[] frames;

  /**
   * The frame table holds the size of the frames array and the count of frames as shorts, then for
   * each frame its index, x, y, width and height.
   */
  public Sheet(String imagePath, String frameTable) throws IOException {
    image = Gfx.loadImage(imagePath);
    DataInputStream in = Util.openResource(frameTable);
    frames = new Rect[in.readShort()];
    for(int n = in.readShort(); n > 0; n--)
      frames[in.readShort()] =
        new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
    in.close();
  }
}
