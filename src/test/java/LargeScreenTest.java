import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertEquals(3, Phone.get(PokerSwapGame.class, "fontTier"));
		assertEquals(38, Card.cardHeight());
		assertTrue(PokerSwapGame.boardY(0) >= ((javax.microedition.lcdui.Font) Phone.get(PokerSwapGame.class, "smallFont")).getHeight());
		assertTrue(PokerSwapGame.boardX(0) >= 0 && PokerSwapGame.boardX(4) + Card.cardWidth() <= 240);
		assertTrue(PokerSwapGame.boardY(4) + Card.cardHeight() <= 320);

		Phone.fire();
		assertEquals("Select, Exit", Phone.commands());
	}
}
