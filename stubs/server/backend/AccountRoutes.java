// Part of the stand-in backend (stubs/README.md): login and the app's agreements.
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class AccountRoutes {
    static void register(Backend b) {
        // body {account, password}: password is the hex MD5 of the plain text, as the guide's record keeps it
        b.route("POST /daoyouservice/app/login", r -> {
            JsonObject body = r.json();
            JsonObject g = b.state().find("guides", "phone", body.has("account") ? body.get("account").getAsString() : "");
            if (g == null || !State.str(g, "password").equalsIgnoreCase(body.has("password") ? body.get("password").getAsString() : "")) {
                return Backend.fail("账号或密码错误");
            }
            g.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            JsonObject data = g.deepCopy();
            data.remove("password");
            return Backend.ok(data);
        });
        b.route("GET /daoyouservice/app/getAppAgreement", r -> Backend.ok(b.state().list("agreements")));
    }
}
