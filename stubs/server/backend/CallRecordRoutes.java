// Part of the stand-in backend (stubs/README.md): the guide's side of a call's record (videoCallRecords, made by /stub/call).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CallRecordRoutes {
    static void register(Backend b) {
        // {guideKeyID, data{orderid, second, type}}: the call's length so far
        b.route("POST /daoyouservice/app/videoCallRecord", r -> {
            b.guide(r);
            JsonObject data = r.json().getAsJsonObject("data");
            JsonObject call = null;
            for (JsonElement e : SocketRoutes.calls(b.state(), r.header("guideKeyID"))) {
                if (State.str(e.getAsJsonObject(), "keyID").equals(State.str(data, "orderid"))) call = e.getAsJsonObject();
            }
            if (call == null) return Backend.fail("没有这条通话记录");
            call.addProperty("second", data.get("second").getAsInt());
            return Backend.ok(null);
        });
        // {data: remark, userId, guideKeyID}: the guide's last call with that user ends, with the remark
        b.route("POST /daoyouservice/app/hangUpVideo", r -> {
            b.guide(r);
            JsonObject body = r.json();
            JsonObject call = null;
            for (JsonElement e : SocketRoutes.calls(b.state(), r.header("guideKeyID"))) {
                if (State.str(e.getAsJsonObject(), "userKeyID").equals(State.str(body, "userId"))) call = e.getAsJsonObject();
            }
            if (call == null) return Backend.fail("没有这次通话");
            call.addProperty("status", "ended");
            if (!State.str(body, "data").isEmpty()) call.addProperty("enquireRemarks", State.str(body, "data"));
            return Backend.ok(null);
        });
    }
}
