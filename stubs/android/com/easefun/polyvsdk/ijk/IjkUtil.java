// Stand-in for the Polyv video SDK's IjkUtil: checks an offline download written by PolyvDownloader
// (<download dir>/<pvid>_<k>/<pvid>_<k>.m3u8 and the files it names in the same folder).
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkUtil {

    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]*)\"");

    /**
     * 1 ok, 2 m3u8 not found, 3 m3u8 empty, 4 ts list empty, 5 a ts file missing, 6 key file missing.
     */
    public static int validateM3U8Video(String vid, int definition) {
        int i = vid.indexOf('_');
        String name = (i < 0 ? vid : vid.substring(0, i)) + "_" + definition;
        File dir = new File(PolyvSDKClient.getInstance().getDownloadDir(), name);
        File m3u8 = new File(dir, name + ".m3u8");
        if (!m3u8.isFile()) {
            return 2;
        }
        String text;
        try {
            text = read(m3u8);
        } catch (IOException e) {
            return 2;
        }
        if (text.trim().length() == 0) {
            return 3;
        }
        String key = null;
        int segments = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-KEY")) {
                Matcher m = KEY_URI.matcher(line);
                if (m.find()) {
                    key = m.group(1);
                }
            } else if (line.length() > 0 && !line.startsWith("#")) {
                if (!new File(dir, line).isFile()) {
                    return 5;
                }
                segments++;
            }
        }
        if (segments == 0) {
            return 4;
        }
        if (key != null && !new File(dir, key).isFile()) {
            return 6;
        }
        return 1;
    }

    private static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
