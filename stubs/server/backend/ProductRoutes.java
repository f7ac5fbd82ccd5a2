// Part of the stand-in backend (stubs/README.md): the guide's offline products (routes), and sharing them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A product record keeps the fields of app/getProductDetails plus routeType (1 a company line,
 * listed for every guide; 3 a guide's own design, listed for that guide only).
 */
class ProductRoutes {
    private static final String[] DETAIL_FIELDS = {"productName", "tag", "picture", "scenicLocation", "details",
            "guideContent", "collectionPlace", "lat", "lon", "careItem", "serviceContent"};

    static void register(Backend b) {
        // body {data{pageNum, routeType (0 all), productName, pageSize}}: one page of the products the guide sees
        b.route("POST /daoyouservice/app/getProductList", r -> {
            JsonObject g = b.guide(r);
            JsonObject q = r.json().getAsJsonObject("data");
            int type = q.get("routeType").getAsInt();
            int size = q.has("pageSize") ? q.get("pageSize").getAsInt() : 20;
            int page = Math.max(1, q.get("pageNum").getAsInt());
            String name = State.str(q, "productName");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : b.state().list("products")) {
                JsonObject p = e.getAsJsonObject();
                if (visible(p, g) && (type == 0 || p.get("routeType").getAsInt() == type) && State.str(p, "productName").contains(name)) hits.add(p);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject p : hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size))) {
                JsonObject row = new JsonObject();
                row.addProperty("productKeyID", State.str(p, "keyID"));
                for (String f : new String[]{"productName", "tag", "picture", "scenicLocation"}) row.addProperty(f, State.str(p, f));
                row.add("price", p.get("price"));
                row.add("routeType", p.get("routeType"));
                row.addProperty("routeTypeRemark", p.get("routeType").getAsInt() == 1 ? "公司线路" : "定制线路");
                row.addProperty("signature", State.str(g, "guideName"));
                rows.add(row);
            }
            Map<String, Object> pageDto = new LinkedHashMap<>();
            pageDto.put("offSet", (page - 1) * size);
            pageDto.put("pageIndex", page);
            pageDto.put("pageSize", size);
            pageDto.put("totalNum", hits.size());
            pageDto.put("totalPage", (hits.size() + size - 1) / size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bizListInfo", rows);
            data.put("pageDto", pageDto);
            return Backend.ok(data);
        });
        b.route("GET /daoyouservice/app/getProductDetails", r -> {
            JsonObject p = product(b, r.param("productKeyID"), b.guide(r), false);
            return p == null ? Backend.fail("线路不存在") : Backend.ok(p);
        });
        // body {data{productName, price, ..., keyID (only when editing)}}: a new own design, or the edited one
        b.route("POST /daoyouservice/app/insertCustomizedProduct", r -> {
            JsonObject g = b.guide(r);
            JsonObject d = r.json().getAsJsonObject("data");
            JsonObject p;
            if (State.str(d, "keyID").isEmpty()) {
                p = new JsonObject();
                p.addProperty("keyID", "p" + UUID.randomUUID().toString().substring(0, 8));
                p.addProperty("guideKeyID", State.str(g, "keyID"));
                p.addProperty("routeType", 3);
                b.state().list("products").add(p);
            } else if ((p = product(b, State.str(d, "keyID"), g, true)) == null) {
                return Backend.fail("只能编辑自己的定制线路");
            }
            for (String f : DETAIL_FIELDS) p.addProperty(f, State.str(d, f));
            p.add("price", d.get("price"));
            return Backend.ok(State.str(p, "keyID"));
        });
        b.route("GET /daoyouservice/app/deleteProduct", r -> {
            JsonObject p = product(b, r.param("productKeyID"), b.guide(r), true);
            if (p == null) return Backend.fail("只能删除自己的定制线路");
            b.state().list("products").remove(p);
            return Backend.ok("");
        });
        // the users who consulted the guide, whom a route can be sent to
        b.route("GET /daoyouservice/app/getShareUser", r -> {
            String guide = State.str(b.guide(r), "keyID");
            JsonArray users = new JsonArray();
            for (JsonElement e : b.state().list("shareUsers")) {
                if (State.str(e.getAsJsonObject(), "guideKeyID").equals(guide)) users.add(e);
            }
            return Backend.ok(users);
        });
        // body {data{routeKeyID, userKeyIDs}}: the route goes to each user's messages
        b.route("POST /daoyouservice/app/shareMyRouteByMessage", r -> {
            JsonObject g = b.guide(r);
            JsonObject d = r.json().getAsJsonObject("data");
            if (product(b, State.str(d, "routeKeyID"), g, false) == null) return Backend.fail("线路不存在");
            JsonArray ids = d.getAsJsonArray("userKeyIDs");
            for (JsonElement id : ids) {
                if (b.state().find("shareUsers", "userKeyID", id.getAsString()) == null) return Backend.fail("用户不存在");
            }
            for (JsonElement id : ids) {
                JsonObject m = new JsonObject();
                m.addProperty("guideKeyID", State.str(g, "keyID"));
                m.addProperty("userKeyID", id.getAsString());
                m.addProperty("routeKeyID", State.str(d, "routeKeyID"));
                m.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                b.state().list("routeMessages").add(m);
            }
            Map<String, Object> ok = Backend.ok(String.valueOf(ids.size()));
            ok.put("message", "已分享给" + ids.size() + "位用户");
            return ok;
        });
        // body {data{routeKeyID}}: the share card: the route's paragraphs, its first cover picture and a QR code of its link
        b.route("POST /daoyouservice/app/shareMyRouteByQr", r -> {
            JsonObject g = b.guide(r);
            JsonObject p = product(b, State.str(r.json().getAsJsonObject("data"), "routeKeyID"), g, false);
            if (p == null) return Backend.fail("线路不存在");
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("backgroundImage", State.str(p, "picture").split("\\|")[0]);
            card.put("qrCode", "data:image/png;base64," + qrPng(b.url() + "share/route?routeKeyID=" + State.str(p, "keyID") + "&guideKeyID=" + State.str(g, "keyID")));
            card.put("message", State.str(p, "details"));
            return Backend.ok(card);
        });
    }

    private static boolean visible(JsonObject p, JsonObject guide) {
        return p.get("routeType").getAsInt() == 1 || State.str(p, "guideKeyID").equals(State.str(guide, "keyID"));
    }

    /** The product by keyID if the guide sees it (own: only if it is the guide's own design), else null. */
    private static JsonObject product(Backend b, String keyID, JsonObject guide, boolean own) {
        JsonObject p = b.state().find("products", "keyID", keyID == null ? "" : keyID);
        if (p == null || !visible(p, guide) || own && p.get("routeType").getAsInt() != 3) return null;
        return p;
    }

    /** The text as a QR code, 4 pixels a module, PNG in base64. */
    private static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int scale = 4;
        BufferedImage img = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, m.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
