package com.evrelor.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.evrelor.client.android.preferences.db.DatabaseHelper;
import com.evrelor.client.android.service.GcmIntentService;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.connect.external.ConnectProvider;
import com.evrelor.client.connect.recovery.access.BDDAccess;
import com.evrelor.client.connect.recovery.access.MyBDDAccess;
import com.evrelor.client.connect.recovery.dao.TableUserDAO;
import com.evrelor.client.connect.socialauth.SocialAuthAdapter;
import com.evrelor.stub.server.EvrelorServer;
import com.priretec.fwk.app.task.BackgroundTask;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way its host does: the stand-in server on loopback with the setting pointing
 * at it, activities started from the intents the app sends, the main looper turned while the
 * app's background work really runs.
 */
public class AppRun extends ExternalResource {

    public EvrelorServer server;

    /** The screens that start() made, closed at the end so that none lays out or loads into the next test. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    @Override
    protected void before() {
        STARTED.clear();
        reset();
        server = EvrelorServer.start(0);
        System.setProperty("evrelor.server.url", server.getUrl());
    }

    @Override
    protected void after() {
        // The screens' requests still running answer within this test, not into the next one's set-up.
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(BackgroundTask.class.getName() + "$")));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = STARTED.size() - 1; i >= 0; i--) STARTED.get(i).close();
        STARTED.clear();
        server.stop();
        System.clearProperty("evrelor.server.url");
        reset();
    }

    /**
     * One process for each test: Robolectric makes a new application per test but keeps the
     * statics that still hold the previous one, and the social sign-in profile a test chose.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EvrelorAccountManager.class, "sWeakRefInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TableUserDAO.class, "instance", null);
        ReflectionHelpers.setStaticField(MyBDDAccess.class, "bddAccess", null);
        ReflectionHelpers.setStaticField(BDDAccess.class, "instance", null);
        ReflectionHelpers.setStaticField(GcmIntentService.class, "sDeleteReceiver", null);
        for (ConnectProvider provider : ConnectProvider.values()) SocialAuthAdapter.setProfile(provider, null);
    }

    /** Turns the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The MAIN/LAUNCHER activity found through the manifest, created and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /** Waits for the next activity that the given one starts, and starts it. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The texts of the visible text views of the activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
