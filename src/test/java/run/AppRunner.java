package run;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Set;
import java.util.function.Predicate;

import stubs.server.ReaderStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README): runs the app under Robolectric as a user would, doing the
 * device's part: it starts the stand-in server before the Application, binds the app's services
 * for real, runs the IntentServices it starts, delivers the connectivity broadcast to a receiver
 * that registers for it, draws the shown windows as time passes, follows each activity the app starts (launch modes and CLEAR_TOP as a
 * device does) and reads one command a line from stdin: tap|longpress TARGET, back, menu,
 * key KEYCODE_X, type TARGET TEXT, swipe X1 Y1 X2 Y2 [MS], drag X1 Y1 X2 Y2 (long press first),
 * wait MS, dump, shot FILE.png, and what comes from outside the app: push JSON, notification N,
 * js NAME ARGS, link URL, installed PACKAGE. TARGET is a view's id name or its text, on screen in
 * the top activity or its windows. Not a test: surefire doesn't pick it up; the README runs its main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * JUnitCore runs the class through its Robolectric runner, which builds the sandbox and the
     * Application. The exit code is 0 only if the run had no failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Controllers from bottom to top; the last one's activity is the top activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** Receivers that have had the connectivity broadcast. */
    private final Set<BroadcastReceiver> connected = Collections.newSetFromMap(new IdentityHashMap<BroadcastReceiver, Boolean>());

    /** Runs in the sandbox before Robolectric creates the Application, as the servers are up before the app starts. */
    @BeforeClass
    public static void device() throws Exception {
        // Set before the Application is created, so the app's bindService calls reach the real
        // services.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            ReaderStubServer.start();
        } catch (java.net.BindException e) {
            System.out.println("port 80 is taken: the app talks to the stand-in server already running there");
        }
    }

    @Test
    public void run() throws Exception {
        // Storage is mounted before the launch activity starts, so the app sees it from its first
        // onCreate.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(300);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The line is split twice. With limit 3, "type query hello world" keeps "hello
                // world" whole in c[2]. With limit 2, rest[1] keeps everything after the command,
                // such as push JSON or swipe coordinates.
                command(line.split("\\s+", 3), line.split("\\s+", 2));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            settle(300);
            System.out.println("now: " + (top() == null ? "no activity" : top().getClass().getSimpleName()));
        }
        ReaderStubServer.stop();
    }

    /** c is the line cut in three (command, target, text); rest is all after the command. */
    private void command(String[] c, String[] rest) throws Exception {
        switch (c[0]) {
            // The 60 ms hold is a tap; the 800 ms hold runs the looper long enough to count as a
            // long press.
            case "tap": touch(find(rest[1]), 60); break;
            case "longpress": touch(find(rest[1]), 800); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "menu": key(KeyEvent.KEYCODE_MENU); break;
            case "key": key(KeyEvent.keyCodeFromString(c[1])); break;
            case "type": {
                TextView view = (TextView) find(c[1]);
                view.requestFocus();
                // A type command without text clears the field.
                view.setText(c.length > 2 ? c[2] : "");
                break;
            }
            case "swipe":
            case "drag": {
                String[] p = rest[1].split("\\s+");
                move(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]),
                        p.length > 4 ? Long.parseLong(p[4]) : 300, c[0].equals("drag"));
                break;
            }
            case "wait": settle(Long.parseLong(c[1])); break;
            case "dump": dump(); break;
            case "shot": shot(c[1]); break;
            case "push": PushManager.getInstance().receive(RuntimeEnvironment.getApplication(), rest[1]); break;
            // N indexes the list in the order the notification manager returns it, which is the
            // numbering dump prints.
            case "notification": notifications().get(Integer.parseInt(c[1])).contentIntent.send(); break;
            case "js": js(rest[1].split("\\s+")); break;
            case "link": link(c[1]); break;
            case "installed": installed(c[1]); break;
            default: System.out.println("unknown command " + c[0]);
        }
    }

    /**
     * Runs the main looper for ms of clock time at the wall's pace while background threads run,
     * following started activities and services, delivering the connectivity broadcast and drawing
     * the windows that asked to be redrawn.
     */
    private void settle(long ms) {
        // Each 50 ms step of looper time is held to at least 50 ms of wall time, so background
        // threads keep pace with the app's clock. A request of 20 ms still runs one whole 50 ms
        // step, and 0 runs none.
        long wall = Instant.now().toEpochMilli(); // the app's System clock is the looper's here
        for (long t = 0; t < ms; t += 50) {
            // The looper runs first so the work it posts has happened before activities, services
            // and broadcasts are followed and the windows drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            services();
            connectivity();
            draw();
            // This is measured from the start of the whole call, so a step that overran shortens
            // the sleeps after it.
            long ahead = wall + t + 50 - Instant.now().toEpochMilli();
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Runs each IntentService the app starts (the install reward's AdIntentServer) on its worker
     * thread; the download service is bound for real.
     */
    @SuppressWarnings("unchecked")
    private void services() {
        // Drains the started-service queue; an intent for a class that is not an IntentService is
        // taken off and dropped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // Each intent gets a new instance, which is created and then given the intent
                    // with start id 1.
                    Robolectric.buildService((Class<? extends IntentService>) type, intent).create().startCommand(0, 1);
                    System.out.println("started service " + type.getSimpleName());
                }
            } catch (ClassNotFoundException e) {
                System.out.println("service not started: " + e);
            }
        }
    }

    /** A device sends the sticky connectivity broadcast to each receiver that registers for it. */
    private void connectivity() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // add is false for a receiver already served, so each receiver gets the broadcast
            // once; the intent carries no extras.
            if (wrapper.intentFilter.matchAction(ConnectivityManager.CONNECTIVITY_ACTION) && connected.add(wrapper.broadcastReceiver)) {
                wrapper.broadcastReceiver.onReceive(wrapper.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /** Draws each shown window whose views asked to be redrawn, as a device draws each frame. */
    private void draw() {
        for (View window : windows()) {
            // Zero-size windows are skipped, since a bitmap can't have a zero side. The bitmap is
            // thrown away, because the point is to run the views' drawing.
            if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The old top is paused and stopped but stays on the stack, so back returns to it.
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("started " + type.getSimpleName());
    }

    /**
     * Starts each activity the app asked for, as a device does: an implicit intent goes to the
     * app's activity that takes it; CLEAR_TOP or a singleTask activity closes those above the open
     * one, which then gets the intent (standard launch mode without SINGLE_TOP: it is started
     * anew); a singleTop activity on top gets it too. Intents go in the order they were started.
     * Closes finished activities, resuming the one below.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Each started intent is put in front, turning the last-first order back into start
            // order.
            started.add(0, intent); // the shadow hands out the last one first
        }
        for (Intent intent : started) {
            ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
            // An implicit intent is followed only when it resolves to this app's package; others
            // are reported and skipped.
            if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                intent.setClassName(app, resolved.activityInfo.name);
            }
            if (intent.getComponent() == null) {
                System.out.println("not followed (no activity of the app): " + intent);
                continue;
            }
            try {
                ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                int at = stack.size() - 1;
                // at is the topmost stack entry of the same class, or -1 when none is open.
                while (at >= 0 && !stack.get(at).get().getClass().getName().equals(info.name)) {
                    at--;
                }
                boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                boolean clear = at >= 0 && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK);
                boolean onTop = at >= 0 && at == stack.size() - 1;
                // For example, a standard activity at index 1 of 3 started with CLEAR_TOP closes
                // indexes 2 and 1 and is started anew. With SINGLE_TOP as well, only index 2 is
                // closed and index 1 gets the intent.
                boolean reuse = clear ? singleTop || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE : onTop && singleTop;
                for (int i = stack.size() - 1; clear && i >= at + (reuse ? 1 : 0); i--) {
                    close(i);
                }
                if (!reuse) {
                    start(intent);
                } else {
                    (onTop ? stack.get(at).pause() : stack.get(at).restart()).newIntent(intent).resume();
                    System.out.println("new intent to " + info.name);
                }
            } catch (Exception e) {
                System.out.println("not followed: " + e);
            }
        }
        // Walks top down so removals leave lower indexes valid; only removing the top resumes the
        // activity below.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                close(i);
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Pauses, stops and destroys the activity at i and takes it off the stack. */
    private void close(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        controller.pause().stop().destroy();
        System.out.println("finished " + controller.get().getClass().getSimpleName());
    }

    /** The activity a window belongs to: its Window's context, or the context of a popup's root. */
    private static Activity owner(View window) {
        Context context = window.getContext();
        try {
            // mWindow is read from the window's root by reflection; a root without that field
            // leaves the view's own context.
            Field field = window.getClass().getDeclaredField("mWindow");
            field.setAccessible(true);
            context = ((android.view.Window) field.get(window)).getContext();
        } catch (ReflectiveOperationException e) {
            // a popup's root holds no Window
        }
        // Unwraps wrapper contexts down to the Activity, or null when none is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown windows of the top activity (and those of no activity), bottom to top. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> shown = new ArrayList<View>();
        try {
            // WindowManagerGlobal is not public; its mViews holds every added window root, in the
            // order they were added.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View view : (List<View>) views.get(instance)) {
                Activity owner = owner(view);
                // Windows of activities under the top one are left out; windows with no owning
                // activity are kept.
                if (view.isShown() && (owner == null || owner == top())) {
                    shown.add(view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return shown;
    }

    /** The topmost view on screen whose id name or text is target. */
    private View find(final String target) {
        return find(new Predicate<View>() {
            @Override
            public boolean test(View view) {
                // && binds before ||, so a text match must be a TextView, while an id name matches
                // any view.
                return view instanceof TextView && target.equals(String.valueOf(((TextView) view).getText())) || target.equals(idName(view));
            }
        }, "no view " + target);
    }

    /** The topmost view on screen that matches, in the top activity's windows. */
    private View find(Predicate<View> match, String missing) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), match);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException(missing);
    }

    /** A view laid out off the screen (a pager's hidden page) is no target, nor is what it holds. */
    private static View find(View view, Predicate<View> match) {
        // A view of zero size skips the visible-rect test and can still match. Children are
        // searched last first, as the last drawn is on top. A group is matched itself only when
        // none of its children match.
        if (!view.isShown() || view.getWidth() > 0 && view.getHeight() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return match.test(view) ? view : null;
    }

    private static String idName(View view) {
        try {
            // Ids without a resource entry make the lookup throw, which gives null.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void touch(View view, long hold) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The center of the view in the coordinates of its window, whose root gets the events.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs during the hold so long-press callbacks can fire before the up event.
        settle(hold);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Moves a finger from (x1, y1) to (x2, y2) in window coordinates, 2 px a step along the longer axis, in whole pixels. */
    private void move(float x1, float y1, float x2, float y2, long ms, boolean longPressFirst) {
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        settle(longPressFirst ? 800 : 20);
        // There is one step per 2 px of the longer axis, and at least 1. Going from (100,500) to
        // (100,100) makes 200 steps, and 300 ms gives 1 ms of looper time each, 200 ms in all.
        int steps = (int) Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 2);
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    Math.round(x1 + (x2 - x1) * i / steps), Math.round(y1 + (y2 - y1) * i / steps), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, ms / steps)));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Sends the key to the topmost window that takes focus: a dialog or popup over the activity. */
    private void key(int code) {
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        // Windows flagged not focusable are passed over going down, but the bottom window gets the
        // key even if it is flagged.
        for (int i = windows.size() - 1; i > 0 && (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; ) {
            window = windows.get(--i);
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The page bridge's thread, with a looper, kept for the run as a device keeps it. */
    private HandlerThread bridgeThread;

    /** Calls the top page's JavaScript interface as its script would: on the bridge thread, strings or numbers as the method takes them. */
    private void js(final String[] call) throws Exception {
        WebView webView = webView();
        final Object bridge = shadowOf(webView).getJavascriptInterface("stub");
        Method method = null;
        for (Method m : bridge.getClass().getMethods()) {
            // With several methods of that name and argument count, the last one listed wins.
            if (m.getName().equals(call[0]) && m.getParameterTypes().length == call.length - 1) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no bridge method " + call[0] + " with " + (call.length - 1) + " arguments");
        }
        final Method target = method;
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Created on the first js call and kept for the rest of the run, so every call runs on the
        // same thread.
        if (bridgeThread == null) {
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
        }
        new Handler(bridgeThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object[] args = new Object[call.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are parsed; every other parameter gets the word as a
                    // string.
                    args[i] = target.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(call[i + 1]) : call[i + 1];
                }
                try {
                    result[0] = target.invoke(bridge, args);
                } catch (InvocationTargetException e) {
                    // An exception from the method is printed as its result instead of being
                    // thrown here.
                    result[0] = e.getCause();
                } catch (IllegalAccessException e) {
                    result[0] = e;
                }
                done.countDown();
            }
        });
        // The main looper is not run while waiting, so work the method posts to it happens at the
        // next settle.
        done.await();
        System.out.println("js " + call[0] + " returned " + result[0]);
    }

    /** A tap on a link in the top page: the app's WebViewClient decides, else the WebView loads it. */
    private void link(String url) {
        WebView webView = webView();
        // True means the app handled the link, and nothing is loaded.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
            System.out.println("loaded " + url);
        }
    }

    /** What the system does when the user installs a package: it is added, and PACKAGE_ADDED is broadcast. */
    private void installed(String name) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The data URI has the package: scheme with the package name, as the system sends it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
    }

    /** The top page's WebView. */
    private WebView webView() {
        return (WebView) find(PAGE, "no page on screen");
    }

    private static final Predicate<View> PAGE = new Predicate<View>() {
        @Override
        public boolean test(View view) {
            return view instanceof WebView;
        }
    };

    private void dump() {
        System.out.println("activity: " + (top() == null ? null : top().getClass().getName()));
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        List<Notification> notifications = notifications();
        for (int i = 0; i < notifications.size(); i++) {
            System.out.println("notification " + i + ": " + notifications.get(i).tickerText);
        }
        for (View window : windows()) {
            System.out.println("window " + window.getClass().getSimpleName());
            WebView page = (WebView) find(window, PAGE);
            if (page != null) {
                System.out.println("  page address: " + shadowOf(page).getLastLoadedUrl());
            }
            dump(window, "  ");
        }
    }

    private static void dump(View view, String indent) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = idName(view);
        System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id) + text
                + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws every shown window at its place on the screen into one PNG. */
    private void shot(String file) throws Exception {
        List<View> windows = windows();
        View first = windows.get(0);
        // The bottom window sets the image size; the windows above are drawn at their screen
        // offsets on top of it.
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
    }
}
