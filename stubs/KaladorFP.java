import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for KaladorFP, the distributor's lifecycle wrapper, which is not
 * in the repository and can't be had. It only answers the three calls that
 * PokerSwap makes, and leaves the MIDlet's lifecycle to the MIDlet itself.
 */
public final class KaladorFP
{

	// MIDlet that has already been started once
	private static MIDlet started;


	/**
	 * Returns 0 on the first start of the MIDlet and 2 when it is started
	 * again after a pause
	 */
	public static int fp_startApp(MIDlet midlet)
	{
		if (midlet == started) return 2;

		started = midlet;

		return 0;
	}


	/**
	 * Returns false: the MIDlet may be destroyed
	 */
	public static boolean fp_destroyApp(boolean unconditional)
	{
		return false;
	}


	/**
	 * Returns false: the MIDlet notifies the phone itself
	 */
	public static boolean fp_notifyDestroyed()
	{
		return false;
	}
}
