package com.evrelor.client.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.evrelor.client.AppRun;
import com.evrelor.client.android.AppState;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.stub.server.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** What the task job tests share: users on the stand-in server, a signed-in one, a task screen. */
public final class TaskRun {

    /** Keeps the app-wide managers (held in static fields) to the app of one test, as one run of the app has one. */
    public static class OneApp extends org.junit.rules.ExternalResource {
        @Override
        protected void before() {
            after();
        }

        @Override
        protected void after() {
            AppRun.reset();
        }
    }

    /** A user of the stand-in server. */
    public static State.User user(State state, String first, String last) {
        return state.addUser("evrelor." + first.toLowerCase(), State.securityKey(first.toLowerCase(), "secret"), first, last, first.toLowerCase() + "@mail.example", "FR");
    }

    /** Stores the user's account as the log-in does, with a token the server issued. */
    public static void signIn(State state, State.User user) {
        AppState.store(state, user, System.currentTimeMillis() + State.TOKEN_LIFE_MS);
    }

    /** The task details screen of the task, as TaskDetailsActivity.startActivity starts it. */
    static Activity details(long taskId) throws ClassNotFoundException {
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
                .putExtra(TaskDetailsActivity.INTENT_TASK_ID, taskId));
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static void click(Activity activity, int id) {
        AppRun.until(() -> shown(activity, id));
        activity.findViewById(id).performClick();
    }

    /** The dialog the app shows through DialogHelper, once it shows. */
    static AlertDialog dialog(Activity activity) {
        DialogFragment[] shown = new DialogFragment[1];
        AppRun.until(() -> (shown[0] = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("fragment.tag.dialog")) != null && shown[0].getDialog() != null && shown[0].getDialog().isShowing());
        return (AlertDialog) shown[0].getDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown. */
    static void answer(Activity activity, int which) {
        dialog(activity).getButton(which).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        AppRun.until(() -> shown(activity, id));
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the chat page's message list, the first one the task's or helper's description. */
    static List<String> messages(Activity activity) {
        List<String> texts = new ArrayList<>();
        android.widget.ListView list = activity.findViewById(com.evrelor.client.R.id.task_chat_message_listview);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.evrelor.client.webservice.model.V2EvrelorTaskChatMess) {
                com.evrelor.client.webservice.model.V2EvrelorTaskChatMess m = (com.evrelor.client.webservice.model.V2EvrelorTaskChatMess) list.getAdapter().getItem(i);
                texts.add(m.getType() + ":" + m.getMessage());
            }
        }
        return texts;
    }

    /** The device's geocoder for these runs: it knows the places a test names. */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> KNOWN = new ArrayList<>();

        static void add(String line, String city, String zip, double lat, double lon) {
            Address a = new Address(Locale.FRANCE);
            a.setAddressLine(0, line);
            a.setLocality(city);
            a.setPostalCode(zip);
            a.setLatitude(lat);
            a.setLongitude(lon);
            KNOWN.add(a);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : KNOWN) {
                if (Math.abs(a.getLatitude() - lat) < 0.01 && Math.abs(a.getLongitude() - lon) < 0.01) found.add(a);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : KNOWN) {
                if (a.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) found.add(a);
            }
            return found;
        }
    }

    private TaskRun() {
    }
}
