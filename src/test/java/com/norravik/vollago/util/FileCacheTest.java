/*
 * Checks FileCache's two lookups: getFile names the file in which a url would be cached, and
 * getCachedFile returns that file only once something has been written to it. A different url maps
 * to a different file.
 */
package com.norravik.vollago.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aUrlIsCachedOnlyOnceItsFileIsWritten() throws Exception {
        String url = "https://example.com/img/a.png?w=1";
        // Nothing has been written for this url yet, so the lookup must give null.
        assertNull(FileCache.getCachedFile(context, url));

        File file = FileCache.getFile(context, url);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte is enough for getCachedFile to return the file afterwards.
            out.write(1);
        }

        assertEquals(file, FileCache.getCachedFile(context, url));
        // b.png differs from a.png in its name and also has no query, and it must still map to a
        // file of its own that is not yet cached.
        assertNotEquals(file, FileCache.getFile(context, "https://example.com/img/b.png"));
        assertNull(FileCache.getCachedFile(context, "https://example.com/img/b.png"));
    }
}
