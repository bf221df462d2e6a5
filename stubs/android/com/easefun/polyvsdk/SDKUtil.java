// Stand-in for the Polyv video SDK's SDKUtil: loads video info from the video host
// (http://v.polyv.net/videojson/<vid>.json, through the JVM's proxy settings) and names the player id.
package com.easefun.polyvsdk;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class SDKUtil {

    private static final String PID = System.currentTimeMillis() + "X" + (int) (Math.random() * 1000000);

    /** Blocking; call off the main thread. Throws on a network or parse failure. */
    public static Video loadVideoJSON2Video(String vid, boolean fromCache) throws IOException {
        String json = new String(get(new URL("http://v.polyv.net/videojson/" + vid + ".json")), "UTF-8");
        return new Gson().fromJson(json, Video.class);
    }

    public static String getPid() {
        return PID;
    }

    static byte[] get(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
