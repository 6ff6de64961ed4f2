/*
 * Keeps a local SQLite database with three tables and works on one of them, dranoto_cpi_regist,
 * which holds per-package records whose data column is a Java-serialized HashMap. Each public
 * method takes the class-wide static lock, opens the database, and closes it before returning, so
 * calls from any thread or helper instance run one at a time. Failures are swallowed: writes leave
 * no row, and reads return false or null. Rows older than one hour count as expired in
 * hasRecentRecord, deleteExpired and deleteByPackage.
 */
package net.dranoto.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.dranoto.sdk.data.CacheEntry;

final class CacheDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Static, so all instances share it, and each public method holds it across the whole open,
	 * use and close sequence.
	 */
	private static final Object lock = new Object();

	private static final String NAME = "dranoto.db";
	/**
	 * onUpgrade is empty, so raising this number alone changes no table.
	 */
	private static final int VERSION = 1;

	public CacheDatabaseHelper(Context context)
	{
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// The three CREATE statements commit together or not at all, because endTransaction
			// without setTransactionSuccessful rolls back, and the early return still passes
			// through finally.
			db.beginTransaction();

			// regist queue
			db.execSQL("CREATE TABLE IF NOT EXISTS dranoto_cpi_regist( " +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"package TEXT NOT NULL DEFAULT '', " +
					"data BLOB NOT NULL DEFAULT '', " +
					"status TEXT NOT NULL DEFAULT '0', " +
					"time LONG NOT NULL DEFAULT 0" +
			");"
			);
			
			// list
			db.execSQL("CREATE TABLE IF NOT EXISTS dranoto_cpi_list( " +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"mode TEXT NOT NULL DEFAULT '', " +
					"data TEXT DEFAULT '', " +
					"time LONG NOT NULL DEFAULT 0" +
			");"
			);
			
			// image cache
			db.execSQL("CREATE TABLE IF NOT EXISTS dranoto_bmp_base64( " +
					"name TEXT PRIMARY KEY, " +
					"data TEXT NOT NULL DEFAULT '', " + 
					"time INTEGER NOT NULL DEFAULT 0" +
					");"
					);

			db.setTransactionSuccessful();
		}

		catch(Exception e)
		{
			return;
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	
	}

	public void insertRecord(String packageName, HashMap params)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();

			try
			{
				db.beginTransaction();

				ContentValues values = new ContentValues();
				values.put("package", packageName);
				// serialize gives null for a null or unserializable map, and inserting null into
				// this NOT NULL column makes insert return -1 rather than throw.
				values.put("data", serialize(params));
				values.put("status", "0");
				values.put("time", System.currentTimeMillis());

				db.insert("dranoto_cpi_regist", null, values);

				db.setTransactionSuccessful();
			}

			catch(Exception e)
			{

			}
			
			finally
			{
				if(db != null)
				{
					try
					{
						db.endTransaction();
						db.close();
					}

					catch(Exception e)
					{
					}
				}
			}
		}
	}
	
	public boolean hasRecentRecord(String packageName)
	{
		synchronized(lock)
		{
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = null;

			// The cutoff is now minus 3,600,000 ms. At now = 10,000,000, only rows with time >=
			// 6,400,000 count.
			long date = System.currentTimeMillis() - (60 * 60 * 1000); // 1 hour
			boolean exists = false;

			try
			{
				cursor = db.query("dranoto_cpi_regist", new String[] {"package"}, "package = ? AND time >= ?", new String[] {packageName, String.valueOf(date)}, null, null, null);
				// True when at least one matching row exists. The row itself is never read.
				exists = cursor.moveToFirst();
			}

			catch(Exception e)
			{

			}

			finally
			{
				if(cursor != null)
				{
					try
					{
						cursor.close();
					}

					catch(Exception e)
					{
					}
				}
				
				if(db != null)
				{
					try
					{
						db.close();
					}

					catch(Exception e)
					{
					}
				}
			}
			
			return exists;
		}	
	}
	
	public CacheEntry loadRecord(String packageName)
	{
		synchronized(lock)
		{
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = null;

			CacheEntry entry = null;

			try
			{
				// Sorting by time DESC makes the first row the newest record for the package, and
				// only that row becomes a CacheEntry.
				cursor = db.query("dranoto_cpi_regist", new String[] {"id", "package", "time", "data", "status"}, "package = ?", new String[] {packageName}, null, null, "time DESC");

				if(cursor.moveToFirst())
				{
					@SuppressWarnings("unchecked")
					HashMap<String, Object> params = (HashMap<String, Object>)deserialize(cursor.getBlob(3));

					// Columns are read by their position in the projection: 0 id, 1 package, 2
					// time, 3 data, 4 status. params is null if the blob was empty or unreadable.
					entry = new CacheEntry(cursor.getInt(0), cursor.getString(1), cursor.getLong(2), params, cursor.getString(4));
				}
			}

			catch(Exception e)
			{

			}

			finally
			{
				if(cursor != null)
				{
					try
					{
						cursor.close();
					}

					catch(Exception e)
					{
					}
				}
				
				if(db != null)
				{
					try
					{
						db.close();
					}

					catch(Exception e)
					{
					}
				}
			}
			
			return entry;
		}
	}
	
	public void deleteExpired()
	{
		synchronized(lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			long date = System.currentTimeMillis() - (60 * 60 * 1000); // 1 hour

			try
			{
				db.beginTransaction();
				// Removes every row older than one hour, for any package.
				db.delete("dranoto_cpi_regist", "time < ?", new String[] {String.valueOf(date)});
				db.setTransactionSuccessful();
			}

			catch(Exception e)
			{

			}
			
			finally
			{
				if(db != null)
				{
					try
					{
						db.endTransaction();
						db.close();
					}

					catch(Exception e)
					{
					}
				}
			}
		}			
	}
	
	public void deleteByPackage(String packageName)
	{
		synchronized(lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			long date = System.currentTimeMillis() - (60 * 60 * 1000); // 1 hour

			try
			{
				db.beginTransaction();
				// OR widens the delete: it removes every row for this package plus every expired
				// row of any package.
				db.delete("dranoto_cpi_regist", "package = ? OR time < ?", new String[] {packageName, String.valueOf(date)});
				db.setTransactionSuccessful();
			}

			catch(Exception e)
			{

			}

			finally
			{
				if(db != null)
				{
					try
					{
						db.endTransaction();
						db.close();
					}

					catch(Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Writes the object into memory with Java serialization and returns the buffer's bytes.
	 * Returns null for a null source or when writing throws, for example on a non-Serializable
	 * value inside the map.
	 */
	private byte[] serialize(Object source)
	{
		byte[] data = null;
		ByteArrayOutputStream baos = null;

		if(source != null)
		{
			try
			{
				baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(source);

				data = baos.toByteArray();
			}

			catch(Exception e)
			{

			}

			finally
			{
				if(baos != null)
				{
					try
					{
						baos.close();
					}

					catch(Exception e)
					{
					}
				}
			}
		}

		return data;
	}

	/**
	 * Reverses serialize. Returns null for null or empty input and for any read failure, such as a
	 * class that cannot be resolved.
	 */
	private Object deserialize(byte[] data)
	{
		Object target = null;

		if(data != null && data.length != 0)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);
				target = ois.readObject();
			}

			catch(Exception e)
			{

			}
		}

		return target;
	}
}
