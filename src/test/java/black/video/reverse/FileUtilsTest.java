/*
 * getTargetFileName takes the source's base name, drops its folder, and numbers it from 0 in the
 * app folder, skipping numbers already used with the same extension. So clip-2.mov doesn't block
 * clip-2.mp4, and a name never seen starts at 0.
 */
package black.video.reverse;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

public class FileUtilsTest extends OnDevice {

    @Test
    public void targetFileNameIsTheFirstFreeNumberedNameInTheFolder() throws Exception {
        folder.mkdirs();
        new File(folder, "clip-0.mp4").createNewFile();
        new File(folder, "clip-1.mp4").createNewFile();
        new File(folder, "clip-2.mov").createNewFile();

        assertEquals(new File(folder, "clip-2.mp4").getAbsolutePath(),
                FileUtils.getTargetFileName("/anywhere/clip.mp4"));
        assertEquals(new File(folder, "other-0.mp4").getAbsolutePath(),
                FileUtils.getTargetFileName("other.mp4"));
    }
}
