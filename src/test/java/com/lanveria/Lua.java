package com.lanveria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.made.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Lua side in tests: starts the game as Android does and talks to Java on the GL thread. */
public final class Lua {

    private Lua() {
    }

    /**
     * Forgets the singletons that hold on to the previous test's application, as a new process
     * would.
     */
    public static void newProcess() {
        // Each field is cleared so the next access builds a new singleton for this test's
        // application. A renamed class or field fails with AssertionError.
        try {
            for (String[] singleton : new String[][] {{"com.lanveria.utils.NetworkTypeController", "mController"},
                    {"com.lanveria.made.AppAccelerometer", "mAppAccelerometer"},
                    {"com.lanveria.facebook.Facebook", "mFacebook"},
                    {"com.lanveria.admobile.db.AdDataBaseManager", "manager"},
                    {"com.lanveria.network.volley.VolleyController", "mVolleyController"}}) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts LanveriaApplication and GameActivity and agrees to the permission dialog. */
    public static ActivityController<GameActivity> start() {
        // Reset before the activity is built, so the singletons are created against this test's
        // application.
        newProcess();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Runs posted main-thread work, so a permission dialog has had the chance to appear.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Clicks BUTTON_NEGATIVE on the latest dialog if one is showing; no dialog at all is
            // fine.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        idle();
        return controller;
    }

    /** The first view of that type in the tree. */
    public static <T extends View> T find(Class<T> type, View root) {
        // Depth-first with the root itself checked first; returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web view's key listener (a WebView takes the keys itself under Robolectric). */
    public static View.OnKeyListener keyListener(View view) {
        try {
            // Reads View's private listener holder; mListenerInfo is null until some listener is
            // set on the view.
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            java.lang.reflect.Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
            key.setAccessible(true);
            return (View.OnKeyListener) key.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the call on the GL (Lua) thread and returns its value. */
    public static <T> T run(Callable<T> call) {
        CountDownLatch done = new CountDownLatch(1);
        // result[0] holds the value and result[1] anything thrown, so failures on the Lua thread
        // reach the test thread.
        Object[] result = new Object[2];
        AppActivity.mActivity.runOnLuaThread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable e) {
                result[1] = e;
            } finally {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        try {
            // The main looper is idled while waiting, so main-thread work that the Lua call waits
            // on can still run. Gives up after 10 s.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                idle();
                if (System.currentTimeMillis() > end) {
                    fail("the Lua thread did not answer");
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[1] != null) {
            // Wraps the Lua thread's throwable, so the test fails with its cause.
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Calls Java from the Lua thread, as the engine does. */
    public static void call(Runnable call) {
        run(() -> {
            call.run();
            return null;
        });
    }

    public static void await(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s, idling the main looper between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setString(String section, String key, String value) {
        call(() -> AppActivity.mActivity.dict_set_string(section, key, value));
    }

    /** What Lua reads for a method's argument: method + "_param". */
    public static void param(String method, String value) {
        setString(method, method + "_param", value);
    }

    /** Lua's image folder (sys storage_images), handed to Java as the game does. */
    public static void imagePath(String dir) {
        call(() -> {
            try {
                // sysSetString is private and static, so it is invoked through reflection with a
                // null receiver.
                java.lang.reflect.Method sysSetString = AppActivity.class.getDeclaredMethod("sysSetString", String.class, String.class);
                sysSetString.setAccessible(true);
                sysSetString.invoke(null, "storage_images", dir);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            com.lanveria.platform.interactive.InitializationEvents.getInstance().setAppResourceStorePath();
        });
    }

    public static void setInt(String section, String key, int value) {
        call(() -> AppActivity.mActivity.dict_set_int(section, key, value));
    }

    /** The Lua function Java called last (call_lua). */
    public static String lastCall() {
        return string("callLua", "name");
    }

    public static String string(String section, String key) {
        return run(() -> AppActivity.mActivity.dict_get_string(section, key));
    }

    public static int integer(String section, String key) {
        // Integer.MIN_VALUE marks a missing key.
        return run(() -> AppActivity.mActivity.dict_get_int(section, key, Integer.MIN_VALUE));
    }

    /** Forgets the last event, so the next one can be awaited. */
    public static void clearEvent() {
        // Clears the last event so that awaitEvent does not match a stale call of the same name.
        setString("LuaEventCall", "LuaEventCall", "");
    }

    /** Waits for Java's next event call to Lua and returns its method name. */
    public static String awaitEvent(String method) {
        await("the Lua event " + method, () -> method.equals(string("LuaEventCall", "LuaEventCall")));
        return method;
    }

    public static String result(String method) {
        return string(method, method + "_result");
    }

    public static int callResult(String method) {
        return integer(method, "CallResult");
    }
}
