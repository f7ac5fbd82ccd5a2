// Part of the stand-in backend (stubs/README.md): the guide's order history (video-call records, completed orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HistoryRoutes {
    static void register(Backend b) {
        // the guide's call records (videoCalls), newest first; addTime as the app reads it (with a fraction)
        b.route("GET /daoyouservice/app/getVideoCallrecordByGuideId", r -> {
            b.guide(r);
            List<JsonObject> calls = ofGuide(b.state().list("videoCalls"), r.param("guideKeyID"));
            calls.sort(Comparator.comparing((JsonObject c) -> State.str(c, "addTime")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject c : calls) {
                JsonObject row = c.deepCopy();
                if (!State.str(c, "addTime").contains(".")) row.addProperty("addTime", State.str(c, "addTime") + ".0");
                out.add(row);
            }
            return Backend.ok(out);
        });
        // body {enquireRemarks, keyID}: the remark of one of the guide's calls
        b.route("POST /daoyouservice/app/updateVideoCallrecordRemark", r -> {
            JsonObject g = b.guide(r), body = r.json();
            JsonObject call = b.state().find("videoCalls", "keyID", State.str(body, "keyID"));
            if (call == null || !State.str(call, "guideKeyID").equals(State.str(g, "keyID"))) return Backend.fail("没有这条视讯记录");
            call.addProperty("enquireRemarks", State.str(body, "enquireRemarks"));
            return Backend.ok(null);
        });
        // the guide's orders completed (completeTime set, as completionService does), latest first
        b.route("GET /daoyouservice/app/getHistoryOrder", r -> {
            b.guide(r);
            List<JsonObject> done = ofGuide(b.state().list("orders"), r.param("guideKeyID"));
            done.removeIf(o -> State.str(o, "completeTime").isEmpty());
            done.sort(Comparator.comparing((JsonObject o) -> State.str(o, "completeTime")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject o : done) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"orderID", "productName", "orderStatusName", "orderAmount", "touristNumber", "tripBeginTime", "completeTime"}) {
                    row.add(f, o.get(f));
                }
                row.addProperty("userNickName", State.str(o, "userName"));
                row.addProperty("userPhone", State.str(o, "contactsPhone"));
                out.add(row);
            }
            return Backend.ok(out);
        });
    }

    private static List<JsonObject> ofGuide(JsonArray records, String guideKeyID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : records) {
            if (State.str(e.getAsJsonObject(), "guideKeyID").equals(guideKeyID)) out.add(e.getAsJsonObject());
        }
        return out;
    }
}
