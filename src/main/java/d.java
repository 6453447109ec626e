/**
 * Base of the screens: the sprite sheet that every screen draws from.
 */
public class d {
  public static Sheet a_2;
}
