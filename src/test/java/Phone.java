import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the PokerSwap MIDlet in MicroEmulator's headless mode and plays it
 * with the phone's keys and commands, as a player does
 */
final class Phone
{

	/**
	 * Set by start and shared by all the tests of a class.
	 */
	static PokerSwap midlet;

	static GameCanvas canvas;

	static PokerSwapGame game;

	/**
	 * A board whose rows hold a pair, two pair, three of a kind, an ace-low
	 * straight and a flush once the middle card and the one on its right are
	 * swapped; its columns then hold three pairs: 4200 points
	 */
	static final String HANDS =
		"2C 2D 5H 9S KC  3C 3D 7H 7S JD  4C 4D 4H QD 8S  AC 2H 3S 4S 5C  6H 8H TH JH KH";


	/**
	 * Launches the MIDlet with the specified emulator options
	 */
	static void start(String... options)
	{
		// The emulator options go first, the class loader option and the MIDlet class name last.
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		// The tests read the game's static fields directly, so the MIDlet has to run with the same
		// classes as the tests.
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "PokerSwap";

		// Kept so that a second launch waits for a new MIDlet instead of picking up the old one.
		Object last = midlet;

		Headless.main(args);

		// At most 100 frame waits; ends once a new PokerSwap and its game are found.
		for (int i = 0; i < 100 && (midlet == last || game == null); i++)
		{
			frames(1);
			if (MIDletBridge.getCurrentMIDlet() == last || !(MIDletBridge.getCurrentMIDlet() instanceof PokerSwap)) continue;
			midlet = (PokerSwap) MIDletBridge.getCurrentMIDlet();
			canvas = (GameCanvas) display().getCurrent();
			// The canvas may not be current yet; game then stays null and the loop tries again.
			game = (canvas == null) ? null : (PokerSwapGame) get(canvas, "game");
		}
	}


	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}


	/**
	 * Presses and releases a key of the keypad
	 */
	static void key(char key)
	{
		DisplayAccess display = display();
		display.keyPressed(key);
		// Frames between press and release let the game loop see the key held.
		frames(2);
		display.keyReleased(key);
		frames(2);
	}


	/**
	 * Labels of the commands on the screen
	 */
	static String commands()
	{
		StringBuffer labels = new StringBuffer();
		Vector ui = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++)
			labels.append(labels.length() > 0 ? ", " : "").append(((CommandUI) ui.elementAt(i)).getCommand().getLabel());
		return labels.toString();
	}


	/**
	 * Gives the command of the specified label on the screen
	 */
	static void command(String label)
	{
		Vector ui = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++)
		{
			Command command = ((CommandUI) ui.elementAt(i)).getCommand();
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, canvas);
				frames(3);
				return;
			}
		}
		// Fails with the labels that were on offer.
		throw new AssertionError("no " + label + " command among " + commands());
	}


	/**
	 * Presses FIRE and waits for the game to settle
	 */
	static void fire()
	{
		key('5');
	}


	/**
	 * Moves the menu cursor down to the item of the specified label and chooses it
	 */
	static void choose(String label)
	{
		// At most 12 steps down: the menu wraps and has fewer items, so any item is reached.
		for (int i = 0; i < 12 && !label.equals(selected()); i++)
			key('8');
		assertEquals(label, selected());
		fire();
	}


	/**
	 * Label of the menu item under the cursor
	 */
	static String selected()
	{
		Object menu = get(game, "mainMenu");
		// The cursor indexes visibleItems, which maps to the index in labels.
		return ((String[]) get(menu, "labels"))[((int[]) get(menu, "visibleItems"))[(Integer) get(menu, "selected")]];
	}


	/**
	 * Labels of the menu items on the screen
	 */
	static String menu()
	{
		Object menu = get(game, "mainMenu");
		StringBuffer labels = new StringBuffer();
		int[] items = (int[]) get(menu, "visibleItems");
		// An inactive menu gives "".
		for (int i = 0; i < items.length && (Boolean) get(menu, "active"); i++)
			labels.append(i > 0 ? ", " : "").append(((String[]) get(menu, "labels"))[items[i]]);
		return labels.toString();
	}


	/**
	 * Title and lines of the dialog on the screen, or "" when none is
	 */
	static String dialog()
	{
		Object box = get(game, "dialog");
		if (!(Boolean) get(box, "visible")) return "";
		StringBuffer text = new StringBuffer(String.valueOf(get(box, "title")));
		String[] lines = (String[]) get(box, "lines");
		for (int i = 0; i < lines.length; i++)
			if (lines[i] != null && lines[i].length() > 0) text.append(" | ").append(lines[i]);
		return text.toString();
	}


	/**
	 * Waits until the dialog's text starts with the specified title
	 */
	static void awaitDialog(String title)
	{
		// At most 100 frames; the failure message is the dialog then shown.
		for (int i = 0; i < 100 && !dialog().startsWith(title); i++)
			frames(1);
		assertTrue(dialog(), dialog().startsWith(title));
	}


	/**
	 * Starts the mode chosen in the main menu
	 */
	static void play(String mode)
	{
		choose(mode);
		deal();
	}


	/**
	 * Dismisses the dialogs on the screen, one after another
	 */
	static void dismiss()
	{
		// At most four presses, so a dialog that never closes can't hang the test.
		for (int i = 0; i < 4 && !dialog().equals(""); i++)
			fire();
	}


	/**
	 * Dismisses the dialogs before a round and waits until its cards are dealt
	 */
	static void deal()
	{
		dismiss();
		// Waits at most 100 frames for state 7, after which Pause must be the only command.
		for (int i = 0; i < 100 && (Integer) get(game, "state") != 7; i++)
			frames(1);
		assertEquals("Pause", commands());
	}


	/**
	 * Lays the board, given row by row as rank and suit letters with the
	 * kind's digit after special cards, then swaps the card under the cursor
	 * with the one on its right, so that the game scores the board
	 */
	static void score(String board)
	{
		String[] names = board.trim().split("\\s+");
		Card[][] cards = (Card[][]) get(game, "cards");
		for (int i = 0; i < 25; i++)
		{
			Card card = new Card();
			// A third character is the kind digit, as in "XX3" for a stone; fromDeck is false so
			// the deck is untouched, and a stone keeps the rank and suit assign gave it.
			card.assign(names[i].length() > 2 ? names[i].charAt(2) - '0' : 0, false);
			if (card.getType() != 3)
			{
				set(card, "rank", new Integer("23456789TJQKA".indexOf(names[i].charAt(0))));
				set(card, "face", new Integer("CDHS".indexOf(names[i].charAt(1))));
			}
			card.setFaceUp(true);
			cards[i / 5][i % 5] = card;
		}
		// Select the cursor's card, move right, select again: the swap is what makes the game
		// score the board.
		fire();
		key('6');
		fire();
		for (int i = 0; i < 50 && (Integer) get(game, "state") != 7; i++)
			frames(1);
		// One more frame after state 7 for the score to be drawn.
		frames(1);
	}


	/**
	 * Ends the game from the pause menu and dismisses its dialogs, back to the main menu
	 */
	static void endGame()
	{
		command("Pause");
		choose("End Game");
		dismiss();
		assertEquals("Select, Exit", commands());
	}


	/**
	 * Moves the round's start time back by the specified number of seconds
	 */
	static void skip(int seconds)
	{
		set(game, "roundStartTime", new Long((Long) get(game, "roundStartTime") - seconds * 1000L));
		// Three frames let the game loop see the new start time.
		frames(3);
	}


	/**
	 * Asserts that the 5x5 board lies on the screen, below the score line
	 */
	static void assertBoardFits()
	{
		assertTrue(PokerSwapGame.boardY(0) >= ((Font) get(PokerSwapGame.class, "smallFont")).getHeight());
		assertTrue(PokerSwapGame.boardX(0) >= 0 && PokerSwapGame.boardX(4) + Card.cardWidth() <= canvas.getWidth());
		assertTrue(PokerSwapGame.boardY(4) + Card.cardHeight() <= canvas.getHeight());
	}


	/**
	 * Waits until the game loop has run the specified number of frames, for
	 * at most a second a frame
	 */
	static void frames(int count)
	{
		// Each frame is given up to a second, 100 sleeps of 10 ms, so frames(3) waits at most
		// about 3 seconds; it returns without failing on timeout.
		long end = ((Long) get(PokerSwapGame.class, "frameCount")).longValue() + count;
		for (int i = 0; i < count * 100 && ((Long) get(PokerSwapGame.class, "frameCount")).longValue() < end; i++)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{}
		}
	}


	/**
	 * Finds a field of the game's own code; target is an object or a class
	 */
	static Field field(Object target, String name) throws NoSuchFieldException
	{
		// getDeclaredField finds only fields the class declares itself, not inherited ones.
		Field field = ((target instanceof Class) ? (Class) target : target.getClass()).getDeclaredField(name);
		// Needed to read and write the game's private fields.
		field.setAccessible(true);
		return field;
	}


	static Object get(Object target, String name)
	{
		try
		{
			return field(target, name).get(target);
		}
		catch (Exception e)
		{
			// Reflection errors become test failures.
			throw new AssertionError(e);
		}
	}


	static void set(Object target, String name, Object value)
	{
		try
		{
			field(target, name).set(target, value);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
