/*
 * Starts one emulated phone for all its tests and reaches the main menu. No method order is fixed,
 * so each test returns to the main menu before it ends. The tests cover the pause menu and its
 * commands, the eight How to Play pages with their card icons, and the two About pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9, 10 and 12: the pause menu, the How to Play pages and the About
 * pages, each from the main menu and back to it on one phone
 */
public class PauseTest
{

	/**
	 * Labels the pause menu must show whenever a round is paused.
	 */
	static final String PAUSE_MENU = "Resume Game, End Round, How to Play, High Scores, About, End Game";


	@BeforeClass
	public static void start()
	{
		Phone.start();
		Phone.fire();
	}


	/**
	 * Seconds left in the current round, read from the game by reflection.
	 */
	static int timeLeft()
	{
		return ((Integer) Phone.get(Phone.game, "timeLeft")).intValue();
	}


	@Test
	public void pauseResumesEndsTheRoundOrTheGame()
	{
		Phone.play("Quick Game");
		Phone.command("Pause");
		assertEquals(PAUSE_MENU, Phone.menu());
		assertEquals("Select, Resume", Phone.commands());
		// The time read before 40 paused frames may drop by at most one second after Resume, which
		// shows that the timer stood still while paused.
		int left = timeLeft();
		Phone.frames(40);
		Phone.command("Resume");
		assertEquals("Pause", Phone.commands());
		assertTrue(timeLeft() >= left - 1);

		Phone.command("Pause");
		Phone.choose("End Round");
		Phone.awaitDialog("- End of Round -");
		// The time bonus line multiplies the seconds left by 10, for example 60 seconds left shows
		// 60 x 10.
		assertTrue(Phone.dialog().startsWith("- End of Round - | Time Bonus | " + timeLeft() + " x 10"));
		Phone.fire();

		// in a 3-Round game, End Round goes on to the next round and End Game ends the game
		Phone.choose("3-Round Game");
		Phone.deal();
		Phone.command("Pause");
		// In a 3-Round game End Round closes round 1 and goes on to round 2, and End Game closes
		// round 2 and then ends the game.
		Phone.choose("End Round");
		Phone.awaitDialog("- End of Round 1 -");
		Phone.fire();
		assertEquals("- Round 2 - | Get ready!", Phone.dialog());
		Phone.deal();
		Phone.command("Pause");
		Phone.choose("End Game");
		Phone.awaitDialog("- End of Round 2 -");
		Phone.fire();
		assertTrue(Phone.dialog().startsWith("- Game Over -"));
		Phone.fire();
		assertEquals("Select, Exit", Phone.commands());
	}


	@Test
	public void howToPlayPagesAndExitHelp()
	{
		String[] titles = { "How to Play", "Swapping cards", "Hand Scores", "Multiplier", "Stone", "Hidden Card", "Locked Card", "Extra Time" };
		// Kinds of card shown from page 3 on: 4 multiplier, 3 stone, 2 hidden, 1 locked, 5 extra
		// time.
		int[] icons = { 4, 3, 2, 1, 5 };
		Phone.choose("How to Play");
		for (int page = 0; page < 8; page++)
		{
			assertTrue(Phone.dialog().startsWith("- " + titles[page] + " -"));
			assertEquals("Continue, Exit help", Phone.commands());
			Card icon = (Card) Phone.get(Phone.get(Phone.game, "dialog"), "icon");
			// The first three pages show no icon and count as -1; page 3 expects kind 4.
			assertEquals(page < 3 ? -1 : icons[page - 3], icon == null ? -1 : icon.getType());
			Phone.command("Continue");
		}
		assertEquals("Select, Exit", Phone.commands());

		Phone.play("Quick Game");
		Phone.command("Pause");
		Phone.choose("How to Play");
		// Exit help from a paused game returns to the pause menu, not to the main menu.
		Phone.command("Exit help");
		assertEquals(PAUSE_MENU, Phone.menu());
		assertEquals("Select, Resume", Phone.commands());
		Phone.command("Resume");
		assertEquals("Pause", Phone.commands());
		Phone.endGame();
	}


	@Test
	public void aboutThenTryAlso()
	{
		Phone.choose("About");
		assertEquals("- Poker Swap - | Version 1.00 | Created by | Coral Reef Studio | (c) 2009 | For more information | visit | www.coralreefstudio.example", Phone.dialog());
		Phone.fire();
		assertEquals("- Try also - | PEARL LAGOON | Another cool game | from | Coral Reef Studio!", Phone.dialog());
		Phone.fire();
		assertEquals("", Phone.dialog());
		assertEquals("Select, Exit", Phone.commands());
	}
}
