/*
 * Keeps one static handle to a MIDP record store, opened by name and created if absent, and wraps
 * close, read and write calls on it so every failure is caught inside the method.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import app.tables.ExtendedCodeTable;

public final class RecordStorage implements ExtendedCodeTable
{
	private static RecordStore store;

	public static void open()
	{
		try
		{
			RecordStorage.store = RecordStore.openRecordStore("spongebob", true);
		}
		catch (Exception e)
		{
			// A failed open leaves the handle null, so readRecord then returns null.
			RecordStorage.store = null;
		}
	}

	public static void close()
	{
		try
		{
			RecordStorage.store.closeRecordStore();
		}
		catch (Exception e)
		{
			RecordStorage.store = null;
		}
	}

	public static byte[] readRecord(int recordId)
	{
		byte[] tmp = null;
		try
		{
			if (RecordStorage.store != null)
			{
				tmp = RecordStorage.store.getRecord(recordId);
			}
		}
		catch (Exception e)
		{
			tmp = null;
		}

		return tmp;
	}

	public static void writeRecord(int recordId, byte[] data)
	{
		try
		{
			// Record ids start at 1: an id up to the current count overwrites that record, while a
			// larger id appends a record whose id the store assigns.
			if (recordId <= RecordStorage.store.getNumRecords())
			{
				RecordStorage.store.setRecord(recordId, data, 0, data.length);
			}
			else
			{
				RecordStorage.store.addRecord(data, 0, data.length);
			}
		}
		catch (Exception e) { }
	}
}
