// Part of the stand-in backend (stubs/README.md): a video call's endpoints (the caller's profile, the call record, the hang-up,
// the engine log upload, the guide's coming orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class VideoRoutes {
    static void register(Backend b) {
        // ?keyID: a tourist's profile
        b.route("GET /daoyouservice/admin/getUserInfo", r -> {
            b.guide(r);
            JsonObject user = b.state().find("users", "keyID", String.valueOf(r.param("keyID")));
            if (user == null) return Backend.fail("用户不存在");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"nickName", "phone", "headPortraitURL"}) data.add(field, user.get(field));
            return Backend.ok(data);
        });
        // {guideKeyID, data{orderid, second, type}}: the call's length so far (type 0) or at its end
        b.route("POST /daoyouservice/app/videoCallRecord", r -> {
            JsonObject data = r.json().getAsJsonObject("data");
            JsonObject call = call(b, r, data == null ? "" : State.str(data, "orderid"));
            if (call == null) return Backend.fail("通话记录不存在");
            call.addProperty("second", data.get("second").getAsInt());
            call.addProperty("type", data.get("type").getAsInt());
            return Backend.ok(null);
        });
        // {data: why it ended, userId: the tourist, guideKeyID}: ends the guide's open call with that tourist
        b.route("POST /daoyouservice/app/hangUpVideo", r -> {
            JsonObject g = b.guide(r);
            JsonObject body = r.json();
            for (JsonElement e : b.state().list("videoCalls")) {
                JsonObject call = e.getAsJsonObject();
                if (State.str(call, "guideKeyID").equals(State.str(g, "keyID")) && !State.str(call, "status").equals("ended")
                        && State.str(call, "userKeyID").equals(State.str(body, "userId"))) {
                    call.addProperty("status", "ended");
                    call.addProperty("endRemark", State.str(body, "data"));
                    return Backend.ok(null);
                }
            }
            return Backend.fail("没有进行中的通话");
        });
        // {data{source, phone, phoneModel, niceName, content}}: an app's log, kept as it came
        b.route("POST /daoyouservice/miniprogram/addOperateLogInfo", r -> {
            JsonObject log = r.json().getAsJsonObject("data");
            if (log == null || State.str(log, "content").isEmpty()) return Backend.fail("日志为空");
            log.addProperty("addTime", time("yyyy-MM-dd HH:mm:ss", new Date()));
            b.state().list("operateLogs").add(log);
            return Backend.ok(null);
        });
        // ?guideKeyID: the guide's orders from today on, soonest first (their day is kept as days from today)
        b.route("GET /daoyouservice/app/getRecentlyOrder", r -> {
            JsonObject g = b.guide(r);
            List<JsonObject> coming = new ArrayList<>();
            for (JsonElement e : b.state().list("recentOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (State.str(o, "guideKeyID").equals(State.str(g, "keyID")) && o.get("inDays").getAsInt() >= 0) coming.add(o);
            }
            coming.sort(Comparator.comparingInt((JsonObject o) -> o.get("inDays").getAsInt()).thenComparing(o -> State.str(o, "visitTime")));
            JsonArray out = new JsonArray();
            for (JsonObject o : coming) {
                JsonObject order = o.deepCopy();
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, order.remove("inDays").getAsInt());
                order.addProperty("tripBeginTime", time("yyyy-MM-dd", day.getTime()) + " 00:00:00");
                order.remove("guideKeyID");
                out.add(order);
            }
            return Backend.ok(out);
        });
    }

    /** A tourist calls the guide: the new call's record (its keyID is the order id the call carries). */
    public static JsonObject newCall(State state, String guideKeyID, String userKeyID) {
        JsonObject user = state.find("users", "keyID", userKeyID), call = new JsonObject();
        call.addProperty("keyID", UUID.randomUUID().toString().replace("-", ""));
        call.addProperty("guideKeyID", guideKeyID);
        call.addProperty("userKeyID", userKeyID);
        call.addProperty("nickName", user == null ? "" : State.str(user, "nickName"));
        call.addProperty("userHeadPortraitURL", user == null ? "" : State.str(user, "headPortraitURL"));
        call.addProperty("addTime", time("yyyy-MM-dd HH:mm:ss", new Date()));
        call.addProperty("second", 0);
        call.addProperty("type", 0);
        call.addProperty("enquireRemarks", "");
        call.addProperty("status", "calling");
        state.list("videoCalls").add(call);
        return call;
    }

    /** The request's guide's call record by its keyID, or null. */
    private static JsonObject call(Backend b, Req r, String keyID) {
        JsonObject call = b.state().find("videoCalls", "keyID", keyID);
        return call != null && State.str(call, "guideKeyID").equals(State.str(b.guide(r), "keyID")) ? call : null;
    }

    private static String time(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
