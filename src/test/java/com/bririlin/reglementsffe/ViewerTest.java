package com.bririlin.reglementsffe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Before
    public void setUp() throws Exception {
        FeedStub.setUp();
    }

    private static DetailReglementsDiscipline open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailReglementsDiscipline.class)
                .putExtra("urlRegl", System.getProperty("reglementsffe.server") + "/files/reglement_general.pdf")
                .putExtra("nameFile", "general2.pdf")
                .putExtra("disp", "general");
        DetailReglementsDiscipline activity = Robolectric.buildActivity(DetailReglementsDiscipline.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void downloadsTheMissingDocumentThenShowsItAndOpensItAgainFromStorage() throws Exception {
        File local = new File(FeedStub.downloads(), "general2.pdf");
        assertFalse(local.exists());

        DetailReglementsDiscipline first = open();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feed/pdf/reglement_general.pdf")), Files.readAllBytes(local.toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals("general2.pdf 1 / 3", first.getTitle().toString());

        int dialogs = ShadowDialog.getShownDialogs().size();
        DetailReglementsDiscipline again = open();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("general2.pdf 1 / 3", again.getTitle().toString());
    }
}
