// Plain stand-in for DataFixerUpper (com.mojang.serialization.JsonOps), not the real thing.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The JSON format (gson elements). */
public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * DataFixerUpper's JsonOps also has a COMPRESSED instance; only INSTANCE exists here.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement fromPlain(Object plain) {
        if (plain == null) return JsonNull.INSTANCE;
        if (plain instanceof Map<?, ?> map) {
            JsonObject obj = new JsonObject();
            map.forEach((k, v) -> obj.add(String.valueOf(k), fromPlain(v)));
            return obj;
        }
        if (plain instanceof List<?> list) {
            JsonArray arr = new JsonArray();
            for (Object o : list) arr.add(fromPlain(o));
            return arr;
        }
        if (plain instanceof String s) return new JsonPrimitive(s);
        if (plain instanceof Number n) return new JsonPrimitive(n);
        if (plain instanceof Boolean b) return new JsonPrimitive(b);
        throw new IllegalArgumentException("no JSON form for " + plain);
    }

    @Override
    public Object toPlain(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        if (value.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            value.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toPlain(e.getValue())));
            return map;
        }
        if (value.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            value.getAsJsonArray().forEach(e -> list.add(toPlain(e)));
            return list;
        }
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsNumber();
        return p.getAsString();
    }
}
