/*
 * Signs up with an e-mail and password from the main menu. The form is refused in turn for a short
 * password, for the unchecked acceptance box and for an e-mail that another provider's account
 * already uses. A gallery picture is served through the shadow content resolver and picked through
 * a faked picker result. The successful sign-up is then checked on the stored account, on the
 * server's user and on the avatar the server serves back. Native graphics mode gives the bitmaps
 * real pixels, so the PNG encoding and the colour check are meaningful.
 */
package com.evrelor.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.android.fragment.ConnectSucceedUserFlowSplitFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.connect.AccountManagerShadow;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.stub.server.State;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Sign up with an e-mail and password, a picture from the gallery, then the needer/helper choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectSignUpTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void fresh() {
        // Only the AppRun rule is used here, so statics are reset by hand.
        AppRun.reset();
    }

    /**
     * Fills e-mail, password and confirmation, then validates; names and the accept box are set by
     * the caller.
     */
    private static void fill(Activity connect, String mail, String password, String confirm) {
        Ui.type(connect, R.id.connect_create_email_edittext, mail);
        Ui.type(connect, R.id.connect_create_password_edittext, password);
        Ui.type(connect, R.id.connect_create_confirm_edittext, confirm);
        Ui.click(connect, R.id.connect_create_validate_button);
    }

    @Test
    public void signUp() throws Exception {
        // A Facebook account with no key already uses the mail tried below.
        run.server.getState().addUser("facebook.frank@example.com", null, "Frank", "Lu", "frank@example.com", "FR");
        // The previous user of the device was a helper.
        Preferences.setUserHelperActive(RuntimeEnvironment.getApplication(), true);
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.menu(main, R.string.sliding_menu_login_signup);
        Activity connect = AppRun.next(main);
        Ui.click(connect, R.id.connect_with_mail_button);
        Ui.type(connect, R.id.connect_create_firstname_edittext, "Eve");
        Ui.type(connect, R.id.connect_create_lastname_edittext, "Moss");

        // "abc" is refused for its length.
        fill(connect, "eve@example.com", "abc", "abc");
        assertTrue(Ui.dialog().contains(connect.getString(R.string.password_change_dialog_alert_pwd_size)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // With the acceptance box unchecked, a dialog asks for it.
        fill(connect, "eve@example.com", "secret12", "secret12");
        assertTrue(Ui.dialog().contains(connect.getString(R.string.signup_dialog_error_accept)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        ((CheckBox) connect.findViewById(R.id.connect_create_accept_check_box)).setChecked(true);
        // Frank's address is taken by a Facebook account, and the dialog says so.
        fill(connect, "frank@example.com", "secret12", "secret12");
        assertTrue(Ui.dialog().contains(connect.getString(R.string.connect_error_already_facebook)));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);

        // A picture picked in the gallery.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Each open of this content URI reads the PNG bytes afresh.
        shadowOf(connect.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        Ui.click(connect, R.id.connect_create_profil_imageview);
        // Clicking the image starts a picker for a result; feeding it RESULT_OK with the URI
        // stands in for the gallery's answer.
        shadowOf(connect).receiveResult(shadowOf(connect).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));

        fill(connect, "eve@example.com", "secret12", "secret12");
        // The sign-up ends on the needer/helper choice.
        AppRun.until(() -> Ui.page(connect) instanceof ConnectSucceedUserFlowSplitFragment);
        EvrelorAccount account = EvrelorAccountManager.get(connect).getAccount();
        State state = run.server.getState();
        // Server users are keyed by id.
        State.User eve = state.users.get(account.userId);
        assertEquals("evrelor.eve@example.com", account.accountUid);
        assertEquals("Eve M.", account.userName);
        assertEquals("eve@example.com", eve.mail);
        // The new account starts with the helper flag off.
        assertFalse(Preferences.isUserHelperActive(connect));
        assertEquals(State.securityKey("eve@example.com", "secret12"), account.hashSecurityKey);
        assertEquals(account.hashSecurityKey, state.accounts.get(account.accountUid).securityKey);
        // The server serves the avatar under "user" followed by the user's id.
        try (InputStream served = new URL(run.server.getUrl() + "/blob/image?key=user" + eve.id).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(served);
            // The 300×200 upload comes back as 256×256.
            assertEquals(256, avatar.getWidth());
            assertEquals(256, avatar.getHeight());
            // The pixel is compared with bounds rather than an exact value, so it is still
            // recognised as red after encoding and resizing.
            assertTrue(Color.red(avatar.getPixel(10, 10)) > 240 && Color.green(avatar.getPixel(10, 10)) < 15);
        }

        Ui.click(connect, R.id.connect_succeed_new_user_flow_split_needer_layout);
        // Choosing the needer path finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Ui.result(connect));
    }
}
