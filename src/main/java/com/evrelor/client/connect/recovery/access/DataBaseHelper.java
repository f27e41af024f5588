package com.evrelor.client.connect.recovery.access;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLiteOpenHelper for an existing v1 database file in the app's databases directory. It creates
 * no schema and only flags upgrades.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// Log Manage
	private static final String LOG_TAG = DataBaseHelper.class.getSimpleName();

	private String DB_PATH = "/data/data/com.your.application.news/databases/";
	private final String databaseFileName;
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	private boolean bddNeedUpdate = false;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 * @param databaseName
	 * @param databaseversion
	 */
	public DataBaseHelper(Context context, String databaseName,
			int databaseversion) {
		super(context, databaseName, null, databaseversion);
		this.databaseFileName = databaseName;
		// Replaces the field's initial value with the folder where the helper itself opens the file.
		this.DB_PATH = context.getDatabasePath(databaseName).getParent() + "/";
		this.myContext = context;
	}

	/**
	 * 
	 * <p>
	 * delete the last database.
	 * </p>
	 * 
	 */
	@SuppressLint("NewApi")
	public void deleteDatabase() {
		// Any SQLite error while deleting is ignored.
		try {
			String dbPath = DB_PATH + databaseFileName;
			SQLiteDatabase.deleteDatabase(new File(dbPath));
		} catch (SQLiteException e) {

		}
	}

	/**
	 * Fails if the database does not already exist; recovery never creates
	 * it.
	 * */
	public void createDataBase() throws IOException {
		
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			throw new IOException("Recovery... do not create database");
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		// A read-only open never creates the file, so a missing database surfaces as an
		// SQLiteException and a null handle.
		try {
			String myPath = DB_PATH + databaseFileName;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		// Only existence matters here, so the handle is closed straight away.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		InputStream myInput = myContext.getAssets().open(databaseFileName);
		// Path to the just created empty db
		String outFileName = DB_PATH + databaseFileName;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
		// bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * This opens a second, read-only handle alongside the one from getWritableDatabase. close()
	 * releases both.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + databaseFileName;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {

		// myDataBase stays null until openDataBase succeeds.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVeriosn, int newVersion) {
		// Only records that the stored version is older and makes no schema change. BDDAccess
		// reads this flag after opening.
		bddNeedUpdate = true;
	}

	/**
	 * Left empty because the database is expected to exist already.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	public boolean isBddNeedUpdate() {
		return bddNeedUpdate;
	}
}
