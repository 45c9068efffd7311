package io.flutter.embedding.engine.systemchannels;

/** Stand-in for the obfuscated Flutter text input type, named as the framework sends it. */
public enum u {
    TEXT("TextInputType.text"),
    NUMBER("TextInputType.number"),
    PHONE("TextInputType.phone"),
    EMAIL("TextInputType.emailAddress"),
    NONE("TextInputType.none");

    private final String name;

    u(String name) {
        this.name = name;
    }

    public static u a(String name) throws NoSuchFieldException {
        for (u type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        throw new NoSuchFieldException("No such TextInputType: " + name);
    }
}
