package io.flutter.embedding.engine.systemchannels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the obfuscated text-input client configuration of Flutter: input type g (its type
 * c) and autofill j (its unique id a), read from the setClient JSON.
 */
public final class r {
    public final InputType g;
    public final Autofill j;

    public r(InputType inputType, Autofill autofill) {
        this.g = inputType;
        this.j = autofill;
    }

    public static r a(JSONObject json) throws JSONException, NoSuchFieldException {
        InputType inputType = new InputType(u.a(json.getJSONObject("inputType").getString("name")));
        JSONObject autofill = json.optJSONObject("autofill");
        return new r(inputType, autofill == null ? null : new Autofill(autofill.getString("uniqueIdentifier")));
    }

    public static final class InputType {
        public final u c;

        public InputType(u type) {
            this.c = type;
        }
    }

    public static final class Autofill {
        public final String a;

        public Autofill(String uniqueIdentifier) {
            this.a = uniqueIdentifier;
        }
    }
}
