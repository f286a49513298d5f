import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 13: on the first launch, Exit shows the "Try also" page, then ends the MIDlet
 */
public class ExitTest
{

	@Test
	public void exitShowsTryAlsoThenEndsTheMidlet()
	{
		Phone.start();
		Phone.fire();
		Phone.command("Exit");
		assertEquals("- Try also - | PEARL LAGOON | Another cool game | from | Coral Reef Studio!", Phone.dialog());

		Phone.fire();
		// Both the canvas thread having ended and another MIDlet being current show the MIDlet was
		// destroyed.
		assertFalse(((Thread) Phone.get(Phone.canvas, "thread")).isAlive());
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
