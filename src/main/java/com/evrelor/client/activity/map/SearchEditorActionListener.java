/*
 * Hides the soft keyboard first, then starts a background search only if the field holds more than
 * whitespace. Returning true marks the action as handled.
 */
package com.evrelor.client.activity.map;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard's action key on the search field does what the search button does.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {

   private EvrelorMapActivity activity;

   public SearchEditorActionListener(EvrelorMapActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
      if (view.getText().toString().trim().length() > 0) {
         activity.searchInBackground();
      }
      return true;
   }
}
