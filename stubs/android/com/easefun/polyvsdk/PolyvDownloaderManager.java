// Stand-in for the Polyv video SDK's PolyvDownloaderManager: one downloader per vid and definition.
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {

    private static final Map<String, PolyvDownloader> downloaders = new HashMap<String, PolyvDownloader>();

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int definition) {
        String key = vid + "/" + definition;
        PolyvDownloader downloader = downloaders.get(key);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, definition);
            downloaders.put(key, downloader);
        }
        return downloader;
    }

    /** Forgets the cached downloader; an unknown key is ignored. */
    public static synchronized void clearPolyvDownload(String vid, int definition) {
        downloaders.remove(vid + "/" + definition);
    }
}
