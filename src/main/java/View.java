/**
 * Base of the screens: the sprite sheet that every screen draws from, and the code for no key.
 */
public class View {
  /**
   * The key code that marks "no key" pressed or released.
   */
  public static final int NO_KEY = 2147483642;

  public static Sheet sheet;
}
