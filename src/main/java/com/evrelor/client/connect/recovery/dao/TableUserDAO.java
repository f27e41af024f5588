package com.evrelor.client.connect.recovery.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.connect.recovery.access.BDDAccess;
import com.evrelor.client.connect.recovery.access.MyBDDAccess;
import com.evrelor.client.connect.recovery.object.UserBO;

/**
 * TableUserDAO implements CRUD methods for User Table
 * 
 * @see UserBO
 * 
 */
public class TableUserDAO {

	private static final String LOG_TAG = "TableUserDAO";

	private static final String STRING_USER_TABLE_NAME = "table_user";

    private static final String STRING_COL_ID = "user_id";
    /**
     * Index constants must match the column order in getColumnsTab(), because cursorToUserBO reads
     * each column by position, not by name.
     */
    private static final int NUM_COL_ID = 0;
    
    private static final String STRING_COL_SERVER_ID = "user_server_id";
    private static final int NUM_COL_SERVER_ID = 1;
    
    private static final String STRING_COL_SERVER_LOGIN = "user_server_login";
    private static final int NUM_COL_SERVER_LOGIN = 2;
    
    private static final String STRING_COL_SERVER_HASH_PWD = "user_server_hash_pwd";
    private static final int NUM_COL_SERVER_HASH_PWD = 3;
    
    private static final String STRING_COL_SETTING_STAY_LOGON = "user_setting_stay_logon";
    private static final int NUM_COL_SETTING_STAY_LOGON = 4;
    
    private static TableUserDAO instance = null;
	private BDDAccess bddAccess;
	private Context context;
	
	/**
	 * Returns the single instance, creating it on first use
	 * @param Context
	 */
	public static TableUserDAO getInstance(Context context) {
		// Only the first caller's context is kept; the context passed on later calls is ignored.
		if (instance == null) {
			instance = new TableUserDAO(context);
		}
		return instance;
	}

	/**
	 * Constructor
	 * @param Context
	 */
	private TableUserDAO(Context context) {
		// instantiate MyAccessDB
		bddAccess = MyBDDAccess.obtain(context);
		this.context = context;
	}
	
	/**
	 * Get Data from sqlite and construct an instance of userBO
	 * 
	 * @return UserBO Object Constructed
	 */
	public UserBO getUserBO(){
    	// Open, query and close run under the shared lock, so calls from other threads wait until
    	// the database is closed again.
    	synchronized (BDDAccess.SYNCHRONIZED){
    		bddAccess.open();
    		UserBO userBO = null;
    		Cursor c = bddAccess.getDatabase().query(STRING_USER_TABLE_NAME, getColumnsTab(), null, null, null, null, null);
    		// With no rows the result is null; with several rows only the first one is read.
    		if (c.getCount() == 0){
    			userBO = null;
    		} else {
    			c.moveToFirst();
    			userBO = cursorToUserBO(c);
    		}
    		// The cursor is closed before the database it reads from.
    		c.close();
    		
    		bddAccess.close();
    		
    		// Starting with Jelly Bean the database is deleted once it has been read
    		if (DeviceUtils.hasJellyBean()){
    			// This still runs inside the lock, so no other DAO call can open the database
    			// while it is being deleted.
    			bddAccess.deleteDatabase();
    		}
    		
    		return userBO;		
        }
    	
    }
	
	/**
	 * Create a row in the table
	 * @param UserBO Object
	 */
	public void createUserBO(UserBO userBO){
    	if (userBO != null) {
    		ContentValues values = new ContentValues();
    		
    		// The id column is left out, so the table assigns the row id, and userBO's own id is
    		// not updated by the insert.
    		values.put(STRING_COL_SERVER_ID, userBO.getServerId());
    		values.put(STRING_COL_SERVER_LOGIN, userBO.getServerLogin());
    		values.put(STRING_COL_SERVER_HASH_PWD, userBO.getServerHashPassword());
    		// Stored as 1 or 0. A null setting throws NullPointerException when unboxed.
    		values.put(STRING_COL_SETTING_STAY_LOGON, (userBO.getSettingStayLogon()==true?1:0));
    		
    		synchronized (BDDAccess.SYNCHRONIZED){
    			bddAccess.open();
    			bddAccess.getDatabase().insert(STRING_USER_TABLE_NAME, null, values);
    			bddAccess.close();	
    		}
    		
    	}
    }
	
	/**
	 * Update a row in the table
	 * @param UserBO Object
	 */
	public void updateUserBO(UserBO userBO){
    	if (userBO != null) {
    		ContentValues values = new ContentValues();
    		
    		// The id is written back with its own value; only the other columns actually change.
    		values.put(STRING_COL_ID, userBO.getId());
    		values.put(STRING_COL_SERVER_ID, userBO.getServerId());
    		values.put(STRING_COL_SERVER_LOGIN, userBO.getServerLogin());
    		values.put(STRING_COL_SERVER_HASH_PWD, userBO.getServerHashPassword());
    		values.put(STRING_COL_SETTING_STAY_LOGON, (userBO.getSettingStayLogon()==true?1:0));

    		// A null id gives "user_id=null", which matches no row in SQL.
    		String where = STRING_COL_ID + "=" + userBO.getId();
    		
    		synchronized (BDDAccess.SYNCHRONIZED){
    			bddAccess.open();
    			bddAccess.getDatabase().update(STRING_USER_TABLE_NAME, values, where, null);
    			bddAccess.close();	
    		}
    		
    	}    	
    }
	
	/**
	 * Delete a row in the table
	 * @param UserBO Object
	 */
	public void deleteUserBO(UserBO userBO){
    	if (userBO != null) {
    		String where = STRING_COL_ID + "=" + userBO.getId();
    		
    		synchronized (BDDAccess.SYNCHRONIZED){
    			bddAccess.open();
    			bddAccess.getDatabase().delete(STRING_USER_TABLE_NAME, where, null);
    			bddAccess.close();
    		}
    		
    	}    	
    }
	
	/**
	 * The order here sets the column positions used by the NUM_COL_ constants.
	 */
	private String[] getColumnsTab(){
		String[] myArray = {STRING_COL_ID, STRING_COL_SERVER_ID, STRING_COL_SERVER_LOGIN, STRING_COL_SERVER_HASH_PWD, STRING_COL_SETTING_STAY_LOGON};
		return myArray;	
	}
	
	/**
	 * Private Method
	 * Construct an UserBO from a Cursor
	 * 
	 * @param Cursor
	 * @return UserBO
	 */
	private static UserBO cursorToUserBO(Cursor c){
        // construct a userBO only if cursor is not null
        if (c != null) {
        	UserBO userBO = new UserBO();
        	
        	// from Cursor to Object
        	userBO.setId(c.getLong(NUM_COL_ID));
        	userBO.setServerId(c.getLong(NUM_COL_SERVER_ID));
        	userBO.setServerLogin(c.getString(NUM_COL_SERVER_LOGIN));
        	userBO.setServerHashPassword(c.getString(NUM_COL_SERVER_HASH_PWD));
        	// Only 1 reads as true; any other stored value becomes false.
        	userBO.setSettingStayLogon(c.getInt(NUM_COL_SETTING_STAY_LOGON)==1?true:false);
        	             
             return userBO;	
        }
        return null;
    
    }

}
