// Part of the stand-in backend (stubs/README.md): the guide's orders, profile and service switches.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class HomeRoutes {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(Backend b) {
        // body {guideKeyID, data{type "1" current / "2" completed, pageIndex, pageSize}}
        b.route("POST /daoyouservice/app/getGuideOrderList", r -> {
            String guide = State.str(b.guide(r), "keyID");
            JsonObject page = r.json().getAsJsonObject("data");
            boolean completed = "2".equals(State.str(page, "type"));
            int index = Math.max(1, page.get("pageIndex").getAsInt()), size = Math.max(1, page.get("pageSize").getAsInt());
            JsonArray all = new JsonArray();
            for (JsonElement e : b.state().list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (guide.equals(State.str(o, "guideKeyID")) && completed == !State.str(o, "completeTime").isEmpty()) {
                    all.add(withTimeType(o));
                }
            }
            JsonArray rows = new JsonArray();
            for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) rows.add(all.get(i));
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("totalNum", all.size());
            dto.put("totalPage", (all.size() + size - 1) / size);
            dto.put("pageIndex", index);
            dto.put("pageSize", size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pageDto", dto);
            data.put("bizListInfo", rows);
            return Backend.ok(data);
        });
        // body {data: orderID, guideKeyID}: an order in service becomes completed (history)
        b.route("POST /daoyouservice/app/completionService", r -> {
            String guide = State.str(b.guide(r), "keyID");
            JsonObject o = b.state().find("orders", "orderID", State.str(r.json(), "data"));
            if (o == null || !guide.equals(State.str(o, "guideKeyID")) || !State.str(o, "completeTime").isEmpty()) {
                return Backend.fail("订单不存在或已完成");
            }
            if (withTimeType(o).get("timeType").getAsInt() != 1) return Backend.fail("订单尚未开始服务");
            o.addProperty("completeTime", new SimpleDateFormat(TIME).format(new Date()));
            o.addProperty("orderStatusID", 4);
            o.addProperty("orderStatusName", "已完成");
            return Backend.ok(null);
        });
        b.route("GET /daoyouservice/app/getGuideInfo", r -> {
            b.guide(r);
            JsonObject g = b.state().guide(r.param("guideKeyID"));
            if (g == null) return Backend.fail("导游不存在");
            JsonObject data = g.deepCopy();
            data.remove("password");
            data.remove("token");
            return Backend.ok(data);
        });
        // body {guideKeyID, data{type 0 open / 1 close}}; login reads serviceStatus and isFull 0 as open
        b.route("POST /daoyouservice/app/switchGuideService", r -> switchTo(b, r, "serviceStatus"));
        b.route("POST /daoyouservice/app/switchVideoCall", r -> switchTo(b, r, "isFull"));
    }

    private static Object switchTo(Backend b, Req r, String field) {
        JsonObject g = b.guide(r);
        int type = r.json().getAsJsonObject("data").get("type").getAsInt();
        if (type == 0 && !"1".equals(State.str(g, "accountStatus"))) return Backend.fail("账号已停用，不能开启服务");
        g.addProperty(field, type);
        return Backend.ok(null);
    }

    /**
     * The order with serviceTime (set from serviceMinutes after now the first time it is read) and
     * timeType: 1 in service, 2 starting within a day, 3 booked for a later day.
     */
    static JsonObject withTimeType(JsonObject o) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        if (State.str(o, "serviceTime").isEmpty()) {
            String time = format.format(new Date(System.currentTimeMillis() + o.get("serviceMinutes").getAsLong() * 60_000));
            o.addProperty("serviceTime", time);
            o.addProperty("bookingDateTime", time);
            o.addProperty("tripBeginTime", time);
        }
        long left = format.parse(State.str(o, "serviceTime")).getTime() - System.currentTimeMillis();
        o.addProperty("timeType", left <= 0 ? 1 : left < 86_400_000 ? 2 : 3);
        return o;
    }
}
