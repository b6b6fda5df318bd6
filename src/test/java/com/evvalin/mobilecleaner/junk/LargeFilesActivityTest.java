/*
 * Tests LargeFilesActivity over sparse files of set lengths on the shadow external storage. The
 * tests check the listed files, the count and the summed size, ticking rows, and the delete flow
 * through the confirm dialog, which deletes only on OK. They also check the threshold chosen in
 * SettingActivity's size dialog and stored under "largesize". open() waits until the list layout
 * is visible, and row() finds a laid-out list row by its title.
 */
package com.evvalin.mobilecleaner.junk;

import static android.os.Looper.getMainLooper;
import static com.evvalin.mobilecleaner.junk.JunkCleanActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.LargeFilesActivity;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Large files: the scan against the "largesize" threshold, selection, delete with the
 * confirm dialog, and the threshold chosen in Settings (LargeFilesDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class LargeFilesActivityTest {
    private static final long MB = 1024L * 1024L;
    private Application app;
    private File ext;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
    }

    @Test
    public void listsFilesFromTenMegabytesSelectsAndDeletesAfterConfirm() throws Exception {
        // With no threshold stored, 11 MB and 10 MB are listed and 9 MB is not, so the default
        // limit is 10 MB, inclusive.
        File big = put("Download/big.zip", 11 * MB);
        File ten = put("Movies/ten.mp4", 10 * MB);
        File nine = put("Download/nine.pdf", 9 * MB);
        Activity activity = open();
        assertEquals("2 items", text(activity, R.id.file_count));
        // "21.0" MB is 11 + 10 MB, the two listed files.
        assertEquals("21.0", text(activity, R.id.files_size));
        assertEquals("MB", text(activity, R.id.size_unit));

        // Delete with nothing selected: a hint, no dialog, nothing deleted.
        activity.findViewById(R.id.ll_file_delete).performClick();
        // The hint comes as a custom toast view, so its text is read from the toast's own
        // TextView.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals(app.getString(R.string.select_file_to_delete), toast.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        row(activity, "big.zip").findViewById(R.id.file_selector).performClick();
        shadowOf(getMainLooper()).idle();
        // Ticking a row adds its size to the delete label, here DELETE(11 MB) after big.zip is
        // ticked.
        assertEquals("DELETE(" + FormatUtils.formatBytesInByte(11 * MB) + ")", text(activity, R.id.file_delete_size));
        activity.findViewById(R.id.ll_file_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only OK deletes. Afterwards the list has one item fewer and the label goes back to plain
        // DELETE, since nothing is ticked any more.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(big.exists());
        assertTrue(ten.exists() && nine.exists());
        assertEquals("1 items", text(activity, R.id.file_count));
        assertEquals("DELETE", text(activity, R.id.file_delete_size));
        assertNotNull(row(activity, "ten.mp4"));
    }

    @Test
    public void cancelKeepsTheSelectedFilesAndDeleteRemovesThem() throws Exception {
        File big = put("Download/big.zip", 11 * MB);
        File ten = put("Movies/ten.mp4", 10 * MB);
        Activity activity = open();
        row(activity, "big.zip").findViewById(R.id.file_selector).performClick();
        row(activity, "ten.mp4").findViewById(R.id.file_selector).performClick();
        activity.findViewById(R.id.ll_file_delete).performClick();
        // Pressing delete only opens the dialog; the files stay until OK.
        assertTrue(big.exists() && ten.exists()); // nothing goes while the dialog asks
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(big.exists() && ten.exists());
        assertEquals("2 items", text(activity, R.id.file_count));

        // Cancel keeps the ticks, so a second delete with OK removes both files without ticking
        // them again.
        activity.findViewById(R.id.ll_file_delete).performClick(); // both are still ticked
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(big.exists() || ten.exists());
        // With every listed file deleted, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_large_files).getVisibility());
    }

    @Test
    public void thresholdChosenInSettingsApplies() throws Exception {
        put("Download/six.pdf", 6 * MB);
        // A 6 MB file is listed under a 5M threshold, but a 4 MB file is not.
        put("Download/four.pdf", 4 * MB);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.choose_large_files_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The idle lets the dialog's list lay out its rows before getChildAt is used.
        shadowOf(getMainLooper()).idle();
        ListView sizes = dialog.findViewById(R.id.files_size_list);
        assertEquals("5M", ((TextView) sizes.getChildAt(0).findViewById(R.id.file_size)).getText().toString());
        // Picking a row stores its label ("5M") under "largesize" and closes the dialog.
        sizes.getChildAt(0).findViewById(R.id.rl_large_files).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("5M", ConfigUtils.getString(app, "largesize", null));

        Activity activity = open();
        // Under the new threshold only six.pdf qualifies, so the count is 1.
        assertEquals("1 items", text(activity, R.id.file_count));
        assertNotNull(row(activity, "six.pdf"));
    }

    private Activity open() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(LargeFilesActivity.class,
                new Intent(app, LargeFilesActivity.class)).setup().get();
        // The scan runs off the main thread; the list layout becoming visible marks its end, and
        // the wait gives up after 10 s.
        waitFor(() -> activity.findViewById(R.id.rl_large_files).getVisibility() == View.VISIBLE, 10000);
        return activity;
    }

    /**
     * Only rows that are currently laid out are searched; a file whose row is not on screen gives
     * null.
     */
    private static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.list_large_files);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private File put(String path, long length) throws Exception {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes a file of the exact length without writing the bytes, so files of
            // several MB are cheap to create.
            out.setLength(length);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
