/*
 * Posts a Facebook feed entry from a screen that has no title bar. Callers use a static share
 * overload, which stores the message, link, name, description and, in one overload, an image in
 * static fields and then starts this activity. onCreate builds the Facebook client, loads a token
 * and expiry saved in private preferences, and calls share(). With a valid session, share() opens
 * the feed dialog at once. Otherwise it first runs the authorize dialog, saves the new credentials
 * on success, then posts. Each login failure or cancellation, and each result of the feed dialog,
 * shows a toast and finishes the activity.
 */
package com.evrelor.client.activity.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

public class ShareOnFacebook extends Activity {

	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	Facebook facebook;

	/**
	 * The Intent carries no extras, so these static fields carry the post content from the static
	 * share calls into the new activity instance. They keep their values after the screen
	 * finishes, until a later call sets them again.
	 */
	static String messageToPost = null;
	static String linkToPost = null;
	static String nameToPost = null;
	static String descriptionToPost = null;
	static Bitmap imageToPost = null;

	/**
	 * redirect on facebook activity and share without image
	 * 
	 * @param fromActivity
	 * @param msg
	 * @param link
	 * @param name
	 * @param desc
	 */
	public static void share(Activity fromActivity, String msg, String link, String name, String desc) {
		// The fields are assigned before startActivity, so they are already in place when onCreate
		// calls share().
		Intent intent = new Intent(fromActivity.getApplicationContext(), ShareOnFacebook.class);
		ShareOnFacebook.messageToPost = msg;
		ShareOnFacebook.linkToPost = link;
		ShareOnFacebook.nameToPost = name;
		ShareOnFacebook.descriptionToPost = desc;
		fromActivity.startActivity(intent);

	}

	/**
	 * redirect on facebook activity and share with image
	 * 
	 * @param fromActivity
	 * @param msg
	 * @param link
	 * @param name
	 * @param desc
	 * @param image
	 */
	public static void share(Activity fromActivity, String msg, String link, String name, String desc,  Bitmap image) {
		Intent intent = new Intent(fromActivity.getApplicationContext(), ShareOnFacebook.class);
		ShareOnFacebook.messageToPost = msg;
		ShareOnFacebook.linkToPost = link;
		ShareOnFacebook.nameToPost = name;
		ShareOnFacebook.descriptionToPost = desc;
		ShareOnFacebook.imageToPost = image;
		fromActivity.startActivity(intent);
	}

	/**
	 * display a toast
	 * 
	 * @param msg
	 */
	final void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Button click action - Do not send message to Facebook
	 * 
	 * @param v
	 */
	public void doNotShare(View v) {
		finish();
	}

	public void loginAndPostToWall() {
		// The LoginDialogListener below receives the result of this authorize dialog.
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
	}

	/**
	 * Every outcome of login other than a successful post closes the screen, so it never stays
	 * open empty after a failed or cancelled login.
	 */
	class LoginDialogListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Successfully logged in
			// Save the credentials for future use
			saveCredentials(facebook);
			// Posts only when a message was supplied; otherwise the screen closes.
			if (messageToPost != null){
				postToWall(messageToPost, linkToPost, nameToPost, descriptionToPost, imageToPost);
			} else {
				finish();
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
			finish();
		}

		@Override
		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
			finish();
		}

		@Override
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();
		}
	}
	
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new client is made on each creation, so the saved token has to be restored into it
		// before share() checks the session.
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		restoreCredentials(facebook);

		// Android requires this before any content view is set; this activity sets none, so the
		// dialogs are all it shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The flow starts as soon as the activity is created, without waiting for a button press.
		share();

	}

	public void postToWall(String message,String link, String name, String description , Bitmap image) {
		// These parameters feed the "feed" dialog.
		Bundle parameters = new Bundle();
		parameters.putString("description", "topic share");
		parameters.putString("link", link);
		parameters.putString("name", name);
		parameters.putString("caption", message);
		// A Bundle keeps one value per key, so this call replaces the "topic share" description
		// put above; a null description leaves the key holding null.
		parameters.putString("description", description);
		try {
			// Every listener callback ends with finish(), and an exception thrown while the dialog
			// opens is caught below with the same result.
			facebook.dialog(this, "feed", parameters, new DialogListener() {

				@Override
				public void onFacebookError(FacebookError e) {
					showToast("Post with Facebook failed!");
					finish();
				}

				@Override
				public void onError(DialogError e) {
					showToast("Post with Facebook failed!");
					finish();
				}

				@Override
				public void onComplete(Bundle values) {
					// A result bundle of size 0 is reported as a cancellation. A bundle holding
					// one value or more is reported as a successful post.
					if (values.size() == 0) {
						showToast("Post with Facebook cancelled!");
					} else {
						showToast("Message posted to your facebook wall!");
					}
					finish();
				}

				@Override
				public void onCancel() {
					showToast("Post with Facebook cancelled!");
					finish();
				}
			});

		} catch (Exception e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * A missing token reads as null and a missing expiry as 0. onCreate ignores the returned
	 * validity, and share() checks the session again itself.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY, MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/**
	 * Writes to the same keys that restoreCredentials reads. commit writes synchronously and
	 * returns whether the write succeeded; the login listener ignores that result.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getSharedPreferences(KEY, MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Main button Listener - share the comment
	 * 
	 * @param v
	 */
	public void share(View v) {
		// Button handler with the same logic as share(): without a valid session it logs in first,
		// and the login listener then posts.
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall(messageToPost, linkToPost, nameToPost, descriptionToPost, imageToPost);
		}
	}

	/**
	 * Share the comment, logging in first if the session is not valid
	 */
	public void share() {
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall(messageToPost, linkToPost, nameToPost, descriptionToPost, imageToPost);
		}
	}

}
