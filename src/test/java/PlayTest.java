import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 6, 7 and 8 and the scoring rules they rest on: rounds played on one
 * phone, each from the main menu and back to it
 */
public class PlayTest
{

	/**
	 * One phone; each test starts from the main menu and goes back to it.
	 */
	@BeforeClass
	public static void start()
	{
		Phone.start();
		Phone.fire();
	}


	static Object field(String name)
	{
		return Phone.get(Phone.game, name);
	}


	static Card card(int row, int col)
	{
		return ((Card[][]) field("cards"))[row][col];
	}


	@Test
	public void zenModeHasNoTimerAndEndsFromThePauseMenu()
	{
		Phone.choose("Zen Mode");
		assertTrue(Phone.dialog().startsWith("- Zen Mode - | Take your time"));
		Phone.fire();
		assertTrue(Phone.dialog().startsWith("- Zen Mode - | Swap cards"));
		Phone.deal();
		// Ten minutes later the round still runs, as Zen Mode has no timer.
		Phone.skip(600);
		assertEquals("", Phone.dialog());
		assertEquals("Pause", Phone.commands());

		Phone.command("Pause");
		Phone.choose("End Round");
		Phone.awaitDialog("- End of Round -");
		assertFalse(Phone.dialog().contains("Time Bonus"));
		Phone.fire();
		assertEquals("Select, Exit", Phone.commands());
	}


	@Test
	public void cursorSelectsCancelsAndSwaps()
	{
		Phone.play("Zen Mode");
		for (int i = 0; i < 3; i++)
			Phone.key('4');
		assertEquals(0, field("cursorCol"));
		Phone.key('2');
		assertEquals(1, field("cursorRow"));

		Card first = card(1, 0), second = card(1, 1);
		// The first press selects the card, a second one on the same card cancels.
		Phone.fire();
		assertEquals(Boolean.TRUE, field("selecting"));
		Phone.fire();
		assertEquals(Boolean.FALSE, field("selecting"));

		Phone.fire();
		Phone.key('6');
		Phone.fire();
		// Time for the swap to finish before the positions are checked.
		Phone.frames(10);
		assertSame(second, card(1, 0));
		assertSame(first, card(1, 1));
		assertEquals(Boolean.FALSE, field("selecting"));
		Phone.endGame();
	}


	@Test
	public void rowsAndColumnsScoreAsPokerHands()
	{
		Phone.play("Zen Mode");
		Phone.score(Phone.HANDS);
		// Five columns, then five rows; 0 no hand, 1 pair, 2 two pair, 3 three of a kind, 4
		// straight, 5 flush, 6 full house, 7 four of a kind, 8 straight flush.
		assertArrayEquals(new int[] { 0, 1, 0, 1, 1, 1, 2, 3, 4, 5 }, (int[]) field("handRanks"));
		assertEquals(4200, field("roundScore"));
		// the three of a kind of the cursor's row and the pair of its column are highlighted
		assertTrue((Boolean) Phone.get(card(2, 0), "rowMark") && (Boolean) Phone.get(card(3, 3), "columnMark"));
		assertFalse((Boolean) Phone.get(card(2, 2), "rowMark"));

		// full house, four of a kind beside a multiplier, straight flush,
		// a straight broken by a stone, a pair of two multipliers
		Phone.key('4');
		Phone.score("KC KD KS 3S 3C  JC JD JH JS 2D4  5H 6H 8H 7H 9H  AD 2S XX3 4C 5D  QC4 QD4 8C TC 6S");
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 6, 7, 8, 0, 1 }, (int[]) field("handRanks"));
		// The multiplier next to the four jacks is not in their hand, so only the pair of
		// multiplier queens is multiplied.
		assertEquals(1500 + 3000 + 6000 + 200 * 4, field("roundScore"));
		Phone.endGame();
	}


	@Test
	public void specialCards()
	{
		Phone.play("Quick Game");
		// three nines, one hidden and one bringing extra time, and a locked card
		Phone.score("2C1 5D 3S JH KC  3D 6S TC QH AD  9H5 9D2 5S 9C 8C  4H 7C JS KS 2S  6D TD QC AS 3H");
		// Only the three nines score, the hidden and extra time nines among them.
		assertEquals(700, field("roundScore"));
		// The extra time card in the scored hand adds to the 90 seconds.
		assertTrue((Integer) field("timeLeft") > 90);
		// The extra time card becomes a normal card once used.
		assertEquals(0, card(2, 0).getType());
		int[] pixel = new int[1];
		((Image) Phone.get(Phone.canvas, "offscreen")).getRGB(pixel, 0, 1, PokerSwapGame.boardX(1) + 5, PokerSwapGame.boardY(2) + 20, 1, 1);
		assertEquals(0x2040a0, pixel[0] & 0xffffff);

		// The cursor goes up to the locked card at row 0, column 0.
		Phone.key('2');
		Phone.key('2');
		for (int i = 0; i < 3; i++)
			Phone.key('4');
		Phone.fire();
		assertEquals("- Locked Card - | This card | can not | be moved!", Phone.dialog());
		assertSame(card(0, 0), Phone.get(field("dialog"), "icon"));
		// The dialog stops the round timer; dismissing it starts the timer again.
		assertEquals(Boolean.FALSE, field("timerRunning"));
		Phone.fire();
		assertEquals(Boolean.TRUE, field("timerRunning"));
		Phone.fire();
		assertEquals("", Phone.dialog());
		assertEquals(Boolean.FALSE, field("selecting"));
		Phone.endGame();
	}
}
