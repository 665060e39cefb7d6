package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import app.model.Author;
import app.model.VideoInfo2;

/**
 * Reads the video feed API's JSON answers (PlaylistApi) into the feed model. A list answer is either an
 * array or an object holding the array under "data", "items", "list" or "result"; entries that are not
 * objects are skipped. Parsed items are appended to the given list.
 */
public final class PlaylistParser {
    private static final Gson GSON = new Gson();
    private static final String[] LIST_KEYS = { "data", "items", "list", "result" };

    private PlaylistParser() {
    }

    private static JsonArray listOf(String json, String... keys) {
        JsonElement root = JsonParser.parseString(json);
        if (root.isJsonArray()) {
            return root.getAsJsonArray();
        }
        if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            for (String key : keys) {
                if (object.has(key) && object.get(key).isJsonArray()) {
                    return object.getAsJsonArray(key);
                }
            }
            for (String key : LIST_KEYS) {
                if (object.has(key) && object.get(key).isJsonArray()) {
                    return object.getAsJsonArray(key);
                }
            }
        }
        return new JsonArray();
    }

    private static <T> void readInto(JsonArray array, Class<T> type, List<T> out) {
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                out.add(GSON.fromJson(e, type));
            }
        }
    }

    /** The videos of a list answer. */
    public static void parseVideos(String json, List<VideoInfo2> out) {
        readInto(listOf(json, "videos"), VideoInfo2.class, out);
    }

    /** The channels (authors) of a list answer. */
    public static void parseAuthors(String json, List<Author> out) {
        readInto(listOf(json, "authors", "channels"), Author.class, out);
    }

    /** The categories of the full list answer. */
    public static void parseCategories(String json, List<Author> out) {
        readInto(listOf(json, "categories"), Author.class, out);
    }

    /** The search words of a suggestion answer. */
    public static void parseSuggestions(String json, List<String> out) {
        for (JsonElement e : listOf(json, "suggestions")) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            }
        }
    }

    /** Copies the fields of a detail answer (the object itself or its "data") onto the video. */
    public static void parseVideoDetail(String json, VideoInfo2 video) {
        JsonElement root = JsonParser.parseString(json);
        if (root.isJsonObject() && root.getAsJsonObject().has("data") && root.getAsJsonObject().get("data").isJsonObject()) {
            root = root.getAsJsonObject().get("data");
        }
        if (!root.isJsonObject()) {
            return;
        }
        VideoInfo2 detail = GSON.fromJson(root, VideoInfo2.class);
        for (java.lang.reflect.Field f : VideoInfo2.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !root.getAsJsonObject().has(f.getName())) {
                continue;
            }
            try {
                f.set(video, f.get(detail));
            } catch (IllegalAccessException ignored) {
                // public fields only
            }
        }
    }
}
