// Stand-in for wseemann FFmpegMediaMetadataRetriever (the served build's native code is Android-only),
// for this project, written from the app's callers. It hands on to android.media.MediaMetadataRetriever,
// whose frames the host provides (under Robolectric, ShadowMediaMetadataRetriever).
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_ALBUM = "album";
    public static final String METADATA_KEY_ARTIST = "artist";
    public static final String METADATA_KEY_DURATION = "duration";

    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public FFmpegMediaMetadataRetriever() {
    }

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /** Returns null for a key this stand-in does not know, or when the source has no such value. */
    public String extractMetadata(String key) {
        int androidKey;
        if (METADATA_KEY_ALBUM.equals(key)) {
            androidKey = MediaMetadataRetriever.METADATA_KEY_ALBUM;
        } else if (METADATA_KEY_ARTIST.equals(key)) {
            androidKey = MediaMetadataRetriever.METADATA_KEY_ARTIST;
        } else if (METADATA_KEY_DURATION.equals(key)) {
            androidKey = MediaMetadataRetriever.METADATA_KEY_DURATION;
        } else {
            return null;
        }
        return retriever.extractMetadata(androidKey);
    }

    /** timeUs in microseconds; OPTION_CLOSEST is the android option of that name. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() throws IOException {
        // Newer android.media.MediaMetadataRetriever.release() declares IOException, older ones do not.
        try {
            retriever.release();
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
            throw (RuntimeException) e;
        }
    }
}
