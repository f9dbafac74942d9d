package db;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads JSON text into the given type with Gson.
 */
public class JsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
