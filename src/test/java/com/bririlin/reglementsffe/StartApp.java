/*
 * Unlike the suite, this reads the sample rows directly rather than FeedStub's rewritable copy. It
 * also leaves AsyncTask on its normal executor, so the home screen loads on a background thread.
 * That is why it polls the main looper instead of checking right after setup(). The view tree
 * printout lists only visible views, each with its resource name and any text.
 */
package com.bririlin.reglementsffe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.FeedServer;

/**
 * The start command (see README), not a test of the suite: starts the feed server's stand-in on a
 * free loopback port, launches the app in Robolectric as the launcher would, lets the home screen
 * load, prints what it shows and writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server's address goes in the same system property the app reads for its feed
        // location.
        FeedServer server = new FeedServer(Paths.get("stubs/feed/rows.tsv"), Paths.get("stubs/feed/pdf").toAbsolutePath());
        System.setProperty(FeedServer.PROPERTY, server.start());
        Application app = RuntimeEnvironment.getApplication();
        // The user answers the storage request with yes.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Waits at most about 100 rounds of 100 ms for gridView to be set, letting the main looper
        // run posted results in between. If the grid never loads, the print and screenshot still
        // go ahead with whatever is shown.
        for (int i = 0; i < 100 && home.gridView == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen of " + home.getTitle() + ":");
        print(screen, "  ");
        // The bitmap takes the decor view's measured size. The NATIVE graphics mode lets draw()
        // paint real pixels into it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up by name; View.NO_ID, which is -1, prints nothing.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
