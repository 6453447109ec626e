import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image and its frames, a_3[index] being the frame's rectangle in the image.
 */
public class b {
  public Image image;
  public Rect[] a_3;

  /**
   * The frame table holds the size of a_3 and the count of frames as shorts, then for each frame
   * its index, x, y, width and height.
   */
  public b(String imagePath, String frameTable) throws IOException {
    image = h.a_4(imagePath);
    DataInputStream in = Util.openResource(frameTable);
    a_3 = new Rect[in.readShort()];
    for(int n = in.readShort(); n > 0; n--)
      a_3[in.readShort()] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
    in.close();
  }
}
