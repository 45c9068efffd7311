package io.flutter.plugins.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the obfuscated Flutter auth plug-in's task hand-off: a passes a finished task's result
 * to the callback, b only its success; a failed task passes its error (see media.session.a.J).
 * An instance is the plug-in the host hands the task listener.
 */
public final class p {
    private static void reply(Task task, g callback, boolean withResult) {
        Object value = task.isSuccessful()
                ? (withResult ? task.getResult() : null)
                : new Result.Failure(android.support.v4.media.session.a.J(task.getException()));
        callback.invoke(Result.box_impl(value));
    }

    public static void a(Task task, g callback) {
        reply(task, callback, true);
    }

    public static void b(Task task, g callback) {
        reply(task, callback, false);
    }
}
