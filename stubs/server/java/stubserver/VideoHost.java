// Stand-in for the video host (v.polyv.net info/videojson/HLS, live.polyv.net channel lookup) and the
// image CDN hosts (i.cdn.example, f.cdn.example). Everything is computed from the request: each
// definition k (1..3) of a video has 3 segments of 10 s, segment i holding
// k*1000 + i*100 + (pvid.hashCode() & 0xff) bytes, and a 16-byte key.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VideoHost {

    private static final Pattern VID = Pattern.compile("([0-9a-f]{32})_[0-9]+");
    private static final Pattern VIDEO_JSON = Pattern.compile("/videojson/(" + VID.pattern() + ")\\.json");
    private static final Pattern HLS = Pattern.compile("/hls/([0-9a-f]{32})_([1-3])(\\.m3u8|\\.key|_([0-9]+)\\.ts)");
    static final int SEGMENTS = 3;
    private static final byte[] PNG = png(8, 8, 0x9e, 0x9e, 0x9e);

    private final int port;

    public VideoHost(int port) {
        this.port = port;
    }

    /** Answers the request if it is for one of the hosts above or a /hls/ path; true if it did. */
    public boolean handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.lastIndexOf(':');
            if (colon > 0 && !host.endsWith("]")) {
                host = host.substring(0, colon);
            }
        }
        host = host.toLowerCase();
        if (path.startsWith("/hls/")) {
            hls(ex, path);
        } else if (host.equals("v.polyv.net")) {
            Matcher m = VIDEO_JSON.matcher(path);
            if (path.equals("/uc/video/info")) {
                videoInfo(ex);
            } else if (m.matches()) {
                JsonObject o = new JsonObject();
                o.addProperty("vid", m.group(1));
                o.addProperty("status", 60);
                o.addProperty("seed", 1);
                o.addProperty("outflow", false);
                o.addProperty("timeoutflow", false);
                o.addProperty("df_num", 3);
                o.addProperty("duration", SEGMENTS * 10);
                send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } else if (host.equals("live.polyv.net")) {
            String channel = params(ex).get("vid");
            if (path.equals("/service/v1/channel.json") && channel != null && channel.length() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("channelId", channel);
                // A live channel is pointed at this server's own /hls/ playlist for definition 1,
                // named by the channel's MD5. That playlist always ends with #EXT-X-ENDLIST, so
                // the channel plays as a finished three-segment recording, unlike an HLS live
                // playlist, which leaves that tag out while the stream goes on.
                o.addProperty("m3u8Url", "http://127.0.0.1:" + port + "/hls/" + md5(channel) + "_1.m3u8");
                send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } else if (host.equals("i.cdn.example") || host.equals("f.cdn.example")) {
            // Any path on either image host returns the same 8x8 grey PNG, whatever file the URL
            // names, so avatars and covers all show the same image.
            send(ex, 200, "image/png", PNG);
        } else {
            return false;
        }
        return true;
    }

    /** POST form vids=<csv>: one entry per vid, in order; sizes 0 for a vid of another form. */
    private void videoInfo(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        String vids = params(ex).get("vids");
        if (vids != null && vids.length() > 0) {
            for (String vid : vids.split(",", -1)) {
                Matcher m = VID.matcher(vid.trim());
                boolean known = m.matches();
                JsonObject o = new JsonObject();
                o.addProperty("vid", vid);
                o.addProperty("duration", known ? SEGMENTS * 10 : 0);
                for (int k = 1; k <= 3; k++) {
                    o.addProperty("filesize" + k, known ? fileSize(m.group(1), k) : 0L);
                }
                list.add(o);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void hls(HttpExchange ex, String path) throws IOException {
        Matcher m = HLS.matcher(path);
        if (!m.matches()) {
            notFound(ex);
            return;
        }
        String pvid = m.group(1);
        int k = Integer.parseInt(m.group(2));
        String name = pvid + "_" + k;
        if (m.group(3).equals(".m3u8")) {
            StringBuilder sb = new StringBuilder();
            sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
            sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"/hls/").append(name).append(".key\"\n");
            for (int i = 0; i < SEGMENTS; i++) {
                sb.append("#EXTINF:10.0,\n/hls/").append(name).append('_').append(i).append(".ts\n");
            }
            sb.append("#EXT-X-ENDLIST\n");
            send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
        } else if (m.group(3).equals(".key")) {
            send(ex, 200, "application/octet-stream", key(pvid, k));
        } else {
            int i;
            try {
                i = Integer.parseInt(m.group(4));
            } catch (NumberFormatException e) {
                i = -1;
            }
            if (i < 0 || i >= SEGMENTS) {
                notFound(ex);
            } else {
                // Each segment body is a computed byte pattern, not MPEG-TS data encrypted with
                // the AES-128 key the playlist names. Under HLS, an EXT-X-KEY with METHOD=AES-128
                // means every following segment is encrypted with that key, so here decrypting a
                // segment with the served key does not give a transport stream.
                send(ex, 200, "video/mp2t", segment(pvid, k, i));
            }
        }
    }

    private static int segmentSize(String pvid, int k, int i) {
        return k * 1000 + i * 100 + (pvid.hashCode() & 0xff);
    }

    private static long fileSize(String pvid, int k) {
        long size = 16;
        for (int i = 0; i < SEGMENTS; i++) {
            size += segmentSize(pvid, k, i);
        }
        return size;
    }

    private static byte[] segment(String pvid, int k, int i) {
        byte[] data = new byte[segmentSize(pvid, k, i)];
        int seed = pvid.hashCode() + k * 7 + i * 13;
        for (int j = 0; j < data.length; j++) {
            data[j] = (byte) (seed + j * 31);
        }
        return data;
    }

    private static byte[] key(String pvid, int k) {
        try {
            return MessageDigest.getInstance("MD5").digest((pvid + "_" + k).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        return String.format("%032x", new BigInteger(1, key(s, 0)));
    }

    /** Query and (url-encoded form) body parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String form, Map<String, String> map) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(name, value);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int width, int height, int r, int g, int b) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(r);
                    z.write(g);
                    z.write(b);
                }
            }
            z.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
