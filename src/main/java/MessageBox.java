/*
 * Lays out and draws a framed dialog holding a title, an optional card icon and lines of text,
 * followed by a flashing [Press Fire] prompt. show works out the box size and line spacing,
 * redraws the backdrop and frame and adds the Continue command; paint then draws the text once and
 * the prompt every frame. The caller checks isDismissKey and calls hide. Text lines are either
 * centred in the small font or laid out at a fixed charWidth pitch.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox
{

	private String title;

	private Card icon;

	private String[] lines;

	private int lineCount;

	private int lineHeight;

	private int charWidth;

	private int titleHeight;

	private int lineSpacing;

	private int blankLineHeight;

	private int paragraphGap;

	private int boxX;

	private int boxY;

	private int boxWidth;

	private int boxHeight;

	private boolean centerLines;

	private boolean visible;

	private boolean modal;

	private boolean needsRedraw;

	/**
	 * False when the title is too wide for the large font and is drawn in the small one instead.
	 */
	private boolean titleFits;

	private int screenWidth;

	private int screenHeight;

	private GameCanvas canvas;


	public MessageBox(GameCanvas parent, int lineHeight, int charWidth)
	{
		this.canvas = parent;

		this.lineHeight = lineHeight;
		this.charWidth = charWidth;

		screenHeight = parent.screenHeight();
		screenWidth = parent.screenWidth();
	}


	public final void showText(String title, String[] lines, boolean centerLines, boolean modal)
	{
		show(null, title, lines, centerLines, modal);
	}


	public final void show(Card icon, String title, String[] lines, boolean centerLines, boolean modal)
	{
		if (title != null)
			this.title = "- " + title + " -";
		else
			this.title = null;

		this.lines = lines;

		visible = true;

		this.modal = modal;

		// A modal box removes Pause and Select while it is up; hide retiles the backdrop only for
		// modal boxes.
		if (modal)
		{
			canvas.setPauseVisible(false);
			canvas.setSelectVisible(false);
		}

		this.centerLines = centerLines;

		GameUtil.resetPromptTimer();

		canvas.clearKey();

		if (this.title != null)
		{
			this.icon = icon;

			boxWidth = PokerSwapGame.largeTextWidth(this.title);

			if (this.icon != null)
				boxWidth += Card.cardWidth() + 2;

			// The title is measured in the large font first and falls back to the small font width
			// when it reaches the screen width.
			if (boxWidth >= screenWidth)
			{
				boxWidth = PokerSwapGame.smallTextWidth(this.title);

				if (this.icon != null)
					boxWidth += Card.cardWidth() + 2;

				titleFits = false;
			}
			else
				titleFits = true;
		}
		else
		{
			this.icon = null;

			boxWidth = 0;
		}

		lineCount = 0;

		// lineCount ends one past the last line with text, so trailing null or empty entries are
		// neither measured nor drawn.
		for (int i = 0; i < this.lines.length; i++)
		{
			if (this.lines[i] == null || this.lines[i] == "") continue;

			lineCount = i + 1;

			if (centerLines)
				boxWidth = Math.max(boxWidth, PokerSwapGame.smallTextWidth(this.lines[i]));
			else
				boxWidth = Math.max(boxWidth, this.lines[i].length() * charWidth);
		}

		// Blank rows inside the text take only half a step in the squeezed layout below.
		int blankRows = 0;

		for (int i = 0; i < lineCount; i++)
		{
			if (this.lines[i] != null && this.lines[i] == "")
				blankRows++;
		}

		// Adds a third of the spare width, at least 4 pixels, then caps the box at the screen
		// width.
		boxWidth += Math.max(4, (screenWidth - boxWidth) / 3);

		boxWidth = Math.min(boxWidth, screenWidth);

		// Four extra rows leave room for the title, the gap under it and the margins.
		boxHeight = lineHeight * (lineCount + 4);

		if (boxHeight > screenHeight)
		{
			// Too tall: takes back one and a half lines less 4 pixels and puts the title 2 pixels
			// below the top edge.
			boxHeight -= (lineHeight * 3 >> 1) - 4;

			titleHeight = 2;

			if (boxHeight > screenHeight)
			{
				boxHeight = screenHeight;

				// Still too tall: spacing is counted in half steps, two per text line, one per
				// blank row and two for the title and gap; e.g. a 100-pixel screen with 10 lines,
				// 2 of them blank, gives 192 / 20 = 9, blank rows 4 and a gap of 3.
				lineSpacing = (screenHeight - 4 << 1) / ((lineCount << 1) + 1 + 1 - blankRows);

				blankLineHeight = lineSpacing >> 1;

				paragraphGap = lineSpacing / 3;
			}
			else
			{
				lineSpacing = lineHeight;
				blankLineHeight = lineHeight;
				paragraphGap = lineHeight >> 1;
			}
		}
		else
		{
			lineSpacing = lineHeight;
			blankLineHeight = lineHeight;

			titleHeight = lineHeight;
			paragraphGap = lineHeight;
		}

		boxX = screenWidth - boxWidth >> 1;
		boxY = screenHeight - boxHeight >> 1;

		// The backdrop and frame are drawn here once; paint only adds the contents.
		PokerSwapGame.tileSilk();

		PokerSwapGame.drawFrame(boxX, boxY, boxWidth, boxHeight);

		needsRedraw = true;

		canvas.setContinueVisible(true);
	}


	public final void hide()
	{
		title = null;

		lines = null;

		visible = false;

		canvas.setContinueVisible(false);
		canvas.setExitHelpVisible(false);

		if (modal)
			PokerSwapGame.tileSilk();

		canvas.clearKey();
	}


	public final boolean isVisible()
	{
		return visible;
	}


	/**
	 * Returns true if one of the "dismiss msgbox" keys are pressed
	 */
	public static boolean isDismissKey(int keyCode)
	{
		// Either Fire or the Continue command dismisses; the command flag is cleared so one press
		// is acted on once.
		if (keyCode == GameCanvas.FIRE ||
			GameCanvas.continuePressed)
		{
			GameCanvas.continuePressed = false;

			return true;
		}

		return false;
	}


	public final void paint(Graphics g)
	{
		if (!visible) return;

		// The text is drawn only on the first paint after show.
		if (needsRedraw)
		{
			int x = screenWidth >> 1,
				y = boxY + titleHeight;

			if (icon != null)
			{
				GameUtil.saveClip(g);

				icon.draw(g, boxX + 2, y, true);
			}

			g.setColor(0xffffff);

			if (title != null)
			{
				if (titleFits)
					PokerSwapGame.useLargeFont(g);
				else
					PokerSwapGame.useSmallFont(g);

				// With an icon the title centre moves right by half the card width plus 2,
				// centring it in the space beside the card.
				GameUtil.drawOutlinedText(g, title, x + ((icon != null) ? Card.cardWidth() + 2 >> 1 : 0), y, Graphics.HCENTER | Graphics.TOP, 0);
			}

			if (lines != null)
			{
				PokerSwapGame.useSmallFont(g);

				// Skips the title row and the paragraph gap before the first line.
				y += lineSpacing + paragraphGap;

				for (int i = 0; i < lineCount; i++)
				{
					if (lines[i] == null) break;

					if (lines[i] == "")
					{
						y += blankLineHeight;
						continue;
					}

					if (centerLines)
						GameUtil.drawOutlinedText(g, lines[i], x, y, Graphics.HCENTER | Graphics.TOP, 0);
					else
					{
						String message = lines[i];

						int length = message.length();

						// Fixed-pitch lines are centred by character count, and each character is
						// drawn in its own charWidth cell; spaces only advance.
						x = boxX + (boxWidth - length * charWidth >> 1);

						for (int index = 0; index < length; index++)
						{
							char character = message.charAt(index);

							if (character != ' ')
							{
								GameUtil.drawOutlinedText(g, String.valueOf(character), x, y, Graphics.TOP | Graphics.LEFT, 0);
							}

							x += charWidth;
						}
					}

					y += lineSpacing;
				}
			}

			needsRedraw = false;
		}

		// The prompt is drawn every frame just under the box, once the delay set by
		// resetPromptTimer has passed.
		GameUtil.drawPressFire(g, boxX + (boxWidth >> 1), boxY + boxHeight, screenWidth, screenHeight);
	}
}
