package io.flutter.embedding.engine.systemchannels;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the obfuscated Flutter text editing state: text a, selection base b and extent c. */
public final class t {
    public final String a;
    public final int b;
    public final int c;

    public t(String text, int selectionBase, int selectionExtent) {
        this.a = text;
        this.b = selectionBase;
        this.c = selectionExtent;
    }

    public static t a(JSONObject json) throws JSONException {
        return new t(json.getString("text"), json.getInt("selectionBase"), json.getInt("selectionExtent"));
    }
}
