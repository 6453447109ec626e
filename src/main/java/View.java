/**
 * Base of the screens: the sprite sheet that every screen draws from.
 */
public class View {
  public static Sheet sheet;
}
