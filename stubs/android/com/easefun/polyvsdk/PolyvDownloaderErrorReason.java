// Stand-in for the Polyv video SDK's PolyvDownloaderErrorReason: why a download failed.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {

    private final Throwable cause;

    PolyvDownloaderErrorReason(Throwable cause) {
        this.cause = cause;
    }

    /** Never null, with a non-null message. */
    public Throwable getCause() {
        return cause;
    }
}
