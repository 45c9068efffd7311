/*
 * Acts as one callback object that many unrelated callers share: each method casts target and
 * payload to the types it needs, and kind picks which branch runs. The component-factory method
 * either builds a platform-info record from the app Context or times a component factory inside a
 * trace section. The persistence function reads events for a transport context, tops the list up
 * from the other priorities and attaches each event's metadata rows. The other methods forward a
 * completed Task, a boolean answer, a signature map or a key to the object held in target, with
 * payload as the extra argument. The three fields are final and set once, so a single instance
 * always follows the same branch.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;

import androidx.appcompat.app.y0;
import androidx.appcompat.widget.u;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.PrimitiveRegistry;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.payu.india.Interfaces.HashCompletionListener;
import com.payu.india.Model.DeviceIdRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.ShowPhonePeCallback;
import com.phonepe.intent.sdk.api.UserValidityCallback;

import io.flutter.plugins.firebase.auth.n;
import io.flutter.plugins.firebase.auth.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import io.flutter.plugins.firebase.auth.Result;

// Shared callback whose behaviour is selected by {@code kind}.
public final class j implements com.google.android.datatransport.runtime.synchronization.b, com.google.android.datatransport.runtime.scheduling.persistence.d, PrimitiveWrapper.PrimitiveFactory, OnCompleteListener, Continuation, com.google.firebase.components.f, HashCompletionListener, ShowPhonePeCallback {
    /**
     * Chooses the switch branch in a, b, onComplete and onResponse; each method sends any value it
     * does not list to its default branch.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so pairing a kind with the wrong target or payload
     * type fails with ClassCastException only when the callback runs.
     */
    public final Object target;
    public final Object payload;

    public j(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * For kind 6 the result is a platform-info record of target as name and a value read from the
     * Context; for any other kind the component's own factory builds the result.
     */
    @Override
    public Object a(u container) {
        final int kind = this.kind;
        final Object payload = this.payload;
        final String name = (String) this.target;
        switch (kind) {
            case 6:
                com.google.crypto.tink.signature.internal.b extractor = (com.google.crypto.tink.signature.internal.b) payload;
                Context context = (Context) container.a(Context.class);
                int attribute = extractor.a;
                // Stays empty when the ApplicationInfo is null, when no device-type feature
                // matches, or when no installer name comes back.
                String value = "";
                switch (attribute) {
                    // Gives the SDK level as a decimal string, so a targetSdkVersion of 33 becomes
                    // "33"; attribute 16 does the same with minSdkVersion.
                    case 15:
                        ApplicationInfo appInfo = context.getApplicationInfo();
                        if (appInfo != null) {
                            value = String.valueOf(appInfo.targetSdkVersion);
                        }
                        break;
                    case 16:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.minSdkVersion);
                        }
                        break;
                    case 17:
                        // Features are checked in the order tv, watch, auto, embedded and the
                        // first match wins, so a device reporting both television and watch yields
                        // "tv".
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else {
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                                value = "watch";
                            } else {
                                if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                                    value = "auto";
                                } else {
                                    // The SDK level is tested first, so hasSystemFeature is never
                                    // asked about embedded below API 26 because && stops early.
                                    if (Build.VERSION.SDK_INT >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                                        value = "embedded";
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // Covers every attribute other than 15, 16 and 17; a null installer name
                        // leaves the value empty.
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                        }
                }
                return new com.google.firebase.platforminfo.a(name, value);
            default:
                com.google.firebase.components.c component = (com.google.firebase.components.c) payload;
                try {
                    // Opening the section inside try and closing it in finally keeps begin and end
                    // paired on the thread even when the factory throws.
                    Trace.beginSection(name);
                    return component.f.a(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    /**
     * Fills the list up to the limit config.b, first from the context's own priority and then from
     * the others, and makes one metadata query for all collected ids.
     */
    @Override
    public Object apply(Object db) {
        com.google.android.datatransport.runtime.scheduling.persistence.f store = (com.google.android.datatransport.runtime.scheduling.persistence.f) this.target;
        com.google.android.datatransport.runtime.i transportContext = (com.google.android.datatransport.runtime.i) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) db;
        com.google.android.datatransport.runtime.scheduling.persistence.a config = store.d;
        int limit = config.b;
        ArrayList events = store.t(database, transportContext, limit);
        // Priorities are tried in declaration order, skipping the context's own one, which was
        // read first; with a limit of 200 and 150 events already read, the next priority may add
        // at most 50.
        for (com.google.android.datatransport.d priority : com.google.android.datatransport.d.values()) {
            if (priority != transportContext.c) {
                int remaining = limit - events.size();
                // After each added batch the room left is worked out again; at zero the loop
                // stops, so later priorities are never queried.
                if (remaining <= 0) {
                    break;
                }
                // The new context copies transportContext.a and transportContext.b and only swaps
                // the priority.
                y0 contextBuilder = com.google.android.datatransport.runtime.i.a();
                contextBuilder.H(transportContext.a);
                // A null priority aborts the whole load instead of giving a partial list.
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                } else {
                    contextBuilder.d_2 = priority;
                    contextBuilder.c_2 = transportContext.b;
                    events.addAll(store.t(database, contextBuilder.j(), remaining));
                }
            }
        }
        // Maps each event id, boxed as Long, to the set of name/value pairs read for it.
        HashMap metadata = new HashMap();
        StringBuilder sb = new StringBuilder();
        sb.append("event_id IN (");
        // Commas go between the ids only, so ids 3, 7 and 9 give the clause event_id IN (3,7,9).
        for (int i = 0; i < events.size(); i++) {
            sb.append(((com.google.android.datatransport.runtime.scheduling.persistence.b) events.get(i)).a);
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), (String[]) null, (String) null, (String) null, (String) null);
        // The finally block closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set set = (Set) metadata.get(eventId);
                // A set is made only when an id first shows up, so events with no metadata rows
                // never get a map key.
                if (set == null) {
                    set = new HashSet();
                    metadata.put(eventId, set);
                }
                set.add(new com.google.android.datatransport.runtime.scheduling.persistence.e(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        // ListIterator.set swaps each record in place, so the order of the list stays as read;
        // events with no metadata stay unchanged.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            com.google.android.datatransport.runtime.scheduling.persistence.b event = (com.google.android.datatransport.runtime.scheduling.persistence.b) listIterator.next();
            long id = event.a;
            if (metadata.containsKey(id)) {
                // A builder comes from event.c, gets each name/value pair through g, and i builds
                // the updated value that replaces the record with the same id and context.
                u eventBuilder = event.c.c();
                for (com.google.android.datatransport.runtime.scheduling.persistence.e entry : (Set<com.google.android.datatransport.runtime.scheduling.persistence.e>) metadata.get(id)) {
                    eventBuilder.g(entry.a, entry.b);
                }
                com.google.android.datatransport.runtime.i eventContext = event.b;
                com.google.android.datatransport.runtime.h updated = eventBuilder.i();
                listIterator.set(new com.google.android.datatransport.runtime.scheduling.persistence.b(id, eventContext, updated));
            }
        }
        return events;
    }

    /**
     * Kind 0 deletes the events whose ids are in the payload; any other kind passes each
     * name/count pair of the payload map to the store's u with the INVALID_PAYLOD reason. Both
     * return null.
     */
    @Override
    public Object b() {
        final int kind = this.kind;
        final Object payload = this.payload;
        final l uploader = (l) this.target;
        switch (kind) {
            case 0:
                Iterable iterable = (Iterable) payload;
                com.google.android.datatransport.runtime.scheduling.persistence.f store = (com.google.android.datatransport.runtime.scheduling.persistence.f) uploader.d;
                // Calling getClass throws NullPointerException at once when uploader.d is null,
                // before any SQL is built.
                store.getClass();
                // An empty iterable runs no statement at all, so no DELETE with an empty id list
                // is ever compiled.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + com.google.android.datatransport.runtime.scheduling.persistence.f.w(iterable);
                    SQLiteDatabase database = store.c();
                    database.compileStatement(sql).execute();
                }
                return null;
            default:
                HashMap<String, Integer> counts = (HashMap<String, Integer>) payload;
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    ((com.google.android.datatransport.runtime.scheduling.persistence.f) uploader.f).u(entry.getValue().intValue(), com.google.android.datatransport.runtime.firebase.transport.c.INVALID_PAYLOD, entry.getKey());
                }
                return null;
        }
    }

    /**
     * Finds the primitive for the entry's key, asking the registry for the wrapper's input
     * primitive class; a GeneralSecurityException from the lookup passes on to the caller.
     */
    @Override
    public Object create(KeysetHandleInterface.Entry entry) throws java.security.GeneralSecurityException {
        return ((PrimitiveRegistry) this.target).getPrimitive(entry.getKey(), ((PrimitiveWrapper) this.payload).getInputPrimitiveClass());
    }

    /**
     * Kind 4 ignores the task and passes the stored intent to the messaging service. Kinds 11 to
     * 23 hand the task and callback to p.a (14, 15, 16, 18, 19, 20, 23) or p.b (11, 12, 13, 17,
     * 21, 22). Any other kind reports the result to the callback itself.
     */
    @Override
    public void onComplete(Task task) {
        final int kind = this.kind;
        final Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 4:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) target;
                Intent intent = (Intent) payload;
                firebaseMessagingService.a(intent);
                return;
            case 11: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                // getClass on the plugin only works as a null check; the call that follows is
                // static.
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 12: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 13: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 14: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 15: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 16: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 17: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 18: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 19: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 20: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            case 21: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 22: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.b(task, callback);
                return;
            }
            case 23: {
                p plugin = (p) target;
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) payload;
                plugin.getClass();
                p.a(task, callback);
                return;
            }
            default:
                io.flutter.plugins.firebase.auth.g callback = (io.flutter.plugins.firebase.auth.g) target;
                com.google.firebase.auth.internal.e user = (com.google.firebase.auth.internal.e) payload;
                // On success the callback gets a Result wrapping the value _COROUTINE.a.P builds
                // from the stored user; on failure the task's exception is turned into an n and
                // wrapped as Result.Failure, so either way the callback runs exactly once.
                if (task.isSuccessful()) {
                    Object success = Result.constructor_impl(_COROUTINE.a.P(user));
                    callback.invoke(Result.box_impl(success));
                    return;
                }
                n throwable = android.support.v4.media.session.a.J(task.getException());
                Object failure = Result.constructor_impl(new Result.Failure(throwable));
                callback.invoke(Result.box_impl(failure));
                return;
        }
    }

    /**
     * Kind 9 passes the answer on with a jmjou.d target and a show callback; any other kind passes
     * it with a String target and a user-validity callback.
     */
    @Override
    public void onResponse(boolean answer) {
        switch (this.kind) {
            case 9:
                PhonePe.irjuc((jmjou.d) this.target, (ShowPhonePeCallback) this.payload, answer);
                break;
            default:
                PhonePe.irjuc((String) this.target, (UserValidityCallback) this.payload, answer);
                break;
        }
    }

    @Override
    public void onSignatureGenerated(HashMap map) {
        // Hands the generated signature map to V2ApiTask.a along with the stored task and
        // device-id request.
        V2ApiTask.a((V2ApiTask) this.target, (DeviceIdRequest) this.payload, map);
    }

    /**
     * Removes the stored key from the deduplicator's b_2 map and returns the same task, so the
     * chain goes on with its result unchanged.
     */
    @Override
    public Object then(Task task) {
        com.google.firebase.messaging.i deduplicator = (com.google.firebase.messaging.i) this.target;
        String key = (String) this.payload;
        // The removal holds the deduplicator's monitor, which serializes it with any other code
        // that locks the same object.
        synchronized (deduplicator) {
            ((androidx.collection.ArrayMap) deduplicator.b_2).remove(key);
            return task;
        }
    }
}
