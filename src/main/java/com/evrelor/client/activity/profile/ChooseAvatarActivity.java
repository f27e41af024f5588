/*
 * Lets the user pick an avatar picture from the camera or the gallery, preview it, rotate it and
 * send it back to the screen that opened this one. startChooseAvatar launches it for a result, and
 * onCreate binds the choose and validate button groups. onClick launches the camera or gallery,
 * whose answer arrives in onActivityResult, where the picture is decoded, resized to the
 * configured avatar size and shown by showPreview. The avatarBitmap field carries the picture from
 * that decode through any rotation to submitAvatar, which returns it with RESULT_OK. Both cancel
 * buttons end through onBackPressed with RESULT_CANCELED.
 */
package com.evrelor.client.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrelor.client.R;
import com.evrelor.client.config.AppConfig;
import com.priretec.fwk.app.activity.BaseActivity;
import com.evrelor.client.webservice.utils.BitmapUtils;
import com.priretec.fwk.util.photo.CameraHelper;
import com.priretec.fwk.util.photo.GalleryHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Activity to choose portrait of user.
 */
public class ChooseAvatarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields refer to the views and bitmap of this instance; onCreate binds them.
     */
    private ViewGroup chooseGroup;
    private ViewGroup validateGroup;
    private ImageView avatarView;
    private Bitmap avatarBitmap;


    /**
     * Swaps the choose group for the validate group, so the turn, validate and second cancel
     * buttons are only reachable once avatarBitmap holds a decoded picture.
     */
    private void showPreview() {
        avatarView.setImageBitmap(avatarBitmap);
        chooseGroup.setVisibility(View.GONE);
        validateGroup.setVisibility(View.VISIBLE);
    }


    /**
     * The caller receives the outcome in its own onActivityResult under request code 420, with the
     * bitmap in the avatar extra when the user validated.
     */
    public static void startChooseAvatar(Activity origin) {
        Intent intent = new Intent(origin.getApplicationContext(), ChooseAvatarActivity.class);
        origin.startActivityForResult(intent, 420);
    }


    private void submitAvatar() {
        // Reuses the intent that started this screen as the result and adds the current
        // avatarBitmap, which is Parcelable, so any rotation applied so far is what the caller
        // gets.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("avatar", avatarBitmap);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);
        // Code 422 matches the camera launch in onClick and 421 the gallery pick; any other code
        // or a non-OK result leaves the screen unchanged.
        if (requestCode == 422 && resultCode == RESULT_OK) {
            Bitmap bitmap = CameraHelper.getPhoto(imageIntent);
            if (bitmap != null) {
                // Both sources go through the same resize to the avatar width and height integers
                // from resources before preview, so rotation and the returned bitmap work on the
                // resized copy.
                avatarBitmap = BitmapUtils.resizedImageBitmap(bitmap, getResources().getInteger(R.integer.evrelor_config_avatar_image_width), getResources().getInteger(R.integer.evrelor_config_avatar_image_height));
                showPreview();
            }
        } else {
            if (requestCode == 421 && resultCode == RESULT_OK && imageIntent != null) {
                Uri selectedImageUri = imageIntent.getData();
                if (selectedImageUri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                        if (bitmap != null) {
                            avatarBitmap = BitmapUtils.resizedImageBitmap(bitmap, getResources().getInteger(R.integer.evrelor_config_avatar_image_width), getResources().getInteger(R.integer.evrelor_config_avatar_image_height));
                            showPreview();
                        }
                    } catch (FileNotFoundException fne) {
                        // FileNotFoundException is a subclass of IOException, so it has to be
                        // caught first; in either case the failure is logged only when
                        // AppConfig.isDebug() is true, and the user stays on the choose group to
                        // try again.
                        if (AppConfig.isDebug()) {
                            Log.e("ChooseAvatarActivity", "Error : ", fne);
                        }
                    } catch (IOException ie) {
                        if (AppConfig.isDebug()) {
                            Log.e("ChooseAvatarActivity", "Error : ", ie);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            switch (view.getId()) {
                case R.id.profile_avatar_camera_button:
                    CameraHelper.takePhoto(this, 422);
                    break;
                case R.id.profile_avatar_library_button:
                    Intent pickImageIntent = GalleryHelper.createPickIntent(this, getResources().getString(R.string.profile_avatar_library_button_label));
                    startActivityForResult(pickImageIntent, 421);
                    break;
                case R.id.profile_avatar_cancel_button:
                    onBackPressed();
                    break;
                case R.id.profile_avatar_turn_button:
                    // Each tap rotates by a further 90 degrees, so four taps bring the picture
                    // back to where it started; avatarBitmap is replaced so that submitAvatar
                    // returns the rotated copy.
                    Bitmap rotatedBitmap = BitmapUtils.rotateImageBitmap(avatarBitmap, 90f);
                    avatarBitmap = rotatedBitmap;
                    avatarView.setImageBitmap(avatarBitmap);
                    break;

                case R.id.profile_avatar_validate_button:
                    submitAvatar();
                    break;
                // This second cancel sits in the validate group, so the user can give up after
                // previewing and get the same canceled result as from the first.
                case R.id.profile_avatar_recancel_button:
                    onBackPressed();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.screen_profile_avatar);
        // The bitmap is cleared here so that a fresh screen starts with no image.
        avatarBitmap = null;

        avatarView = (ImageView) findViewById(R.id.profile_avatar_image_temp);

        chooseGroup = (ViewGroup) findViewById(R.id.profile_avatar_choose_view_group);
        findViewById(R.id.profile_avatar_camera_button).setOnClickListener(this);
        findViewById(R.id.profile_avatar_library_button).setOnClickListener(this);
        findViewById(R.id.profile_avatar_cancel_button).setOnClickListener(this);

        validateGroup = (ViewGroup) findViewById(R.id.profile_avatar_validate_view_group);
        findViewById(R.id.profile_avatar_validate_button).setOnClickListener(this);
        findViewById(R.id.profile_avatar_recancel_button).setOnClickListener(this);
        findViewById(R.id.profile_avatar_turn_button).setOnClickListener(this);
    }
}
