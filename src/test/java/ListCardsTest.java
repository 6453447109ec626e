import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The spread's slots, the hand's drags by key, the bounds of hand and view, the selection and the
 * reveal count.
 */
public class ListCardsTest {
  private static final int[] IDS = {10, 20, 30, 40, 50, 60, 70};
  private ListCards list;
  private int now;

  @Before
  public void load() throws Exception {
    Emulator.start();
    list = new ListCards(IDS);
    list.load();
    list.update(0);
  }

  private int get(String name) throws Exception {
    return(Emulator.getInt(list, name));
  }

  // holds key for ms, updating every 50 ms, then releases it
  private void hold(int key, int ms) {
    list.updateKeys(key, View.NO_KEY);
    list.update(now);
    for(int end = now + ms; now < end; ) {
      now += 50;
      if (now == end) list.updateKeys(View.NO_KEY, key);
      list.update(now);
    }
  }

  @Test
  public void nextCardCentresTheHandOnEachSlotAndRevealingStopsAtSeven() throws Exception {
    // a 40x50 back: columns 5, 50, 95 and rows 5, 60, 115, 170
    int[] slots = {50, 5, 5, 60, 5, 115, 5, 170, 95, 170, 95, 115, 95, 60};
    for(int k = 0; k < 7; k++) {
      list.nextCard();
      assertEquals(slots[2 * k] + 20, get("posX"));
      assertEquals(slots[2 * k + 1] + 25, get("posY"));
      assertTrue(list.cardOpened(IDS[k]));
    }
    list.nextCard();
    list.openCard(IDS[0]);
    assertEquals(7, get("cardCount"));
    assertEquals(95 + 20, get("posX"));
  }

  @Test
  public void aDragStopsOnlyWhenItsOwnKeyIsReleased() throws Exception {
    list.updateKeys('6', View.NO_KEY);
    list.update(0);
    // neither the opposite key nor the diagonal of the same direction stops it
    list.updateKeys(View.NO_KEY, '4');
    list.update(100);
    list.updateKeys(View.NO_KEY, '3');
    list.update(200);
    assertEquals(70 + 20, get("posX"));
    list.updateKeys(View.NO_KEY, '6');
    list.update(300);
    list.update(600);
    assertEquals(70 + 30, get("posX"));
    assertEquals(30, get("posY"));
  }

  @Test
  public void diagonalKeysMoveBothAxesEqually() throws Exception {
    int[] keys = {'1', '3', '7', '9'}, dx = {-10, 10, -10, 10}, dy = {-10, -10, 10, 10};
    for(int i = 0; i < keys.length; i++) {
      int x = get("posX"), y = get("posY");
      hold(keys[i], 100);
      list.update(now += 500);
      assertEquals(x + dx[i], get("posX"));
      assertEquals(y + dy[i], get("posY"));
    }
  }

  @Test
  public void theHandAndTheViewStayInsideTheArea() throws Exception {
    hold('1', 2000);
    assertEquals(0, get("posX"));
    assertEquals(0, get("posY"));
    hold('9', 3000);
    // the area is 140x225 and the marker 6 px
    assertEquals(134, get("posX"));
    assertEquals(219, get("posY"));
    for(int t = 0; t < 40; t++) list.update(now += 50);
    assertEquals(225 - 188, get("clampY"));
    assertEquals(0, get("clampX"));
  }

  @Test
  public void revealedSlotsAndTheNextAreSelectedOthersNot() throws Exception {
    assertEquals(IDS[0], list.getSelectedCardId());
    list.nextCard();
    list.nextCard();
    list.update(now);
    assertEquals(IDS[1], list.getSelectedCardId());
    // down from slot 1 onto slot 2, the next to reveal, then onto slot 3
    hold('8', 550);
    assertEquals(IDS[2], list.getSelectedCardId());
    hold('8', 550);
    assertEquals(-1, list.getSelectedCardId());
  }
}
