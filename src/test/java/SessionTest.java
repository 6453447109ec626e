import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One session of a user, step by step, through the started MIDlet: keys go to its Screen as
 * the emulator sends them, and the screens' state is read back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
  private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5;
  private static Screen screen;
  private static ListCards spread;
  private static CardViewer viewer;
  private static int[] ids;

  @BeforeClass
  public static void start() throws Exception {
    screen = Emulator.start();
    spread = (ListCards) Emulator.get(screen, "spread");
    viewer = (CardViewer) Emulator.get(screen, "viewer");
    ids = (int[]) Emulator.get(spread, "cardIds");
  }

  private static void press(int key, int holdMs) throws Exception {
    screen.keyPressed(key);
    Thread.sleep(holdMs);
    screen.keyReleased(key);
    Thread.sleep(200);
  }

  // paints the Screen into an image on the display's event thread, where the loop's paints run
  private static int pixel(final int x, final int y) throws Exception {
    final int[] rgb = new int[2];
    Display.getDisplay((MIDlet) Emulator.get(screen, "midlet")).callSerially(new Runnable() {
      public void run() {
        Image image = Image.createImage(176, 220);
        screen.paint(image.getGraphics());
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        rgb[1] = 1;
      }
    });
    for(int i = 0; i < 200 && rgb[1] == 0; i++) Thread.sleep(10);
    return(rgb[0] & 0xFFFFFF);
  }

  @Test
  public void step1StartDealsSevenAndShowsTheHelpUntilASoftKey() throws Exception {
    Dialog help = (Dialog) Emulator.get(screen, "help");
    assertSame(help, Emulator.get(screen, "shown"));
    assertTrue(help.isOpened());
    boolean[] seen = new boolean[78];
    for(int i = 0; i < 7; i++) {
      assertFalse(seen[ids[i]]);
      seen[ids[i]] = true;
    }
    press(RIGHT_SOFT, 50);
    assertTrue(help.isClosed());
    assertSame(spread, Emulator.get(screen, "shown"));
  }

  @Test
  public void step2MoveTheHandAndTheViewFollows() throws Exception {
    // the hand starts on the first slot, the next to reveal
    assertEquals(ids[0], spread.getSelectedCardId());
    assertEquals(0xFFFFFF, pixel(86, 202));
    assertEquals(0x000000, pixel(86, 194));
    press('8', 1600);
    int y = Emulator.getInt(spread, "posY");
    assertTrue(y > 150);
    assertEquals(-1, spread.getSelectedCardId());
    Thread.sleep(1000);
    // released: the hand stays, the view has reached the bottom, only the up arrow shows
    assertEquals(y, Emulator.getInt(spread, "posY"));
    assertEquals(37, Emulator.getInt(spread, "clampY"));
    assertEquals(0x000000, pixel(86, 202));
    assertEquals(0xFFFFFF, pixel(86, 194));
  }

  @Test
  public void step3RevealTheCards() throws Exception {
    press(LEFT_SOFT, 50);
    assertTrue(spread.cardOpened(ids[0]));
    assertEquals(ids[0], spread.getSelectedCardId());
    // '7' moves the hand down and left from the first slot onto the second, the next to reveal
    press('7', 450);
    assertEquals(ids[1], spread.getSelectedCardId());
    assertFalse(spread.cardOpened(ids[1]));
    press(FIRE, 50);
    assertTrue(spread.cardOpened(ids[1]));
    assertNotEquals(0x000000, pixel(10, 200));
    for(int i = 0; i < 6; i++) press(LEFT_SOFT, 50);
    assertEquals(7, Emulator.getInt(spread, "cardCount"));
    assertTrue(spread.cardOpened(ids[6]));
    assertEquals(0x000000, pixel(10, 200));
  }

  @Test
  public void step4ReadACard() throws Exception {
    // the last left soft key left the hand on the seventh card
    press('5', 50);
    assertSame(viewer, Emulator.get(screen, "shown"));
    String title = (String) Emulator.get(viewer, "title");
    assertTrue(title.startsWith("Толкование карты: "));
    String name = title.substring(18);
    String text = Emulator.join(viewer.items);
    assertTrue(text.startsWith("  ПОЗИЦИЯ КАРТЫ 7."));
    assertTrue(text.indexOf("Карта «" + name + "» в позиции 7.") > 0);
    press('8', 50);
    assertEquals(1, Emulator.getInt(viewer, "scrollIndex"));
    for(int i = 0; i < 4; i++) press('6', 50);
    assertEquals("О раскладе", Emulator.get(viewer, "title"));
    press('4', 50);
    assertEquals("Описание изображения: " + name, Emulator.get(viewer, "title"));
    press(RIGHT_SOFT, 50);
    assertSame(spread, Emulator.get(screen, "shown"));
  }

  @Test
  public void step5Leave() throws Exception {
    press(RIGHT_SOFT, 50);
    Thread.sleep(500);
    assertNull(Emulator.get(spread, "slots"));
    assertNull(Emulator.get(viewer, "cardIds"));
    assertNotSame(screen, Emulator.current());
  }
}
