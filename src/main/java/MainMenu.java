/*
 * Shows a centred, boxed list of menu items over the game backdrop and turns key presses and the
 * Select command into a chosen item number. setMode or openEndMenu picks an item set and lays it
 * out, show draws the backdrop and frame and adds commands, then handleKey and paint run each
 * frame while the menu is showing, and hide removes the commands. Returned numbers are indexes
 * into labels, and -1 means nothing was chosen.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu
{

	private GameCanvas canvas;

	private int screenWidth;

	private int screenHeight;

	private int unit;

	private int boxX;

	private int boxY;

	private int boxWidth;

	private int boxHeight;

	private int firstItemY;

	private int itemSpacing;

	private int selected;

	/**
	 * Outline colour ramp for the highlighted item, stepped once per paint and twice on slow
	 * frames; its contents are filled outside this class.
	 */
	public static int[] gradient = new int[17];

	/**
	 * Position drawn highlighted on the last paint, or -1 to make the next paint draw every item.
	 */
	private int lastDrawn;

	/**
	 * Last key handled, so a held key acts only once until it is released or a different key
	 * arrives.
	 */
	private int lastKey;

	private boolean active;

	private boolean endMenu;

	/**
	 * Label index given to openEndMenu, read by setMode to preselect an item and set to -1 once
	 * used.
	 */
	private int pendingChoice;

	private String[] labels = new String[11];

	private int[] visibleItems;

	/**
	 * Each array lists label indexes in display order; only the end menu includes Resume Game.
	 */
	private static final int[] shortMenuItems = { 1, 4, 5, 7, 8 },
							   fullMenuItems = { 1, 2, 4, 5, 6, 7, 8 },
							   threeRoundItems = { 1, 2, 3, 4, 5, 6, 7, 8 },
							   endMenuItems = { 0, 9, 5, 6, 7, 10 };


	public MainMenu(GameCanvas canvas, int unit)
	{
		this.canvas = canvas;

		labels[0] = "Resume Game";
		labels[1] = "Quick Game";
		labels[2] = "3-Round Game";
		labels[3] = "Survival";
		labels[4] = "Zen Mode";
		labels[5] = "How to Play";
		labels[6] = "High Scores";
		labels[7] = "About";
		labels[8] = "Exit";
		labels[9] = "End Round";
		labels[10] = "End Game";

		screenWidth = canvas.screenWidth();
		screenHeight = canvas.screenHeight();

		this.unit = unit;
	}


	/**
	 * Lays out the main menu, whose items depend on the specified mode
	 */
	public final void setMode(int mode)
	{
		endMenu = false;

		int startItem;

		switch (mode)
		{
			// startItem is the position of Zen Mode (label 4) in each list, e.g. position 2 in the
			// full list.
			case 1: layout(fullMenuItems); startItem = 2; break;
			case 2: layout(threeRoundItems); startItem = 3; break;
			default: layout(shortMenuItems); startItem = 1; break;
		}

		// layout has just reset selected to 0, so this picks the item to highlight; in the
		// three-round list 2 selects 3-Round Game and 3 selects Survival.
		switch (pendingChoice)
		{
			case 2: selected = 1; break;
			case 3: selected = 2; break;
			case 4: selected = startItem; break;
			default: selected = 0; break;
		}

		pendingChoice = -1;
	}


	/**
	 * Lays out the in-game menu, which allows ending the round or the game
	 */
	public final void openEndMenu(int pendingChoice)
	{
		endMenu = true;

		this.pendingChoice = pendingChoice;

		layout(endMenuItems);
	}


	public final void show()
	{
		PokerSwapGame.tileSilk();

		PokerSwapGame.drawFrame(boxX, boxY, boxWidth, boxHeight);

		active = true;

		canvas.clearKey();

		if (endMenu)
			canvas.setResumeVisible(true);
		else
			canvas.setExitVisible(true);

		canvas.setSelectVisible(true);

		// Makes the next paint draw every item over the freshly drawn frame.
		lastDrawn = -1;
	}


	public final void hide()
	{
		active = false;

		if (endMenu)
			canvas.setResumeVisible(false);
		else
			canvas.setExitVisible(false);

		canvas.setSelectVisible(false);

		PokerSwapGame.tileSilk();

		canvas.clearKey();
	}


	public final boolean isShowing()
	{
		return active;
	}


	/**
	 * Calculates the position and size of the menu
	 */
	private void layout(int[] items)
	{
		visibleItems = items;

		selected = 0;

		boxWidth = 0;

		for (int i = 0; i < items.length; i++)
			boxWidth = Math.max(boxWidth, PokerSwapGame.smallTextWidth(labels[items[i]]));

		// Pads the widest label by half the spare width, e.g. an 80-pixel label on a 176-pixel
		// screen gives 80 + 48 = 128.
		boxWidth += (screenWidth - boxWidth) / 2;

		boxWidth = Math.min(boxWidth, screenWidth);

		// One unit per item plus one unit of padding above and below.
		boxHeight = unit * (items.length + 2);

		if (boxHeight > screenHeight)
		{
			// Too tall: the two padding units shrink to 4 pixels in all; if still too tall the box
			// fills the screen and the items share its height minus 4.
			boxHeight -= (unit << 1) - 4;

			if (boxHeight > screenHeight)
			{
				boxHeight = screenHeight;
				itemSpacing = (screenHeight - 4) / visibleItems.length;
			}
			else
				itemSpacing = unit;
		}
		else
			itemSpacing = unit;

		boxX = screenWidth - boxWidth >> 1;
		boxY = screenHeight - boxHeight >> 1;

		// Centres the block of items vertically on the screen, separately from boxY.
		firstItemY = screenHeight - itemSpacing * items.length >> 1;
	}


	/**
	 * Resets the currently selected item to the first
	 */
	public final void resetSelection()
	{
		selected = 0;
	}


	public final boolean isEndMenu()
	{
		return endMenu;
	}


	public final int handleKey(int key, boolean released)
	{
		if (GameCanvas.selectPressed)
		{
			GameCanvas.selectPressed = false;
			return visibleItems[selected];
		}

		// Repeated reports of the same held key are ignored; a release clears lastKey so the key
		// works again.
		if (key == lastKey)
		{
			if (released) lastKey = 0;
			return -1;
		}

		lastKey = key;

		switch (key)
		{
			// Up and Down wrap around the ends of the list.
			case GameCanvas.UP:
				if (selected > 0)
					selected--;
				else
					selected = visibleItems.length - 1;
				break;

			case GameCanvas.DOWN:
				if (selected < visibleItems.length - 1)
					selected++;
				else
					selected = 0;
				break;

			case GameCanvas.FIRE:
				return visibleItems[selected];
		}

		return -1;
	}


	public final void paint(Graphics g)
	{
		if (!active) return;

		PokerSwapGame.useSmallFont(g);

		int x = screenWidth >> 1,
			y = firstItemY;

		// Only the selected item and the one highlighted last time are redrawn, so the other
		// labels are drawn just once after show.
		for (int i = 0; i < visibleItems.length; i++)
		{
			if (i == selected)
			{
				g.setColor(0xffffff);

				// The extra ramp step on slow frames keeps the colour cycling at the same speed.
				if (GameCanvas.slowFrame)
					GameUtil.cycleGradient(gradient);

				GameUtil.drawOutlinedText(g, labels[visibleItems[i]], x, y, Graphics.HCENTER | Graphics.TOP,
					GameUtil.cycleGradient(gradient));
			}
			else if (i == lastDrawn || lastDrawn == -1)
			{
				g.setColor(0xa0e0ff);

				GameUtil.drawOutlinedText(g, labels[visibleItems[i]], x, y, Graphics.HCENTER | Graphics.TOP,
					0x60a0);
			}

			y += itemSpacing;
		}

		lastDrawn = selected;

		// Leaves the clip covering the whole screen for later drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
