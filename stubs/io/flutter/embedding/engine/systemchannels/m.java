package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the obfuscated Flutter engine reply to one method call: a() not implemented,
 * b(code, message, details) error, c(value) success. Keeps the reply it was given for the caller
 * to read and, like the engine, refuses a second reply.
 */
public class m implements MethodChannel.Result, io.flutter.plugin.common.q {
    /** "success", "error" or "notImplemented" once replied, else null. */
    public String kind;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;

    private void submit(String replyKind) {
        if (kind != null) {
            throw new IllegalStateException("Reply already submitted");
        }
        kind = replyKind;
    }

    public void a() {
        submit("notImplemented");
    }

    public void b(String code, String message, Object details) {
        submit("error");
        errorCode = code;
        errorMessage = message;
        errorDetails = details;
    }

    public void c(Object result) {
        submit("success");
        value = result;
    }
}
