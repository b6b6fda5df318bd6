/*
 * Tests the path rules of CleanDBUtils. replacePath expands an "@" prefix into a folder under
 * /Android/data/<package> and leaves other paths as they are. regPath resolves a path with a "<<<"
 * regex segment against real folders in a temporary directory and returns the absolute paths of
 * the files that exist. The first test clears the cached singleton so that the instance is rebuilt
 * from this run's application.
 */
package com.evvalin.mobilecleaner.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.utils.CleanDBUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * The path rules of the shipped path data (CleanDBUtils.replacePath and regPath).
 */
@RunWith(RobolectricTestRunner.class)
public class CleanDBUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void replacePathMapsThePrefixesUnderAndroidData() throws Exception {
        // Clears the static singleton by reflection, so getCleanDBUtils below builds a new
        // instance instead of reusing one made with an earlier test's Context.
        Field f = CleanDBUtils.class.getDeclaredField("mCleanDBUtils");
        f.setAccessible(true);
        f.set(null, null);
        CleanDBUtils db = CleanApplication.getInstance().getCleanDBUtils();
        // "@2" expands to the package's files folder, so "@2/log" for package a.b gives
        // /Android/data/a.b/files/log.
        assertEquals("/Android/data/a.b/files/log", db.replacePath("@2/log", "a.b"));
        // "@3" expands to the package folder itself with no "/" added, so "@3MicroMsg" becomes
        // /Android/data/a.b/MicroMsg.
        assertEquals("/Android/data/a.b/MicroMsg", db.replacePath("@3MicroMsg", "a.b"));
        // Both "@x" and "@c" expand to the package's cache folder; "@c" on its own gives just the
        // cache folder.
        assertEquals("/Android/data/a.b/cache/tmp", db.replacePath("@x/tmp", "a.b"));
        assertEquals("/Android/data/a.b/cache", db.replacePath("@c", "a.b"));
        // A path with no "@" prefix comes back unchanged, whatever package is passed.
        assertEquals("/WhatsApp/Media/.Statuses", db.replacePath("/WhatsApp/Media/.Statuses", "a.b"));
        // The shipped lines come out in the same form.
        assertEquals("/Android/data/com.tencent.mm/MicroMsg/<<<[0-9a-f]{32}/sns",
                db.getCaches().get("com.tencent.mm").get(1).path);
    }

    @Test
    public void regPathKeepsMatchingChildrenWhoseRestExists() throws Exception {
        File root = tmp.getRoot();
        new File(root, "logs/123").mkdirs();
        new File(root, "logs/123/x.txt").createNewFile();
        new File(root, "logs/456").mkdirs(); // matches, but has no x.txt
        new File(root, "logs/abc").mkdirs();
        new File(root, "logs/abc/x.txt").createNewFile(); // has x.txt, name does not match
        String want = new File(root, "logs/123/x.txt").getAbsolutePath();
        // Only "123" matches \d+ and also holds x.txt: "456" lacks the file and "abc" fails the
        // regex, so exactly one absolute path comes back.
        assertEquals(Arrays.asList(want), CleanDBUtils.regPath(root.getPath(), "logs/<<<\\d+/x.txt"));
        // A leading "/" on the pattern gives the same single match, and a bounded regex such as
        // \d{3} works the same as \d+.
        assertEquals(Arrays.asList(want), CleanDBUtils.regPath(root.getPath(), "/logs/<<<\\d{3}/x.txt"));
        // When the folder before the regex segment does not exist, the result is an empty list
        // rather than an error.
        assertEquals(Collections.emptyList(), CleanDBUtils.regPath(root.getPath(), "nodir/<<<\\d+/x.txt"));
        // A pattern without a "<<<" segment that names no existing file also yields an empty list.
        assertEquals(Collections.emptyList(), CleanDBUtils.regPath(root.getPath(), "logs/plain/x.txt"));
        // A regex segment with no "/" after it matches nothing, even though "123" and "456" exist.
        assertTrue(CleanDBUtils.regPath(root.getPath(), "logs/<<<\\d+").isEmpty()); // no "/" after it
        new File(root, "afile").createNewFile();
        // A regular file where the folder before the regex should be also gives an empty result.
        assertTrue(CleanDBUtils.regPath(root.getPath(), "afile/<<<\\d+/x.txt").isEmpty()); // a file, not a folder
    }
}
