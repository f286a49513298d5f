import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Utility functions for the game: random numbers, color gradients, text
 * drawing, clipping and the [Press Fire] prompt.
 */
public final class GameUtil
{

	private static Random random;

	private static long promptTime;

	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;

	private static int[] colorRamp = new int[13];


	public static int nextRandom()
	{
		if (random == null)
			random = new Random(System.currentTimeMillis());

		return random.nextInt();
	}


	/**
	 * Fills the specified array with a color gradient between the specified end points
	 */
	public static void fillGradient(int rgbStart, int rgbEnd, int[] array)
	{
		// Arrays shorter than 3 are left untouched, because slot 0 holds the cycle state and
		// cycleGradient needs at least two colors.
		if (array.length < 3) return;

		int redStart = rgbStart >> 16 & 0xff,
			redEnd = rgbEnd >> 16 & 0xff,
			greenStart = rgbStart >> 8 & 0xff,
			greenEnd = rgbEnd >> 8 & 0xff,
			blueStart = rgbStart & 0xff,
			blueEnd = rgbEnd & 0xff,
			lastIndex = array.length - 1;

		for (int i = 0; i < lastIndex; i++)
		{
			// Color step i is stored in slot i + 1; with 13 slots, lastIndex is 12 and slots 1..12
			// hold steps 0/12..11/12, so the exact end color is never stored.
			array[i + 1] = (redStart + (redEnd - redStart) * i / lastIndex << 16) +
						   (greenStart + (greenEnd - greenStart) * i / lastIndex << 8) +
						   (blueStart + (blueEnd - blueStart) * i / lastIndex);
		}

		// Slot 0 holds a signed position: its magnitude is the index and its sign the direction; 0
		// starts the cycle moving upward.
		array[0] = 0;
	}


	/**
	 * Advances forwards or backwards to the next color in a gradient array
	 */
	public static int cycleGradient(int[] array)
	{
		int index = Math.abs(array[0]),
			direction = (index == 0) ? 1 : array[0] / index;

		// The index is clamped to the last slot.
		if (index >= array.length) index = array.length - 1;

		if (direction > 0)
		{
			// At either end the cycle bounces without repeating the end color: after the last slot
			// it goes to length - 2, and after slot 1 it goes to 2. Slot 0 is never returned.
			if (++index == array.length)
			{
				index = array.length - 2;
				direction = -1;
			}
		}
		else if (--index <= 0)
		{
			index = 2;
			direction = 1;
		}

		array[0] = index * direction;

		return array[index];
	}


	public static String formatTime(int seconds)
	{
		StringBuffer output = new StringBuffer();

		// 125 seconds gives "2'05\"".
		int minutes = seconds / 60;

		seconds -= minutes * 60;

		output.append(minutes);
		output.append('\'');

		if (seconds < 10)
			output.append('0');

		output.append(seconds);
		output.append('\"');

		return output.toString();
	}


	/**
	 * Draws a string with a drop shadow
	 */
	public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int shadowColor)
	{
		int color = g.getColor();
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Draws a string with an outline
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor)
	{
		int color = g.getColor();
		g.setColor(outlineColor);

		for (int offsetY = -1; offsetY <= 1; offsetY++)
		{
			for (int offsetX = -1; offsetX <= 1; offsetX++)
			{
				if (offsetX == 0 && offsetY == 0) continue;

				g.drawString(text, x + offsetX, y + offsetY, anchor);
			}
		}

		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}


	public static void saveClip(Graphics g)
	{
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}


	public static void restoreClip(Graphics g)
	{
		g.setClip(clipX, clipY, clipW, clipH);
	}


	/**
	 * Fills the color array with a gradient used by the draw press fire method
	 */
	public static void setGradient(int start, int end)
	{
		fillGradient(start, end, colorRamp);
	}


	/**
	 * Resets the counter before the [Press Fire] message is shown
	 */
	public static void resetPromptTimer()
	{
		promptTime = System.currentTimeMillis() + 3000;
	}


	/**
	 * Draws the [Press Fire] message if enough milliseconds have elapsed since the resetPromptTimer call
	 */
	public static void drawPressFire(Graphics g, int x, int y, int screenWidth, int screenHeight)
	{
		int height = g.getFont().getHeight();

		// Nothing is drawn until 3 s after resetPromptTimer, or when the prompt would extend below
		// the screen.
		if (System.currentTimeMillis() < promptTime || y + height > screenHeight) return;

		g.setColor(cycleGradient(colorRamp));

		// The extra step on slow frames keeps the color cycling at about the same wall-clock
		// speed.
		if (GameCanvas.slowFrame)
			cycleGradient(colorRamp);

		// The clip is narrowed to the prompt row and is not restored here.
		g.setClip(0, y, screenWidth, height);

		drawOutlinedText(g, "[Press Fire]", x, y, Graphics.HCENTER | Graphics.TOP, 0);
	}
}
