import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts on the default 176x176 screen, shows its title and
 * opens the main menu
 */
public class StartTest
{

	/**
	 * Says whether the row of the offscreen image at y holds a colour other
	 * than the silk background's
	 */
	static boolean drawnOver(int y)
	{
		// Width of the default screen.
		int[] row = new int[176];
		((Image) Phone.get(Phone.canvas, "offscreen")).getRGB(row, 0, 176, 0, y, 176, 1);
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xffffff) != 0x602040) return true;
		return false;
	}


	@Test
	public void titleThenPressFireThenMainMenu()
	{
		Phone.start();

		assertEquals(176, Phone.canvas.getWidth());
		assertEquals(176, Phone.canvas.getHeight());
		assertEquals("Continue", Phone.commands());
		assertTrue("title", drawnOver(84));

		int fontHeight = ((javax.microedition.lcdui.Font) Phone.get(PokerSwapGame.class, "smallFont")).getHeight(),
			promptY = 176 - (3 * fontHeight >> 1) + fontHeight / 2;
		assertFalse(drawnOver(promptY));
		// The prompt blinks: not shown at first, shown within 55 frames.
		Phone.frames(55);
		assertTrue("[Press Fire]", drawnOver(promptY));

		assertEquals(1, Phone.get(PokerSwapGame.class, "fontTier"));
		Phone.assertBoardFits();

		Phone.command("Continue");

		assertEquals("Quick Game, Zen Mode, How to Play, About, Exit", Phone.menu());
		assertEquals("Select, Exit", Phone.commands());
	}
}
