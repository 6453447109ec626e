/*
 * Shows the texts of one card from a seven-card spread in a paged text box. load reads cards.dat
 * once and keeps a compact entry for each card id in the spread: three shared texts plus the one
 * text for that card's position. viewCard then scans that compact copy, decodes the chosen card's
 * four texts and calls showPage, which builds the current page's text and wraps and lays it out.
 * prev and next move between the four pages, update applies time and keys while active, and draw
 * paints the result. load must run before viewCard, since viewCard reads cardData.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class CardViewer extends TextBox {
	
	/**
	 * Card ids in spread order; a card's index here is its position, which selects both its
	 * position-specific record and its cardDescriptions entry.
	 */
	private int cardIds[];
	/**
	 * Compact copy built by load: for each kept card, its id followed by four length-prefixed
	 * records, in ascending id order.
	 */
	private byte[] cardData;
    /**
     * Decoded texts of the current card: 0 is the heading used in titles, 1 the meanings, 2 the
     * image description (may be empty), 3 the text for its spread position.
     */
    private String[] cardTexts = new String[4];
    /**
     * Scratch buffer shared by load and viewCard; all ten records of one card in cards.dat, each
     * with its 4-byte length, must fit in these 10240 bytes.
     */
    private byte[] buf = new byte[10240];
    
    /**
     * Stays -1 until a card is found, so the first viewCard call never returns early; currentIndex
     * is the found card's position in cardIds.
     */
    private int currentCard = -1;
    private int currentIndex = -1;
    
    /**
     * Index into pageTitles, 0 to 3; prev and next keep it in range, and viewing another card does
     * not reset it.
     */
    private int page;
    
    private String[] pageTitles = {
        "Толкование карты",
        "Значения карты",
        "Описание изображения",
        "О раскладе"
    };
    
    /**
     * One description per spread position, chosen by currentIndex on page 0, so cardIds is
     * expected to hold seven ids.
     */
    private String[] cardDescriptions = {
    	// # 0 - ПОЗИЦИЯ КАРТЫ 1
    	"ПОЗИЦИЯ КАРТЫ 1. " + 
    	
    	"Эта первая позиция и должна объяснить, в чём заключается истинная суть вашего вопроса, каковы ваши перспективы в теперешней ситуации и чего вы можете от неё ожидать.",
    	
    	// # 1 - ПОЗИЦИЯ КАРТЫ 2   	
    	"ПОЗИЦИЯ КАРТЫ 2. " + 
    	
        "Позиции карт 2, 3 и 4 показывают \"как вы дошли до жизни такой\".\n" + 
        
        "Позиции карт 2 и 7 - ментальный уровень, ум, сознание. Эти карты могут указывать на несоответствие между Вашими мыслями.",
    	
    	// # 2 - ПОЗИЦИЯ КАРТЫ 3
        "ПОЗИЦИЯ КАРТЫ 3. " +
        
        "Позиции карт 2, 3 и 4 показывают \"как вы дошли до жизни такой\".\n" + 
        
        "Позиции карт 3 и 6 - астральный уровень, душа, эмоции. Эти карты могут указывать на несоответствие между Вашими чувствами.",        	
        
    	// # 3 - ПОЗИЦИЯ КАРТЫ 4
        "ПОЗИЦИЯ КАРТЫ 4. " +
        
        "Позиции карт 2, 3 и 4 показывают \"как вы дошли до жизни такой\".\n" + 
        
        "Позиции карт 4 и 5 - физический уровень, тело, поведение в социуме. Возможно, Вы поступаете совсем не так, как того требует Ваше истинное \"Я\".",
    	
    	// # 4 - ПОЗИЦИЯ КАРТЫ 5
    	"ПОЗИЦИЯ КАРТЫ 5. " +
    	
    	"Позиции карт 7, 6 и 5 показывают,  как вам следует поступать дальше.\n" +
    	
        "Позиции карт 4 и 5 - физический уровень, тело, поведение в социуме. Возможно, Вы поступаете совсем не так, как того требует Ваше истинное \"Я\".",
    	
    	// # 5 - ПОЗИЦИЯ КАРТЫ 6  
        "ПОЗИЦИЯ КАРТЫ 6. " +        
        
        "Позиции карт 7, 6 и 5 показывают,  как вам следует поступать дальше.\n" +

        "Позиции карт 3 и 6 - астральный уровень, душа, эмоции. Эти карты могут указывать на несоответствие между Вашими чувствами.",
    	
    	// # 6 - ПОЗИЦИЯ КАРТЫ 7
        "ПОЗИЦИЯ КАРТЫ 7. " +
        
        "Позиции карт 7, 6 и 5 показывают,  как вам следует поступать дальше.\n" +        
        
        "Позиции карт 2 и 7 - ментальный уровень, ум, сознание. Эти карты могут указывать на несоответствие между Вашими мыслями.",    	
    };
    		
    
    private int itemHeight;
    private int itemGap;    
    
    /**
     * Copies the ids so later changes to the caller's array cannot shift positions; the row height
     * and gap of Gfx row style 0 are kept for the layout in showPage.
     */
    public CardViewer(int[] cardIds) {        
    
    	this.cardIds = new int[cardIds.length];
    	System.arraycopy(cardIds, 0, this.cardIds, 0, cardIds.length);
    	
    	itemHeight = Gfx.rowHeight(0);
    	itemGap = Gfx.rowGaps[0];
    }
    
    public final void load() {
    	
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        
    	try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dis = Util.openResource("cards.dat");
            
            byte[] lengthBytes = new byte[4];

            // cards.dat holds 78 cards in id order, each as ten records of a 4-byte length
            // followed by that many bytes, so every card must be read through even when it is not
            // kept.
            for (int cardId = 0; cardId < 78; ++cardId) {

            	boolean saveToBuffer = false;
            	int index = -1;
            	
                // First match wins: with duplicate ids the card is stored once and keeps only the
                // text for its first position.
                for (int i = 0; i < cardIds.length; ++i) {
                	if (cardId == cardIds[i]) {
                		saveToBuffer = true;
                		index = i;
                		break;
                	}
                }

            	// pos is the write offset into buf for the current card and restarts at zero for
            	// each card.
            	int pos = 0;
            	
                // для каждой карты читаем данные        
            	for (int i = 0; i < 10; ++i) {
                    
            		int bufferLen = dis.readInt();
            		
            		// The length is written back in front of its bytes so the kept copy has the
            		// same length-prefixed layout that viewCard reads.
            		Util.intToBytes(bufferLen, lengthBytes);
            		System.arraycopy(lengthBytes, 0, buf, pos, lengthBytes.length);
                    pos += 4;				
                    
                    dis.readFully(buf, pos, bufferLen);
                    pos += bufferLen;
                    
                    if (saveToBuffer) {
                    	// Records 0 to 2 are kept for every chosen card; of records 3 to 9 only
                    	// record index+3 stays, and the others are dropped by rewinding pos.
                    	// Example: a card at position 2 keeps records 0, 1, 2 and 5, four in all.
                    	if (i > 2 && index != i - 3) {
                    		pos -= 4;
                    		pos -= bufferLen;
                    	}
                    }
            		
            	}
            	
                // Each kept card is written with its id in front; because the outer loop runs by
                // id, entries come out in ascending id order, not in cardIds order.
                if (saveToBuffer) {
                    dos.writeInt(cardId);
                    dos.write(buf, 0, pos);
                    dos.flush();
                }
            }
            
            bos.flush();
            cardData = bos.toByteArray();
            
        } catch (Exception ex) {
            // Any read failure, including an early end of stream, stops loading and leaves
            // cardData unchanged.
            ex.printStackTrace();
        } finally {           
            try { bos.close(); } catch (Exception ex2) {}
        	try { dos.close(); } catch (Exception ex2) {}
            try { if (dis != null) dis.close(); } catch (Exception ex2) {}
        }    
    	
    	// The viewer becomes active even when loading failed.
    	active = true;
    }
    
    public final void unload() {
        cardIds = null;
        cardData = null;
    }
    
    public final void update(int time) {
        if (!active)
            return;
        now = time;
        // startTime is taken from the first update made while it is -1.
        if (startTime == -1)
            startTime = now;
        scroll();
        
        // Keys are handled once, then cleared to NO_KEY so the same press is not acted on again in
        // later updates.
        handleKey(pressedKey, releasedKey);
        
        releasedKey = NO_KEY;
        pressedKey = NO_KEY;
    }
        
    public final void draw(Graphics g) {
        if (!active)
            return;
        drawTitle(g);
        drawIcons(g);
        drawScrollBar(g);
        // Frame 6 is drawn only when a previous page exists, and frame 7 only when a next page
        // exists, placed so its right edge sits at x 164.
        if (page != 0)
            Gfx.drawFrame(g, sheet, 6, false, 10, 7);
        if (page != pageTitles.length - 1)
            Gfx.drawFrame(g, sheet, 7, false, 164 - sheet.frames[7].width, 7);
        
        // The item area matches the 168 by 154 size that showPage uses to wrap and lay out the
        // text.
        drawItems(g, 4, 28, 168, 154, topIndex);
    }
    
    public final void viewCard(int cardId) {
    	
        // Viewing the card already shown does nothing, so its current page stays as it is.
        if (currentCard == cardId)
            return;
    
        DataInputStream dis = null;
        byte[] lengthBytes = new byte[4];
        
        try {
        	dis = new DataInputStream(new ByteArrayInputStream(cardData)); 
            
        	// cardData holds seven entries for a seven-card spread; they are variable length, so
        	// each is read in turn, and the scan stops after the match.
        	for (int i = 0; i < 7; ++i) {
        		
            	boolean saveTextToBuffer = false;
            	int pos = 0;
                
                int id = dis.readInt();
                if (id == cardId) {
                    currentCard = cardId;
                    saveTextToBuffer = true;
                    
                    // Entries are in id order, so the card's spread position is looked up in
                    // cardIds rather than taken from the loop counter.
                    for (int j = 0; j < cardIds.length; ++j) {
                    	if (cardIds[j] == id) {
                    		currentIndex = j;
                    		break;
                    	}
                    }
                }
                
                // для каждой карты читаем данные        
                for (int text = 0; text < 4; ++text) {
                	
                    int bufferLen = dis.readInt();
                    
                    Util.intToBytes(bufferLen, lengthBytes);
                    System.arraycopy(lengthBytes, 0, buf, pos, lengthBytes.length);
                    pos += 4;
                    
                    dis.readFully(buf, pos, bufferLen);
                    if (saveTextToBuffer) {
                        // Only the matching card's records are decoded as UTF-8; the others are
                        // read just to skip past them. If no entry matches, cardTexts keeps the
                        // previous card's texts.
                        cardTexts[text] = Util.utf8(buf, pos, bufferLen);
                    }                   
                	pos += bufferLen;
                }
                
                if (saveTextToBuffer) break;
            }        	

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { if (dis != null) dis.close(); } catch (Exception ex2) {}            
        }        
        
        showPage();
    }
    
    public final void prev() {
        if (page - 1 < 0)
            return;
        
        page--;
        showPage();
        
    }
    
    public final void next() {
        if (page + 1 >= pageTitles.length)
            return;
        
        page++;
        showPage();
    }
    
    private final void showPage() {
        // The spread description page is not tied to a card, so its title leaves out the card
        // heading.
        if (page == 3)
            setTitle(pageTitles[page]);
        else
            setTitle(pageTitles[page] + ": " + cardTexts[0]);
        
        String text = null;
        switch (page) {
            case 0:
                // Page 0 joins the position description, the card heading and the
                // position-specific text, followed by a source line.
                text = 
                	"\t" + cardDescriptions[currentIndex]  + "\n" +
                	"\n" +
                	"\t\t" + cardTexts[0] + "\n" +
                	
                	cardTexts[3] + "\n" +
                	"\n" + 
                    
                	"(c) Хайо Банцхаф. САМОУЧИТЕЛЬ ПО ТАРО. Перевод с немецкого Е. Колесова. Издательство: Центр астрологических исследований, 1999 г.";
                	
                break;
                
            case 1:
                text = 
                	cardTexts[1] + "\n" +
                	"\n" +
                	"(c) Инструкции взяты из книги \"Ключ к Таро\" - Артура Уэйта.";
                break;
                
            case 2:
                // An empty image description is replaced by a fixed notice instead of an empty
                // page.
                if (cardTexts[2].length() == 0) {
                    text = "С описанием колоды не поставляется.";
                }
                else {
                    text = 
                    	cardTexts[2] + "\n" +
                        "\n" +
                        "(c) Инструкции взяты из книги \"Ключ к Таро\" - Артура Уэйта.";
                }
                break;
                
            case 3:
                text = 
                	"\tИспользуемый в приложении, расклад \"Путь\" отвечает на вопрос \"как мне надо вести себя дальше?\" во всех областях - в человеческих взаимоотношениях, на работе, в смысле старых привычек и в финансовых делах, а также в любой жизненной ситуации. В отличие от других раскладов он не столько говорит, \"что будет\", сколько показывает, что мы можем сделать в данной ситуации. Таким образом, он побуждает нас к размышлению и может подсказать думающему человеку пару - тройку вариантов решения его проблемы, причём не тёмным и запутанным языком, как это часто бывает в карточных раскладах, понять смысл которых удаётся порой лишь много времени спустя, а вполне ясно и однозначно, так что действовать можно начинать уже хоть сегодня.\n\n" +
                	
                	"\tЧто именно надо читать о каждой карте, зависит от того, в какую позицию она попала. Для самой верхней карты (позиция 1) нужно читать основной текст. Он состоит из четырёх подразделов, и, для того чтобы выбрать нужный, вам остаётся только вспомнить, к какой из областей жизни относится ваш вопрос. Три раздела соответствуют трём областям жизни:  работа, сознание и партнёрские отношения. Если ваш вопрос не подходит ни к одному из них, нужно обратиться к четвёртому, то есть к тем \"параллелям\", которые приводятся сразу же после названия или номера карты. Эта первая позиция и должна объяснить, в чём заключается истинная суть вашего вопроса, каковы ваши перспективы в теперешней ситуации и чего вы можете от неё ожидать.\n" + 
                	
                	"\tПозиции карт 2, 3 и 4 показывают \"как вы дошли до жизни такой \", позиции карт 5, 6 и 7 показывают,  как вам следует поступать дальше. И, поскольку эти парные карты соответствуют трём планам бытия, то их можно интерпретировать и как анализ этих планов: 2 и 7 - ментальный уровень, ум, сознание, 3 и 6 - астральный уровень, душа, эмоции, 4 и 5 - физический уровень, тело, поведение в социуме. Эти значения также приводятся в описании карт по позициям.\n" +
                	
                	"\n" +                	
                	
                	"\tПрочитав все семь описаний ваших карт, попробуйте связать их воедино, составить себе общую картину. Не обращайте внимания на кажущиеся противоречия, а попытайтесь проникнуть поглубже. Карты часто указывают на несоответствие между вашими чувствами (позиции 3 и 6) и мыслями (позиции 2 и 7) или, что мы поступаем совсем не так (позиции 4 и 5), как того требует наше истинное \"Я\".\n" +
                	
                	"\n" +                	
                	
                	"(c) Хайо Банцхаф. САМОУЧИТЕЛЬ ПО ТАРО. Перевод с немецкого Е. Колесова. Издательство: Центр астрологических исследований, 1999 г.";
                	
                break;
        }
        
        // Wraps the text to width 168 and lays out the rows in a 168 by 154 area with the row
        // height and gap stored by the constructor.
        items = wrap(text, 0, 168);
	    layout(168, 154, itemHeight, itemGap);
    }
}
