/*
 * Drives the own-profile edit form against the stub server. It seeds a green avatar and opens the
 * profile, then checks that a blank last name is refused on the device. It then fills the names
 * and about-me, picks a gallery picture through a content URI the shadow resolver answers, and
 * rotates it. After saving, it decodes the PNG stored on the server and checks its size and corner
 * colours, then checks that the profile replaces the old avatar on screen. The class runs in
 * native graphics mode so the PNGs built here and the ones the app uploads decode back to their
 * actual pixels.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Editing one's own profile: names, about me, an avatar from the gallery turned a quarter left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserEditTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void editNamesAboutMeAndAvatar() throws Exception {
        // The green PNG goes into the server's avatar map under the user's id before the profile
        // opens, so the first load shows it.
        State.User me = UserProfileTest.signIn(run.server.getState(), "Anna", "Smith");
        run.server.getState().avatars.put(me.id, png(Color.GREEN));
        Activity profile = UserProfileTest.open(me);
        // Only the top left quarter of a seeded picture is red, so a green bottom right corner
        // means the seeded avatar is on screen. Knowing that lets the last check tell the new
        // avatar from a cached old one.
        AppRun.until(() -> shown(profile) == Color.GREEN);
        // The edit action brings up the form, and the wait ends once the form's layout exists and
        // is visible.
        shadowOf(profile).clickMenuItem(R.id.action_user_edit);
        AppRun.until(() -> profile.findViewById(R.id.user_edit_input_layout) != null
                && profile.findViewById(R.id.user_edit_input_layout).getVisibility() == View.VISIBLE);
        EditText last = (EditText) profile.findViewById(R.id.user_edit_input_lastname);
        // The form starts filled with the values the server sent.
        assertEquals("Smith", last.getText().toString());

        // a blank last name: the form stays, its hint shows, nothing is sent
        last.setText(" ");
        shadowOf(profile).clickMenuItem(R.id.action_user_edit_valid);
        // The hint and the server are read only after the progress view is no longer visible.
        AppRun.until(() -> profile.findViewById(R.id.activity_progress).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_edit_lastname_mandatory).getVisibility());
        // me is the server's own record, so an unchanged lastName means no update reached it.
        assertEquals("Smith", me.lastName);

        last.setText("Brown");
        ((EditText) profile.findViewById(R.id.user_edit_input_firstname)).setText("Annie");
        ((EditText) profile.findViewById(R.id.user_edit_input_about_me)).setText("I fix bikes");

        // a picture from the gallery: red top left corner, then turned a quarter left
        byte[] png = png(Color.BLUE);
        // The shadow content resolver answers this URI with the blue PNG's bytes, so the app reads
        // the picture as it would read one from the gallery.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        profile.findViewById(R.id.user_edit_input_avatar_button).performClick();
        // The avatar button starts an activity for result, and the shadow records that intent so
        // the test can check its action and answer it.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the URI as data, the form a gallery pick returns; the rotate
        // button then turns the loaded picture.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        profile.findViewById(R.id.user_edit_input_avatar_rotate_button).performClick();

        shadowOf(profile).clickMenuItem(R.id.action_user_edit_valid);
        // Saving returns to the details view, and the wait needs the description view present and
        // the new about-me text on screen.
        AppRun.until(() -> profile.findViewById(R.id.user_details_desc_textview) != null
                && AppRun.texts(profile).contains("I fix bikes"));
        // The short name is the new first name followed by the new last name's initial.
        assertTrue(AppRun.texts(profile).contains("Annie B."));
        assertEquals("Brown", me.lastName);
        // Decodes the bytes the app uploaded, as the server stored them.
        Bitmap avatar = BitmapFactory.decodeByteArray(run.server.getState().avatars.get(me.id), 0, run.server.getState().avatars.get(me.id).length);
        // The 300 px source arrives 256 px wide.
        assertEquals(256, avatar.getWidth());
        // Turned a quarter left, the old top left corner moves to the bottom left, so (20, 236)
        // must be red. The new top left holds the old top right, so (20, 20) must be blue.
        assertTrue(Color.red(avatar.getPixel(20, 236)) > 200 && Color.blue(avatar.getPixel(20, 20)) > 200);
        // the cached old avatar is dropped: the profile shows the new one
        AppRun.until(() -> Color.blue(shown(profile)) > 200 && Color.green(shown(profile)) < 50);
    }

    /**
     * Samples 5 px in from the bottom right corner. In these pictures that spot never holds the
     * red quarter, either before or after a quarter turn left, since the old bottom left moves
     * there.
     */
    private static int bottomRight(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() - 5, bitmap.getHeight() - 5);
    }

    /** A 300 px picture of the colour with a red top left quarter. */
    private static byte[] png(int color) {
        // A 300 by 300 ARGB image filled with the colour, with its 150 by 150 top left quarter
        // then painted red pixel by pixel, and written out as PNG.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        for (int x = 0; x < 150; x++) for (int y = 0; y < 150; y++) picture.setPixel(x, y, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The colour of the profile avatar's bottom right corner, once a picture shows. */
    private static int shown(Activity profile) {
        // Gives 0 until the avatar view holds a BitmapDrawable. That value matches none of the
        // colours the waits look for, so they keep polling.
        Drawable shown = ((ImageView) profile.findViewById(R.id.user_details_owner_avatar)).getDrawable();
        return shown instanceof BitmapDrawable ? bottomRight(((BitmapDrawable) shown).getBitmap()) : 0;
    }
}
