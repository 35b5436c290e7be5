/*
 * Tests the collections screen against a real database seeded through AppTestBase. The list loads
 * off the main thread and each load installs a new adapter, so reloaded() waits for an adapter
 * other than the previous one before reading rows. A long click on a row opens an options dialog
 * whose entries open rename or delete dialogs, and submit() drives name dialogs and returns their
 * error text. CSV imports, from the file browser or from a view intent, are written with
 * writeCsv() in the emulated external storage.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.PositionDatabaseHelper;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

@RunWith(RobolectricTestRunner.class)
public class CollectionListTest extends AppTestBase {
    private CollectionListActivity activity;
    private RecyclerView list;

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CollectionListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.collection_list);
    }

    /** Each load sets a new adapter. */
    private List<String> reloaded(RecyclerView.Adapter<?> before) {
        waitFor("the list to load", () -> list.getAdapter() != null && list.getAdapter() != before);
        // The idle lays out the rows; without it, findViewHolderForAdapterPosition returns null
        // for them.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i)).getText().toString());
        }
        return names;
    }

    /**
     * Only rows that are laid out have a view holder; a position off screen would give null and a
     * NullPointerException here.
     */
    private View row(int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private AlertDialog optionsOfRow(int position, int option) {
        assertTrue(row(position).performLongClick());
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.findViewById(option).performClick();
        idle();
        // The option's click replaces the options dialog, so the latest dialog is the rename or
        // confirm dialog it opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String submit(AlertDialog dialog, String name) {
        // A null name keeps whatever the dialog was prefilled with, such as the file name for an
        // import.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.edit_text_dialog_input)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CharSequence error = ((TextInputLayout) dialog.findViewById(R.id.edit_text_dialog_layout)).getError();
        // A null error means the name was accepted; after an error the dialog stays open and can
        // be submitted again.
        return error == null ? null : error.toString();
    }

    private static File writeCsv(File file, long firstTime, int rows) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            // The first line is a quoted device description and the second the column header; the
            // data rows follow.
            out.write("\"{manufacturer:'x' , model:'x' , device:'x' , release:'15' , sdk_int:35}\",\ntime,latitude,longitude,altitude,x velocity,y velocity,z velocity,x gyroscope,y gyroscope,z gyroscope,magnetic field x,magnetic field y,magnetic field z\n");
            for (int i = 0; i < rows; i++) {
                // Row i is built by appending i to the digits. For i = 1 and firstTime 1500 the
                // row reads time 1501, latitude -36.851, longitude 174.761, altitude 41.5 and
                // magnetic field z -40.0.
                out.write((firstTime + i) + ",-36.85" + i + ",174.76" + i + "," + (40 + i) + ".5,0.1,0.2,0.3,0.4,0.5,0.6,20.0,-5.0,-40.0\n");
            }
        }
        return file;
    }

    @Test
    public void listsNewestFirstAndTapOpensTheCollection() {
        seed("first", 1000);
        SampleCollection second = seed("second", 2000);
        seed("third", 3000);
        open(new Intent());
        // Times 3000, 2000 and 1000 give newest first, so row 1 is the collection named second.
        assertEquals(Arrays.asList("third", "second", "first"), reloaded(null));
        row(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewCollectionActivity.class.getName(), next.getComponent().getClassName());
        SampleCollection shown = next.getParcelableExtra("nz.ac.talretix.position_estimator.activities.ViewCollectionActivity.ARGS_COLLECTION");
        assertEquals(second.id, shown.id);
    }

    @Test
    public void renameRefusesEmptyAndUsedNamesAndDeleteAsksFirstThenTheListReloads() {
        SampleCollection walk = seed("walk", 1000);
        seed("run", 2000);
        open(new Intent());
        reloaded(null);
        // The rows are run (2000) then walk (1000), so row 1 is walk.
        AlertDialog rename = optionsOfRow(1, R.id.edit_text);
        // A name of only spaces counts as empty.
        assertEquals(activity.getString(R.string.error_no_name), submit(rename, "  "));
        assertEquals(activity.getString(R.string.error_collection_exists), submit(rename, "run"));
        assertTrue(rename.isShowing());
        RecyclerView.Adapter<?> before = list.getAdapter();
        assertNull(submit(rename, "stroll"));
        assertFalse(rename.isShowing());
        assertEquals(Arrays.asList("run", "stroll"), reloaded(before));
        // The id is unchanged, so a rename updates the collection in place instead of saving a new
        // one.
        assertEquals(walk.id, DatabaseManager.getInstance().findCollectionByName("stroll").id);

        AlertDialog confirm = optionsOfRow(0, R.id.delete_text);
        // The delete option only asks; the collection stays until the confirm button is pressed.
        assertNotNull(DatabaseManager.getInstance().findCollectionByName("run"));
        before = list.getAdapter();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("stroll"), reloaded(before));
        assertNull(DatabaseManager.getInstance().findCollectionByName("run"));
    }

    @Test
    public void openFileBrowsesFoldersAndCsvFilesAndImportsTheChosenOne() throws IOException {
        File trips = new File(Environment.getExternalStorageDirectory(), "trips");
        assertTrue(trips.mkdirs());
        new FileWriter(new File(trips.getParentFile(), "notes.txt")).close();
        writeCsv(new File(trips, "walk.csv"), 1500, 3);
        open(new Intent());
        assertEquals(Arrays.asList(), reloaded(null));
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(R.id.open_file_btn).performClick();
        idle();
        Dialog browser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // notes.txt is not listed: the browser shows only folders and CSV files, after a .. entry
        // for the parent.
        assertEquals(Arrays.asList("..", "trips"), entries(files));
        // Position 1 skips the .. entry. Picking a folder lists its contents in the same dialog,
        // and picking a file closes it.
        files.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("..", "walk.csv"), entries(files));
        files.performItemClick(null, 1, 1);
        assertFalse(browser.isShowing());
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(submit(name, null));
        assertEquals(Arrays.asList("walk"), reloaded(before));
        SampleCollection walk = DatabaseManager.getInstance().findCollectionByName("walk");
        // 1502 is the time of the last row written (1500 + 2), so an imported collection takes the
        // time of its last sample.
        assertEquals(1502, walk.time);
        RawData[] rows = DatabaseManager.getInstance().getRawDataByCollection(walk.id);
        assertEquals(3, rows.length);
        RawData row = rows[1];
        assertEquals("1501 -36.851 174.761 41.5 -40.0", row.time + " " + row.gpsLatitude + " " + row.gpsLongitude + " " + row.gpsAltitude + " " + row.zMagneticField);
    }

    private static List<Object> entries(ListView files) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < files.getCount(); i++) {
            entries.add(files.getItemAtPosition(i));
        }
        return entries;
    }

    @Test
    public void viewIntentAsksForANameAtOnceAndRefusesUsedAndEmptyNames() throws IOException {
        seed("walk", 1000);
        File csv = writeCsv(new File(Environment.getExternalStorageDirectory(), "walk.csv"), 1500, 3);
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(csv)));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(name.isShowing());
        assertEquals(Arrays.asList("walk"), reloaded(null));
        RecyclerView.Adapter<?> first = list.getAdapter();
        // The dialog is prefilled with walk, taken from walk.csv, a name the seeded collection
        // already uses.
        assertEquals(activity.getString(R.string.error_collection_exists), submit(name, null));
        assertEquals(activity.getString(R.string.error_no_name), submit(name, ""));
        assertNull(submit(name, "walk 2"));
        // walk 2 takes its time from the file (1502), which is newer than the seeded 1000, so it
        // comes first.
        assertEquals(Arrays.asList("walk 2", "walk"), reloaded(first));
    }

    @Test
    public void viewIntentWithoutAFileOrWithoutDataRowsSavesNothing() throws IOException {
        open(new Intent(Intent.ACTION_VIEW));
        // An ACTION_VIEW intent with no data opens no name dialog.
        assertNull(ShadowDialog.getLatestDialog());
        File csv = writeCsv(new File(Environment.getExternalStorageDirectory(), "empty.csv"), 1500, 0);
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(csv)));
        assertNull(submit((AlertDialog) ShadowDialog.getLatestDialog(), null));
        assertEquals(Arrays.asList(), reloaded(null));
        // A file with a header but no rows accepts the name yet saves nothing.
        assertNull(DatabaseManager.getInstance().findCollectionByName("empty"));
    }

    @Test
    public void writesRefusedByTheDatabaseReportFailureAndEndTheirTransaction() {
        SampleCollection walk = seed("walk", 1000);
        seed("run", 2000);
        walk.name = "run";
        // Collection names are unique in the database. Renaming walk to run fails and leaves no
        // transaction open, and saving a new collection named run fails as well.
        assertFalse(DatabaseManager.getInstance().updateCollection(walk));
        assertFalse(PositionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().inTransaction());
        SampleCollection again = new SampleCollection();
        again.name = "run";
        assertFalse(DatabaseManager.getInstance().saveCollection(new RawData[0], again));
    }
}
