package com.cydanix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts stubs/server/StubServer.java once per JVM and points the app's setting at it. */
final class StubServers {
    static synchronized String catalogue() throws Exception {
        String base = System.getProperty("app.api.base");
        if (base != null) return base;
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.replaceAll("\\D", "");
        System.setProperty("app.api.base", base);
        return base;
    }

    /** Runs the main looper, with the clock moving as in real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
