package com.taldatec.changduvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.TempDirectory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the start: creates the app under Robolectric, launches the launcher activity,
 * grants what it asks for, follows each started activity and service and reads a user's commands
 * from standard input (see COMMANDS), at a phone's pace, drawing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunApp.SpeedPlayer.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {

    private static final String COMMANDS = "commands: screen, tap ID|TEXT, tap ID N, tap ID X Y, longpress ID|TEXT, type ID TEXT, enter ID, scroll ID PX,"
            + " back, wait MS, png FILE, pick FILE, net wifi|mobile|off, notification N [ID], quit";
    private static final String WECHAT = "com.tencent.mm", WECHAT_PAY = WECHAT + ".plugin.base.stub.WXPayEntryActivity";
    /** A text-to-speech voice speaks about five Chinese characters a second at the normal rate. */
    private static final int SPEECH_MS_PER_CHAR = 200;
    /** The network is off: every connection the app opens is refused. */
    private static volatile boolean offline;
    /** The files the media provider scanned, by id - 1. */
    private static final List<File> media = new ArrayList<>();

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** The request each of the app's screens was started with, for its result. */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new IdentityHashMap<>();
    /** Services the app started that no binding created. */
    private final Map<ComponentName, Service> started = new HashMap<>();
    /** An outside activity (gallery, camera, crop) started for a result, and who waits for it. */
    private ShadowActivity.IntentForResult outside;
    private Activity outsideCaller;
    private int toasts;
    private int starts;
    private Bitmap frame;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // bindService creates the app's service and hands it the app's own intent
        System.setProperty("robolectric.bindRealServices", "true");
        // no connection outlives a request, so one the app reuses can't pass a switched-off network
        System.setProperty("sun.net.httpserver.maxIdleConnections", "0");
        // windows take the size they ask for and are kept inside the display, as a phone's window manager does
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        // the servers keep what the users did in a file of their own (not the phone's), so a second start finds it
        System.setProperty("localserver.state", "/data/localserver/state");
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
        // the app's data folder is the phone's (Robolectric makes a new one for each run), so a second start finds the first one's data
        RuntimeEnvironment.setTempDirectory(new TempDirectory() {
            @Override
            public Path createIfNotExists(String name) {
                if (!name.endsWith("-dataDir")) return super.createIfNotExists(name);
                File dir = new File(Environment.getDataDirectory(), "data/" + name.replace("-dataDir", ""));
                dir.mkdirs();
                return dir.toPath();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // a phone's pace: a frame each 16 ms of its clock, so wait MS is MS of the phone's time
        ShadowChoreographer.setPaused(true);
        // a phone with free space (Robolectric's reports none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // on Wi-Fi; the device plays whatever audio it is handed (Robolectric's player needs its length)
        net("wifi");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthOf(source), 50));
        // a user's phone: WeChat (signed as its SDK checks), QQ and Alipay installed, a Chinese text-to-speech voice, a screen brightness
        for (String name : new String[] {WECHAT, "com.tencent.mobileqq", "com.eg.android.AlipayGphone"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            if (name.equals(WECHAT)) signAsWeChat(p);
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // while off, through a closed port of the loopback
                return Collections.singletonList(offline ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-local", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, null);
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
                else if (cmd[0].equals("longpress")) touch(find(line.trim().substring(10).trim()), 0, 1000);
                else if (cmd[0].equals("type")) type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                else if (cmd[0].equals("enter")) enter(cmd[1]);
                else if (cmd[0].equals("scroll")) touch(find(cmd[1]), Integer.parseInt(cmd[2]), 300);
                else if (cmd[0].equals("back")) back();
                else if (cmd[0].equals("wait")) settle(Long.parseLong(cmd[1]));
                else if (cmd[0].equals("png")) png(cmd[1]);
                else if (cmd[0].equals("pick")) pick(new File(cmd[1]));
                else if (cmd[0].equals("net")) net(cmd[1]);
                else if (cmd[0].equals("notification")) notification(Integer.parseInt(cmd[1]), cmd.length > 2 ? cmd[2] : null);
                else if (!cmd[0].equals("screen")) System.out.println(COMMANDS);
            } catch (Throwable t) {
                System.out.println("! " + t);
                t.printStackTrace(System.out);
            }
            settle(100);
            print();
        }
    }

    /** How long the WAV the app hands the player lasts, read from its header (3 s where it can't be read). */
    private static int lengthOf(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(source);
            try (InputStream in = s.startsWith("http") ? new URL(s).openStream() : new FileInputStream(s.replace("file://", ""))) {
                byte[] head = new byte[44];
                new DataInputStream(in).readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                return (int) (b.getInt(40) * 1000L / b.getInt(28));
            }
        } catch (Exception e) {
            return 3000;
        }
    }

    /**
     * Starts a screen as a phone does: a singleTask one, or one a CLEAR_TOP intent names, finishes
     * the screens above it; a singleTop or singleTask one (or a SINGLE_TOP intent) that is then on
     * top takes the intent through onNewIntent, any other is made anew.
     */
    private void start(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.launchMode;
        boolean again = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int i = stack.size() - 1;
        while (i >= 0 && stack.get(i).get().getClass() != cls) i--;
        boolean below = i >= 0 && i < stack.size() - 1;
        if (!stack.isEmpty()) top().pause();
        if (i >= 0 && (mode >= ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            while (stack.size() > (again ? i + 1 : i)) {
                ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                gone.get().finish();
                requests.remove(gone.get());
                gone.stop().destroy();
            }
        }
        if (again && i >= 0 && i == stack.size() - 1) {
            top().newIntent(intent);
            if (below) top().restart().start();
            top().resume();
            return;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        if (request != null && request.requestCode >= 0) requests.put(c.get(), request);
        c.setup();
        if (stack.size() > 1) stack.get(stack.size() - 2).stop();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the phone for ms milliseconds of its clock while background threads work, following the app and drawing its windows. */
    private void settle(long ms) throws Exception {
        for (long t = 0; t < Math.max(ms, 1); t += 20) {
            Thread.sleep(20);
            try {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                follow();
                for (View w : windows()) draw(w);
            } catch (RuntimeException e) {
                System.out.println("! the app threw: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantRequestedPermissions();
        // the text-to-speech engine is ready (Robolectric never says so) and takes its time to speak
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && answered.add(tts)) {
            if (shadowOf(tts).getOnInitListener() != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            speakAtPace(tts);
        }
        startServices(app);
        // Robolectric hands the newest start first: the screens start in the order the app started them
        List<ShadowActivity.IntentForResult> pending = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; shadowOf(app).getNextStartedActivity()) pending.add(0, r);
        for (ShadowActivity.IntentForResult next : pending) {
            String name = next.intent.getComponent() == null ? "" : next.intent.getComponent().getClassName();
            try {
                if (name.equals(WECHAT_PAY)) wechatPay(next.intent);
                else if (name.startsWith("com.") && !name.startsWith("com.android.")) start(next.intent, next);
                else {
                    System.out.println("(outside the app: " + next.intent + ")");
                    // (a permission request is answered by grantRequestedPermissions)
                    if (next.requestCode >= 0 && !stack.isEmpty() && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                        outside = next;
                        outsideCaller = top().get();
                    }
                }
            } catch (Throwable t) {
                System.out.println("! " + name + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) top().restart().start();
                // the screen below gets the result before it resumes
                ShadowActivity.IntentForResult r = requests.remove(a);
                if (r != null && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) top().resume();
            }
        }
    }

    /** An utterance tells each character as it speaks it, and is done once its text is spoken at the engine's rate (Robolectric's is done at once). */
    private static void speakAtPace(TextToSpeech tts) throws Exception {
        UtteranceProgressListener app = shadowOf(tts).getUtteranceProgressListener();
        if (app == null) return;
        Bundle params = (Bundle) field(tts, "mParams");
        Handler main = new Handler(Looper.getMainLooper());
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                app.onStart(id);
            }

            @Override
            public void onDone(String id) {
                int length = shadowOf(tts).getLastSpokenText().length();
                long ms = length * SPEECH_MS_PER_CHAR * 100L / params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE, 100);
                for (int i = 0; i < length; i++) {
                    int at = i;
                    main.postDelayed(() -> app.onRangeStart(id, at, at + 1, 0), ms * at / length);
                }
                main.postDelayed(() -> app.onDone(id), ms);
            }

            @Override
            public void onError(String id) {
                app.onError(id);
            }
        });
    }

    /** WeChat as its SDK checks it: signed with the certificate the SDK compares, naming the activity its pay requests go to. */
    public static void signAsWeChat(PackageInfo p) throws Exception {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        p.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY);
    }

    /** WeChat answers a pay request as a user cancelling it, to the app's WXPayEntryActivity: nothing is ever paid. */
    private static void wechatPay(Intent request) {
        wechatPay(request, false);
    }

    /** The same answer, as paid (errCode 0) only at a test's own call: the test credits what was bought (LocalServer.credit). */
    public static void wechatPay(Intent request, boolean paid) {
        System.out.println(paid ? "(WeChat pay: paid, at a test's call)" : "(WeChat pay: cancelled, unpaid)");
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        int sdk = request.getIntExtra("_mmessage_sdkVersion", 0);
        app.startActivity(new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WECHAT)));
    }

    /**
     * Creates each service the app starts and hands it the start (a bound one, which Robolectric
     * created on its binding, is the one started).
     */
    private void startServices(Application app) throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName name = i.getComponent();
            if (name == null || !name.getPackageName().equals(app.getPackageName())) continue;
            Service s = started.get(name);
            if (s == null) s = bound(name);
            if (s == null) {
                s = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), i).create().get();
                started.put(name, s);
            }
            s.onStartCommand(i, 0, ++starts);
        }
    }

    /** The service Robolectric created for a binding of that component, or null. */
    private static Service bound(ComponentName name) throws Exception {
        Object records = field(field(Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "realBoundServices"), "records");
        Object record = ((Map<?, ?>) records).get(name);
        return record == null ? null : (Service) field(record, "service");
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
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
        View w = windows().isEmpty() ? null : windows().get(0);
        Dialog d = dialog(w);
        if (d != null) d.onBackPressed();
        else if (w != null && w != top().get().getWindow().getDecorView()
                && (((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            key(w, KeyEvent.KEYCODE_BACK);
        } else if (!stack.isEmpty()) {
            // the back key as a phone sends it, so screens that handle the key themselves see it
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private static void key(View w, int code) {
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * The top activity's showing windows, newest first: its popups and dialogs down to the first
     * dialog, which hides the rest, or else down to the activity's own window.
     */
    private List<View> windows() {
        List<View> list = new ArrayList<>();
        if (stack.isEmpty()) return list;
        Activity a = top().get();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = all.size() - 1; i >= 0; i--) {
            View w = all.get(i);
            if (w == a.getWindow().getDecorView() || !w.isShown() || activity(w.getContext()) != a) continue;
            list.add(w);
            if (dialog(w) != null) return list;
        }
        list.add(a.getWindow().getDecorView());
        return list;
    }

    private static Context activity(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    private static Dialog dialog(View w) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (w != null && d.getWindow() != null && d.getWindow().peekDecorView() == w) return d;
        }
        return null;
    }

    /** The first view with that id name, text or (without an id) class name, in the top window that holds one, inside its visible area. */
    private View find(String key) {
        for (View w : windows()) {
            View f = find(w, key);
            if (f != null) return f;
        }
        throw new IllegalArgumentException("no visible view " + key);
    }

    private View find(View v, String key) {
        if (v == null || !onScreen(v)) return null;
        String id = idName(v);
        if (key.equals(id) || id.isEmpty() && key.equals(v.getClass().getSimpleName()) || (v instanceof TextView && key.equals(((TextView) v).getText().toString())) || link(v, key) != null) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Shown and, in a window, inside its visible area (not a page beside the shown one, not a row
     * below the fold). A view without an area is kept: Robolectric squeezes some dialogs to nothing.
     */
    private static boolean onScreen(View v) {
        return v.getVisibility() == View.VISIBLE && (!v.isAttachedToWindow()
                || v.isShown() && (v.getWidth() == 0 || v.getHeight() == 0 || v.getGlobalVisibleRect(new Rect())));
    }

    /** The clickable span over that text in v's text, or null. */
    private static ClickableSpan link(View v, String key) {
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (!(text instanceof Spanned)) return null;
        for (ClickableSpan span : ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class)) {
            if (key.equals(text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)).toString())) return span;
        }
        return null;
    }

    private void tap(String key) throws Exception {
        View v;
        try {
            v = find(key);
        } catch (IllegalArgumentException e) {
            // tap ID X Y: a finger at X Y dp inside the view ID
            String[] at = key.split(" (?=\\d+ \\d+$)| (?=\\d+$)");
            if (at.length == 3) {
                float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
                touch(find(at[0]), Integer.parseInt(at[1]) * dp, Integer.parseInt(at[2]) * dp, 0, 50);
                return;
            }
            // tap ID N: the N-th item of the list or grid view ID, or of the first one shown inside it
            String[] item = key.split(" (?=\\d+$)");
            if (item.length < 2) throw e;
            v = item(find(item[0]), Integer.parseInt(item[1]));
            if (v == null) throw new IllegalArgumentException("no item " + item[1] + " shown in " + item[0]);
            // a finger on the item's centre: the clickable view there (a label with its own click) takes it
            v = under(v);
        }
        // a link in a text: its span is clicked, as a finger on it does
        ClickableSpan link = link(v, key);
        if (link != null) {
            link.onClick(v);
            return;
        }
        View target = v;
        // a label drawn over a clickable view: the finger lands on the view below it
        Rect hit = new Rect();
        for (int i = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).getChildCount() - 1 : -1; !v.isClickable() && i >= 0; i--) {
            View below = ((ViewGroup) v.getParent()).getChildAt(i);
            below.getHitRect(hit);
            if (below != v && below.isClickable() && below.getVisibility() == View.VISIBLE
                    && hit.contains((v.getLeft() + v.getRight()) / 2, (v.getTop() + v.getBottom()) / 2)) {
                target = below;
                break;
            }
        }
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
        touch(v, 0, 50);
    }

    /** The topmost clickable view under v's centre (v itself if clickable), or v where none is. */
    private static View under(View v) {
        Rect hit = new Rect();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        View c = v;
        while (!c.isClickable()) {
            View in = null;
            for (int i = c instanceof ViewGroup ? ((ViewGroup) c).getChildCount() - 1 : -1; in == null && i >= 0; i--) {
                ((ViewGroup) c).getChildAt(i).getHitRect(hit);
                if (((ViewGroup) c).getChildAt(i).getVisibility() == View.VISIBLE && hit.contains((int) x, (int) y)) in = ((ViewGroup) c).getChildAt(i);
            }
            if (in == null) return v;
            x -= in.getLeft();
            y -= in.getTop();
            c = in;
        }
        return c;
    }

    /** Item n (from 1) of the list or grid view v, or of the first one shown inside it; null where none is shown. */
    private static View item(View v, int n) {
        if (!onScreen(v)) return null;
        if (v instanceof AdapterView) return ((AdapterView<?>) v).getChildAt(n - 1 - ((AdapterView<?>) v).getFirstVisiblePosition());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = item(((ViewGroup) v).getChildAt(i), n);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * A finger on v's centre, moved up by dy pixels (down when negative), held hold ms and lifted:
     * a long press when dy is 0, a scroll without a fling otherwise.
     */
    private void touch(View v, int dy, long hold) throws Exception {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, dy, hold);
    }

    /** The same with the finger at x, y pixels inside v. */
    private void touch(View v, float inX, float inY, int dy, long hold) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + inX, y = at[1] + inY;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        settle(hold);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    private void type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no visible field " + key);
        ((EditText) v).setText(text);
        // the cursor stays after the typed text, as typing leaves it
        ((EditText) v).setSelection(((EditText) v).length());
    }

    /** The keyboard's action key (search, send, done) on a field. */
    private void enter(String key) {
        View v = find(key);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no visible field " + key);
        int action = ((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((EditText) v).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    /** The outside activity (gallery, camera, crop) waiting for a result hands back that picture. */
    private void pick(File file) throws Exception {
        if (outside == null) throw new IllegalStateException("no outside activity waits for a result");
        Uri out = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File to = out == null ? null : "file".equals(out.getScheme()) ? new File(out.getPath())
                : MediaStore.AUTHORITY.equals(out.getAuthority()) ? media.get((int) ContentUris.parseId(out) - 1) : null;
        if (to != null) Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowActivity.IntentForResult r = outside;
        outside = null;
        shadowOf(outsideCaller).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Switches the network (off: the app's connections fail) and sends the system's broadcast. */
    private static void net(String kind) {
        if (!kind.matches("wifi|mobile|off")) throw new IllegalArgumentException("net wifi|mobile|off");
        offline = kind.equals("off");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(kind.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NotificationManager shade() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static StatusBarNotification[] notifications() {
        return shadowOf(shade()).getActiveNotifications();
    }

    /** A tap in the shade: notification n's content intent, or the pending intent of its view id. */
    private void notification(int n, String id) throws Exception {
        if (n < 1 || n > notifications().length) throw new IllegalArgumentException("no notification " + n);
        StatusBarNotification posted = notifications()[n - 1];
        Notification note = posted.getNotification();
        if (id == null) {
            if (note.contentIntent == null) throw new IllegalStateException("notification " + n + " has no content intent");
            note.contentIntent.send();
            // the shade takes an auto-cancel notification away once it is tapped
            if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) shade().cancel(posted.getTag(), posted.getId());
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        View v = note.contentView.apply(app, null, (view, pending, response) -> {
            try {
                pending.send();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return true;
        });
        View target = v.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        if (target == null) throw new IllegalArgumentException("no view " + id + " in notification " + n);
        target.performClick();
    }

    /** Draws the window as a phone does each frame (the reader lays its pages out when drawn). */
    private Bitmap draw(View w) {
        if (frame == null || frame.getWidth() != Math.max(1, w.getWidth()) || frame.getHeight() != Math.max(1, w.getHeight())) {
            frame = Bitmap.createBitmap(Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        w.draw(new Canvas(frame));
        return frame;
    }

    private void png(String file) throws Exception {
        Bitmap b = draw(windows().get(0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID || v.getId() == 0 ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void print() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast \"" + (text != null ? text : "") + "\"");
            if (text == null && ShadowToast.getLatestToast().getView() != null) print(ShadowToast.getLatestToast().getView(), 1);
        }
        StatusBarNotification[] notes = notifications();
        for (int i = 0; i < notes.length; i++) {
            Notification n = notes[i].getNotification();
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE), text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("notification " + (i + 1) + (title != null ? " \"" + title + "\"" : "") + (text != null ? " \"" + text + "\"" : ""));
            if (n.contentView != null) print(n.contentView.apply(RuntimeEnvironment.getApplication(), null), 1);
        }
        System.out.println("== " + (stack.isEmpty() ? "(no activity)" : top().get().getClass().getName()));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (View w : windows()) {
            Dialog d = dialog(w);
            if (d != null) System.out.println("   dialog " + d.getClass().getName());
            else if (w != top().get().getWindow().getDecorView()) {
                boolean latest = popup != null && popup.getContentView() != null && popup.getContentView().getRootView() == w;
                System.out.println("   popup " + (latest ? popup.getClass().getName() : ""));
            }
            print(w, 1);
        }
    }

    private void print(View v, int depth) {
        if (v == null || !onScreen(v)) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? " url " + shadowOf((WebView) v).getLastLoadedUrl() : "";
        String state = (v instanceof Checkable && ((Checkable) v).isChecked() ? " checked" : "")
                + (v.isSelected() ? " selected" : "") + (v.isEnabled() ? "" : " disabled");
        if (!idName(v).isEmpty() || !text.isEmpty()) {
            System.out.println(new String(new char[depth]).replace('\0', ' ') + idName(v) + " " + v.getClass().getSimpleName() + text + state);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    /** The phone's media provider as far as the app reaches it: a scanned file (SDK 35 scans the camera's file:// output) gets its content URI. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            media.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), media.size()));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            media.add(null);
            return ContentUris.withAppendedId(uri, media.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric's player, which ignores the speed it is given, playing at that speed as a phone's does. */
    @Implements(MediaPlayer.class)
    public static class SpeedPlayer extends ShadowMediaPlayer {
        private float speed = 1;
        private long since;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            boolean playing = isReallyPlaying();
            if (playing) doStop();
            speed = params.getSpeed();
            if (playing) doStart();
        }

        @Override
        public void doStart() {
            since = SystemClock.uptimeMillis();
            super.doStart();
        }

        /** The media's time runs at the speed. */
        @Override
        public int getCurrentPositionRaw() {
            return super.getCurrentPositionRaw() + (isReallyPlaying() ? (int) ((speed - 1) * (SystemClock.uptimeMillis() - since)) : 0);
        }

        /** The next point of the media (its end) comes sooner or later at the speed. */
        @Override
        public void postEventDelayed(MediaEvent e, long delay) {
            super.postEventDelayed(e, isReallyPlaying() ? (long) (delay / speed) : delay);
        }
    }
}
