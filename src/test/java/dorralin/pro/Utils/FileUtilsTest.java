/*
 * Checks FileUtils on real files in a TemporaryFolder. It covers decryptAndMerge's fallback move
 * of a segment folder, moveDirectory when one copy fails, and resolveFilePath finding an episode
 * folder under the external files directory.
 */
package dorralin.pro.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// With the hidden strings the index and key file names are "", so both name the segment folder itself: the key
// cannot be read, no segment is decrypted, and the merge falls back to moving the folder whole.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void mergeMovesTheSegmentFolderIntoTheDownloadFolder() throws Exception {
        File source = dir.newFolder("cache");
        Files.write(new File(source, "0.ts").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(source, "1.ts").toPath(), new byte[]{4, 5});
        // Neither the target nor its parents exist yet, so the merge must create the whole path
        // for the files to appear there.
        File target = new File(dir.getRoot(), "title/source/1");
        List<String> results = new ArrayList<>();

        FileUtils.decryptAndMerge(source, target, results::add);

        // The callback results are collected in a list to check that one result is reported for
        // the whole merge.
        assertEquals(1, results.size());
        assertFalse(source.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(target, "0.ts").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(target, "1.ts").toPath()));
    }

    @Test
    public void moveKeepsTheSourceWhenACopyFails() throws Exception {
        File source = dir.newFolder("cache");
        Files.write(new File(source, "0.ts").toPath(), new byte[]{1, 2, 3});
        File target = dir.newFolder("title", "source", "1");
        // a folder of the same name is in the way of the copy
        new File(target, "0.ts").mkdir();

        FileUtils.moveDirectory(source, target);

        // The test expects the source file to stay in place when its copy fails, so the move loses
        // nothing.
        assertTrue(new File(source, "0.ts").isFile());
    }

    @Test
    public void findsADownloadedEpisodeUnderTheDownloadRoot() {
        Context context = RuntimeEnvironment.getApplication();
        File episode = new File(context.getExternalFilesDir(""), "title" + File.separator + "source" + File.separator + "1");
        // Before the folder exists, the lookup returns null rather than the path it would use.
        assertNull(FileUtils.resolveFilePath(context, "title", "source", "1"));

        episode.mkdirs();
        // Once the folder exists, the result is its absolute path, built from title, source and
        // episode under the external files directory.
        assertEquals(episode.getAbsolutePath(), FileUtils.resolveFilePath(context, "title", "source", "1"));
    }
}
