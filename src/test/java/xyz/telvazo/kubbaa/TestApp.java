package xyz.telvazo.kubbaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.UnaryOperator;

import xyz.telvazo.kubbaa.database.DB_manager;
import xyz.telvazo.kubbaa.fragments.GabateeFragment;
import xyz.telvazo.kubbaa.fragments.LeaguesFragment;
import xyz.telvazo.kubbaa.fragments.OduuFragment;
import xyz.telvazo.kubbaa.fragments.TaphootaFragment;

/** Test helpers: the stand-in server's process, the app's background tasks, and app state. */
public final class TestApp {
    public static final String PHONE = "356938035643809";
    private static Process server;
    private static PausedExecutorService executor;
    private static NetworkInfo network;

    private TestApp() {
    }

    /** Starts the stand-in server in its own process, on the data file given or its own. */
    public static void startServer(String dataFile) throws Exception {
        String dir = System.getProperty("stub.dir");
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server.py", dir));
        if (dataFile != null) {
            command.add(dataFile);
        }
        server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "server.log"))).start();
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in server did not start; see " + dir + "/server.log");
                }
                Thread.sleep(50);
            }
        }
    }

    public static void startServer() throws Exception {
        startServer(null);
    }

    /** Restarts the stand-in server on its own data file as the given change leaves it. */
    public static void restartServer(UnaryOperator<String> change) throws Exception {
        Path data = Files.createTempFile("data", ".json");
        Files.writeString(data, change.apply(Files.readString(Path.of("stubs/data.json"))));
        stopServer();
        startServer(data.toString());
    }

    /** Restarts the stand-in server so that it answers the given path with this text alone. */
    public static void answer(String path, String text) throws Exception {
        restartServer(json -> "{\"answers\": {\"" + path + "\": \"" + text + "\"}," + json.substring(json.indexOf('{') + 1));
    }

    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Holds the app's AsyncTasks until run() or settle(); the phone has a device id and a network. */
    public static Application phone() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
        prefs().edit().putBoolean("autoUpdate", false).commit();
        return app;
    }

    /** Runs the background work queued now, then what the main thread has due. */
    public static void run() {
        executor.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs background tasks and the main thread until neither has work left. */
    public static void settle() {
        shadowOf(getMainLooper()).idle();
        while (executor.runAll() > 0) {
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Takes the phone's network away, or gives back the one it had. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("KubbaaPref", 0);
    }

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Registers this phone with the stand-in server, as the install does, without the screens. */
    public static void register() throws Exception {
        String answer = post("https://api.kickoff.example/v1/createuser", "ime=" + PHONE);
        String token = new JSONObject(answer).getString("message");
        prefs().edit().putString("installed", "1").putString("myCode", token).commit();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Runs the whole install from the launcher, as a new user does, and returns the install screen. */
    public static InstallActivity install() {
        InstallActivity install = openInstall().get();
        install.findViewById(R.id.openAgree).performClick();
        install.findViewById(R.id.finishAgree).performClick();
        settle();
        return install;
    }

    /** Opens the launcher on a first run and follows it to the install screen. */
    public static ActivityController<InstallActivity> openInstall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InstallActivity.class, next).setup();
    }

    /** Opens the launcher on an installed phone. */
    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Turns the home screen to the page of the given screen and returns that screen. */
    public static <T extends Fragment> T screen(HomeActivity home, Class<T> type) {
        int page = Arrays.asList(OduuFragment.class, TaphootaFragment.class, GabateeFragment.class, LeaguesFragment.class).indexOf(type);
        ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(page);
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not on the home screen");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each stored row of a table, its columns as the app's query gives them. */
    public static List<List<String>> rows(boolean news) {
        DB_manager db = new DB_manager(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = news ? db.fetchAllOduu() : db.fetchAllLeagues();
        List<List<String>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        db.close();
        return rows;
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
