package com.BHTV;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.BHTV.stub.StubServer;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as its host: one stand-in server for the JVM, the developer
 * preferences pointed at it, the launcher activity started through the manifest, started
 * activities followed, the main looper pumped while the app's own threads answer.
 */
public final class AppHost {

    /**
     * Kept across tests in static fields; serverApp records which Application the current server
     * was prepared for.
     */
    private static StubServer server;
    private static Application serverApp;

    private AppHost() {
    }

    /**
     * The stand-in server, started anew for each test (each has its own Application) so that no
     * test sees what another wrote; the app's server preferences point at it. The app's statics
     * live on across tests, so the developer preference store and the app's own preferences are
     * made anew for the test's Application, and the device gets a Wi-Fi network as a phone would
     * have.
     */
    public static synchronized StubServer server() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same Application means the same test, so repeated calls within one test share one
        // server and one setup.
        if (serverApp == app) {
            return server;
        }
        if (server != null) {
            // The earlier test's server is stopped before any leftover work is drained, so that
            // work fails fast instead of reaching an old server.
            server.stop();
            drainEarlierTest();
        }
        server = new StubServer().start(0);
        serverApp = app;
        // listFiles returns null when the directory cannot be listed, which the loop condition
        // guards against.
        File[] files = app.getFilesDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete(); // a fresh install: an earlier test's remembered files are gone
        }
        String root = server.getBaseUrl();
        // commit writes synchronously, so the values are in place before the store and services
        // below are rebuilt; the event gateway gets the server root plus a fixed path.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(string(R.string.PREF_ROOT_VIDEO_SERVICES), root)
                .putString(string(R.string.PREF_MEDIA_SERVICES_ROOT), root)
                .putString(string(R.string.PREF_VOD_SERVICES_BASE_URL), root)
                .putString(string(R.string.PREF_EVENT_GATEWAY_DEV_URL), root + "/ehg/event/v1")
                .commit();
        // Clearing the private singleton field by reflection makes the next getInstance build a
        // store for this test's Application; renaming that field turns this into
        // NoSuchFieldException.
        Field store = DeveloperPreferenceStore.class.getDeclaredField("__INSTANCE");
        store.setAccessible(true);
        store.set(null, null);
        // Runs only after the preferences are written and the store is dropped, so setup that
        // reads them sees this test's server.
        ServiceManager.init(app, app);
        Preferences.holder.clear(); // else bound to the earlier test's Application
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is installed as the active one on the shadow
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // newInstance leaves the type name unset, so it is written into the private field to make
        // getTypeName() return "WIFI".
        ReflectionHelpers.setField(connectivity.getActiveNetworkInfo(), "mTypeName", "WIFI");
        return server;
    }

    /**
     * Work that an earlier test left running (a player still loading its stream, say) answers once
     * that test's server is gone; its answers reach this test's main looper, which is the same, so
     * they are run and dropped here before this test begins.
     */
    private static void drainEarlierTest() throws InterruptedException {
        // Real time, not looper time: the earlier test's background threads need a moment to fail
        // and post their answers before the looper is emptied.
        Thread.sleep(300);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftOverFromEarlierTest) {
            // the earlier test's app is gone; what its work throws here belongs to no test
        }
    }

    /**
     * Resource strings are read from whichever Application the current test has.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Sets a developer preference's box, as its screen would, and has the store read it. */
    public static void devPref(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(string(key), value).commit();
        // The store keeps its own copies of the values, so it is told to re-read them right after
        // the commit.
        DeveloperPreferenceStore.getInstance().readPrefs();
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no launcher activity matches the package; the next
        // line then throws NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity that intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // An intent without a component throws NullPointerException here; only explicit
            // intents can be started.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so the returned activity is on screen.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pumps the main looper until the condition holds or the time (real ms) runs out. */
    public static boolean pump(BooleanSupplier until, long ms) {
        // The deadline is in wall-clock time, while each round advances the looper's own clock by
        // 100 ms; because this is a do-while, at least one round runs even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                // The short real sleep gives the app's worker threads time to post to the main
                // looper before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last check after the deadline catches a condition that became true during the final
        // sleep.
        return until.getAsBoolean();
    }

    /** Waits for the next activity the app starts, and starts it. */
    public static Activity next(long ms) {
        // A one-element array lets the lambda hand out the intent it found.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is picked
        // up once.
        pump(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        if (started[0] == null) {
            throw new AssertionError("no activity was started");
        }
        return start(started[0]);
    }

    /** From the launcher, signs in as the data's user through the form and the EULA; returns the home screen. */
    public static Activity signIn() throws Exception {
        return signIn("demo", "demo1234");
    }

    /** The same, as another user of the data. */
    public static Activity signIn(String user, String password) throws Exception {
        server();
        launch();
        // The splash screen decides where to go; next waits up to 20 s for it to start the sign-in
        // form.
        Activity login = next(20000);
        typeSignIn(login, user, password);
        Activity eula = next(20000);
        eula.findViewById(R.id.agreeButton).performClick();
        // Robolectric does not pass results between activities by itself, so the EULA's result is
        // delivered to the sign-in form here, which then goes on to home.
        returnResult(eula, login);
        Activity home = next(20000);
        // The in-home check that the sign-in starts answers apart from it; until it does, video
        // is not allowed, so a person who plays at once would be told to wait.
        pump(() -> NetworkStatusService.instance.get().getStatus() != NetworkStatus.CONNECTED_UNKNOWN, 20000);
        return home;
    }

    /** Types user and password into the sign-in form and presses its button, as a person would. */
    public static void typeSignIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Hands the result of a finished activity back to the activity that started it for one. */
    public static void returnResult(Activity finished, Activity caller) {
        // The finished activity's own intent identifies which request the result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Waits for a dialog with that button (DialogInterface.BUTTON_*) and presses it, as a person would. */
    public static Dialog answerDialog(int button, long ms) {
        // The condition re-reads the latest dialog each round, so it follows a dialog that
        // replaces an earlier one.
        if (!pump(() -> buttonOf(ShadowDialog.getLatestDialog(), button) != null, ms)) {
            throw new AssertionError("no dialog with that button was shown");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        answer(dialog, button);
        return dialog;
    }

    /** Presses that button of a showing dialog, as a person would; true once the dialog has closed. */
    public static boolean answer(Dialog dialog, int button) {
        // buttonOf returns null for a dialog that is not showing or has no such button, and then
        // this throws NullPointerException.
        buttonOf(dialog, button).performClick();
        return pump(() -> !dialog.isShowing(), 2000);
    }

    private static View buttonOf(Dialog dialog, int button) {
        View view = null;
        // Only the support and framework AlertDialog types are searched; any other Dialog yields
        // null, as does a button that is not visible.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        } else if (dialog instanceof android.support.v7.app.AlertDialog) {
            view = ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        } else if (dialog instanceof android.app.AlertDialog) {
            view = ((android.app.AlertDialog) dialog).getButton(button);
        }
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, so a 480 by 800 bitmap is used
        // instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run from.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
