package com.evrelor.client.connect.recovery.access;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Allow access to Sqlite database.
 * 
 * 
 */

public class BDDAccess {
	private static final String LOG_TAG = "BDDAccess";
	
	public static final Boolean SYNCHRONIZED = true;
	
	private static BDDAccess instance = null;
	
	private final Context context;
	private DataBaseHelper dataBaseHelper;
	private SQLiteDatabase database;
	
	private boolean bddNeedUpdate = false;

	/**
	 * Private constructor.
	 * Avoid instantiation except in the method getInstance().
	 * @param context
	 */
	private BDDAccess(Context context, String databaseName, int databaseversion) {
		this.context = context;
		dataBaseHelper = new DataBaseHelper(this.context, databaseName, databaseversion);
	}
	
	// Static 
	public static BDDAccess getInstance(Context context, String databaseName, int databaseversion) {
		// This is a process-wide singleton, so the name and version from the first call win and
		// later arguments are ignored.
		if(instance == null){
			instance = new BDDAccess(context, databaseName, databaseversion);
		}
		return instance;
	}

	/**
	 * <p>
	 * This method opens the database.
	 * </p>
	 * 
	 * @throws android.database.SQLException
	 */
	public void open() throws SQLException {
		// Opening stops when createDataBase reports a missing file; the error is passed on
		// as an SQLException.
		try {
			dataBaseHelper.createDataBase();
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		// Open the database first
		database = dataBaseHelper.getWritableDatabase();

		// open the database SQLite
		dataBaseHelper.openDataBase();
		
		// Read this after getWritableDatabase, because that call is what runs onUpgrade for an
		// older stored version. Read earlier, it would always be false.
		bddNeedUpdate = dataBaseHelper.isBddNeedUpdate();
		
	}


	/**
	 * <p>
	 * This method close the database connection.
	 * </p>
	 */
	public void close() {
		dataBaseHelper.close();
	}

	
	/**
	 * <p>delete the database
	 * </p>
	 * 
	 * 
	 */
	public void deleteDatabase() {
		dataBaseHelper.deleteDatabase();

	}

	// ================= GETTER /SETTER =======================================
	
	/**
	 * Getter for sqlite database full access;
	 * @return database SQLITE instance
	 */
	public SQLiteDatabase getDatabase(){
		// Null until open() has run.
		return database;
	}
	
	/**
	 * test if the base has been udapted;
	 */
	public boolean isBddNeedUpdate() {
		return bddNeedUpdate;
	}
	
}
