// Stand-in for the Polyv video SDK's PolyvDownloader: downloads one definition of a video for offline
// play. start() fetches http://v.polyv.net/hls/<pvid>_<k>.m3u8 (through the JVM's proxy settings), its
// key and segments on a worker thread. Layout under PolyvSDKClient.getDownloadDir():
//   <pvid>_<k>/<pvid>_<k>.m3u8   local playlist, written last, naming the files below by bare name
//   <pvid>_<k>/<key file name>   and <pvid>_<k>/<segment file names>, as named by the host's URLs
// Finished files are kept, so start() after stop() resumes.
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolyvDownloader {

    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]*)\"");

    private final String vid;
    private final int definition;
    private volatile PolyvDownloadProgressListener listener;
    private boolean downloading;
    // Bumped by start and stop; a worker whose run is no longer current ends without callbacks.
    private int run;

    PolyvDownloader(String vid, int definition) {
        this.vid = vid;
        this.definition = definition;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isDownloading() {
        return downloading;
    }

    public synchronized void start() {
        if (downloading) {
            return;
        }
        downloading = true;
        final int myRun = ++run;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(myRun);
            }
        }, "PolyvDownloader-" + vid + "-" + definition);
        worker.setDaemon(true);
        worker.start();
    }

    /** Pauses; start() again resumes. */
    public synchronized void stop() {
        downloading = false;
        run++;
    }

    /** Deletes the local files of every definition of the video. */
    public static void deleteVideo(String vid) {
        for (int k = 1; k <= 3; k++) {
            deleteTree(localDir(vid, k));
        }
    }

    static File localDir(String vid, int definition) {
        return new File(PolyvSDKClient.getInstance().getDownloadDir(), pvid(vid) + "_" + definition);
    }

    private static String pvid(String vid) {
        int i = vid.indexOf('_');
        return i < 0 ? vid : vid.substring(0, i);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private synchronized boolean isCurrent(int myRun) {
        return downloading && run == myRun;
    }

    /** Ends the run; false if it was stopped meanwhile. */
    private synchronized boolean finish(int myRun) {
        if (!isCurrent(myRun)) {
            return false;
        }
        downloading = false;
        return true;
    }

    private void download(int myRun) {
        try {
            String name = pvid(vid) + "_" + definition;
            URL playlistUrl = new URL("http://v.polyv.net/hls/" + name + ".m3u8");
            String playlist = new String(SDKUtil.get(playlistUrl), "UTF-8");
            List<URL> remote = new ArrayList<URL>();
            List<String> local = new ArrayList<String>();
            StringBuilder localPlaylist = new StringBuilder();
            int segments = 0;
            for (String line : playlist.split("\r?\n")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#EXT-X-KEY")) {
                    Matcher m = KEY_URI.matcher(trimmed);
                    if (m.find()) {
                        URL url = new URL(playlistUrl, m.group(1));
                        String fileName = fileName(url);
                        remote.add(url);
                        local.add(fileName);
                        trimmed = trimmed.substring(0, m.start(1)) + fileName + trimmed.substring(m.end(1));
                    }
                } else if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
                    URL url = new URL(playlistUrl, trimmed);
                    trimmed = fileName(url);
                    remote.add(url);
                    local.add(trimmed);
                    segments++;
                }
                localPlaylist.append(trimmed).append('\n');
            }
            if (segments == 0) {
                throw new IOException("视频分片列表为空: " + playlistUrl);
            }
            File dir = localDir(vid, definition);
            // First pass: sizes of the finished files and, from the host, of the others.
            long total = 0;
            long done = 0;
            for (int i = 0; i < remote.size(); i++) {
                File f = new File(dir, local.get(i));
                if (f.isFile()) {
                    done += f.length();
                    total += f.length();
                } else {
                    total += Math.max(0, contentLength(remote.get(i)));
                }
            }
            for (int i = 0; i < remote.size(); i++) {
                File f = new File(dir, local.get(i));
                if (f.isFile()) {
                    continue;
                }
                done = fetch(remote.get(i), f, done, total, myRun);
                if (done < 0) {
                    return;
                }
                progress(myRun, done, total);
            }
            File m3u8 = new File(dir, name + ".m3u8");
            File tmp = new File(dir, m3u8.getName() + "." + myRun + ".part");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(localPlaylist.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(m3u8)) {
                throw new IOException("无法写入 " + m3u8);
            }
            if (finish(myRun)) {
                PolyvDownloadProgressListener l = listener;
                if (l != null) {
                    l.onDownloadSuccess();
                }
            }
        } catch (Exception e) {
            if (finish(myRun)) {
                PolyvDownloadProgressListener l = listener;
                if (l != null) {
                    Throwable cause = e.getMessage() != null ? e : new IOException(e.toString(), e);
                    l.onDownloadFail(new PolyvDownloaderErrorReason(cause));
                }
            }
        }
    }

    private void progress(int myRun, long current, long total) {
        PolyvDownloadProgressListener l = listener;
        if (l != null && isCurrent(myRun)) {
            l.onDownload(current, Math.max(Math.max(total, current), 1));
        }
    }

    private static String fileName(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static long contentLength(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("HEAD");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            return conn.getContentLengthLong();
        } finally {
            conn.disconnect();
        }
    }

    /** Writes url to target; returns the new byte count, or -1 when the run was stopped. */
    private long fetch(URL url, File target, long done, long total, int myRun) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        File dir = target.getParentFile();
        File tmp = new File(dir, target.getName() + "." + myRun + ".part");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + dir);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            long reported = done;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (!isCurrent(myRun)) {
                        return -1;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (done - reported >= 256 * 1024) {
                        progress(myRun, done, total);
                        reported = done;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("无法写入 " + target);
            }
            return done;
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }
}
