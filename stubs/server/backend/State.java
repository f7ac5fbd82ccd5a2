// Part of the stand-in backend (stubs/README.md): its state in memory, seeded from stubs/server/seed/*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import okhttp3.WebSocket;

/**
 * The seed's top-level keys (guides, agreements, ...) each hold a list of records, changed in
 * place by the handlers. The seed is every *.json file of the folder -Dbackend.seed, by default
 * stubs/server/seed from the working directory (the project root under Maven); files giving the
 * same key add to its list.
 */
public class State {
    private JsonObject data;
    /** Open server-side websockets by guide keyID. */
    public final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    State() {
        reset();
    }

    /** Back to the seed. */
    public synchronized void reset() {
        try {
            data = new JsonObject();
            try (Stream<Path> files = Files.list(Paths.get(System.getProperty("backend.seed", "stubs/server/seed")))) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                    JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : seed.entrySet()) list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The records under a top-level key; an empty list is created when missing. */
    public synchronized JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** The first record of list(key) whose field equals value, or null. */
    public synchronized JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    public JsonObject guide(String keyID) {
        return find("guides", "keyID", keyID);
    }

    /** A field as text, "" when missing or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
