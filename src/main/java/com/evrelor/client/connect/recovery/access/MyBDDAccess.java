package com.evrelor.client.connect.recovery.access;

import android.content.Context;

/**
 * Allow access to Sqlite database.
 * 
 * 
 */

public class MyBDDAccess {

	private static BDDAccess bddAccess;
	
	public static BDDAccess obtain(Context context){
		if(bddAccess==null){
			// Caches the BDDAccess singleton for the v1 file EvrelorBDD.sqlite at version 1.
			bddAccess = BDDAccess.getInstance(context, "EvrelorBDD.sqlite", Integer.parseInt("1"));
		}
		return bddAccess;
	}
		
}
