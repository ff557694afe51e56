/*
 * Robolectric tests of DetailReglementsDiscipline, the PDF viewer. open() starts it with a
 * download address and the local name general2.pdf, then lets posted work finish. The tests check
 * that a missing file is downloaded byte for byte into the download folder and then shown, with
 * its page count in the title. A second opening must read the stored copy without a new progress
 * dialog. A broken download must leave a toast and no partial file.
 */
package com.bririlin.reglementsffe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Before
    public void setUp() throws Exception {
        FeedStub.setUp();
    }

    /**
     * The same file the feed server serves at served(), so a completed download must match it byte
     * for byte.
     */
    private static final String GENERAL = "stubs/feed/pdf/reglement_general.pdf";

    private static DetailReglementsDiscipline open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailReglementsDiscipline.class)
                .putExtra("urlRegl", url)
                .putExtra("nameFile", "general2.pdf")
                .putExtra("disp", "general");
        DetailReglementsDiscipline activity = Robolectric.buildActivity(DetailReglementsDiscipline.class, intent).setup().get();
        // Lets the download result and page loading that were posted to the main thread complete
        // before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String served() {
        return System.getProperty("reglementsffe.server") + "/files/reglement_general.pdf";
    }

    private static File local() {
        return new File(Environment.getExternalStorageDirectory(), "Download/FFEReglements/general2.pdf");
    }

    @Test
    public void downloadsTheMissingDocumentThenShowsItAndOpensItAgainFromStorage() throws Exception {
        File local = local();
        // Precondition: the download folder does not exist yet, so the first open has to fetch the
        // file.
        assertFalse(local.getParentFile().exists());

        DetailReglementsDiscipline first = open(served());
        assertArrayEquals(Files.readAllBytes(Paths.get(GENERAL)), Files.readAllBytes(local.toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // The title is expected to be the file name, then the current page, then the page count:
        // page 1 of the sample's 3.
        assertEquals("general2.pdf 1 / 3", first.getTitle().toString());

        // The shown-dialog count must not change on the second open. That means no progress dialog
        // appeared, so nothing was downloaded again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        DetailReglementsDiscipline again = open(served());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("general2.pdf 1 / 3", again.getTitle().toString());
    }

    @Test
    public void aDownloadCutMidwayIsReportedKeepsNoFileAndIsFetchedAgainNextTime() throws Exception {
        // The server binds to a free loopback port. A length of 0 announces a body of unknown
        // length. The handler writes only the first 700 bytes and then throws, so the body ends
        // midway.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Files.readAllBytes(Paths.get(GENERAL)), 0, 700);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        try {
            open("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cut.getAddress().getPort() + "/general.pdf");
        } finally {
            // Stopped in finally, so the port is released even if open() throws.
            cut.stop(0);
        }
        assertEquals("Échec du téléchargement", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(local().exists());

        // A later open against the full server must download again and show all 3 pages.
        assertEquals("general2.pdf 1 / 3", open(served()).getTitle().toString());
    }
}
