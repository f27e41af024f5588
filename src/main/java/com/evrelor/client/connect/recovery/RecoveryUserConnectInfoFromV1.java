package com.evrelor.client.connect.recovery;

import android.content.Context;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.recovery.dao.TableUserDAO;
import com.evrelor.client.connect.recovery.object.UserBO;

/**
 * Help class to recover data from v1 dbms (SQlite data base).
 * 
 *
 */
public abstract class RecoveryUserConnectInfoFromV1 {

	/**
	 * Returns null if reading fails. If only the delete fails, the user that was read is still
	 * returned. A successful call removes the v1 data it read.
	 */
	public static UserBO getData(Context context) {
		UserBO bo = null;
		try {
			// recover data
			TableUserDAO tableUserDAO = TableUserDAO.getInstance(context);
			bo = tableUserDAO.getUserBO();
			// When data are ok, we delete them.
			tableUserDAO.deleteUserBO(bo);
		} catch (Exception e) {
			Log.d("Recovery", "Error when trying getting v1 user data.", e);
		}
		return bo;
	}
}
