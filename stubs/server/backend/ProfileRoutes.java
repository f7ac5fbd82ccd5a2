// Part of the stand-in backend (stubs/README.md): the guide's profile edits, company and password.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ProfileRoutes {
    /** What the profile editor may change on the guide's record. */
    private static final String[] EDITABLE = {"guideName", "headPortraitURL", "tag", "workDate", "scenicLocation", "details"};

    static void register(Backend b) {
        // body {keyID, guideName, headPortraitURL, tag, workDate, scenicLocation, details}: getGuideInfo shows them after
        b.route("POST /daoyouservice/app/updateGuideInfo", r -> {
            JsonObject g = b.guide(r), body = r.json();
            if (!State.str(g, "keyID").equals(State.str(body, "keyID"))) return Backend.fail("只能修改自己的资料");
            for (String field : EDITABLE) {
                if (body.has(field) && !body.get(field).isJsonNull()) g.add(field, body.get(field));
            }
            return Backend.ok(null);
        });
        // the company whose guideKeyIDs hold the guide
        b.route("GET /daoyouservice/app/getMyCompany", r -> {
            b.guide(r);
            for (JsonElement e : b.state().list("companies")) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("guideKeyIDs")) {
                    if (id.getAsString().equals(r.param("guideKeyID"))) return Backend.ok(e);
                }
            }
            return Backend.fail("未加入企业");
        });
        // body {keyID, oldPassword, password}: with the stored hex MD5 as oldPassword, the new one replaces it (login checks it)
        b.route("POST /daoyouservice/app/updatePwd", r -> {
            JsonObject g = b.guide(r), body = r.json();
            String hash = State.str(body, "password");
            if (!State.str(g, "keyID").equals(State.str(body, "keyID"))) return Backend.fail("只能修改自己的密码");
            if (!State.str(g, "password").equalsIgnoreCase(State.str(body, "oldPassword"))) return Backend.fail("原密码错误");
            if (!hash.matches("[0-9a-fA-F]{32}")) return Backend.fail("密码格式错误");
            if (hash.equalsIgnoreCase(State.str(g, "password"))) return Backend.fail("新密码与原密码相同");
            g.addProperty("password", hash.toLowerCase());
            return Backend.ok(null);
        });
    }
}
