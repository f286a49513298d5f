import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Manages persistent saved game data
 */
public final class SaveStore
{

	private RecordStore store;

	private int recordCount;

	// Data saved to phone
	private byte[] data;


	public SaveStore()
	{
		// Record store to store data to
		store = null;

		// Number of record entries in the store
		recordCount = 0;

		// Initialise data array to correct size
		data = new byte[178];
	}


	/**
	 * Opens the record store
	 */
	public final boolean open()
	{
		try
		{
			store = RecordStore.openRecordStore("pokrswap", true);

			if (store == null) return false;

			recordCount = store.getNumRecords();

			// Returns true only when the store already holds records; a newly created store
			// returns false but stays open for save.
			return (recordCount > 0);
		}
		catch (RecordStoreException e)
		{}

		return false;
	}


	/**
	 * Reads the byte stored at position 4; the position argument is not used
	 */
	public final byte readByte(int position)
	{
		return data[4];
	}


	/**
	 * Writes the byte stored at position 4; the position argument is not used
	 */
	public final void writeByte(int position, byte value)
	{
		data[4] = value;
	}


	/**
	 * Reads one boolean from the specified position
	 */
	public final boolean readFlag(int position)
	{
		return (data[position] == 1) ? true : false;
	}


	/**
	 * Writes one boolean to the specified position
	 */
	public final void writeFlag(int position, boolean value)
	{
		if (value) data[position] = 1;
		else data[position] = 0;
	}


	/**
	 * Reads one integer from the specified position
	 */
	public final int readInt(int position)
	{
		// Bytes are big-endian, and each is masked with 0xff so it is not sign-extended: 0xff 0xff
		// 0xff 0xfe reads as -2.
		return (data[position] & 0xff) << 24 |
			   (data[position + 1] & 0xff) << 16 |
			   (data[position + 2] & 0xff) << 8 |
			   data[position + 3] & 0xff;
	}


	/**
	 * Writes one integer to the specified position
	 */
	public final void writeInt(int position, int value)
	{
		// The high byte is written first, matching readInt.
		data[position] = (byte) (value >>> 24);
		data[position + 1] = (byte) (value >> 16);
		data[position + 2] = (byte) (value >> 8);
		data[position + 3] = (byte) (value);
	}


	/**
	 * Loads data from the first record into memory
	 */
	public final boolean load()
	{
		try
		{
			if (store == null || recordCount == 0) return false;

			// Record 1 must be exactly 178 bytes; any other size leaves the in-memory data
			// untouched and reports failure.
			if (store.getRecordSize(1) != 178) return false;

			if (store.getRecord(1, data, 0) == 178) return true;
		}
		catch (RecordStoreException e)
		{}

		return false;
	}


	/**
	 * Saves modified game data in memory to first record in record store
	 */
	public final boolean save()
	{
		if (store == null) return false;

		try
		{
			// The first save adds the record, which gets id 1 in an empty store; later saves
			// overwrite id 1.
			if (recordCount == 0)
			{
				store.addRecord(data, 0, data.length);
				recordCount++;
			}
			else
				store.setRecord(1, data, 0, data.length);

			return true;
		}
		catch (RecordStoreException e)
		{}

		return false;
	}


	public final void close()
	{
		try
		{
			if (store == null) return;

			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{}
	}
}
