import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 1 on a 240x320 screen: the game picks the largest cards, and the board
 * still fits under the score line
 */
public class LargeScreenTest
{

	@Test
	public void largestCardsFitTheScreen()
	{
		Phone.start("--device", "org/microemu/device/default/phone240x320.xml");

		assertEquals(320, Phone.canvas.getHeight());
		// Tier 3 is the largest entry of the card size table, 38 pixels.
		assertEquals(3, Phone.get(PokerSwapGame.class, "fontTier"));
		assertEquals(38, Card.cardHeight());
		Phone.assertBoardFits();

		Phone.fire();
		assertEquals("Select, Exit", Phone.commands());
	}
}
