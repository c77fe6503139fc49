package com.lorlenix.scratchfinder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStub;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests that run the app against the stand-in of stubs/. */
public final class TestSupport {

    /** The port of the app's settings base_url and s3_endpoint. */
    public static BackendStub startStub() throws IOException {
        return BackendStub.start(8000);
    }

    /** Runs the main looper, where Retrofit and the S3 transfer answer, until done holds; 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
