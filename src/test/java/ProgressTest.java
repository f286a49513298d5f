/*
 * Plays one Quick Game in a file-backed record store under a fresh home directory, then reads the
 * saved record field by field. A second launch must load that progress: the unlocked 3-Round Game
 * and the Quick high score of 4200.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 14: progress is saved in the record store "pokrswap" after a game and
 * loaded at the next launch
 */
public class ProgressTest
{

	@Test
	public void progressSavedAfterAGameIsLoadedAtTheNextLaunch() throws Exception
	{
		// A new temporary home directory starts the record store empty, so this launch counts as
		// launch 1.
		System.setProperty("user.home", Files.createTempDirectory("pokerswap").toString());
		Phone.start("--rms", "file");
		Phone.fire();
		Phone.play("Quick Game");
		Phone.score(Phone.HANDS);
		Phone.skip(90);
		Phone.awaitDialog("- End of Round -");
		Phone.fire();

		// Fields are read in the order they are stored: launches, unlocked modes, longest
		// survival, best round, five hint bytes, then the Quick scores.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("pokrswap", false).getRecord(1)));
		assertEquals("launches", 1, saved.readInt());
		assertEquals("unlocked", 1, saved.readByte());
		assertEquals("longest survival", 0, saved.readInt());
		assertEquals("best round", 4200, saved.readInt());
		byte[] hints = new byte[5];
		saved.readFully(hints);
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1 }, hints);
		assertEquals("quick #1", 4200, saved.readInt());

		Phone.command("Exit");
		// FIRE closes the Try also page shown on the first launch, which ends the MIDlet before it
		// is started again.
		Phone.fire();
		Phone.start("--rms", "file");
		Phone.fire();
		assertEquals("Quick Game, 3-Round Game, Zen Mode, How to Play, High Scores, About, Exit", Phone.menu());
		Phone.choose("High Scores");
		assertTrue(Phone.dialog().startsWith("- Hi-Scores (Quick) - | #1     4200 | #2        0"));
		Phone.dismiss();

		// not the 1st, 5th, 20th or 40th launch: Exit ends at once
		Phone.choose("Exit");
		// The game thread has stopped, so the MIDlet ended without a Try also page.
		assertFalse(((Thread) Phone.get(Phone.canvas, "thread")).isAlive());
	}
}
