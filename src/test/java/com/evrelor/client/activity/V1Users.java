package com.evrelor.client.activity;

import android.content.Context;

import com.evrelor.client.AppRun;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.service.feedback.FeedbackManager;
import com.evrelor.client.service.notification.NotificationService;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.security.PasswordHasher;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.stub.server.State;

import org.robolectric.RuntimeEnvironment;

/** Users of the older generation's tests: seeded on the stand-in server, their session stored as the app's login does. */
public class V1Users {

    /** Forgets the app's kept session and users of an earlier test. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{SessionManager.class, FeedbackManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CurrentUserProvider.reset();
        java.lang.reflect.Field polling = NotificationService.class.getDeclaredField("alarmStarted");
        polling.setAccessible(true);
        polling.set(null, false);
    }

    /** A user with a checked mail, who can log in with mail and password. */
    public static State.User seed(AppRun run, String mail, String password, String first, String last) {
        State.User user = run.server.getState().addUser("evrelor." + mail, State.securityKey(mail, password), first, last, mail, "FR");
        user.mailCheck = true;
        return user;
    }

    /** A task of owner in country at lat/lon, taken by taker when not null. */
    public static State.Task task(AppRun run, State.User owner, int category, String country, double lat, double lon, State.User taker) {
        State.Task task = new State.Task();
        task.categoryId = category;
        task.type = category;
        task.title = task.description = "Task " + category;
        task.locCountry = country;
        task.locLatitude = lat;
        task.locLongitude = lon;
        task.selectedUserId = taker == null ? null : taker.id;
        return run.server.getState().addTask(task, owner);
    }

    /** Stores the session as the log-in screen does. */
    public static void store(Long userId, String mail, String password, boolean stayLoggedOn) {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance(context).saveSession(new UserSession(userId, mail, PasswordHasher.hash(context, password), stayLoggedOn));
    }
}
