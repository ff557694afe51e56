/*
 * Robolectric tests of DetailDllFiles, the screen listing the PDF files present in the download
 * folder. It is reached from the home menu, and tapping a file opens the viewer on the local copy
 * only. With an empty folder, the screen shows its notice and hides the list.
 */
package com.bririlin.reglementsffe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTest {
    @Before
    public void setUp() throws Exception {
        FeedStub.setUp();
    }

    @Test
    public void menuOpensTheListOfDownloadedFilesAndATapOpensTheViewer() throws Exception {
        new File(FeedStub.downloads(), "CSO3.pdf").createNewFile();
        new File(FeedStub.downloads(), "para_csoversion4.pdf").createNewFile();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings menu item is expected to start DetailDllFiles. Robolectric records that
        // intent but does not launch the screen, so the test builds it separately below.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(DetailDllFiles.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DetailDllFiles activity = Robolectric.buildActivity(DetailDllFiles.class).setup().get();
        ListView list = activity.findViewById(R.id.listFile);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
        }
        // Labels are the file names without ".pdf". They are sorted only for this comparison
        // because the listing order is not asserted.
        assertEquals(Arrays.asList("CSO3", "para_csoversion4"), labels.stream().sorted().collect(Collectors.toList()));

        // The expected name comes from labels.get(1), unsorted, so it matches whatever row sits at
        // position 1. The empty urlRegl means the viewer gets no address to download from.
        list.performItemClick(null, 1, 1);
        HomeTest.assertExtras(shadowOf(activity).getNextStartedActivity(), DetailReglementsDiscipline.class,
                "nameFile", labels.get(1) + ".pdf", "urlRegl", "");
    }

    @Test
    public void withNoFileTheNoticeShowsAndTheListIsGone() {
        // No file is created here, so the screen must fall back to its noDll notice.
        DetailDllFiles activity = Robolectric.buildActivity(DetailDllFiles.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listFile).getVisibility());
    }
}
