/*
 * Starts the shared emulator and builds a fresh Dialog over thirty newline-separated rows before
 * each test. The layout test swaps in its own rows and calls layout directly. The scrolling tests
 * feed keys and times through setKeys and then update, the order Screen.step uses, and read the
 * private counters back through Emulator.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * TextBox's layout of rows in the 168x154 area and its scrolling with '2'/'8', through Dialog.
 */
public class TextBoxTest {
  private Dialog box;

  @Before
  public void start() throws Exception {
    Emulator.start();
    StringBuffer text = new StringBuffer("строка 0");
    for(int i = 1; i < 30; i++) text.append("\nстрока " + i);
    box = new Dialog(1, text.toString());
  }

  private int get(String name) throws Exception {
    return(Emulator.getInt(box, name));
  }

  /**
   * Rows that are all the same word leave the counts depending on rowHeight and gap alone.
   */
  private void layout(int rows, int rowHeight, int gap) {
    box.items = new String[rows];
    for(int i = 0; i < rows; i++) box.items[i] = "строка";
    box.layout(168, 154, rowHeight, gap);
  }

  @Test
  public void layoutCountsRowsStoresOverhangOrShortfallAndCentresText() throws Exception {
    // a partial row counts when more than gap px of it shows: 156 % 18 = 12
    layout(20, 16, 2);
    // 156 / 18 gives 8 full rows; the ninth shows 12 of its 18 px, so it overhangs by 6, and the
    // bar is 154 * 154 / 358 = 66 px.
    assertEquals(8, get("visibleRows"));
    assertEquals(9, get("rowCount"));
    assertEquals(-6, get("pixelOffset"));
    assertEquals(154 * 154 / (20 * 16 + 19 * 2), get("barHeight"));
    // 156 % 14 = 2 does not: 11 rows fall 2 px short
    layout(20, 12, 2);
    assertEquals(11, get("rowCount"));
    assertEquals(0, get("pixelOffset"));
    assertEquals(-2, get("pendingOffset"));
    // Five rows take 5 * 12 + 4 * 2 = 68 px, so they sit 43 px down and the bar fills the area.
    layout(5, 12, 2);
    assertEquals((154 - 68) / 2, get("offsetY"));
    assertEquals(0, get("offsetX"));
    assertEquals(154, get("barHeight"));
    layout(1, 12, 2);
    assertEquals(168 - Gfx.stringWidth("строка", 0) >> 1, get("offsetX"));
  }

  private void keys(int pressed, int released, int now) {
    box.setKeys(pressed, released);
    box.update(now);
  }

  @Test
  public void aTapStepsOnceAHeldKeyEvery100msUntilItsOwnRelease() throws Exception {
    // Pressed and released in the same frame: one step and no repeat.
    keys('8', '8', 0);
    for(int t = 50; t <= 300; t += 50) keys(View.NO_KEY, View.NO_KEY, t);
    assertEquals(1, get("scrollIndex"));
    keys('8', View.NO_KEY, 1000);
    keys(View.NO_KEY, View.NO_KEY, 1050);
    assertEquals(1, get("scrollIndex"));
    // Releasing another key leaves the held '8' stepping.
    keys(View.NO_KEY, '2', 1100);
    keys(View.NO_KEY, View.NO_KEY, 1200);
    assertEquals(3, get("scrollIndex"));
    // Only the release of '8' itself stops it at 3.
    keys(View.NO_KEY, '8', 1250);
    for(int t = 1300; t <= 1600; t += 50) keys(View.NO_KEY, View.NO_KEY, t);
    assertEquals(3, get("scrollIndex"));
    assertTrue(box.topIndex > 0);
  }

  @Test
  public void theBarReachesTheBottomAndComesBackToTheTop() throws Exception {
    int barHeight = get("barHeight");
    assertTrue(barHeight < 154);
    keys('8', View.NO_KEY, 0);
    for(int t = 50; t <= 5000; t += 50) keys(View.NO_KEY, View.NO_KEY, t);
    // at the bottom, to within the fixed point rounding
    assertTrue(154 - get("barY") - barHeight <= 1);
    // The top row then leaves the last of the thirty rows on the bottom line.
    assertEquals(30 - get("rowCount"), box.topIndex);
    keys(View.NO_KEY, '8', 5050);
    keys('2', View.NO_KEY, 6000);
    for(int t = 6050; t <= 11000; t += 50) keys(View.NO_KEY, View.NO_KEY, t);
    assertEquals(0, get("barY"));
    assertEquals(0, box.topIndex);
  }
}
