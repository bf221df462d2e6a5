/*
 * Streams a successful response body into destFileDir/destFileName on the OkHttp worker thread,
 * creating the directory when it is absent. Progress goes to the main thread through
 * BaseOkHttpClient's delivery handler, at most once per whole percent. The returned File then
 * reaches onResponse through RequestCall.
 */
package com.belvilin.app.net.callback;

import com.belvilin.app.net.BaseOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves the response body to destFileDir/destFileName and reports progress on the main thread.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * @param progress fraction done, 0..1
     * @param total    body length in bytes (-1 if unknown)
     */
    public abstract void inProgress(float progress, int total);

    @Override
    public File parseNetworkResponse(Call call, Response response) throws IOException {
        // A non-2xx answer throws, and RequestCall posts the message to onError along with the
        // HTTP code.
        if (!response.isSuccessful()) {
            throw new IOException("request failed, response's code is : " + response.code());
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // contentLength is -1 when the length is unknown; the total > 0 check below then sends
            // no progress at all.
            final long total = response.body().contentLength();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            long sum = 0;
            // Starting at -1 makes the first chunk always post.
            int lastPercent = -1;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Example: with total 10 000 and sum 2 048, progress is 0.2048 and percent is
                    // 20. Posting only on a change keeps it to about 101 posts.
                    final float progress = sum * 1.0f / total;
                    int percent = (int) (progress * 100);
                    // One post per whole percent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Uses the no-argument getInstance, so BaseOkHttpClient must already
                        // exist.
                        BaseOkHttpClient.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                // Each Runnable captures its own final progress, so later reads
                                // cannot alter a queued value.
                                inProgress(progress, (int) total);
                            }
                        });
                    }
                }
            }
            fos.flush();
            // The streams are closed in finally, with close errors ignored, before the file
            // reaches onResponse.
            return file;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
