package com.bririlin.reglementsffe;

import android.os.Environment;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.FeedServer;

/**
 * Starts the feed server's stand-in once, on a copy of the sample rows that a test may rewrite,
 * and points the app at it. Background tasks run at once so that a test only idles the main looper.
 */
final class FeedStub {
    /**
     * One temporary file for the whole test run. setUp overwrites it before each test, so rows a
     * test appends don't reach the next one.
     */
    static final Path ROWS;

    static {
        try {
            ROWS = Files.createTempFile("rows", ".tsv");
            FeedServer server = new FeedServer(ROWS, Paths.get("stubs/feed/pdf").toAbsolutePath());
            // The static block runs once, on first use, and stores the server's base address in
            // the property the app reads.
            System.setProperty(FeedServer.PROPERTY, server.start());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private FeedStub() {
    }

    /** Called before each test: the sample rows, and AsyncTask work done on the calling thread. */
    static void setUp() throws IOException {
        Files.copy(Paths.get("stubs/feed/rows.tsv"), ROWS, StandardCopyOption.REPLACE_EXISTING);
        // Runnable::run executes each task on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Leaves only the header line, so that every node answers an empty list. */
    static void emptyFeed() throws IOException {
        Files.write(ROWS, Files.readAllLines(ROWS).subList(0, 1));
    }

    /** The app's download folder, Download/FFEReglements on the external storage. */
    static File downloads() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/FFEReglements");
        // An existing folder is fine, since the result of mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }
}
