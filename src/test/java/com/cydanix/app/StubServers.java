package com.cydanix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts stubs/server/StubServer.java once per JVM and points the app's setting at it. */
public final class StubServers {
    private static Process catalogue;

    /** Starts the catalogue server, again on the same port after stopCatalogue. */
    public static synchronized String catalogue() throws Exception {
        String base = System.getProperty("app.api.base");
        if (base != null && (catalogue == null || catalogue.isAlive())) return base;
        String port = base == null ? "0" : base.substring(base.lastIndexOf(':') + 1);
        catalogue = start("stubs/server/StubServer.java", port);
        String line = new BufferedReader(new InputStreamReader(catalogue.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.replaceAll("\\D", "");
        System.setProperty("app.api.base", base);
        return base;
    }

    /** Runs java on a stand-in's source file with these arguments, stopped when the JVM ends. */
    private static Process start(String file, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java", file));
        command.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        return p;
    }

    public static synchronized void stopCatalogue() throws Exception {
        catalogue.destroy();
        catalogue.waitFor();
    }

    /** Output lines of stubs/server/DlnaRenderer.java, started once per JVM on this machine. */
    public static final java.util.List<String> rendererLines = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts the renderer stand-in and points the app's SSDP and relay settings at this machine. */
    public static synchronized void renderer() throws Exception {
        if (System.getProperty("app.ssdp.port") != null) return;
        System.setProperty("app.ssdp.host", "127.0.0.1");
        System.setProperty("app.ssdp.port", startRenderer("0"));
        System.setProperty("app.relay.host", "127.0.0.1");
    }

    /** Starts one more renderer stand-in with these arguments and gives its SSDP port. */
    public static String startRenderer(String... args) throws Exception {
        Process p = start("stubs/server/DlnaRenderer.java", args);
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String[] ports = out.readLine().split(" ");
        Thread reader = new Thread(() -> out.lines().forEach(rendererLines::add));
        reader.setDaemon(true);
        reader.start();
        return ports[2];
    }

    /** The value of a private field of owner, for checks that the screen does not show. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with the clock moving as in real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The texts of the visible views under v, one a line. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The first visible view under v that shows exactly this text. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The first view under v of this type. */
    public static <T> T byType(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = byType(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
