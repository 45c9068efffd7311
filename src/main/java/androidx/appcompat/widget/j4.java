/*
 * Serves as one handler object for several unrelated callback roles: a Flutter method-channel
 * dispatcher for location and permission calls, a factory that assembles a scheduling object from
 * injected providers, a response handler that edits a looked-up user before passing it on, a JSON
 * request-body builder, and an intent handler for messaging plugins. Every role reads the same
 * seven untyped fields and casts them to a different type. An instance only works for the role its
 * constructor arguments were prepared for. Calling a method from another role fails with a
 * ClassCastException or a NullPointerException.
 */
package androidx.appcompat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.internal.firebase_auth_api.la;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class j4 implements MethodChannel.MethodCallHandler, com.google.android.datatransport.runtime.dagger.internal.b, com.google.android.gms.internal.firebase_auth_api.o0, com.google.android.gms.internal.firebase_auth_api.g0, io.flutter.embedding.engine.plugins.activity.b {
    /**
     * Each field's type depends on the role. In onMethodCall this holds a Context, in zza the
     * request-type string, in j and zza_2 the callback that receives errors, and in get a
     * Provider.
     */
    public Object delegate;
    public Object email;
    public Object newEmail;
    public Object idToken;
    public Object settings;
    public Object tenantId;
    public Object captchaResponse;

    /**
     * Stores the seven arguments as they are, with no checks. The caller must supply the types
     * that the role in use will cast to.
     */
    public j4(Object delegate, Object email, Object newEmail, Object idToken, Object settings, Object tenantId, Object captchaResponse) {
        this.delegate = delegate;
        this.email = email;
        this.newEmail = newEmail;
        this.idToken = idToken;
        this.settings = settings;
        this.tenantId = tenantId;
        this.captchaResponse = captchaResponse;
    }

    /**
     * Maps a numeric code to its request-type name, and zza maps the name back. For example, 6
     * becomes "EMAIL_SIGNIN", which zza writes as 6 again. A code with no name, such as 3, becomes
     * "REQUEST_TYPE_UNSET_ENUM_VALUE" and is written back as 0, not 3.
     */
    public static String requestTypeName(int i) {
        if (i != 1) {
            if (i != 4) {
                if (i != 6) {
                    if (i != 7) {
                        return "REQUEST_TYPE_UNSET_ENUM_VALUE";
                    }
                    return "VERIFY_AND_CHANGE_EMAIL";
                }
                return "EMAIL_SIGNIN";
            }
            return "VERIFY_EMAIL";
        }
        return "PASSWORD_RESET";
    }

    /**
     * The listener set lives in the idToken field, which this role treats as a HashSet.
     */
    public void addListener(io.flutter.plugin.common.s listener) {
        ((HashSet) this.idToken).add(listener);
    }

    /**
     * Each messaging plugin in the settings set sees the same intent in turn, and each keeps its
     * own record of recent message ids.
     */
    public void handleIntent(Intent intent) {
        for (io.flutter.plugins.firebase.messaging.f plugin : (HashSet<io.flutter.plugins.firebase.messaging.f>) this.settings) {
            plugin.getClass();
            Bundle bundle2 = null;
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The "google.message_id" key takes precedence, and "message_id" is only a
                    // fallback. When neither key is present, the id is null and no duplicate check
                    // is done.
                    String string = bundle.getString("google.message_id");
                    if (string == null) {
                        string = bundle.getString("message_id");
                    }
                    // Analytics are logged only once per message id.
                    ArrayDeque arrayDeque = plugin.b;
                    boolean duplicate = false;
                    if (string != null) {
                        if (arrayDeque.contains(string)) {
                            duplicate = true;
                        } else {
                            // The deque keeps at most the ten most recent ids. When the eleventh
                            // distinct id arrives, the oldest is dropped first, so an id seen
                            // eleven messages ago counts as new again.
                            if (arrayDeque.size() >= 10) {
                                arrayDeque.poll();
                            }
                            arrayDeque.add(string);
                        }
                    }
                    // For a duplicate id, bundle2 stays null, so the analytics step below is
                    // skipped for that plugin.
                    if (!duplicate) {
                        bundle2 = bundle.getBundle("gcm.n.analytics_data");
                    }
                }
            } catch (RuntimeException e) {
                Log.w("FLTFireMsgPlugin", "Failed to get analytics data from notification intent extras.", e);
            }
            // Analytics are recorded only when the extras carry that flag with the exact string
            // "1". A missing bundle, or one whose extras lookup threw, skips this step.
            if (bundle2 != null && "1".equals(bundle2.getString("google.c.a.e"))) {
                com.google.firebase.messaging.g0.g(bundle2);
            }
            // The plugin always receives the intent, even when the message was a duplicate or
            // analytics extraction failed.
            plugin.a(intent, true);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeListener(io.flutter.plugin.common.s listener) {
        ((HashSet) this.idToken).remove(listener);
    }

    // --- com.google.android.datatransport.runtime.dagger.internal.b ---

    @Override // com.google.android.datatransport.runtime.dagger.internal.b
    public Object get() {
        // Every call asks each provider again, so the returned object gets whatever instances the
        // providers give out at that moment.
        Context context = (Context) ((javax.inject.Provider) this.delegate).get();
        com.google.android.datatransport.runtime.backends.e registry = (com.google.android.datatransport.runtime.backends.e) ((javax.inject.Provider) this.email).get();
        SQLiteEventStore eventStore = (SQLiteEventStore) ((javax.inject.Provider) this.newEmail).get();
        // This slot is cast to y0 and its own get() is used, not the javax.inject.Provider
        // interface that the other slots use.
        androidx.appcompat.app.y0 scheduler = (androidx.appcompat.app.y0) ((androidx.appcompat.app.y0) this.idToken).get();
        Executor executor = (Executor) ((javax.inject.Provider) this.settings).get();
        SQLiteEventStore guardStore = (SQLiteEventStore) ((javax.inject.Provider) this.tenantId).get();
        // Two of the constructor arguments are created fresh on every call instead of coming from
        // providers. The last store argument comes from the captchaResponse slot.
        return new com.google.android.datatransport.runtime.scheduling.jobscheduling.l(context, registry, eventStore, scheduler, executor, guardStore, new com.google.android.material.shape.e(11), new com.baseflow.geolocator.location.i(11), (SQLiteEventStore) ((javax.inject.Provider) this.captchaResponse).get());
    }

    // --- com.google.android.gms.internal.firebase_auth_api.o0 ---

    @Override
    public void j(com.google.android.gms.internal.firebase_auth_api.h0 response) {
        // In this role, email and newEmail hold strings, and the remaining fields hold the flag,
        // the extra value, the target and the request passed on below.
        String newEmail = (String) this.newEmail;
        String email = (String) this.email;
        List users = ((com.google.android.gms.internal.firebase_auth_api.k1) response).a.a;
        // An empty or null user list ends the call here: the error goes to the delegate callback
        // and nothing is forwarded.
        if (users == null || users.isEmpty()) {
            ((com.google.android.gms.internal.firebase_auth_api.o0) this.delegate).zza_2("No users.");
            return;
        }
        List entries = null;
        // Only the first user in the response is edited and forwarded; any further users are
        // ignored.
        com.google.android.gms.internal.firebase_auth_api.m1 user = (com.google.android.gms.internal.firebase_auth_api.m1) users.get(0);
        com.google.android.gms.internal.firebase_auth_api.l1 info = user.f;
        if (info != null) {
            entries = info.a;
        }
        if (entries != null && !entries.isEmpty()) {
            // With an email, only the first entry whose d equals it gets newEmail, and if none
            // match, no entry changes. With no email, the first entry is updated whatever its d.
            if (!TextUtils.isEmpty(email)) {
                for (int i = 0; i < entries.size(); i++) {
                    if (((com.google.android.gms.internal.firebase_auth_api.s1) entries.get(i)).d.equals(email)) {
                        ((com.google.android.gms.internal.firebase_auth_api.s1) entries.get(i)).e = newEmail;
                        break;
                    }
                }
            } else {
                ((com.google.android.gms.internal.firebase_auth_api.s1) entries.get(0)).e = newEmail;
            }
        }
        // These assignments happen even when there were no entries to update, so the forwarded
        // user always carries the flag and the extra value.
        user.j = (Boolean) this.idToken;
        user.k = (com.google.firebase.auth.i0) this.settings;
        ((com.google.android.gms.internal.firebase_auth_api.a0) this.tenantId).p((com.google.android.gms.internal.firebase_auth_api.p1) this.captchaResponse, user);
    }

    /**
     * Failures from the request are passed unchanged to the same delegate callback that receives
     * "No users.".
     */
    @Override
    public void zza_2(String message) {
        ((com.google.android.gms.internal.firebase_auth_api.o0) this.delegate).zza_2(message);
    }

    // --- MethodChannel.MethodCallHandler ---

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // In this role, delegate is the Context, email is the permission manager, newEmail is the
        // location manager, settings maps request ids to running position clients, and tenantId is
        // the Activity.
        HashMap positionClients = (HashMap) this.settings;
        com.baseflow.geolocator.location.g locationManager = (com.baseflow.geolocator.location.g) this.newEmail;
        com.baseflow.geolocator.permission.c permissionManager = (com.baseflow.geolocator.permission.c) this.email;
        Object arguments = call.arguments;
        // Each branch sends exactly one reply through the result, either by its own call or
        // through a callback it hands on. Success goes through c and errors through b, with the
        // error's name and description.
        switch (call.method) {
            case "requestPermission":
                try {
                    io.flutter.embedding.engine.systemchannels.m reply = (io.flutter.embedding.engine.systemchannels.m) result;
                    com.baseflow.geolocator.g resultCallback = new com.baseflow.geolocator.g(reply, 0);
                    com.baseflow.geolocator.g errorCallback = new com.baseflow.geolocator.g(reply, 1);
                    // Passes the Activity, which may be null if none is attached, along with
                    // callbacks built over the same reply with variants 0 and 1.
                    permissionManager.c((Activity) this.tenantId, resultCallback, errorCallback);
                    return;
                } catch (com.baseflow.geolocator.errors.d e) {
                    com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDefinitionsNotFound;
                    ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                    return;
                }
            case "checkPermission":
                try {
                    // The reply is the permission status converted with toInt. A missing
                    // permission declaration is thrown and reported as
                    // permissionDefinitionsNotFound.
                    Integer status = Integer.valueOf(com.baseflow.geolocator.permission.c.a((Context) this.delegate).toInt());
                    ((io.flutter.embedding.engine.systemchannels.m) result).c(status);
                    return;
                } catch (com.baseflow.geolocator.errors.d e) {
                    com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDefinitionsNotFound;
                    ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                    return;
                }
            case "isLocationServiceEnabled": {
                Context context = (Context) this.delegate;
                androidx.appcompat.app.h0 listener = new androidx.appcompat.app.h0(7);
                io.flutter.embedding.engine.systemchannels.m reply = (io.flutter.embedding.engine.systemchannels.m) result;
                listener.b = reply;
                // With no Context, the branch replies locationServicesDisabled immediately and
                // does not create a client.
                if (context == null) {
                    locationManager.getClass();
                    com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.locationServicesDisabled;
                    reply.b(error.toString(), error.toDescription(), null);
                    return;
                }
                locationManager.getClass();
                // Creates a client that is not forced to use the location manager and has no
                // options. The listener answers the reply once the check completes.
                com.baseflow.geolocator.location.g.a(context, false, null).f(listener);
                return;
            }
            case "getLastKnownPosition": {
                try {
                    com.baseflow.geolocator.permission.b permission = com.baseflow.geolocator.permission.c.a((Context) this.delegate);
                    // Only whileInUse or always counts as granted; any other status replies
                    // permissionDenied before a client is made.
                    if (permission != com.baseflow.geolocator.permission.b.whileInUse && permission != com.baseflow.geolocator.permission.b.always) {
                        com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDenied;
                        ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                        return;
                    }
                } catch (com.baseflow.geolocator.errors.d e) {
                    com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDefinitionsNotFound;
                    ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                    return;
                }
                Boolean forceFlag = null;
                // Arguments may be null, a Map or a JSONObject. Any other type throws
                // ClassCastException. A missing key, or null arguments, means the location manager
                // is not forced.
                if (arguments == null) {
                    // no arguments: the location manager is not forced
                } else if (arguments instanceof Map) {
                    forceFlag = (Boolean) ((Map) arguments).get("forceLocationManager");
                } else {
                    if (!(arguments instanceof JSONObject)) {
                        throw new ClassCastException();
                    }
                    forceFlag = (Boolean) ((JSONObject) arguments).opt("forceLocationManager");
                }
                boolean forceLocationManager = forceFlag != null && forceFlag.booleanValue();
                io.flutter.embedding.engine.systemchannels.m reply = (io.flutter.embedding.engine.systemchannels.m) result;
                com.baseflow.geolocator.g positionCallback = new com.baseflow.geolocator.g(reply, 2);
                com.baseflow.geolocator.g errorCallback = new com.baseflow.geolocator.g(reply, 3);
                Context context = (Context) this.delegate;
                locationManager.getClass();
                // The two callbacks share one reply, as variants 2 and 3, so the outcome of the
                // last-known-position lookup answers the call.
                com.baseflow.geolocator.location.g.a(context, forceLocationManager, null).c(positionCallback, errorCallback);
                return;
            }
            case "getLocationAccuracy": {
                Context context = (Context) this.delegate;
                ((com.baseflow.geolocator.location.i) this.idToken).getClass();
                // Fine location wins over coarse. When the fine check returns 0, the result is
                // precise even if coarse would also pass. When neither returns 0, accuracy stays
                // null.
                com.baseflow.geolocator.location.j accuracy = com.google.android.gms.dynamite.g.d(context, "android.permission.ACCESS_FINE_LOCATION") == 0 ? com.baseflow.geolocator.location.j.precise : com.google.android.gms.dynamite.g.d(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ? com.baseflow.geolocator.location.j.reduced : null;
                // After the error reply, the next check also fails on null, so the branch returns
                // without a second reply.
                if (accuracy == null) {
                    com.baseflow.geolocator.errors.c permissionDenied = com.baseflow.geolocator.errors.c.permissionDenied;
                    ((io.flutter.embedding.engine.systemchannels.m) result).b(permissionDenied.toString(), permissionDenied.toDescription(), null);
                }
                if (accuracy != null) {
                    Integer ordinal = Integer.valueOf(accuracy.ordinal());
                    ((io.flutter.embedding.engine.systemchannels.m) result).c(ordinal);
                    return;
                }
                return;
            }
            case "getCurrentPosition": {
                try {
                    com.baseflow.geolocator.permission.b permission = com.baseflow.geolocator.permission.c.a((Context) this.delegate);
                    if (permission != com.baseflow.geolocator.permission.b.whileInUse && permission != com.baseflow.geolocator.permission.b.always) {
                        com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDenied;
                        ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                        return;
                    }
                } catch (com.baseflow.geolocator.errors.d e) {
                    com.baseflow.geolocator.errors.c error = com.baseflow.geolocator.errors.c.permissionDefinitionsNotFound;
                    ((io.flutter.embedding.engine.systemchannels.m) result).b(error.toString(), error.toDescription(), null);
                    return;
                }
                // This branch requires Map arguments. Null arguments throw a NullPointerException
                // at the first get.
                Map map = (Map) arguments;
                // A missing key defaults to false, but a non-Boolean value throws
                // ClassCastException.
                boolean forceLocationManager = map.get("forceLocationManager") != null ? ((Boolean) map.get("forceLocationManager")).booleanValue() : false;
                com.baseflow.geolocator.location.n options = com.baseflow.geolocator.location.n.a(map);
                String requestId = (String) map.get("requestId");

                // A one-element array gives both callbacks a single shared flag that either can
                // read or change.
                boolean[] handled = {false};
                com.baseflow.geolocator.location.k client = com.baseflow.geolocator.location.g.a((Context) this.delegate, forceLocationManager, options);
                // The client is registered under its requestId before it starts, so a cancel
                // arriving while it runs can find it. A repeated requestId replaces the earlier
                // client in this map.
                positionClients.put(requestId, client);
                Activity activity = (Activity) this.tenantId;
                io.flutter.embedding.engine.systemchannels.m reply = (io.flutter.embedding.engine.systemchannels.m) result;
                com.baseflow.geolocator.f positionCallback = new com.baseflow.geolocator.f(this, handled, client, requestId, reply);
                com.baseflow.geolocator.f errorCallback = new com.baseflow.geolocator.f(this, handled, client, requestId, reply);
                locationManager.a.add(client);
                // Both callbacks are built with identical arguments, and the client receives the
                // Activity, which may be null.
                client.d(activity, positionCallback, errorCallback);
                return;
            }
            case "openAppSettings": {
                Context context = (Context) this.delegate;
                boolean opened = false;
                try {
                    // If anything in the try throws, including a null Context, the reply is false
                    // instead of an error.
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The URI targets this app's own package, so the settings screen that opens is
                    // for this app.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // Adds three launch flags. This branch and openLocationSettings use the same
                    // three values.
                    intent.addFlags(268435456);
                    intent.addFlags(1073741824);
                    intent.addFlags(8388608);
                    context.startActivity(intent);
                    // This is reached only when startActivity returned without throwing; it does
                    // not confirm the user saw the screen.
                    opened = true;
                } catch (Exception e) {
                }
                Boolean success = Boolean.valueOf(opened);
                ((io.flutter.embedding.engine.systemchannels.m) result).c(success);
                return;
            }
            case "openLocationSettings": {
                Context context = (Context) this.delegate;
                boolean opened = false;
                try {
                    Intent intent = new Intent();
                    // Unlike app settings, no data URI is set, so the screen is not tied to this
                    // app.
                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(268435456);
                    intent.addFlags(1073741824);
                    intent.addFlags(8388608);
                    context.startActivity(intent);
                    opened = true;
                } catch (Exception e) {
                }
                Boolean success = Boolean.valueOf(opened);
                ((io.flutter.embedding.engine.systemchannels.m) result).c(success);
                return;
            }
            case "cancelGetCurrentPosition": {
                // Needs Map arguments, like getCurrentPosition. A requestId with no client still
                // replies with null, so cancelling twice does no harm.
                Map map = (Map) arguments;
                String requestId = (String) map.get("requestId");
                com.baseflow.geolocator.location.k client = (com.baseflow.geolocator.location.k) positionClients.get(requestId);
                // e() is called only when a client is registered under this id; the entry is
                // removed either way.
                if (client != null) {
                    client.e();
                }
                positionClients.remove(requestId);
                ((io.flutter.embedding.engine.systemchannels.m) result).c(null);
                return;
            }
            // Method names not handled above are answered through the reply's a(), with no value.
            default:
                ((io.flutter.embedding.engine.systemchannels.m) result).a();
                return;
        }
    }

    // --- com.google.android.gms.internal.firebase_auth_api.g0 ---

    @Override
    public String zza() throws JSONException {
        // Builds the request body as a JSON string. Optional values are written only when
        // non-null, so absent keys mean unset rather than null.
        JSONObject json = new JSONObject();
        String requestType = (String) this.delegate;
        // A null request type throws NullPointerException here, which happens with the no-argument
        // constructor.
        requestType.getClass();
        // PASSWORD_RESET keeps the starting value 1, and any unknown name, including the unset
        // placeholder, is written as 0.
        int i = 1;
        switch (requestType) {
            case "EMAIL_SIGNIN": i = 6; break;
            case "PASSWORD_RESET": break;
            case "VERIFY_AND_CHANGE_EMAIL": i = 7; break;
            case "VERIFY_EMAIL": i = 4; break;
            default: i = 0; break;
        }
        // The number is written, not the name. For example, "VERIFY_EMAIL" produces
        // "requestType":4.
        json.put("requestType", i);
        String email = (String) this.email;
        if (email != null) {
            json.put("email", email);
        }
        String newEmail = (String) this.newEmail;
        if (newEmail != null) {
            json.put("newEmail", newEmail);
        }
        String idToken = (String) this.idToken;
        if (idToken != null) {
            json.put("idToken", idToken);
        }
        com.google.firebase.auth.a settings = (com.google.firebase.auth.a) this.settings;
        // The two boolean settings are written whenever settings exist, but each string setting is
        // written only when present.
        if (settings != null) {
            json.put("androidInstallApp", settings.e);
            json.put("canHandleCodeInApp", ((com.google.firebase.auth.a) this.settings).g);
            String continueUrl = ((com.google.firebase.auth.a) this.settings).a_3;
            if (continueUrl != null) {
                json.put("continueUrl", continueUrl);
            }
            String iosBundleId = ((com.google.firebase.auth.a) this.settings).b;
            if (iosBundleId != null) {
                json.put("iosBundleId", iosBundleId);
            }
            String iosAppStoreId = ((com.google.firebase.auth.a) this.settings).c;
            if (iosAppStoreId != null) {
                json.put("iosAppStoreId", iosAppStoreId);
            }
            String androidPackageName = ((com.google.firebase.auth.a) this.settings).d;
            if (androidPackageName != null) {
                json.put("androidPackageName", androidPackageName);
            }
            String androidMinimumVersion = ((com.google.firebase.auth.a) this.settings).f;
            if (androidMinimumVersion != null) {
                json.put("androidMinimumVersion", androidMinimumVersion);
            }
            String dynamicLinkDomain = ((com.google.firebase.auth.a) this.settings).j;
            if (dynamicLinkDomain != null) {
                json.put("dynamicLinkDomain", dynamicLinkDomain);
            }
            String linkDomain = ((com.google.firebase.auth.a) this.settings).k;
            if (linkDomain != null) {
                json.put("linkDomain", linkDomain);
            }
        }
        String tenantId = (String) this.tenantId;
        if (tenantId != null) {
            json.put("tenantId", tenantId);
        }
        // A captcha response and the client type are mutually exclusive. With a response, the body
        // goes to la.H under "captchaResp". Without one, the body gets "clientType" instead.
        String captchaResponse = (String) this.captchaResponse;
        if (captchaResponse != null) {
            la.H(json, "captchaResp", captchaResponse);
        } else {
            json.put("clientType", "CLIENT_TYPE_ANDROID");
        }
        return json.toString();
    }

    /**
     * Only the request type is set, and the other six fields stay null, so zza writes just
     * requestType and clientType.
     */
    public j4(int requestType) {
        this.delegate = requestTypeName(requestType);
    }

    /**
     * Every field stays null. The public fields must be set before use, because zza would throw on
     * the null request type.
     */
    public j4() {}
}
