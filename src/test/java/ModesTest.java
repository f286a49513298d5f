/*
 * Runs its tests on one emulated phone in name order, so each test starts from the menu and saved
 * progress the previous one left. This order is required: 3-Round Game appears only after a Quick
 * Game ends and Survival only after a 3-Round Game ends, and the last test reads the high scores
 * these games recorded. Each scored round lays the HANDS board from Phone, worth 4200 points. The
 * game's fields are read by reflection through the field helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3, 4, 5 and 11, played in this order on one phone: the main menu,
 * then each game mode as it is unlocked, then the high scores they left
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest
{

	/**
	 * Launches the emulator once for the whole class and presses FIRE to leave the title screen,
	 * so the first test starts at the main menu.
	 */
	@BeforeClass
	public static void start()
	{
		Phone.start();
		Phone.fire();
	}


	/**
	 * Reads an int field of the running game through Phone.get, which turns a missing field into
	 * an AssertionError; a field that holds no Integer throws ClassCastException here.
	 */
	static int field(String name)
	{
		return ((Integer) Phone.get(Phone.game, name)).intValue();
	}


	@Test
	public void job02MainMenuWrapsAround()
	{
		assertEquals("Quick Game, Zen Mode, How to Play, About, Exit", Phone.menu());
		assertEquals("Select, Exit", Phone.commands());
		// Moving up from the first item wraps to Exit, and moving down from Exit wraps back to
		// Quick Game.
		Phone.key('2');
		assertEquals("Exit", Phone.selected());
		Phone.key('8');
		assertEquals("Quick Game", Phone.selected());
		Phone.key('8');
		assertEquals("Zen Mode", Phone.selected());
		Phone.key('8');
		// From Zen Mode two more steps down pass How to Play and land on About.
		Phone.key('8');
		Phone.command("Select");
		assertTrue(Phone.dialog().startsWith("- Poker Swap - | Version 1.00"));
		// Fires through the About pages until no dialog is left, at most four presses.
		Phone.dismiss();
	}


	@Test
	public void job03QuickGameEndsWithItsScore()
	{
		Phone.play("Quick Game");
		Card[][] cards = (Card[][]) Phone.get(Phone.game, "cards");
		// Keys of the form rank/suit collapse repeated cards, so 25 keys prove the deal drew 25
		// different cards.
		Hashtable dealt = new Hashtable();
		for (int i = 0; i < 25; i++)
			dealt.put(cards[i / 5][i % 5].getRank() + "/" + cards[i / 5][i % 5].getFace(), "");
		assertEquals("distinct cards", 25, dealt.size());
		// After 20 frames the 90-second timer must already have counted down.
		Phone.frames(20);
		assertTrue(field("timeLeft") < 90);
		Phone.score(Phone.HANDS);
		// Moving the start time back 90 seconds makes the round's time run out on the next frames.
		Phone.skip(90);
		Phone.awaitDialog("- End of Round -");
		assertEquals("- End of Round - | New Best Score! | 4200 | New mode unlocked: | 3-Round Game", Phone.dialog());

		Phone.fire();
		assertEquals("Quick Game, 3-Round Game, Zen Mode, How to Play, High Scores, About, Exit", Phone.menu());
		assertEquals("Quick Game", Phone.selected());
	}


	@Test
	public void job04ThreeRoundGameUnlocksSurvival()
	{
		// The cursor was left on Quick Game, so choose steps down one item to reach 3-Round Game.
		Phone.choose("3-Round Game");
		assertTrue(Phone.dialog().startsWith("- 3-Round Game - | Score as many"));
		Phone.fire();
		for (int round = 1; round <= 3; round++)
		{
			assertEquals("- Round " + round + " - | Get ready!", Phone.dialog());
			Phone.deal();
			// Only round 1 gets the 4200 board; later rounds keep their dealt cards, and each
			// round's dialog must show the roundScore field.
			if (round == 1) Phone.score(Phone.HANDS);
			Phone.skip(90);
			Phone.awaitDialog("- End of Round " + round + " -");
			assertEquals("- End of Round " + round + " - | Round Score: " + field("roundScore"), Phone.dialog());
			Phone.fire();
		}
		assertEquals("- Game Over - | New Best Score! | " + field("totalScore") + " | New mode unlocked: | Survival", Phone.dialog());
		// Round 1 alone scored 4200, which the total must reach.
		assertTrue(field("totalScore") >= 4200);

		Phone.fire();
		assertEquals("Quick Game, 3-Round Game, Survival, Zen Mode, How to Play, High Scores, About, Exit", Phone.menu());
		assertEquals("3-Round Game", Phone.selected());
	}


	@Test
	public void job05SurvivalGoesOnWhileItsGoalsAreMet()
	{
		Phone.choose("Survival");
		Phone.fire();
		// Round 1 of Survival asks for 1000 points in 45 seconds, which the 4200 board meets.
		assertEquals("- Round 1 - | Goal: | Make at least | 1000 pts | Time: 0'45\"", Phone.dialog());
		Phone.deal();
		Phone.score(Phone.HANDS);
		Phone.skip(45);
		Phone.awaitDialog("- End of Round 1 -");
		assertEquals("- End of Round 1 - | Round Goal: 1000 | Round Score: 4200 | Round complete!", Phone.dialog());

		Phone.fire();
		assertEquals("- Round 2 - | Goal: | Make at least | 1500 pts | Time: 0'50\"", Phone.dialog());
		Phone.deal();
		// No board is laid in round 2, and the test expects the round to miss its 1500-point goal
		// and end the game.
		Phone.skip(50);
		Phone.awaitDialog("- End of Round 2 -");
		assertTrue(Phone.dialog().endsWith(" | Round Failed!"));

		Phone.fire();
		assertEquals("- Game Over - | New Best Score! | " + field("totalScore") + " | New highest round! | 2", Phone.dialog());
		Phone.fire();
		assertEquals("Survival", Phone.selected());
	}


	@Test
	public void job11HighScoresOfEachUnlockedMode()
	{
		Phone.choose("High Scores");
		// Each FIRE turns to the next mode's page; Quick holds 4200 from the Quick Game test and
		// zero in its other places.
		assertTrue(Phone.dialog().startsWith("- Hi-Scores (Quick) - | #1     4200 | #2        0"));
		Phone.fire();
		assertTrue(Phone.dialog().startsWith("- Hi-Scores (3-Rounds) - | #1  "));
		Phone.fire();
		assertTrue(Phone.dialog().startsWith("- Hi-Scores (Survival) - | #1  "));
		Phone.fire();
		assertTrue(Phone.dialog().startsWith("- Hi-Scores (Zen) - | #1        0"));
		Phone.fire();
		assertEquals("- Best Ever - | Best Round | 4200 | Longest Survival | 2 Round(s)", Phone.dialog());
		Phone.fire();
		// After the Best Ever page the dialog closes and the main menu is back.
		assertEquals("", Phone.dialog());
		assertEquals("Select, Exit", Phone.commands());
	}
}
