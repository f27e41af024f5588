/*
 * Lets the user edit their first name, last name, "about me" text and avatar, then sends the
 * changes to the server. A loader supplies the current user to prefill the fields. Text watchers
 * set the "edited" flag in the fragment arguments and show a hint when a name is blank. The avatar
 * can be replaced from the gallery (via onActivityResult) or rotated; either way the image view
 * gets the "hasChanged" tag. Confirming from the options menu runs UpdateUserDataActionTask only
 * when "edited" is set; on success it broadcasts a profile refresh and pops back to the details
 * screen.
 */
package com.evrelor.client.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.loader.LoaderId;
import com.evrelor.client.android.loader.UserEditLoader;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.AvatarApiUtils;
import com.evrelor.client.webservice.utils.BitmapUtils;
import com.evrelor.client.webservice.utils.PicassoHelpy;
import com.squareup.picasso.Callback;

public class UserEditFragment extends Fragment implements LoaderManager.LoaderCallbacks<EvrelorUser> {

    private final static String LOG_TAG = UserEditFragment.class.getSimpleName();
    /**
     * The two request codes tell the two picker launches apart, though onActivityResult reads the
     * picked image the same way for both.
     */
    private final static int INTENT_REQUEST_CODE_GALLERY_CALLED = 1;
    private final static int INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED = 2;
    /**
     * On API 19 and above this opens ACTION_PICK on external images. Below 19, the thrown
     * exception sends control to the catch block. Any other failure to launch the first intent
     * lands there too, and the catch opens a chooser for ACTION_GET_CONTENT limited to image/jpeg.
     */
    private final View.OnClickListener mAvatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    throw new Exception("System os version is under 19");
                }
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED);

            } catch (Exception e) {
                Log.v(LOG_TAG, "Error, do classi method to launch image picker", e);
                Intent intent = new Intent();
                intent.setType("image/jpeg");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.profile_avatar_library_button_label)), INTENT_REQUEST_CODE_GALLERY_CALLED);
            }
        }
    };
    /**
     * Rotates the bitmap currently shown by -90 degrees and tags the view so the rotated image is
     * uploaded. Any failure is logged and leaves the image unchanged, including a drawable that is
     * not a BitmapDrawable.
     */
    private final View.OnClickListener mAvatarRotateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            try {
                ImageView avatarImageView = (ImageView) getView().findViewById(R.id.user_edit_input_avatar);
                Bitmap cpy = BitmapUtils.rotateImageBitmap(((BitmapDrawable) avatarImageView.getDrawable()).getBitmap(), -90.0F);
                avatarImageView.setImageBitmap(cpy);
                // UpdateUserDataActionTask.onPreExecute checks this tag to decide whether the
                // avatar is uploaded at all.
                avatarImageView.setTag("hasChanged");
            } catch (Exception e) {
                Log.v(LOG_TAG, "Error rotating avater drawable", e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The avatar URL comes from the user id extra on the activity intent, which is -1 when the
        // extra is absent. The rotate button is only made visible from the success callback, so it
        // is offered only once a picture has loaded.
        final View rootView = inflater.inflate(R.layout.fragment_user_edit, container, false);
        // Profile image
        PicassoHelpy.with(getActivity()).load(EvrelorGae.obtainGetUserAvatarUrl(getActivity().getIntent().getLongExtra("UserDetailsActivity.user.id", -1L))).placeholder(R.drawable.img_default_avatar).into((ImageView) rootView.findViewById(R.id.user_edit_input_avatar), new Callback() {
            @Override
            public void onSuccess() {
                // Hack : when we have a success on loading picture, we change the visibility of the rotate arrow to 'visible' again
                rootView.findViewById(R.id.user_edit_input_avatar_rotate_button).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
            }
        });

        // TextViews
        ((TextView) rootView.findViewById(R.id.user_edit_input_firstname)).addTextChangedListener(new UserEditTextWatcher(R.id.user_edit_input_firstname));
        ((TextView) rootView.findViewById(R.id.user_edit_input_lastname)).addTextChangedListener(new UserEditTextWatcher(R.id.user_edit_input_lastname));
        ((TextView) rootView.findViewById(R.id.user_edit_input_about_me)).addTextChangedListener(new UserEditTextWatcher(R.id.user_edit_input_about_me));

        // Each text watcher keeps its own view id so afterTextChanged knows which mandatory hint
        // to toggle. The about-me watcher only sets the flag, because that field has no hint.
        rootView.findViewById(R.id.user_edit_input_avatar_button).setOnClickListener(mAvatarOnClickListener);
        rootView.findViewById(R.id.user_edit_input_avatar_rotate_button).setOnClickListener(mAvatarRotateOnClickListener);

        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Loader
        getLoaderManager().initLoader(LoaderId.USER_EDIT_GET_DATA.ordinal(), null, this);

        setHasOptionsMenu(true);
    }

    @Override
    public Loader<EvrelorUser> onCreateLoader(final int id, final Bundle args) {
        // Casting the host to UserDetailsActivity means this fragment must be hosted by that
        // activity.
        return new UserEditLoader(getActivity().getApplicationContext(), (UserDetailsActivity) getActivity());
    }

    /**
     * A null user leaves the input layout at its inflated visibility. Setting the text here fires
     * the watchers, which also sets "edited" and refreshes the mandatory hints.
     */
    @Override
    public void onLoadFinished(final Loader<EvrelorUser> loader, final EvrelorUser evrelorUser) {
        // If the user is available => we prefill data
        if (evrelorUser != null) {
            // Display the input layout
            getView().findViewById(R.id.user_edit_input_layout).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.user_edit_input_firstname)).setText(evrelorUser.getFirstName());
            ((TextView) getView().findViewById(R.id.user_edit_input_lastname)).setText(evrelorUser.getLastName());
            ((TextView) getView().findViewById(R.id.user_edit_input_about_me)).setText(evrelorUser.getAboutMe());
        }
    }

    @Override
    public void onLoaderReset(final Loader<EvrelorUser> loader) {
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Swaps the edit action for the validate action while this form is shown. Unlike the
        // feedback fragment, this code expects both items to exist in the menu.
        menu.findItem(R.id.action_user_edit).setVisible(false);
        menu.findItem(R.id.action_user_edit_valid).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_user_edit_valid:
                // Hide keyboard
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // No need to update if form not edited
                if (getArguments().getBoolean("edited", false)) {
                    new UpdateUserDataActionTask().execute();
                } else {
                    // With POP_BACK_STACK_INCLUSIVE, the named entry and every entry above it are
                    // popped, which returns to the state before that entry was added.
                    getActivity().getSupportFragmentManager().popBackStack("UserDetailsActivity.main.fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled. The image is decoded at the configured width, then resized
        // and cut to width by height. Any failure is logged and keeps the previous image.
        super.onActivityResult(requestCode, resultCode, data);
        //check if result is Ok
        if (resultCode == Activity.RESULT_OK) {
            Uri uriImage = null;
            // compatible with KITKAT
            if (requestCode == INTENT_REQUEST_CODE_GALLERY_CALLED) {
                uriImage = data.getData();
            } else if (requestCode == INTENT_REQUEST_CODE_KITKAT_GALLERY_CALLED) {
                uriImage = data.getData();
            }

            try {
                int width = getActivity().getResources().getInteger(R.integer.evrelor_config_avatar_image_width);
                int height = getActivity().getResources().getInteger(R.integer.evrelor_config_avatar_image_height);
                ((ImageView) getView().findViewById(R.id.user_edit_input_avatar)).setImageBitmap(BitmapUtils.resizedCutImageBitmap(BitmapUtils.getBitmapFromUri(getActivity(), uriImage, width), width, height));
                // Tagging the view makes the task upload this picture.
                getView().findViewById(R.id.user_edit_input_avatar).setTag("hasChanged");
                // Hack : we change the visibility of the rotate arrow to visible if user import an picture
                getView().findViewById(R.id.user_edit_input_avatar_rotate_button).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when geting image from content resolver", e);
            }
        }
    }

    /**
     * Marks the form as edited and shows a mandatory hint for a blank first or last name.
     */
    private class UserEditTextWatcher implements TextWatcher {

        private final int mEditTextViewId;

        public UserEditTextWatcher(final int editTextViewId) {
            mEditTextViewId = editTextViewId;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Set 'edited' to true
            getArguments().putBoolean("edited", true);

            int visibility;
            // If the field is empty, we display the 'Mandatory Layout'
            switch (mEditTextViewId) {
                case R.id.user_edit_input_firstname:
                    // The text is trimmed, so "   " counts as empty and shows the hint.
                    visibility = s.toString().trim().length() == 0 ? View.VISIBLE : View.GONE;
                    getView().findViewById(R.id.user_edit_firstname_mandatory).setVisibility(visibility);
                    break;
                case R.id.user_edit_input_lastname:
                    visibility = s.toString().trim().length() == 0 ? View.VISIBLE : View.GONE;
                    getView().findViewById(R.id.user_edit_lastname_mandatory).setVisibility(visibility);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the form on the UI thread, uploads the avatar and updates the user data in the
     * background, then either leaves the screen or hides the progress indicator.
     */
    private class UpdateUserDataActionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * These fields are filled in onPreExecute because views may only be read on the UI thread,
         * and doInBackground uses the copies.
         */
        private Context mContext;
        private String mFirstName;
        private String mLastName;
        private String mAboutMe;
        private EvrelorAccount mAccount;
        private Drawable mProfileDrawable;
        private EvrelorGae.GaeSecureServer mGaeSecureServer;

        @Override
        protected void onPreExecute() {
            mContext = getActivity().getApplicationContext();
            mGaeSecureServer = EvrelorGae.build(getActivity().getApplicationContext()).getSecureServer();
            mFirstName = ((EditText) getView().findViewById(R.id.user_edit_input_firstname)).getText().toString().trim();
            mLastName = ((EditText) getView().findViewById(R.id.user_edit_input_lastname)).getText().toString().trim();
            mAboutMe = ((EditText) getView().findViewById(R.id.user_edit_input_about_me)).getText().toString().trim();
            // The account and drawable are only captured when the avatar was changed. Otherwise
            // mProfileDrawable stays null and doInBackground skips the upload.
            if ("hasChanged".equals(getView().findViewById(R.id.user_edit_input_avatar).getTag())) {
                mAccount = EvrelorAccountManager.get(getActivity()).getAccount();
                mProfileDrawable = ((ImageView) getView().findViewById(R.id.user_edit_input_avatar)).getDrawable();
            }
            // The progress indicator stays visible until onCancelled or a failed onPostExecute
            // hides it; on success the fragment is popped instead.
            getActivity().findViewById(R.id.activity_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A first name, last name is required
            if (!TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {
                if (mProfileDrawable != null) {
                    try {
                        // An upload failure is caught, so the text fields are still updated
                        // afterwards.
                        AvatarApiUtils.uploadProfileBitmap(mAccount.userId, mAccount.accountUid, mAccount.token, BitmapUtils.drawableFromBitmap(mProfileDrawable));
                        // Invalidate image cache for modification to take effect on Display screen
                        PicassoHelpy.with(mContext).invalidate(EvrelorGae.obtainGetUserAvatarUrl(mAccount.userId));
                        PicassoHelpy.with(mContext).invalidate(EvrelorGae.obtainGetUserAvatarSmallUrl(mAccount.userId));

                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when trying to update avatar image.", e);
                        // It seems there is an issue with avatar, but we still trying to update other field of the user...
                    }
                }
                // This Boolean decides which branch onPostExecute takes.
                return mGaeSecureServer.userDataUpdate(mFirstName, mLastName, mAboutMe);
            } else {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the null
                // returned below is never shown as a result.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled(final Boolean result) {
            // A blank name: the form stays open with its mandatory hints, the progress is hidden.
            if (isAdded()) {
                getActivity().findViewById(R.id.activity_progress).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Ensure we are attached to the Activity
            if (isAdded()) {
                // A true result means the server accepted the update.
                if (result) {
                    // Update flat data
                    getActivity().getIntent().putExtra("UserDetailsActivity.user.shortname", FormatUtils.userShortName(mFirstName, mLastName));

                    // Data Modification need to be refreshed on the user profile display
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_DISPLAY_NEED_REFRESH"));

                    // Same inclusive pop as the unedited case, returning to the details screen.
                    getActivity().getSupportFragmentManager().popBackStack("UserDetailsActivity.main.fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    // On failure the form stays open with its values and only the progress
                    // indicator is hidden.
                    getActivity().findViewById(R.id.activity_progress).setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
