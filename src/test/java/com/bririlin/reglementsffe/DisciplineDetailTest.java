/*
 * Robolectric tests of DisciplineDetail, the screen that lists one discipline's documents in three
 * lists (its own rules, championship, multi-discipline). Each test starts from fresh sample rows
 * via FeedStub.setUp, opens the screen through discipline() with the extras "disp" and "disp_id",
 * and then checks list contents, download icons, the empty notice, the reload after returning, and
 * the offline dialog. Because background loads run inline, the lists are already filled when
 * setup() returns, unless a test swaps the executor.
 */
package com.bririlin.reglementsffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisciplineDetailTest {
    @Before
    public void setUp() throws Exception {
        // This restores the sample rows that comingBackReloadsTheLists appends to. It also makes
        // AsyncTask work run on the calling thread, so that setup() below returns with the lists
        // already loaded.
        FeedStub.setUp();
    }

    /**
     * The id picks the feed node whose documents are listed. The tests use 200 for a node with one
     * document in each list and 300 for a node with none. setup() drives the activity through
     * create, start and resume.
     */
    private static ActivityController<DisciplineDetail> discipline(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisciplineDetail.class)
                .putExtra("disp", "CSO").putExtra("disp_id", id);
        return Robolectric.buildActivity(DisciplineDetail.class, intent).setup();
    }

    /**
     * Asserts that the list is shown and holds exactly one item, then builds that item's row with
     * no recycled view so its title and icon can be read.
     */
    private static View row(DisciplineDetail activity, int list) {
        ListView view = activity.findViewById(list);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, view.getAdapter().getCount());
        return view.getAdapter().getView(0, null, view);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.nom_regl)).getText().toString();
    }

    /**
     * Reads back the drawable resource the row's icon was created from, so that it can be compared
     * with an R.drawable id.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_checkdll)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheDisciplineChampionshipAndMultiDisciplineDocuments() throws Exception {
        // An empty file under the expected name is enough for the test to expect the downloaded
        // check icon on the rules row. The championship row has no such file and must show the
        // download icon.
        new File(FeedStub.downloads(), "csoversion3.pdf").createNewFile();
        DisciplineDetail activity = discipline("200").get();
        assertEquals("CSO", activity.getTitle().toString());

        View plain = row(activity, R.id.listregle);
        assertEquals("Règlement CSO", title(plain));
        assertEquals(R.drawable.ic_check_circle_black_48dp, icon(plain));
        View chpt = row(activity, R.id.listchpt);
        assertEquals("Championnat de France CSO", title(chpt));
        assertEquals(R.drawable.ic_file_download_black_48dp, icon(chpt));
        assertEquals("Dispositions spécifiques Para-CSO", title(row(activity, R.id.listmulti)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textchp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textmulti).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textActusVide).getVisibility());

        ListView multi = activity.findViewById(R.id.listmulti);
        // With a null view and position 0, the click taps the only multi-discipline row. The
        // viewer must then get the server's para_cso.pdf address and the local name
        // para_csoversion4.pdf.
        multi.performItemClick(null, 0, 0);
        HomeTest.assertExtras(shadowOf(activity).getNextStartedActivity(), DetailReglementsDiscipline.class,
                "urlRegl", System.getProperty("reglementsffe.server") + "/files/para_cso.pdf",
                "nameFile", "para_csoversion4.pdf", "disp", "CSO");
    }

    @Test
    public void comingBackReloadsTheLists() throws Exception {
        ActivityController<DisciplineDetail> controller = discipline("200");
        // Adds a second document under node 200 to the copy the server reads. It is written after
        // the first load, so only a reload on return can list it.
        Files.write(FeedStub.ROWS, "200\tAnnexe CSO\tCSO\t204\t1\tannexe_cso\t200\tdisc\tnon\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Drives the lifecycle as if the user left the screen and came back. Idling then runs
        // whatever the reload posted to the main thread.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.listregle);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the appended row. Its expected name, annexe_csoversion1.pdf, joins that
        // row's file stem annexe_cso and its number 1.
        list.performItemClick(null, 1, 1);
        assertEquals("annexe_csoversion1.pdf", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("nameFile"));
    }

    @Test
    public void comingBackDuringTheFirstLoadListsEachDocumentOnce() {
        List<Runnable> loads = new ArrayList<>();
        // Work is queued instead of run, so the first load is still pending when the screen
        // restarts. Both loads run together afterwards, and row() then requires exactly one item,
        // not two.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<DisciplineDetail> controller = discipline("200");
        controller.pause().stop().restart().start().resume();
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        row(controller.get(), R.id.listregle);
    }

    @Test
    public void emptyNodeShowsTheNotice() {
        DisciplineDetail activity = discipline("300").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textActusVide).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listregle)).getAdapter().getCount());
    }

    @Test
    public void offlineDialogOffersReloadAndQuit() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection when it starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DisciplineDetail activity = discipline("200").get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quitter", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button must restart MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue((reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
