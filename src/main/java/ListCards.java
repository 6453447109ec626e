/*
 * Runs a card-picking screen: up to seven cards sit in fixed slots on a world larger than the
 * 176x188 view, and the number keys drive a pointer across them. Each update moves the pointer by
 * any running drag, eases the view offset toward the pointer, and marks the card under the
 * pointer. draw then paints cards, pointer and scroll arrows at the eased offset. load must run
 * before update and draw, which do nothing until it sets active, and unload releases what load
 * acquired. The first cardCount cards show their faces and the rest show the card back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListCards extends View {
  private int[] cardIds;
  private Image[] cardImages = new Image[7];
  private Image cardBack;
  private Rect area;
  private int cardWidth;
  private int cardHeight;
  /**
   * Seven (x, y) top-left pairs in world coordinates, one per card, so card i uses slots[2i] and
   * slots[2i + 1].
   */
  private int[] slots = new int[14];  
  private int cardCount;
  /**
   * Holds the card id under the pointer, or -1 when the pointer covers no selectable slot.
   */
  private int selectedCard = -1;  
  private int now;
  private boolean active;
  private int pressedKey;
  private int releasedKey;
  private int velocityX;
  private int velocityY;
  private long touchTimeX;
  private long touchTimeY;
  private int anchorX;
  private int anchorY;
  private int targetX;
  private int targetY;
  private int startPosX;
  private int posX;
  private int startPosY;
  private int posY;
  private int dragOrigin;
  private int dragDuration;
  private int dragDistance;
  /**
   * dragMode uses the codes listed in update; axisMode 0 is a straight drag, 1 adds upward and 2
   * adds downward motion to a horizontal drag.
   */
  private int dragMode;  
  private byte axisMode;
  /**
   * Nonzero while a drag is running; update then feeds it through applyDrag every frame.
   */
  private byte dragActive;  
  private int areaWidth;
  private int areaHeight;  
  private int clampX;
  private int clampY;
  private int spare = 0;

  public ListCards(int[] ids) {
    cardIds = new int[ids.length];
    System.arraycopy(ids, 0, cardIds, 0, ids.length);
  }


  public final void load() {
  
    // One image is loaded per id into the 7-entry cardImages, so at most 7 ids fit.
    for(int i = 0; i < cardIds.length; i++) 
      cardImages[i] = Gfx.loadImage("/cards/" + cardIds[i] + ".png");
      
    cardBack = Gfx.loadImage("/cards/back.png");
    cardWidth = cardBack.getWidth();
    cardHeight = cardBack.getHeight();
    
    // Columns sit at x 5, w + 10 and 2w + 15 and rows step by h + 5 from y 5. Slot 0 is top
    // middle, slots 1 to 3 run down the left column, and slots 4 to 6 run back up the right
    // column.
    slots[0] = cardWidth + 10;
    slots[1] = 5;
    
    slots[2] = 5;
    slots[3] = cardHeight + 10;
    
    slots[4] = 5;
    slots[5] = (cardHeight << 1) + 15;
    
    slots[6] = 5;
    slots[7] = (cardHeight * 3) + 20;
    
    slots[8] = (cardWidth << 1) + 15;
    slots[9] = (cardHeight * 3) + 20;
    
    slots[10] = (cardWidth << 1) + 15;
    slots[11] = (cardHeight << 1) + 15;
    
    slots[12] = (cardWidth << 1) + 15;
    slots[13] = cardHeight + 10;

    area = new Rect(
      0, 
      0, 
      176,
      188
    );
    
    // The pointer starts at the centre of slot 0; with a card 40 wide, posX = w + 10 + 20 = 70.
    startPosX = posX = slots[0] + (cardWidth >> 1);
    startPosY = posY = slots[1] + (cardHeight >> 1);
    
    // World size is the outermost slot edge plus a 5 px margin, e.g. right column end 2w + 15 + w,
    // plus 5.
    areaWidth = (cardWidth * 3) + 20;
    areaHeight = (cardHeight << 2) + 25;
    
    Animation.load("hand.anm3");
    active = true;
  }

  /**
   * Pairs with the Animation.load("hand.anm3") call in load().
   */
  public final void unload() {
    cardIds = null;
    cardImages = null;
    cardBack = null;
    area = null;
    slots = null;
    Animation.unload("hand.anm3");
  }

  public final void update(int now) {
    if (!active) return;
    this.now = now;
    
    // The drag is applied before the view update so the camera follows the new pointer position in
    // the same frame.
    if (dragActive > 0) 
      applyDrag(this.now, areaWidth, areaHeight, true);
    
    updateListPosition(
      posX,
      posY,
      this.now,
      areaWidth,
      areaHeight
    );
    setSelectedCard(posX, posY);

    // drag directions: 1 up, 2 down, 3 left, 4 right
    if (pressedKey == Canvas.KEY_NUM1) {
      // Keys 1, 3, 7 and 9 start a horizontal drag and then set axisMode to add vertical motion;
      // startDrag clears axisMode, so it must be set afterwards.
      startDrag(this.now, 3, 1000, 100); 
      axisMode = 1;
    }
    if (pressedKey == Canvas.KEY_NUM3) {
      startDrag(this.now, 4, 1000, 100);
      axisMode = 1;
    }
    if (pressedKey == Canvas.KEY_NUM7) {
      startDrag(this.now, 3, 1000, 100); 
      axisMode = 2;
    }
    if (pressedKey == Canvas.KEY_NUM9) {
      startDrag(this.now, 4, 1000, 100); 
      axisMode = 2;
    }
    if (pressedKey == Canvas.KEY_NUM4) {
      startDrag(this.now, 3, 1000, 100); 
    }
    if (pressedKey == Canvas.KEY_NUM6) {
      startDrag(this.now, 4, 1000, 100); 
    }
    if (pressedKey == Canvas.KEY_NUM2) {
      startDrag(this.now, 1, 1000, 100); 
    }
    if (pressedKey == Canvas.KEY_NUM8) {
      startDrag(this.now, 2, 1000, 100); 
    }
    
    if (
      pressedKey == Canvas.KEY_NUM2 
      || 
      pressedKey == Canvas.KEY_NUM4
      ||
      pressedKey == Canvas.KEY_NUM6
      ||
      pressedKey == Canvas.KEY_NUM8
      ||
      pressedKey == Canvas.KEY_NUM1
      ||
      pressedKey == Canvas.KEY_NUM3
      ||
      pressedKey == Canvas.KEY_NUM7
      ||
      pressedKey == Canvas.KEY_NUM9
    ) {
      // On the press frame no time has elapsed, so this sets the pointer back to its start
      // position.
      if (dragActive > 0) 
        applyDrag(this.now, areaWidth, areaHeight, true);
    }
    
    // A drag ends only when the released key is the one that started it, recognised by dragMode
    // and axisMode; releasing any other key leaves the drag running.
    if (
      (
        releasedKey == Canvas.KEY_NUM2
        &&
        dragMode == 1
        &&
        axisMode == 0
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM4
        &&
        dragMode == 3
        &&
        axisMode == 0
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM6
        &&
        dragMode == 4
        &&
        axisMode == 0
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM8
        &&
        dragMode == 2
        &&
        axisMode == 0
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM1
        &&
        dragMode == 3
        &&
        axisMode == 1
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM3
        &&
        dragMode == 4
        &&
        axisMode == 1
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM7
        &&
        dragMode == 3
        &&
        axisMode == 2
      )
      ||
      (
        releasedKey == Canvas.KEY_NUM9
        &&
        dragMode == 4
        &&
        axisMode == 2
      )
    ) {
      // Rebasing the start at the current position makes the next drag continue from where this
      // one stopped.
      startPosX = posX;
      startPosY = posY;
      dragActive = 0;
      axisMode = 0;
    }
    
    // Clearing both keys makes each press or release act for one frame only, until updateKeys sets
    // new ones.
    releasedKey = pressedKey = NO_KEY;
  }

  public final void draw(Graphics g) {
    if (!active) return;
    drawCards(g);
    drawPlayer(g);
    drawArrows(g);
  }

  public final int getSelectedCardId() {
    return(selectedCard);
  }

  /**
   * Jumps the pointer to the centre of the next unopened slot, then counts it as opened. With
   * cardCount 2 it reads slots[4] and slots[5], the centre of slot 2.
   */
  public final void nextCard() {
    if (cardCount + 1 <= 7) {
      posX = slots[cardCount << 1] + (cardWidth >> 1);
      posY = slots[(cardCount << 1) + 1] + (cardHeight >> 1);
      cardCount++;
    }
  }

  /**
   * Only the first cardCount ids count as opened.
   */
  public final boolean cardOpened(int id) {
    for(int j = 0; j < cardCount; j++)
      if (cardIds[j] == id) return(true);
    return(false);
  }

  /**
   * Raises the opened count, capped at 7.
   */
  public final void openCard(int id) {
    if (cardCount + 1 <= 7) {
      cardCount++;
    }
  }

  public final void updateKeys(int pressed, int released) {
    pressedKey = pressed;
    releasedKey = released;
  }


  /**
   * Linear ramp from start: after 300 ms with distance 100 and dir 600 it returns start + 50. A
   * negative dir moves the value down, and a larger dir moves it more slowly.
   */
  private static int easeTarget(
    long now,
    long timeStart,
    int start,
    int dir, 
    int distance
  ) {
    return((int)(start + ((
      (now - timeStart) * distance 
    ) / dir)));
  }
  
  /**
   * Linear progress over the duration: 250 ms into a 1000 ms, 100 px drag gives 25.
   */
  private static int dragDelta(
    long now, 
    long start, 
    int duration, 
    int total
  ) {
    return((int)(((now - start) * total) / duration));
  }  

  // scroll speed towards the target: slower when close, fixed when far away
  private final int computeVelocity(
    int pos,
    int target,
    boolean x
  ) {
    // Within half of area.width or area.height the value comes from Fixed.mul/Fixed.div and grows
    // up to 1800 as distance shrinks. Beyond it the value stays at 600.
    int direction = (pos > target ? -1 : 1),
    distance = Math.abs(target - pos), 
     pixels = (x ? area.width >> 1 : area.height >> 1), 
     limit = 2;
    
    // When the target lies within 2 px of either end of the scroll range, the dead zone shrinks so
    // movement stops only at distance 0. Elsewhere a distance under 2 already counts as arrived.
    if ((x) && ((target < 2) || (target > areaWidth - area.width - 2))) 
      limit = 1;
      
    if ((!x) && ((target < limit) || (target > areaHeight - area.height - limit))) 
      limit = 1;
      
    if (distance < limit) return(0);

    int velocity;
    if (distance > pixels) velocity = 600;
    else velocity = 1800 - Fixed.mul(1200, Fixed.div(distance, pixels));

    return(velocity * direction);
  }

  /**
   * Drags always run at dragDistance 100 px per dragDuration 1000 ms, measured from this call's
   * time and position.
   */
  private final void startDrag(
    int now, 
    int direction,
    int duration, 
    int distance
  ) {
    dragOrigin = now;
    dragMode = direction;
    startPosX = posX;
    startPosY = posY;
    dragDuration = 1000;
    dragDistance = 100;
    dragActive = 1;
    axisMode = 0;
  }

  /**
   * Computes the view offset that centres the pointer, then moves targetX/Y toward it at the speed
   * from computeVelocity. clampX/clampY, the values draw uses, come from the result.
   */
  private final void updateListPosition(
    int x,
    int y,
    long now,
    int width,
    int height
  ) {
    // The camera offset centres the point; with area.width 176 and x 100, cx = 100 - 88 = 12,
    // before clamping to the scroll range.
    int cx = x - (area.width >> 1),
    cy = y - (area.height >> 1);

    cx = Util.clamp(
      cx,
      0,
      width - area.width
    );

    cy = Util.clamp(
      cy,
      0,
      height - area.height
    );

    if (velocityX != 0) {
      targetX = easeTarget(
        now,
        touchTimeX,
        anchorX,
        velocityX,
        100
      );

      // If the ramp has crossed the goal since its anchor, it snaps to the goal instead of
      // overshooting.
      if (
        (anchorX < cx && targetX > cx) 
        || 
        (anchorX > cx && targetX < cx)
      ) targetX = cx;
    }

    if (targetX != cx) {
      int old = velocityX;

      velocityX = computeVelocity(
        targetX,
        cx,
        true
      );
      
      // easeTarget ramps from the anchor at a fixed velocity, so when the velocity changes the
      // ramp restarts at the current target and time; without this the target would jump.
      if (old != velocityX) {
        touchTimeX = now;
        anchorX = targetX;
      }
    } else velocityX = 0;

    if (velocityY != 0) {
      targetY = easeTarget(
        now,
        touchTimeY,
        anchorY,
        velocityY,
        100
      );

      if (
        (anchorY < cy && targetY > cy) 
        || 
        (anchorY > cy && targetY < cy)
      ) targetY = cy;
    }

    if (targetY != cy) {
      int old = velocityY;

      velocityY = computeVelocity(
        targetY,
        cy,
        false
      );

      if (old != velocityY) {
        touchTimeY = now;
        anchorY = targetY;
      }
    } else velocityY = 0;

    clampX = Util.clamp(
      targetX,
      0,
      width - area.width
    );

    clampY = Util.clamp(
      targetY,
      0,
      height - area.height
    );
  }

  private final void applyDrag(
    int now, 
    int width, 
    int height, 
    boolean x
  ) {

    // Horizontal drags move posX by the elapsed delta, negative for left (3).
    if ((dragMode == 3) 
      || 
      (dragMode == 4)
    ) {
      int delta = dragDelta(
        now, 
        dragOrigin, 
        dragDuration,
        dragDistance
      );

      posX = startPosX + ((
        dragMode == 3) ? -delta : delta);
      // The pointer is kept between 0 and 6 px short of the world edge.
      posX = Util.clamp(posX, 0, width - 6);
    }

    // Vertical motion applies to up/down drags and to diagonals, whose axisMode 1 moves up like
    // dragMode 1.
    if (
      (dragMode == 1) 
      || 
      (dragMode == 2) 
      || 
      (axisMode == 1) 
      || 
      (axisMode == 2)
    ) {
    
      int delta = dragDelta(
        now,
        dragOrigin,
        dragDuration, 
        dragDistance
      );
      
      posY = startPosY + ((
        (dragMode == 1) || (axisMode == 1)) ? -delta : delta);
        
      posY = Util.clamp(posY, 0, height - 6);
    }
  }
  
  /**
   * Checks opened cards in slot order and takes the first whose rectangle holds the point.
   */
  private final void setSelectedCard(int x, int y) {
    selectedCard = -1;
    int offset = 0;
    for(int i = 0; i < cardCount; i++, offset+=2) {
      if (
        Util.contains(
          slots[offset],
          slots[offset + 1],
          cardWidth,
          cardHeight,
          x,
          y
        )
      ) {
        selectedCard = cardIds[i];
        break;
      }
    }
    
    // The next unopened slot is also selectable, so the pointer can pick the card to open next.
    if (selectedCard == -1) {
      if (cardCount < 7) {
        offset = cardCount << 1;
        if (
          Util.contains(
            slots[offset],
            slots[offset + 1],
            cardWidth,
            cardHeight,
            x,
            y
          )
        ) selectedCard = cardIds[cardCount];
      }
    }
  }
  
  private final void drawCards(Graphics g) {
    // Subtracting the eased view offset turns world slot positions into screen positions.
    int ox = area.x - clampX, oy = area.y - clampY;
    for(int i = 0, offset = 0; i < cardIds.length; i++, offset+=2) {
      int cx = slots[offset] + ox, 
      cy = slots[offset + 1] + oy;
      // The caller's clip is saved so the card image can be clipped to the view area and the clip
      // restored afterwards.
      int clipX = g.getClipX(),
      clipY = g.getClipY(),
      clipWidth = g.getClipWidth(),
      clipHeight = g.getClipHeight();

      g.setClip(
        area.x, 
        area.y, 
        area.width, 
        area.height
      );
        
      if (i < cardCount) g.drawImage(
        cardImages[i], 
        cx, 
        cy, 
        Graphics.TOP | Graphics.LEFT
      );
      else g.drawImage(
        cardBack, 
        cx, 
        cy, 
        Graphics.TOP | Graphics.LEFT
      );

      g.setClip(
        clipX, 
        clipY, 
        clipWidth, 
        clipHeight
      );
        
      Rect clip = Gfx.getClip();
      Gfx.setClip(area);
        
      // Opened cards get frame 301 + i drawn 3 px in from the card's top-right corner.
      if (i < cardCount) {
        int fidx = i + 300 + 1;
        Gfx.drawFrame(
          g,
          sheet,
          fidx,
          false,
          (cx + cardWidth) - 3  
          -
          sheet.frames[
            fidx
          ].width,
          cy + 3
        );
      } else {
        int fidx;
        // The next card to open uses frame 101 + i and later cards use 201 + i, both centred on
        // the card.
        if (i == cardCount) fidx = (i + 100 + 1);
        else fidx = (i + 200 + 1);
        // The shift binds after the subtraction, so this is (cardWidth - frame width) / 2; e.g. a
        // card 40 wide and a frame 20 wide give an offset of 10.
        int fx = cx + (
          cardWidth  
          -
          sheet.frames[
            fidx
          ].width >> 1
        ),
          fy = cy + (
          cardHeight 
          - 
          sheet.frames[
          fidx
        ].height >> 1
          );
        
        Gfx.drawFrame(g, sheet, fidx, false, fx, fy);
      }
        
      Gfx.setClip(clip);
    }
  }
  
  private final void drawPlayer(Graphics g) {
    int ox = area.x - clampX, oy = area.y - clampY;
    // The pointer shares the cards' world-to-screen offset, so it scrolls with them.
    int px = posX + ox, py = posY + oy;
    Rect clip = Gfx.getClip();
    Gfx.setClip(area);

    // Static frame 9 when nothing is under the pointer, otherwise the "active" animation from
    // hand.anm3, skipped if it is not found.
    if (selectedCard == -1) {
      Gfx.drawFrame(
        g,
        sheet,
        9,
        false,
        px,
        py
      );
    } else {
      Animation anm;
      if (
        (
          anm = Animation.get(
            "hand.anm3",
            "active"
          )
        )
        !=
        null
      ) {
        Animation.draw(
          g, 
          anm, 
          false,
          px,
          py,
          now,
          -1,
          true, 
          false
        );     
      }
    }
    Gfx.setClip(clip);
    
    // Frame 8 is drawn at the bottom-left, its bottom edge at y 207, while fewer than 7 cards are
    // open.
    if (cardCount < 7) {
      Gfx.drawFrame(
        g,
        sheet,
        8,
        false,
        2,
        207 - sheet.frames[8].height
      );
    }
  }
  
  private final void drawArrows(Graphics g) {
    // The up arrow shows when the view is scrolled below the top, and the down arrow when the
    // view's bottom has not reached the world height.
    if (clampY != 0) {
      Gfx.drawFrame(
        g,
        sheet,
        4,
        false,
        84,
        197 - sheet.frames[4].height
      );
    }
    
    if ((clampY + area.height) != areaHeight) {
      Gfx.drawFrame(
        g,
        sheet,
        5,
        false,
        84,
        205 - sheet.frames[5].height
      );
    }
  }
}
