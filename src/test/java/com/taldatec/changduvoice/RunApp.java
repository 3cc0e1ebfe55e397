package com.taldatec.changduvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the start: creates the app under Robolectric, launches the launcher activity,
 * grants what it asks for, follows each started activity and reads a user's commands from standard
 * input: screen, tap ID|TEXT, type ID TEXT, back, wait MS, png FILE, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        startLocalServer();
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in for the app's servers where the build holds it. */
    private static void startLocalServer() throws Exception {
        try {
            Class.forName("com.taldatec.localserver.LocalServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("(no local server in the build)");
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone with free space (Robolectric's reports none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // on Wi-Fi; the device plays whatever audio it is handed (Robolectric's player needs its length)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 50));
        // the app's own services answer when bound
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent bind = new Intent(app, cls);
            try {
                IBinder binder = Robolectric.buildService(cls, bind).create().get().onBind(bind);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, cls), binder);
            } catch (RuntimeException e) {
                // a started service, not one that is bound
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle(300);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 3);
            if (cmd[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                if (cmd[0].equals("quit")) break;
                else if (cmd[0].equals("tap")) tap(line.trim().substring(4).trim());
                else if (cmd[0].equals("type")) type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                else if (cmd[0].equals("back")) back();
                else if (cmd[0].equals("wait")) settle(Long.parseLong(cmd[1]));
                else if (cmd[0].equals("png")) png(cmd[1]);
                else if (!cmd[0].equals("screen")) System.out.println("commands: screen, tap ID|TEXT, type ID TEXT, back, wait MS, png FILE, quit");
            } catch (Throwable t) {
                System.out.println("! " + t);
                t.printStackTrace(System.out);
            }
            settle(100);
            print();
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) top().pause();
        stack.add(c);
        c.setup();
        if (stack.size() > 1) stack.get(stack.size() - 2).stop();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper for ms milliseconds while background threads work, following the app. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            try {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                System.out.println("! the app threw: " + e);
                e.printStackTrace(System.out);
            }
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        grantRequestedPermissions();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = stack.size() - 1; next == null && i >= 0; i--) {
            next = shadowOf(stack.get(i).get()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            String name = next.getComponent().getClassName();
            try {
                if (name.startsWith("com.") && !name.startsWith("com.android.")) start(next);
                else System.out.println("(outside the app: " + next + ")");
            } catch (Throwable t) {
                System.out.println("! " + name + " failed: " + t);
                t.printStackTrace(System.out);
            }
        } else if (next != null) {
            System.out.println("(outside the app: " + next + ")");
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) top().restart().start().resume();
            }
        }
    }

    /** As a user tapping "allow" on each request. */
    private void grantRequestedPermissions() throws Exception {
        for (ActivityController<? extends Activity> c : stack) {
            Activity a = c.get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r == null || !answered.add(r)) continue;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
            int[] granted = new int[r.requestedPermissions.length];
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        }
    }

    private void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.onBackPressed();
        else if (!stack.isEmpty()) {
            // the back key as a phone sends it, so screens that handle the key themselves see it
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) return d.getWindow().getDecorView();
        return stack.isEmpty() ? null : top().get().getWindow().getDecorView();
    }

    private View find(View v, String key) {
        if (v == null || !v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void tap(String key) {
        View v = find(root(), key);
        if (v == null) throw new IllegalArgumentException("no visible view " + key);
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                return;
            }
            target = parent;
        }
        if (target.isClickable()) {
            target.performClick();
            return;
        }
        // a view that handles touches itself (the reader's page): a finger down and up at its centre
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void type(String key, String text) {
        View v = find(root(), key);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no visible field " + key);
        ((EditText) v).setText(text);
    }

    private void png(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void print() {
        System.out.println("== " + (stack.isEmpty() ? "(no activity)" : top().get().getClass().getName()));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) System.out.println("   dialog " + d.getClass().getName());
        print(root(), 1);
    }

    private void print(View v, int depth) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String state = (v instanceof Checkable && ((Checkable) v).isChecked() ? " checked" : "")
                + (v.isSelected() ? " selected" : "") + (v.isEnabled() ? "" : " disabled");
        if (!idName(v).isEmpty() || !text.isEmpty()) {
            System.out.println(new String(new char[depth]).replace('\0', ' ') + idName(v) + " " + v.getClass().getSimpleName() + text + state);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
