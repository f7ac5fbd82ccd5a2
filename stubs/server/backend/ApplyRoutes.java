// Part of the stand-in backend (stubs/README.md): applying as a guide (cities, captcha, uploads, the application, its review).
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class ApplyRoutes {
    /** The digits 0-9 as 3x5 pixels, row by row from the top. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final SecureRandom RANDOM = new SecureRandom();
    /** What an application needs: the applicant and the three pictures plus the person photo, uploaded. */
    private static final String[] REQUIRED = {"phoneNum", "guideName", "cityName", "idcard", "guideCardIDURL", "idcardPicture", "picture"};

    static void register(Backend b) {
        State s = b.state();
        b.route("GET /daoyouservice/app/getOpeningCity", r -> Backend.ok(s.list("cities")));
        // a new code for the random the app made up, drawn as a PNG; the code stays until checked
        b.route("GET /daoyouservice/app/getVerifyCode", r -> {
            String random = r.param("random");
            if (random == null || random.isEmpty()) return new MockResponse().setResponseCode(400);
            String code = String.format("%04d", RANDOM.nextInt(10000));
            JsonObject old = s.find("captchas", "random", random);
            if (old != null) s.list("captchas").remove(old);
            JsonObject c = new JsonObject();
            c.addProperty("random", random);
            c.addProperty("code", code);
            s.list("captchas").add(c);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(draw(code)));
        });
        // one check per code; a phone that is a guide already or has an application not refused doesn't qualify
        b.route("GET /daoyouservice/app/checkQualification", r -> {
            JsonObject c = s.find("captchas", "random", String.valueOf(r.param("random")));
            if (c != null) s.list("captchas").remove(c);
            if (c == null || !State.str(c, "code").equals(r.param("code"))) return Backend.fail("验证码错误");
            String phone = String.valueOf(r.param("phoneNum"));
            if (s.find("guides", "phone", phone) != null) return Backend.fail("该手机号已是导游");
            JsonObject a = s.find("applications", "phoneNum", phone);
            if (a != null && a.get("status").getAsInt() != 1) return Backend.fail("该手机号已提交申请");
            return Backend.ok(null);
        });
        // multipart "file" (and "compress"): kept as sent, answered with the address it is served at
        b.route("POST /daoyouservice/upload/uploadPicture", r -> {
            Req.Part file = r.parts().stream().filter(p -> "file".equals(p.name) && p.filename != null).findFirst().orElse(null);
            if (file == null || file.bytes.length == 0) return Backend.fail("请选择图片");
            JsonObject u = new JsonObject();
            u.addProperty("name", UUID.randomUUID().toString().replace("-", "") + "_" + file.filename.replaceAll("[^A-Za-z0-9._-]", ""));
            u.addProperty("type", file.contentType == null ? "application/octet-stream" : file.contentType);
            u.addProperty("bytes", Base64.getEncoder().encodeToString(file.bytes));
            s.list("uploads").add(u);
            return Backend.ok(b.url() + "daoyouservice/upload/files/" + State.str(u, "name"));
        });
        b.route("GET /daoyouservice/upload/files/*", r -> {
            JsonObject u = s.find("uploads", "name", r.last());
            if (u == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", State.str(u, "type"))
                    .setBody(new Buffer().write(Base64.getDecoder().decode(State.str(u, "bytes"))));
        });
        // body {data{...}}: kept under its phone, in review (status 2); a refused one (1) may be sent again
        b.route("POST /daoyouservice/app/guideApply", r -> {
            JsonObject d = r.json().has("data") ? r.json().getAsJsonObject("data") : new JsonObject();
            for (String field : REQUIRED) {
                if (State.str(d, field).isEmpty()) return Backend.fail("申请资料不完整：" + field);
            }
            JsonObject old = s.find("applications", "phoneNum", State.str(d, "phoneNum"));
            if (old != null && old.get("status").getAsInt() != 1) return Backend.fail("该手机号已提交申请");
            if (old != null) s.list("applications").remove(old);
            JsonObject a = d.deepCopy();
            a.addProperty("status", 2);
            s.list("applications").add(a);
            return Backend.ok(null);
        });
        // the review state of the phone's application: 1 refused, 2 in review, 3 approved
        b.route("GET /daoyouservice/app/getProgresses", r -> {
            JsonObject a = s.find("applications", "phoneNum", String.valueOf(r.param("phoneNum")));
            return a == null ? Backend.fail("该手机号没有申请记录") : Backend.ok(a.get("status").getAsInt());
        });
    }

    /** The code in dark digits on a light ground with grey specks, 100x40. */
    private static byte[] draw(String code) throws Exception {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) img.setRGB(x, y, RANDOM.nextInt(12) == 0 ? 0xAAAAAA : 0xF4F4F4);
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            int left = 10 + i * 22, top = 4 + RANDOM.nextInt(6);
            for (int p = 0; p < 15; p++) {
                if (glyph.charAt(p) == '0') continue;
                for (int dx = 0; dx < 5; dx++) {
                    for (int dy = 0; dy < 5; dy++) img.setRGB(left + p % 3 * 5 + dx, top + p / 3 * 5 + dy, 0x1E3A8A);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
