// Part of the stand-in backend (stubs/README.md): the guide's album (photos and videos) and the OSS bucket its videos go to.
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The album is the guide record's "picture" and "videoURL": comma-separated URL lists. The OSS
 * bucket resource-file-store keeps its objects in "ossObjects", answering requests signed with a
 * key of "ossKeys"; the same path serves them (the resource host).
 */
class AlbumRoutes {
    static final String BUCKET = "/resource-file-store/";
    static final int MAX_VIDEOS = 3;

    static void register(Backend b) {
        State s = b.state();
        // body {keyID, picture | videoURL}: the URL joins the end of its list
        b.route("POST /daoyouservice/app/insertGuidePhotoVideo", r -> {
            JsonObject g = own(b, r);
            if (g == null) return Backend.fail("只能修改自己的相册");
            String field = field(r.json());
            if (field == null) return Backend.fail("请上传图片或视频");
            List<String> urls = urls(g, field);
            if (field.equals("videoURL") && urls.size() >= MAX_VIDEOS) return Backend.fail("最多上传" + MAX_VIDEOS + "个视频");
            urls.add(State.str(r.json(), field));
            g.addProperty(field, String.join(",", urls));
            return Backend.ok(null);
        });
        // body {keyID, picture | videoURL}: the URL leaves its list
        b.route("POST /daoyouservice/app/deleteGuidePhotoVideo", r -> {
            JsonObject g = own(b, r);
            if (g == null) return Backend.fail("只能修改自己的相册");
            String field = field(r.json());
            List<String> urls = field == null ? new ArrayList<>() : urls(g, field);
            if (!urls.remove(State.str(r.json(), field))) return Backend.fail("文件不存在");
            g.addProperty(field, String.join(",", urls));
            return Backend.ok(null);
        });
        // OSS, path style: /resource-file-store/<object key>
        b.route("PUT " + BUCKET + "*", r -> {
            if (!signed(s, r)) return ossError(403, "AccessDenied");
            JsonObject o = new JsonObject();
            o.addProperty("key", r.path.substring(BUCKET.length()));
            o.addProperty("type", r.header("Content-Type"));
            o.addProperty("bytes", Base64.getEncoder().encodeToString(r.body));
            s.list("ossObjects").remove(s.find("ossObjects", "key", State.str(o, "key")));
            s.list("ossObjects").add(o);
            String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body)));
            return new MockResponse().setHeader("ETag", "\"" + md5 + "\"").setHeader("x-oss-request-id", md5);
        });
        b.route("DELETE " + BUCKET + "*", r -> {
            if (!signed(s, r)) return ossError(403, "AccessDenied");
            s.list("ossObjects").remove(s.find("ossObjects", "key", r.path.substring(BUCKET.length())));
            return new MockResponse().setResponseCode(204);
        });
        // the resource host: http://<host>/resource-file-store/<name> is the object resource-file-store/<name>
        b.route("GET " + BUCKET + "*", r -> {
            JsonObject o = s.find("ossObjects", "key", r.path.substring(1));
            if (o == null) return ossError(404, "NoSuchKey");
            return new MockResponse().setHeader("Content-Type", State.str(o, "type"))
                    .setBody(new Buffer().write(Base64.getDecoder().decode(State.str(o, "bytes"))));
        });
    }

    /** The logged-in guide when the body's keyID names him, else null. */
    private static JsonObject own(Backend b, Req r) {
        JsonObject g = b.guide(r);
        return State.str(g, "keyID").equals(State.str(r.json(), "keyID")) ? g : null;
    }

    /** "picture" or "videoURL", whichever the body fills; null when neither. */
    private static String field(JsonObject body) {
        if (!State.str(body, "picture").isEmpty()) return "picture";
        return State.str(body, "videoURL").isEmpty() ? null : "videoURL";
    }

    private static List<String> urls(JsonObject g, String field) {
        String list = State.str(g, field);
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    /** Authorization "OSS <key id>:<signature>" with a key id the bucket knows. */
    private static boolean signed(State s, Req r) {
        String auth = r.header("Authorization");
        return auth.startsWith("OSS ") && auth.indexOf(':') > 4
                && s.find("ossKeys", "accessKeyId", auth.substring(4, auth.indexOf(':'))) != null;
    }

    private static MockResponse ossError(int status, String code) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>");
    }
}
