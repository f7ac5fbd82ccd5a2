// Part of the stand-in backend (stubs/README.md): one request as the handlers see it.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class Req {
    public final String method;
    /** The path without its query, e.g. "/daoyouservice/app/login". */
    public final String path;
    public final HttpUrl url;
    public final Headers headers;
    public final byte[] body;

    Req(RecordedRequest r) {
        method = r.getMethod();
        url = r.getRequestUrl();
        path = url.encodedPath();
        headers = r.getHeaders();
        body = r.getBody().readByteArray();
    }

    /** A query parameter, or null. */
    public String param(String name) {
        return url.queryParameter(name);
    }

    /** A header, or "" when missing. */
    public String header(String name) {
        String v = headers.get(name);
        return v == null ? "" : v;
    }

    /** The last path segment, e.g. the user id of "/websocket/10000". */
    public String last() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object ({} when empty). */
    public JsonObject json() {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject();
    }

    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body. */
    public List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        String type = header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("\r\n--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') break;
            int next = indexOf(all, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Part p = new Part();
            for (String line : new String(all, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                }
            }
            p.bytes = Arrays.copyOfRange(all, headEnd + 4, next);
            parts.add(p);
            at = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        int i = line.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        i += key.length() + 4;
        return line.substring(i, line.indexOf('"', i));
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
