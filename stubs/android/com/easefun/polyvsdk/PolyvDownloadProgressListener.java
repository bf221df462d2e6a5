// Stand-in for the Polyv video SDK's download listener. Called on the downloader's worker thread.
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

    /** Bytes done and bytes in all (total > 0). */
    void onDownload(long current, long total);

    void onDownloadSuccess();

    void onDownloadFail(PolyvDownloaderErrorReason reason);
}
