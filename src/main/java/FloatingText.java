import javax.microedition.lcdui.Graphics;

/**
 * Text that floats away from a board position and fades out.
 */
public final class FloatingText
{

	// Value to display
	private int amount;

	// x position of text
	private int x;

	// y position of text
	private int y;

	// Velocity
	private int dx;
	private int dy;

	// Color of text
	private int color;

	// Remaining frames before the text disappears
	private int life;


	/**
	 * Creates a floating text object
	 */
	public FloatingText(int amount, int indexX, int indexY, boolean small)
	{
		this.amount = amount;

		// The text lives 40 frames; drawStep also uses this starting value to scale its
		// brightness.
		life = 40;

		x = PokerSwapGame.boardX(indexX);
		y = PokerSwapGame.boardY(indexY);

		if (small)
		{
			// Horizontal drift depends on the column: index 2 has no drift, and columns further
			// from it drift further each frame.
			dx = indexX - 2;

			if (this.amount >= 0)
				dy = -1;
			else
				dy = 1;
		}
		else
		{
			dx = indexX - 2;

			if (this.amount >= 0)
				dy = -2;
			else
				dy = 2;
		}

		if (this.amount >= 0)
			color = 0x40ff40;
		else
			color = 0xff4040;
	}


	/**
	 * Moves and draws the text. Returns true when the text is ready to be recycled
	 */
	public final boolean drawStep(Graphics g)
	{
		if (life >= 0)
		{
			g.setColor(color);

			// Each channel is scaled by (life + 40) / 80, so brightness falls from full at life 40
			// to half at life 0; red 0x40 ends as 0x20.
			g.setColor(g.getRedComponent() * (life + 40) / 80,
					   g.getGreenComponent() * (life + 40) / 80,
					   g.getBlueComponent() * (life + 40) / 80);

			GameUtil.drawShadowText(g, (amount >= 0) ? ("+" + String.valueOf(amount)) : String.valueOf(amount), x, y, Graphics.TOP | Graphics.LEFT, color & 0x5f5f5f);

			// On a slow frame the text ages and moves two steps at once, so its lifetime stays
			// close to the same wall-clock time.
			if (GameCanvas.slowFrame)
			{
				life -= 2;
				x += dx << 1;
				y += dy << 1;
			}
			else
			{
				life--;
				x += dx;
				y += dy;
			}
		}

		// Life can end at -1 or -2 after a double step; any negative value means the text is
		// finished.
		return (life < 0) ? true : false;
	}
}
