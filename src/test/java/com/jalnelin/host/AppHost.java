package com.jalnelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part under Robolectric: starts the manifest's launcher activity as a TV launcher does,
 * lets the app run (the main looper's clock follows real time, so network replies and timers come
 * in), follows the activities the app starts and finishes (with results), and delivers a remote's
 * keys to the window in front (a dialog the front activity shows, else the activity). Services the
 * app starts are created, started and made bindable.
 */
public class AppHost {

    /**
     * One activity on the host's stack. A request code of -1 means no result is delivered to the
     * one below.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the launcher activity of the manifest (LEANBACK_LAUNCHER, else LAUNCHER). */
    public AppHost launch() {
        // A TV launcher's intent is preferred, and the plain launcher's is used only when the
        // manifest has none.
        Intent intent = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        if (intent == null) intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        return this;
    }

    /** Starts an activity in front, as the app would with startActivityForResult (requestCode -1: none). */
    public AppHost start(Intent intent, int requestCode) {
        // An implicit intent is never resolved here. It is logged and left, and the stack doesn't
        // change.
        if (intent.getComponent() == null) {
            log("VIEW " + intent.getData() + " (no activity of the app: left to the TV)");
            return this;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        // CLEAR_TASK destroys every activity, top first, before the new one starts.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            // The one below is only paused and stopped, so it can be restarted when the new one
            // finishes.
            top().controller.pause().stop();
        }
        log("START " + cls.getSimpleName());
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), requestCode);
        // Only starts that carry a request code set a calling activity, as startActivityForResult
        // does.
        if (requestCode >= 0 && !stack.isEmpty()) shadowOf(entry.controller.get()).setCallingActivity(top().controller.get().getComponentName());
        stack.add(entry);
        // Robolectric's setup creates, starts and resumes the activity and makes it visible.
        entry.controller.setup();
        return this;
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity in front, or null once the app has closed. */
    public Activity front() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** Lets the app run for the given time. */
    public AppHost run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // At least one step runs, even for 0 ms.
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Lets the app run until the activity in front is of the given class; fails after the timeout. */
    public <T extends Activity> T await(Class<T> cls, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // With no activity in front, isInstance is false, so this waits until the timeout.
        while (!cls.isInstance(front())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + cls.getSimpleName() + " in front, was " + name(front()) + "\n" + screenText());
            }
            step();
        }
        return cls.cast(front());
    }

    /** Lets the app run until the screen in front shows the text; fails after the timeout. */
    public AppHost awaitText(String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!screenText().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected \"" + text + "\" on " + name(front()) + ", saw:\n" + screenText());
            }
            step();
        }
        return this;
    }

    private void step() {
        try {
            // A real 20 ms sleep, then the looper is advanced by 20 ms. This keeps its clock in
            // step with real time, so replies and timers fall due as they come.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        follow();
    }

    /** A service the app started: created once (and bindable from then on), then given the start. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        // A service is created and bound once. Later starts reuse the same controller.
        if (!services.containsKey(name)) {
            log("SERVICE " + name);
            ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
            // Registers the service's binder so that bindService connects to it.
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), controller.get().onBind(intent));
        }
        services.get(name).withIntent(intent).startCommand(0, services.size());
    }

    /** The window in front: the dialog the front activity shows last, else the activity's. */
    private Window window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered, and only while it is showing and owned by the
        // front activity.
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == front() ? dialog.getWindow() : front().getWindow();
    }

    /** Starts what the app asked for, and closes finished activities, delivering their results. */
    private void follow() {
        // Once the app has closed, nothing more is started or finished.
        if (stack.isEmpty()) return;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                startService(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + service.getComponent(), e);
            }
        }
        // Each start is listed twice, with its request code (-1 for none) and without.
        ShadowActivity shadow = shadowOf(top().controller.get());
        // Both lists are polled together, one entry each, so one start is never taken twice. The
        // entry with the request code is preferred.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (forResult != null || next != null) {
            start(forResult != null ? forResult.intent : next, forResult != null ? forResult.requestCode : -1);
            // One change per step. A finish is looked at on a later step.
            return;
        }
        Activity activity = top().controller.get();
        // Only the top activity's finish is handled, one per step.
        if (activity.isFinishing()) {
            Entry done = stack.remove(stack.size() - 1);
            log("FINISH " + name(activity));
            done.controller.pause().stop().destroy();
            // The last activity finished: the app has closed and front() is null from now on.
            if (stack.isEmpty()) return;
            Activity previous = top().controller.get();
            if (done.requestCode >= 0) {
                // The result comes from the finished activity's shadow, taken before it left the
                // stack.
                shadowOf(previous).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            // The activity below comes back through restart and resume, as it was only stopped.
            top().controller.restart().resume();
        }
    }

    /** Presses and releases a remote's key (a KeyEvent name without KEYCODE_, e.g. DPAD_DOWN, BACK). */
    public AppHost key(String name) {
        Window window = window();
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        log("KEY " + name);
        // Without this, a window in touch mode doesn't give focus to the D-pad's moves.
        if (window.getDecorView().isInTouchMode()) {
            // A remote's key takes the window out of touch mode, as the view root does.
            ReflectionHelpers.callInstanceMethod(window.getDecorView().getViewRootImpl(), "ensureTouchMode",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
        }
        // Only the down event decides whether the view root's focus move applies.
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = direction(code);
        if (!handled && direction != 0) {
            // What the view root does with an unhandled D-pad key press (its down): move the focus.
            View focused = window.getDecorView().findFocus();
            // With nothing focused, the decor view takes the focus in the key's direction. With no
            // view in that direction, the focus stays.
            View target = focused != null ? focused.focusSearch(direction) : null;
            if (focused == null) {
                window.getDecorView().requestFocus(direction);
            } else if (target != null) {
                target.requestFocus(direction);
            }
        }
        // The up event is always sent, whether or not the down was handled.
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        step();
        return this;
    }

    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            // Any other key moves no focus.
            default: return 0;
        }
    }

    /** Types text into the focused field, as a remote's keyboard does. */
    public AppHost type(String text) {
        View focused = window().getDecorView().findFocus();
        log("TYPE " + text);
        // Appended at the end of the field, wherever the cursor is.
        if (focused instanceof EditText) {
            ((EditText) focused).append(text);
        } else {
            log("no text field has the focus");
        }
        step();
        return this;
    }

    /** The visible text of the screen in front, one view a line; the focused view is marked with '>'. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        Activity activity = front();
        if (activity != null) collect(window().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible or gone views are skipped, with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view with empty text is listed only when focused, as its class name in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isFocused() ? "> " : "  ").append(((TextView) view).getText()).append('\n');
        } else if (view.isFocused()) {
            out.append("> [").append(view.getClass().getSimpleName()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Prints the activity in front and its visible text, and saves a PNG of its screen. */
    public AppHost report(File png) {
        Activity activity = front();
        System.out.println("=== " + name(activity));
        System.out.print(screenText());
        if (activity == null) return this;
        View root = window().getDecorView();
        // A window not yet laid out gives no screenshot.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return this;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            log("no screenshot: " + e);
        }
        System.out.println("    (screen: " + png + ")");
        return this;
    }

    private static String name(Activity activity) {
        return activity == null ? "(no activity)" : activity.getClass().getSimpleName();
    }

    static void log(String msg) {
        System.out.println("[host] " + msg);
    }
}
