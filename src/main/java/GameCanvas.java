import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas class for Poker Swap game. This class handles all the low level
 * functions before passing things onto the PokerSwapGame class. It orchestrates
 * the main game loop
 */
public final class GameCanvas
	extends Canvas implements Runnable, CommandListener
{

	private PokerSwap midlet;

	private Graphics buffer;

	private Image offscreen;

	private static int frameTime;

	private static boolean lowRes;

	private Command exitCommand;
	private Command exitHelpCommand;
	private Command pauseCommand;
	private Command resumeCommand;
	private Command continueCommand;
	private Command selectCommand;

	/**
	 * Main game loop, which reads all game events and pushes data
	 * to screen
	 */
	private Thread thread;

	/**
	 * Main class for the game, which controls all the game logic
	 */
	private PokerSwapGame game;

	/**
	 * Id of the key currently pressed or previously pressed
	 */
	private int pendingKey;

	/**
	 * The above key was found to be released during the last
	 * event processing phase in the canvas
	 */
	private boolean keyReleasedFlag;

	private boolean keyConsumed;

	public static boolean exitPressed;
	public static boolean exitHelpPressed;
	public static boolean pausePressed;
	public static boolean resumePressed;
	public static boolean continuePressed;
	public static boolean selectPressed;

	public static boolean slowFrame = false;


	public GameCanvas(MIDlet midlet)
	{
		this.midlet = (PokerSwap)midlet;

		// Either dimension below 160 pixels marks the screen as low resolution.
		if (
				(getWidth() < 128)
				||
				(getHeight() < 128)
				||
				(getWidth() < 160)
				||
				(getHeight() < 160)
			)
			lowRes = true;

		offscreen = null;

		try
		{
			// Every frame is drawn into this screen-sized image, and paint only copies it to the
			// display.
			offscreen = Image.createImage(getWidth(), getHeight());

			buffer = offscreen.getGraphics();
		}
		catch (Exception e)
		{}

		exitCommand = new Command("Exit", Command.EXIT, 2);
		exitHelpCommand = new Command("Exit help", Command.BACK, 2);
		pauseCommand = new Command("Pause", Command.BACK, 2);
		resumeCommand = new Command("Resume", Command.BACK, 2);
		continueCommand = new Command("Continue", Command.OK, 1);
		selectCommand = new Command("Select", Command.OK, 1);

		setCommandListener(this);

		// The game must exist before the thread starts, because run uses it at once.
		game = new PokerSwapGame(this);

		thread = new Thread(this, "Game Thread");
		thread.start();
	}


	public final int screenWidth()
	{
		return getWidth();
	}


	public final int screenHeight()
	{
		return getHeight();
	}


	public static boolean isLowRes()
	{
		return lowRes;
	}


	/**
	 * Execution loop for the main game thread. The game loop runs at
	 * up to 17fps
	 */
	public final void run()
	{
		do
		{
			long frameStart = System.currentTimeMillis();

			// The game keeps seeing the pending key every frame until its release has been seen
			// here.
			boolean keepPlaying = game.handleKey(this.pendingKey, this.keyReleasedFlag);

			// Marks that the game has seen the current key, so keyReleased can clear it at once
			// rather than deferring.
			keyConsumed = true;

			// A key released before the game saw it is delivered once with released set, then
			// cleared here, so short taps are not lost.
			if (this.keyReleasedFlag)
			{
				pendingKey = 0;
				keyReleasedFlag = false;
			}

			game.paint(this.buffer);

			repaint();
			serviceRepaints();

			frameTime = (int) (System.currentTimeMillis() - frameStart);

			// The frame budget is 1000 / 17 = 58 ms in integer math, and the loop sleeps for
			// whatever is left.
			if (frameTime < (1000 / 17))
			{
				try
				{
					Thread.sleep((1000 / 17) - frameTime);
				}
				catch (Exception e)
				{}
			}

			// frameTime is measured before the sleep; above 72.5 ms (58 × 1.25) the next frame
			// counts as slow and animations take double steps.
			slowFrame = frameTime > (1000 / 17) * 1.25;

			if (!keepPlaying) break;
		}
		while (true);

		// The thread only reaches here when handleKey returns false; destroyApp2 runs before
		// notifyDestroyed2.
		try
		{
			midlet.destroyApp2(false);
			midlet.notifyDestroyed2();
		}
		catch (Exception e)
		{}
	}


	protected final void paint(Graphics g)
	{
		g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}


	protected final void keyPressed(int keyCode)
	{
		this.keyConsumed = false;

		// Positive codes other than 5 are read as characters: keypad digits 2, 4, 5, 6 and 8 map
		// to directions and fire, and any other such key is ignored.
		if (keyCode > 0 && keyCode != 5)
		{
			switch ((char)keyCode)
			{
				case '2': pendingKey = UP; break;
				case '4': pendingKey = LEFT; break;
				case '5': pendingKey = FIRE; break;
				case '6': pendingKey = RIGHT; break;
				case '8': pendingKey = DOWN; break;
			}

			return;
		}

		// Negative codes and code 5 go through the platform's game action mapping.
		switch (getGameAction(keyCode))
		{
			case UP: this.pendingKey = UP; break;
			case DOWN: this.pendingKey = DOWN; break;
			case LEFT: this.pendingKey = LEFT; break;
			case RIGHT: this.pendingKey = RIGHT; break;
			case FIRE: this.pendingKey = FIRE; break;
		}
	}


	/**
	 * Clears the last used key
	 */
	public final void clearKey()
	{
		this.pendingKey = 0;
	}


	protected final void keyReleased(int keyCode)
	{
		// keyPressed resets keyConsumed, so this branch runs only if the game has seen the key
		// since it was pressed.
		if (keyConsumed)
		{
			this.pendingKey = 0;
			keyConsumed = false;
		}
		else
			this.keyReleasedFlag = true;
	}


	/**
	 * Toggles visibility of the exit command
	 */
	public final void setExitVisible(boolean visible)
	{
		if (visible)
			addCommand(exitCommand);
		else
			removeCommand(exitCommand);
	}


	/**
	 * Toggles visibility of the exit help command
	 */
	public final void setExitHelpVisible(boolean visible)
	{
		if (visible)
			addCommand(exitHelpCommand);
		else
			removeCommand(exitHelpCommand);
	}

	/**
	 * Toggles visibility of the pause command
	 */
	public final void setPauseVisible(boolean visible)
	{
		if (visible)
		{
			// Pause is offered only while a game is active.
			if (game.isGameActive())
				addCommand(pauseCommand);
		}
		else
			removeCommand(pauseCommand);
	}


	/**
	 * Toggles visibility of the resume command
	 */
	public final void setResumeVisible(boolean visible)
	{
		if (visible)
			addCommand(resumeCommand);
		else
			removeCommand(resumeCommand);
	}


	/**
	 * Toggles visibility of the continue command
	 */
	public final void setContinueVisible(boolean visible)
	{
		if (visible)
			addCommand(continueCommand);
		else
			removeCommand(continueCommand);
	}


	/**
	 * Toggles visibility of the select command
	 */
	public final void setSelectVisible(boolean visible)
	{
		if (visible)
			addCommand(selectCommand);
		else
			removeCommand(selectCommand);
	}


	/**
	 * Shows the commands of the title screen
	 */
	public final void setStartMode(boolean start)
	{
		setContinueVisible(start);
	}


	/**
	 * Toggles the commands of a round in play
	 */
	public final void setPlaying(boolean playing)
	{
		setPauseVisible(playing);
	}


	/**
	 * Toggles the commands of the How to Play pages
	 */
	public final void setHelpMode(boolean help)
	{
		setExitHelpVisible(help);
	}


	/**
	 * Toggles the commands of the pause menu
	 */
	public final void setMenuMode(boolean menu)
	{
		setResumeVisible(menu);
	}


	/**
	 * Toggles the commands of the main menu
	 */
	public final void setTitleMode(boolean title)
	{
		setExitVisible(title);
	}


	/**
	 * Repaints the whole screen when requested
	 */
	public final void setFullRepaint(boolean full)
	{
		if (full) refresh();
	}


	/**
	 * Repaints the whole screen
	 */
	public final void refresh()
	{
		repaint();
	}


	/**
	 * Runs on the UI thread and only raises static flags, which the game thread polls and resets.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand)
		{
			exitPressed = true;
		}
		else if (c == exitHelpCommand)
		{
			exitHelpPressed = true;
		}
		else if (c == pauseCommand)
		{
			pausePressed = true;
		}
		else if (c == resumeCommand)
		{
			resumePressed = true;
		}
		else if (c == continueCommand)
		{
			continuePressed = true;
		}
		else if (c == selectCommand)
		{
			selectPressed = true;
		}
	}


}
