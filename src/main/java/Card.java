import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A playing card of the board: its rank, suit and kind, the hands it takes
 * part in, and its drawing. Also holds the deck and the card layout.
 */
public final class Card
{

	// Size in pixels of the cards of each layout tier
	private static final int[] sizes = { 25, 25, 34, 38 };

	// Ranks from two to ace as drawn on the cards
	private static final String[] rankNames = { "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A" };

	// Cards of the deck already on the board
	private static boolean[] dealt = new boolean[52];

	/**
	 * Index into sizes, 0..3; set by setTier and read by every drawing and size call.
	 */
	private static int tier;

	// x position of the empty card of the current tier in the empty card image
	private static int emptyX;

	/**
	 * Indexed by face, so a face-up card of a suit can be drawn only after init has run.
	 */
	private static Image[] suitImages;

	// Frame of the highlight animation, -1 when highlights are off
	private static int highlightStep = -1;

	// Highlights of column hands are drawn over those of row hands
	private static boolean columnHighlight;

	// Rank 0..12 for two..ace, -100 for a stone
	private int rank;

	// Suit 0..3 for clubs, diamonds, hearts and spades, -1 for a stone
	private int face;

	// 0 normal, 1 locked, 2 hidden, 3 stone, 4 multiplier, 5 extra time
	private int kind;

	/**
	 * Stays true until assign; reset sets it again but keeps the old rank and suit.
	 */
	private boolean empty = true;

	/**
	 * A card that is not face up draws its back whatever its kind.
	 */
	private boolean faceUp;

	// The card takes part in the hand of its row or its column
	private boolean rowHand;
	private boolean columnHand;

	// The card is highlighted as part of a row or a column hand
	private boolean rowMark;
	private boolean columnMark;

	/**
	 * Pixel shift added to the board position in draw; reset puts it back to 0.
	 */
	private int offsetX;
	private int offsetY;


	/**
	 * Says whether a board of cards of the specified tier fits on the screen
	 * below a score line of the specified font height, and lays the board out
	 * if so. Tier 0 is laid out even where it doesn't fit
	 */
	public static boolean fitsFont(int tier, int screenWidth, int screenHeight, int fontHeight)
	{
		// The step between cards is at most a quarter card more than the card: tier 3 on a 240x320
		// screen gives min(48, 38 + 9) = 47 pixels across.
		int size = sizes[tier],
			stepX = Math.min(screenWidth / 5, size + (size >> 2)),
			stepY = Math.min((screenHeight - fontHeight) / 5, size + (size >> 2));

		// Above tier 0 there must be a gap of at least 2 pixels between cards; tier 0 is the
		// fallback and is laid out even if cards overlap.
		if (tier > 0 && (stepX < size + 2 || stepY < size + 2)) return false;

		// The shift binds after the subtraction, so this centres the board: 240 - 4*47 - 38 = 14,
		// halved to 7. Rows are centred in the space below the score line.
		PokerSwapGame.setLayout(stepX, stepY, screenWidth - 4 * stepX - size >> 1,
			fontHeight + (screenHeight - fontHeight - 4 * stepY - size >> 1));

		return true;
	}


	public static void setTier(int tier)
	{
		Card.tier = tier;

		// Tiers 0 and 1 take the card face from x 34 of the empty card image, tiers 2 and 3 from x
		// 0; draw clips it to the card size.
		emptyX = (tier < 2) ? sizes[2] : 0;
	}


	public static int cardWidth()
	{
		// Cards are square, so width and height are both the tier's size.
		return sizes[tier];
	}


	public static int cardHeight()
	{
		return sizes[tier];
	}


	/**
	 * Picks up the suit images once they are loaded
	 */
	public static void init()
	{
		suitImages = new Image[] { PokerSwapGame.clubsImage, PokerSwapGame.diamondsImage,
			PokerSwapGame.heartsImage, PokerSwapGame.spadesImage };
	}


	/**
	 * Puts all the cards back into the deck
	 */
	public static void resetBoard()
	{
		// A fresh array is a full deck again; the cards on the board keep their values.
		dealt = new boolean[52];
	}


	/**
	 * Empties the card
	 */
	public final void reset()
	{
		empty = true;
		kind = 0;
		faceUp = false;
		offsetX = 0;
		offsetY = 0;
		resetFlags();
		clearMarks();
	}


	public final boolean isEmpty()
	{
		return empty;
	}


	/**
	 * Gives the card its kind and a random rank and suit, taken from the deck
	 * if fromDeck is set; a stone has neither
	 */
	public final void assign(int kind, boolean fromDeck)
	{
		this.kind = kind;

		empty = false;

		// A stone takes nothing from the deck; rank -100 sets it apart from ranks 0..12.
		if (kind == 3)
		{
			rank = -100;
			face = -1;
			return;
		}

		int card;

		// The mask keeps the value 0..255 so the index is 0..51. With fromDeck, at most 52 cards
		// may be dealt between resetBoard calls, as the loop only ends on a card not yet dealt.
		do
			card = (GameUtil.nextRandom() & 0xff) % 52;
		while (fromDeck && dealt[card]);

		if (fromDeck) dealt[card] = true;

		// Card numbers run suit by suit: 27 gives rank 1 ("3") and face 2 (hearts).
		rank = card % 13;
		face = card / 13;
	}


	public final int getRank()
	{
		return rank;
	}


	public final int getFace()
	{
		return face;
	}


	public final int getType()
	{
		return kind;
	}


	public final void setKind(int kind)
	{
		this.kind = kind;
	}


	public final void setFaceUp(boolean faceUp)
	{
		this.faceUp = faceUp;
	}


	/**
	 * Shifts where the card is drawn
	 */
	public final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}


	/**
	 * Marks the card as part of the hand of its row
	 */
	public final void markRowHand()
	{
		rowHand = true;
	}


	/**
	 * Marks the card as part of the hand of its column
	 */
	public final void markColumnHand()
	{
		columnHand = true;
	}


	/**
	 * Reports rowHand, set by markRowHand, not the highlight set by setRowMark; isColumnMark does
	 * the same for columns.
	 */
	public final boolean isRowMark()
	{
		return rowHand;
	}


	public final boolean isColumnMark()
	{
		return columnHand;
	}


	/**
	 * Clears the marks of the hands the card takes part in
	 */
	public final void resetFlags()
	{
		rowHand = false;
		columnHand = false;
	}


	public final void setRowMark(boolean mark)
	{
		rowMark = mark;
	}


	public final void setColumnMark(boolean mark)
	{
		columnMark = mark;
	}


	/**
	 * Removes the highlight of the card
	 */
	public final void clearMarks()
	{
		rowMark = false;
		columnMark = false;
	}


	/**
	 * Starts highlighting the marked cards; column highlights are drawn over
	 * row ones if specified
	 */
	public static void setHighlight(boolean column)
	{
		columnHighlight = column;
		highlightStep = 0;
	}


	/**
	 * Stops highlighting the marked cards
	 */
	public static void clearFlags()
	{
		highlightStep = -1;
	}


	/**
	 * Advances the highlight animation by one frame
	 */
	public static void tick()
	{
		// The step stays at -1 while highlights are off.
		if (highlightStep >= 0) highlightStep++;
	}


	/**
	 * Draws the card at the specified position plus its offset, with its
	 * highlight if specified
	 */
	public final void draw(Graphics g, int x, int y, boolean highlight)
	{
		int size = sizes[tier];

		x += offsetX;
		y += offsetY;

		// The clip keeps the empty card image and the badges inside the card; it has to be
		// restored before anything else is drawn.
		g.clipRect(x, y, size, size);

		// A hidden card shows its back even when face up.
		if (!faceUp || kind == 2)
			g.drawImage(PokerSwapGame.backImage, x, y, Graphics.TOP | Graphics.LEFT);
		else if (kind == 3)
			g.drawImage(PokerSwapGame.stoneImage, x, y, Graphics.TOP | Graphics.LEFT);
		else
		{
			// Shifted left by emptyX so the tier's card face starts at x.
			g.drawImage(PokerSwapGame.emptyImage, x - emptyX, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(suitImages[face], x + (size >> 1), y + (size >> 1), Graphics.HCENTER | Graphics.VCENTER);

			PokerSwapGame.useSmallFont(g);

			// Diamonds and hearts are red, clubs and spades black.
			g.setColor((face == 1 || face == 2) ? 0xd00000 : 0);
			g.drawString(rankNames[rank], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		}

		// Badges sit in the bottom-right corner; kinds 0, 2 and 3 have none.
		switch (kind)
		{
			case 1: g.drawImage(PokerSwapGame.lockImage, x + size, y + size, Graphics.BOTTOM | Graphics.RIGHT); break;
			case 4: g.drawImage(PokerSwapGame.multiplierImage, x + size, y + size, Graphics.BOTTOM | Graphics.RIGHT); break;
			case 5: g.drawImage(PokerSwapGame.extraTimeImage, x + size, y + size, Graphics.BOTTOM | Graphics.RIGHT); break;
		}

		// Steps 0..3 draw two nested rectangles, steps 4..7 only the inner one, and so on every
		// four frames.
		if (highlight && highlightStep >= 0 && (rowMark || columnMark))
		{
			// Blue when the card is only in a column hand, or column highlights go on top; yellow
			// otherwise.
			g.setColor((columnMark && (columnHighlight || !rowMark)) ? 0x40c0ff : 0xffe040);

			// the frame pulses between one and two pixels
			for (int i = (highlightStep >> 2) & 1; i < 2; i++)
				g.drawRect(x + i, y + i, size - 1 - (i << 1), size - 1 - (i << 1));
		}

		GameUtil.restoreClip(g);
	}


	/**
	 * Draws the extra time badge
	 */
	public static void drawBadge(Graphics g, int x, int y)
	{
		g.drawImage(PokerSwapGame.extraTimeImage, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
