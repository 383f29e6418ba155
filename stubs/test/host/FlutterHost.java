// The host's part, for the start: Flutter's engine is the host of this app and runs its Dart
// side, and nothing here runs Dart. This runner starts MainActivity under Robolectric (the Android
// host) in native graphics mode, first installing the keystore stand-in as Android installs its
// own when a process starts, and then plays the Dart side from the script file named by
// -Dscript, printing each reply. The README describes the script's format.
package host;

import android.app.UiAutomation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.lorvatix.mobile.cloudsign.cloudsign.MainActivity;
import com.lorvatix.mobile.pdfreader.a.RenderManager;

import crypto.sip.key.KeyAction;
import crypto.sip.view.KeyPanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.keystore.AndroidKeyStoreProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each script line that is not blank and does not start with # is echoed, split into at most four
 * words and dispatched on the first. After every command, idle() advances the main looper in 16 ms
 * steps until it is idle, no AsyncTask pool thread is active and RenderManager has nothing in
 * flight or waiting, or until 30 seconds pass. Call replies print through one shared
 * MethodChannel.Result, and app-to-Dart calls print after a leading <-. "drag 10 20 30 40" moves
 * from (10,20) to (30,40) in ten steps, rests 300 ms and lifts; a tap is a zero-length drag with
 * no moves. Unknown commands throw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlutterHost {
    private final UiAutomation ui = ShadowInstrumentation.getInstrumentation().getUiAutomation();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("name the script with -Dscript=<file>");
        }
        AndroidKeyStoreProvider.install();
        // Windows get the size they ask for, so that the secure keyboard's window sits at the
        // bottom of the screen, as on a device.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.setDartListener((channel, call) ->
                System.out.println("<- " + channel + " " + call.method + " " + toJson(call.arguments)));
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "call":
                    engine.callFromDart(words[1], words[2],
                            words.length > 3 ? fromJson(new JSONObject(words[3])) : null, reply);
                    break;
                case "view":
                    engine.createPlatformView(words[1], Integer.parseInt(words[2]),
                            words.length > 3 ? fromJson(new JSONObject(words[3])) : null);
                    break;
                case "tap":
                    drag(f(words[1]), f(words[2]), f(words[1]), f(words[2]));
                    break;
                case "drag":
                    String[] to = words[3].split("\\s+");
                    drag(f(words[1]), f(words[2]), f(to[0]), f(to[1]));
                    break;
                case "key":
                    tapKey(words[1]);
                    break;
                case "biometric":
                    if ("ok".equals(words[1])) {
                        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                    } else {
                        ShadowBiometricPrompt.cancelCurrentSession();
                    }
                    break;
                case "shot":
                    idle();
                    Bitmap shot = screenshot(activity);
                    try (OutputStream out = new FileOutputStream(words[1])) {
                        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("saved " + words[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
            }
            idle();
        }
    }

    private final MethodChannel.Result reply = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            System.out.println(toJson(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("notImplemented");
        }
    };

    private static float f(String number) {
        return Float.parseFloat(number);
    }

    /**
     * Lets the main looper's clock run until the app has settled: nothing is due on the main
     * looper, no AsyncTask (a PDF's loading, a seal's verification) runs, and no page tile is being
     * rendered. Gives up after 30 seconds.
     */
    private void idle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end && (!shadowOf(Looper.getMainLooper()).isIdle()
                || tasks.getActiveCount() > 0 || rendering()));
    }

    private static boolean rendering() {
        RenderManager renders = RenderManager.INSTANCE;
        if (renders == null) {
            return false;
        }
        synchronized (renders.inFlight) {
            if (!renders.inFlight.isEmpty()) {
                return true;
            }
        }
        synchronized (renders.waitingByKey) {
            return !renders.waitingByKey.isEmpty();
        }
    }

    /** The activity's window and every window over it (the secure keyboard's), as on screen. */
    private static Bitmap screenshot(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return shot;
    }

    /** Taps the shown secure keyboard's key with this label, or the function key of that type. */
    private void tapKey(String label) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            KeyPanel panel = find(windows.getRootView(name));
            KeyAction key = panel == null ? null : panel.getKeyButton().findKey(label);
            if (key != null) {
                float x = key.getKeyX() + key.getKeyWidth() / 2;
                float y = key.getKeyY() + key.getKeyHeight() / 2;
                long down = SystemClock.uptimeMillis();
                panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        System.out.println("no shown key " + label);
    }

    private static KeyPanel find(View view) {
        if (view instanceof KeyPanel && view.isAttachedToWindow()) {
            return (KeyPanel) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyPanel panel = find(((ViewGroup) view).getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }

    /** A finger down at the start, moving in ten steps to the end, resting there, and up. */
    private void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        inject(down, MotionEvent.ACTION_DOWN, x1, y1);
        if (x1 != x2 || y1 != y2) {
            for (int i = 1; i <= 10; i++) {
                inject(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            }
            SystemClock.sleep(300);
            inject(down, MotionEvent.ACTION_MOVE, x2, y2);
        }
        inject(down, MotionEvent.ACTION_UP, x2, y2);
    }

    private void inject(long downTime, int action, float x, float y) {
        SystemClock.sleep(16);
        ui.injectInputEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0), true);
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String toJson(Object value) {
        Object json = JSONObject.wrap(value);
        return json == null ? "null" : json.toString();
    }
}
