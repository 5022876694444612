/*
 * Runs MediaUtils' type checks on URL strings and on copies of the stub server's files. The copies
 * are saved under misleading names, so the file checks can only pass by reading content.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A link is judged by its extension, a downloaded file by its first bytes whatever its name. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /**
     * TemporaryFolder makes a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void linksByExtensionFilesByHeader() throws Exception {
        // The extension match ignores case and the query string.
        assertTrue(MediaUtils.isVideo("http://host/a/clip.MP4?size=1"));
        assertFalse(MediaUtils.isVideo("http://host/a/clip.png"));

        // MP4 content saved as .png, so only its header can show that it is a video.
        String video = copy("clip.mp4", "clip.png");
        String image = copy("red.png", "red.mp4");
        assertTrue(MediaUtils.isVideoFileType(video));
        assertFalse(MediaUtils.isImageFileType(video));
        assertTrue(MediaUtils.isImageFileType(image));
        assertFalse(MediaUtils.isVideoFileType(image));
        assertFalse(MediaUtils.isAudioFileType(image));
        // A missing file returns false rather than throwing.
        assertFalse(MediaUtils.isVideoFileType(folder.getRoot() + "/missing"));
    }

    private String copy(String served, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Files.copy fails if the target exists, so each name can be used only once per test.
        Files.copy(new File("stubs/server/data/files/" + served).toPath(), file.toPath());
        return file.getPath();
    }
}
