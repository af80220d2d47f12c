/*
 * Launcher: starts the program here, doing the native engine's part and no more. It starts
 * LanveriaApplication and GameActivity under Robolectric as Android would, answers the
 * first-start permission dialog as a user would ("agree"), then plays a plain-text file of Lua
 * calls (-Dcalls=FILE), one a line:
 *
 *   set SECTION KEY int|double|string VALUE   what Lua writes to the dictionary before a call
 *   sys KEY int|string VALUE                  the engine's sys values (storage paths, ...)
 *   call CLASS.METHOD [ARG ...]               a public method of an event singleton
 *                                             (NormalEvent, PayEvent, HuodongEvents, AnalyticsEvent,
 *                                             InitializationEvents, PlatformAutoEvent), ChessGame or
 *                                             an AppActivity static, or of a class named in full
 *                                             (com.lanveria.network.AppHttpDownLoadController),
 *                                             run on the Lua (GL) thread
 *   wait MILLISECONDS                         lets the answers come
 *   # ...                                     a comment
 *
 * What Java hands back (each call_lua with its dict entries, nativeCloseIme) is printed by the
 * engine stand-in (stubs/engine). Run it with the README's start command.
 */
package com.lanveria.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.made.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Standard output itself, where the engine prints, so that the lines keep their order. */
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    private static final List<String> PACKAGES = Arrays.asList("com.lanveria.platform.interactive.",
            "com.lanveria.chess.", "com.lanveria.made.", "");

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("give the calls file: -Dcalls=FILE");
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        AlertDialog permission = ShadowAlertDialog.getLatestAlertDialog();
        if (permission != null && permission.isShowing()) {
            out.println("launcher: permission dialog answered: agree");
            permission.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        out.println("launcher: GameActivity started, boot finished: " + activity.isBootFinish);
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] words = line.split("\\s+", 5);
            switch (words[0]) {
                case "set":
                    onLuaThread(() -> set(words[1], words[2], words[3], words.length > 4 ? words[4] : ""));
                    break;
                case "sys":
                    String[] sys = line.split("\\s+", 4);
                    onLuaThread(() -> sys(sys[1], sys[2], sys.length > 3 ? sys[3] : ""));
                    break;
                case "call":
                    String[] call = line.split("\\s+");
                    onLuaThread(() -> call(call[1], Arrays.copyOfRange(call, 2, call.length)));
                    break;
                case "wait":
                    long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                    while (System.currentTimeMillis() < end) {
                        idle();
                        Thread.sleep(20);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface LuaStep {
        void run() throws Exception;
    }

    /** Runs the step on the Lua thread and waits for it, as the engine would. */
    private static void onLuaThread(LuaStep step) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        AppActivity.mActivity.runOnLuaThread(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            idle();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static void set(String section, String key, String type, String value) {
        AppActivity lua = AppActivity.mActivity;
        if (type.equals("int")) {
            lua.dict_set_int(section, key, Integer.parseInt(value));
        } else if (type.equals("double")) {
            lua.dict_set_double(section, key, Double.parseDouble(value));
        } else {
            lua.dict_set_string(section, key, value);
        }
    }

    private static void sys(String key, String type, String value) throws Exception {
        if (type.equals("int")) {
            AppActivity.mActivity.sys_set_int(key, Integer.parseInt(value));
        } else {
            Method setString = AppActivity.class.getDeclaredMethod("sysSetString", String.class, String.class);
            setString.setAccessible(true);
            setString.invoke(null, key, value);
        }
    }

    private static void call(String target, String[] args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no such class: " + target);
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args[i]);
                }
                Object self = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                Object result = method.invoke(self, values);
                if (method.getReturnType() != void.class) {
                    out.println("< " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no such method: " + target + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == byte[].class) {
            return value.getBytes();
        }
        return value;
    }
}
