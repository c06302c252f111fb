/*
 * Checks that audios in the legacy folder move into MediaStore, and that a file saved later in the
 * current audios folder stays put when the move runs again.
 */
package com.lordavia.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void movesTheLegacyAudiosToTheMediaStoreOnlyOnce() throws Exception {
        File legacy = audio(new File(Environment.getExternalStorageDirectory(), "Reverse Video Maker"), "old.mp3");
        StorageUtils.saveOldAudiosToContentResolver();
        assertFalse(legacy.exists());

        // Saved after the move ran: it stays where it is.
        File current = audio(StorageUtils.getAudiosDir(RuntimeEnvironment.getApplication()), "new.mp3");
        // The second call must leave files outside the legacy folder alone.
        StorageUtils.saveOldAudiosToContentResolver();
        assertTrue(current.exists());
    }

    /**
     * Creates the folder if it is missing, writes an empty file, and registers metadata under the
     * file's absolute path. MediaMetadataRetriever then reports one second of audio/mpeg even
     * though the file holds no bytes.
     */
    private static File audio(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }
}
