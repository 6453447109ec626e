/**
 * Base of the screens: the sprite sheet that every screen draws from.
 */
public class d {
  public static b a_2;
}
