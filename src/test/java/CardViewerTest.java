import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * What CardViewer keeps of cards.dat, which card it shows and its page bounds.
 */
public class CardViewerTest {
  // spread order differs from id order; card 22 has no picture description
  private static final int[] IDS = {40, 0, 77, 22, 12, 64, 5};
  private CardViewer viewer;

  @Before
  public void load() throws Exception {
    Emulator.start();
    viewer = new CardViewer(IDS);
    viewer.load();
  }

  private String text() {
    return(Emulator.join(viewer.items));
  }

  private String title() throws Exception {
    return((String) Emulator.get(viewer, "title"));
  }

  @Test
  public void loadKeepsEachDealtCardsOwnRecordsOnly() throws Exception {
    int textBytes = 0;
    for(int i = 0; i < IDS.length; i++) {
      viewer.viewCard(IDS[i]);
      String name = title().substring("Толкование карты: ".length());
      assertTrue(text().indexOf("Карта «" + name + "» в позиции " + (i + 1) + ".") > 0);
      String[] texts = (String[]) Emulator.get(viewer, "cardTexts");
      for(int k = 0; k < 4; k++) textBytes += texts[k].getBytes("UTF-8").length;
      viewer.next();
      assertTrue(text().startsWith("[Заглушка] Значения карты «" + name + "»."));
      viewer.prev();
    }
    // per dealt card its id and four records, the position record being the only one of seven
    assertEquals(IDS.length * (4 + 4 * 4),
      ((byte[]) Emulator.get(viewer, "cardData")).length - textBytes);
  }

  @Test
  public void viewCardSwitchesKeepsOrIgnores() throws Exception {
    viewer.viewCard(0);
    assertEquals("Толкование карты: Шут", title());
    viewer.next();
    viewer.next();
    // the same card again keeps its rows; another card keeps the page
    String[] rows = viewer.items;
    viewer.viewCard(0);
    assertSame(rows, viewer.items);
    viewer.viewCard(5);
    assertEquals("Описание изображения: Иерофант", title());
    // a card not dealt leaves the last card's texts
    viewer.viewCard(1);
    assertEquals("Описание изображения: Иерофант", title());
  }

  @Test
  public void pagesStopAtTheirBoundsAndAnEmptyDescriptionHasItsLine() throws Exception {
    viewer.viewCard(22);
    viewer.prev();
    assertEquals(0, Emulator.getInt(viewer, "page"));
    viewer.next();
    viewer.next();
    assertEquals("С описанием колоды не поставляется.", text());
    for(int i = 0; i < 3; i++) viewer.next();
    assertEquals(3, Emulator.getInt(viewer, "page"));
    assertEquals("О раскладе", title());
  }
}
