/*
 * Application entry point that creates the display and the game canvas, and routes the platform's
 * start, destroy and exit calls through the fp_ helpers, whose results decide what happens.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PokerSwap extends MIDlet implements CommandListener
{

	private Display display;

	private GameCanvas mainCanvas;

	protected void pauseApp()
	{
	}


	public void commandAction(Command c, Displayable d)
	{
	}


	protected void showGameCanvas()
	{

		display.setCurrent(mainCanvas);

	}


	public void initGame()
	{
		// GameCanvas starts its game thread in its constructor, so creating it starts the game
		// loop.
		display = Display.getDisplay(this);

		mainCanvas = new GameCanvas(this);

	}


	public void prepareDestroy(boolean unconditional)
		throws MIDletStateChangeException
	{
	}


	// Start application (from pause or launch)
	protected final void startApp() throws MIDletStateChangeException
	{
		// 0 creates and shows the canvas, 2 only shows the existing one, and 1 does nothing.
		switch (KaladorFP.fp_startApp(this))
		{
			case 0: initGame(); showGameCanvas(); break;
			case 1: break;
			case 2: showGameCanvas(); break;
		}
	}


	// Signal that application will be destroyed  (from startApp, pauseApp, or active state)
	protected final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		prepareDestroy(unconditional);

		// A true result refuses destruction by throwing.
		if (KaladorFP.fp_destroyApp(unconditional))
			throw new MIDletStateChangeException();
	}


	/**
	 * Called by the game thread when its loop ends; the refusal exception is swallowed.
	 */
	public final void destroyApp2(boolean unconditional)
	{
		try
		{
			prepareDestroy(unconditional);
		}
		catch (MIDletStateChangeException e)
		{}
	}


	public final void notifyDestroyed2()
	{
		// The platform is told only when fp_notifyDestroyed returns false.
		if (!KaladorFP.fp_notifyDestroyed())
			super.notifyDestroyed();
	}
}
