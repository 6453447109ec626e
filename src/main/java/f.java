/**
 * A rectangle: a, b is its top left corner, c its width and d its height.
 */
public class f {
  public int a;
  public int b;
  public int c;
  public int d;

  public f(int x, int y, int width, int height) {
    a = x;
    b = y;
    c = width;
    d = height;
  }
}
