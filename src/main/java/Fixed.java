/**
 * 16.16 fixed point arithmetic.
 */
public class Fixed {

  /**
   * x times the fixed point fraction q, as a plain int.
   */
  public static final int mul(int x, int q) {
    return((int)(((long) x * q) >> 16));
  }

  /**
   * x / y as a fixed point fraction.
   */
  public static final int div(int x, int y) {
    return((int)(((long) x << 16) / y));
  }
}
