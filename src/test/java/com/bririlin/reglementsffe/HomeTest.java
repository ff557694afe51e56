/*
 * Robolectric tests of MainActivity, the home screen built from the feed. The grid holds the
 * disciplines, and the separate button opens the general regulation. The tests cover the empty
 * feed, the offline dialog, where each choice leads, and what happens without storage permission.
 * Tests that expect something to open call grantStorage() first, and the last test shows why:
 * without the permission, taps start no screen of the app and the permission is requested.
 * assertExtras is shared with the other test classes to check a started intent's target and string
 * extras.
 */
package com.bririlin.reglementsffe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        FeedStub.setUp();
    }

    /**
     * Grants both storage permissions up front, as if the user had accepted the request.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void feedFillsTheGridAndTheGeneralButton() {
        grantStorage();
        MainActivity activity = home();
        GridView grid = activity.findViewById(R.id.grid_view);
        // The sample feed yields these three grid cells in this order. The third is expected to
        // show the general logo rather than a discipline logo of its own.
        String[] names = {"CSO", "Equifun", "Polo sur neige"};
        int[] icons = {R.drawable.logo_cso_listitem_no_crop, R.drawable.logo_equifun_listitem_no_crop,
                R.drawable.logo_general_listitem};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
            ImageView icon = cell.findViewById(R.id.imageView1);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The "general" document feeds the general button rather than the grid.
        assertEquals("general", activity.reglementgen.getDiscipline());
        assertEquals(View.GONE, activity.findViewById(R.id.textActusVide).getVisibility());
        // With the permission granted, starting the home screen must create the download folder on
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/FFEReglements").isDirectory());
    }

    @Test
    public void emptyFeedShowsTheNoticeAndHidesTheGrid() throws Exception {
        // Only the header line is left, so the feed answers an empty list.
        FeedStub.emptyFeed();
        MainActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textActusVide).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void offlineDialogReloadsOrGoesToTheDownloadedFiles() {
        grantStorage();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = home();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Both buttons are tried on the same dialog. Each getNextStartedActivity call takes the
        // oldest recorded intent, so the second check sees the reload.
        assertEquals("Connection non disponible. Réessayer ultérieurement.", shadowOf(dialog).getMessage().toString());

        // The negative button leads to the downloaded files. The next check expects the positive
        // one to reload home.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DetailDllFiles.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue((reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void choosingOpensTheViewerOrTheDisciplineScreen() {
        grantStorage();
        MainActivity activity = home();
        activity.findViewById(R.id.imgBGen).performClick();
        assertExtras(shadowOf(activity).getNextStartedActivity(), DetailReglementsDiscipline.class,
                "urlRegl", System.getProperty("reglementsffe.server") + "/files/reglement_general.pdf",
                "nameFile", "general2.pdf", "disp", "general");

        GridView grid = activity.findViewById(R.id.grid_view);
        // Position 1, Equifun, is expected to open the viewer directly on Equifun1.pdf. Position
        // 0, CSO, must open DisciplineDetail with disp_id 200 instead.
        grid.performItemClick(null, 1, 1);
        assertExtras(shadowOf(activity).getNextStartedActivity(), DetailReglementsDiscipline.class,
                "nameFile", "Equifun1.pdf", "disp", "Equifun");

        grid.performItemClick(null, 0, 0);
        assertExtras(shadowOf(activity).getNextStartedActivity(), DisciplineDetail.class,
                "disp", "CSO", "disp_id", "200");
    }

    @Test
    public void withoutStoragePermissionNothingOpensAndPermissionIsAsked() {
        MainActivity activity = home();
        // Drops intents recorded during setup, so the loop below sees only what the two taps
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.imgBGen).performClick();
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        Intent started;
        // Drains every recorded intent. Any intent that names a component fails, so no screen of
        // the app may open, while intents without a component pass.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * extras alternates keys and expected values, for example ("nameFile", "general2.pdf") checks
     * getStringExtra("nameFile"). The key doubles as the failure message, and an odd count throws
     * at extras[i + 1].
     */
    static void assertExtras(Intent intent, Class<?> target, String... extras) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }
}
