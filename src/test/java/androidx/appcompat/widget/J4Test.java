/*
 * Robolectric tests that build j4 through several constructors and check what each one produces:
 * JSON request bodies, edits to user records, newly built uploaders, replies to location method
 * calls, listener bookkeeping and logged notification opens. The location tests share a fixture
 * that is rebuilt before each test: a real Activity, a map of running requests, and g and c
 * instances passed into j4. Tests inspect those same objects to see what j4 changed. Each method
 * call goes through call(), which returns the reply object. Replies that arrive later are checked
 * after a permission result or a simulated location is pushed in.
 */
package androidx.appcompat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baseflow.geolocator.location.j;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.l;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.internal.firebase_auth_api.a0;
import com.google.android.gms.internal.firebase_auth_api.k1;
import com.google.android.gms.internal.firebase_auth_api.l1;
import com.google.android.gms.internal.firebase_auth_api.m1;
import com.google.android.gms.internal.firebase_auth_api.o0;
import com.google.android.gms.internal.firebase_auth_api.p1;
import com.google.android.gms.internal.firebase_auth_api.s1;

import io.flutter.embedding.engine.systemchannels.m;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class J4Test {
    /**
     * Permission names as the platform spells them; the declarations and grants below must use
     * these exact strings.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";

    private Application app;
    private Activity activity;
    /**
     * Passed to the plugin and keyed by requestId; tests read it to see whether a
     * getCurrentPosition request is still pending.
     */
    private HashMap<String, Object> running;
    private com.baseflow.geolocator.location.g locations;
    private com.baseflow.geolocator.permission.c permissions;
    private j4 plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        running = new HashMap<>();
        locations = new com.baseflow.geolocator.location.g();
        permissions = new com.baseflow.geolocator.permission.c();
        plugin = locationPlugin(app);
        // Only FINE and COARSE are declared by default. With only INTERNET declared,
        // requestPermission replies PERMISSION_DEFINITIONS_NOT_FOUND, as
        // requestPermissionAsksAndAnswersLater shows.
        declarePermissions(FINE, COARSE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider start enabled, so isLocationServiceEnabled replies true
        // and getCurrentPosition can be answered from a simulated GPS fix.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private j4 locationPlugin(Context context) {
        // Only the context varies between calls, so tests can pass null or a wrapping context
        // while reusing the shared fixture objects.
        return new j4(context, permissions, locations, new com.baseflow.geolocator.location.i(0), running, activity, null);
    }

    private void declarePermissions(String... names) {
        // Replaces the requested-permission list Robolectric reports for this package, so each
        // test controls which permissions count as declared.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = names;
    }

    /**
     * Returns the reply without waiting. A null kind means nothing has been answered yet, so
     * asynchronous methods can be completed later and checked on the same object.
     */
    private static m call(j4 plugin, String method, Object arguments) {
        m reply = new m();
        plugin.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    private static void assertError(String code, m reply) {
        assertEquals("error", reply.kind);
        assertEquals(code, reply.errorCode);
    }

    /**
     * Longitude and time are fixed and only latitude varies, so tests tell fixes apart by it: 1.5
     * for the last known fix, 3.0 and 4.0 for current ones.
     */
    private static Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.5);
        location.setTime(1000);
        return location;
    }

    @Test
    public void emailActionRequestBody() throws Exception {
        // The single-int constructor echoes 6 as requestType and adds a client type; the body
        // holds exactly those two keys.
        JSONObject signIn = new JSONObject(new j4(6).zza());
        assertEquals(6, signIn.getInt("requestType"));
        assertEquals("CLIENT_TYPE_ANDROID", signIn.getString("clientType"));
        assertEquals(2, signIn.length());
        // Not every input is echoed: 3 serializes as requestType 0.
        assertEquals(0, new JSONObject(new j4(3).zza()).getInt("requestType"));

        com.google.firebase.auth.a settings = new com.google.firebase.auth.a();
        settings.a_3 = "https://example.org/done";
        settings.g = true;
        // The change-email action maps to requestType 7. The third argument becomes newEmail, the
        // settings supply continueUrl and canHandleCodeInApp (from g = true), and the last
        // argument becomes captchaResp.
        JSONObject change = new JSONObject(new j4("VERIFY_AND_CHANGE_EMAIL", "a@x.io", "b@x.io", "tok", settings, null, "cap").zza());
        assertEquals(7, change.getInt("requestType"));
        assertEquals("b@x.io", change.getString("newEmail"));
        assertEquals("https://example.org/done", change.getString("continueUrl"));
        assertFalse(change.getBoolean("androidInstallApp"));
        assertTrue(change.getBoolean("canHandleCodeInApp"));
        assertEquals("cap", change.getString("captchaResp"));
        // Optional values that were not given are left out of the body rather than written as
        // null.
        assertFalse(change.has("clientType") || change.has("tenantId") || change.has("iosBundleId"));
    }

    @Test
    public void appliesEmailChangeToFirstMatchingEntry() {
        List<String> errors = new ArrayList<>();
        // Collects failure messages so the empty-list case can be checked below.
        o0 delegate = new o0() {
            @Override public void j(com.google.android.gms.internal.firebase_auth_api.h0 response) {}
            @Override public void zza_2(String message) { errors.add(message); }
        };
        a0 callbacks = new a0();
        p1 tokens = new p1();
        j4 apply = new j4(delegate, "old@x", "new@x", Boolean.TRUE, new com.google.firebase.auth.i0(), callbacks, tokens);
        m1 user = new m1();
        // Only the second entry matches the old address; the first entry must stay unchanged.
        user.f = new l1(List.of(new s1("x@x"), new s1("old@x")));
        List<m1> users = new ArrayList<>(List.of(user));
        // Applying the response rewrites the matching entry and sets the user's j flag to the
        // Boolean passed in. It also hands both the user and the token object to the callbacks.
        apply.j(new k1(users));
        assertEquals("x@x", ((s1) user.f.a.get(0)).e);
        assertEquals("new@x", ((s1) user.f.a.get(1)).e);
        assertEquals(Boolean.TRUE, user.j);
        assertSame(user, callbacks.user);
        assertSame(tokens, callbacks.tokens);

        // An empty user list is reported through zza_2 with the message "No users." rather than
        // thrown.
        apply.j(new k1(new ArrayList<>()));
        assertEquals(List.of("No users."), errors);
    }

    @Test
    public void uploaderProviderBuildsNewUploaderEachCall() {
        // Null-backed stores are enough here because the test only compares object identity.
        SQLiteEventStore store = new SQLiteEventStore(null, null);
        SQLiteEventStore health = new SQLiteEventStore(null, null);
        androidx.appcompat.app.y0 scheduler = new androidx.appcompat.app.y0(null, 0);
        Provider<Object> storeProvider = () -> store;
        // The same store provider fills two constructor slots, and the executor runs each task
        // inline on the calling thread.
        j4 provider = new j4((Provider<Object>) () -> app, (Provider<Object>) com.google.android.datatransport.runtime.backends.e::new,
                storeProvider, new androidx.appcompat.app.y0(scheduler, 0), (Provider<Object>) () -> (java.util.concurrent.Executor) Runnable::run,
                storeProvider, (Provider<Object>) () -> health);
        l uploader = (l) provider.get();
        assertSame(app, uploader.a);
        assertSame(store, uploader.d);
        assertSame(scheduler, uploader.c);
        assertSame(health, uploader.f);
        assertEquals(11, uploader.h.a);
        assertEquals(11, uploader.i.a);
        // get() builds a new instance on every call rather than caching one.
        assertNotSame(uploader, provider.get());
    }

    @Test
    public void requestPermissionAsksAndAnswersLater() {
        // There is no reply yet; the request is answered only once the permission result arrives.
        m reply = call(plugin, "requestPermission", null);
        assertNull(reply.kind);
        // The activity was asked with c's REQUEST_CODE, and the result delivered below carries the
        // same code so it can be matched.
        assertEquals(com.baseflow.geolocator.permission.c.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(FINE);
        // FINE is granted before the result is delivered, so the stored reply completes with
        // whileInUse.
        permissions.onRequestPermissionsResult(com.baseflow.geolocator.permission.c.REQUEST_CODE, new String[]{FINE}, new int[]{0});
        assertEquals(com.baseflow.geolocator.permission.b.whileInUse.toInt(), reply.value);

        declarePermissions("android.permission.INTERNET");
        assertError("PERMISSION_DEFINITIONS_NOT_FOUND", call(plugin, "requestPermission", null));
    }

    @Test
    public void checkPermissionRepliesStatus() {
        // No grants gives denied. COARSE plus BACKGROUND gives always, so FINE is not needed for
        // that status.
        assertEquals(com.baseflow.geolocator.permission.b.denied.toInt(), call(plugin, "checkPermission", null).value);
        shadowOf(app).grantPermissions(COARSE, BACKGROUND);
        assertEquals(com.baseflow.geolocator.permission.b.always.toInt(), call(plugin, "checkPermission", null).value);
    }

    @Test
    public void locationServiceEnabledAndMissingContext() {
        assertEquals(Boolean.TRUE, call(plugin, "isLocationServiceEnabled", null).value);
        // A null context makes the service check reply with an error rather than false.
        assertError("LOCATION_SERVICES_DISABLED", call(locationPlugin(null), "isLocationServiceEnabled", null));
    }

    @Test
    public void lastKnownPosition() {
        // Without a grant the reply is an error, not an empty position.
        assertError("PERMISSION_DENIED", call(plugin, "getLastKnownPosition", null));
        shadowOf(app).grantPermissions(FINE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(1.5));
        // With forceLocationManager the fix is read from LocationManager, which the shadow seeded
        // with latitude 1.5.
        m reply = call(plugin, "getLastKnownPosition", Map.of("forceLocationManager", true));
        assertEquals(1.5, ((Map) reply.value).get("latitude"));
        // Arguments that are not a map throw ClassCastException out of onMethodCall instead of
        // producing an error reply.
        assertThrows(ClassCastException.class, () -> call(plugin, "getLastKnownPosition", "force"));
    }

    @Test
    public void locationAccuracy() {
        assertError("PERMISSION_DENIED", call(plugin, "getLocationAccuracy", null));
        shadowOf(app).grantPermissions(COARSE);
        // Accuracy is replied as the enum ordinal: reduced with only COARSE granted, precise once
        // FINE is also granted.
        assertEquals(j.reduced.ordinal(), call(plugin, "getLocationAccuracy", null).value);
        shadowOf(app).grantPermissions(FINE);
        assertEquals(j.precise.ordinal(), call(plugin, "getLocationAccuracy", null).value);
    }

    @Test
    public void currentPositionAndCancel() {
        shadowOf(app).grantPermissions(FINE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // While it waits, the request is stored in the running map under its requestId and adds
        // one entry to locations.a.
        m first = call(plugin, "getCurrentPosition", Map.of("requestId", "r1"));
        assertNull(first.kind);
        assertEquals(1, locations.a.size());
        assertTrue(running.containsKey("r1"));
        shadowOf(manager).simulateLocation(location(3.0));
        // Idling the main looper delivers the simulated fix. Afterwards the reply holds latitude
        // 3.0, and both the running map and locations.a are empty again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3.0, ((Map) first.value).get("latitude"));
        assertTrue(running.isEmpty() && locations.a.isEmpty());

        m second = call(plugin, "getCurrentPosition", Map.of("requestId", "r2"));
        // Cancelling replies success with a null value and removes r2, so the later fix leaves
        // r2's reply unanswered.
        m cancel = call(plugin, "cancelGetCurrentPosition", Map.of("requestId", "r2"));
        assertEquals("success", cancel.kind);
        assertNull(cancel.value);
        assertTrue(running.isEmpty());
        shadowOf(manager).simulateLocation(location(4.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.kind);
        // Cancelling a requestId that was never started still replies success.
        assertEquals("success", call(plugin, "cancelGetCurrentPosition", Map.of("requestId", "zz")).kind);
    }

    @Test
    public void opensSettingsScreens() {
        assertEquals(Boolean.TRUE, call(plugin, "openAppSettings", null).value);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        // App settings open on the app's own details page, using a package: data URI.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        assertEquals(Boolean.TRUE, call(plugin, "openLocationSettings", null).value);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // This context throws SecurityException from startActivity, which checks that the failure
        // becomes a false reply.
        Context refusing = new ContextWrapper(app) {
            @Override public void startActivity(Intent intent) { throw new SecurityException("no"); }
        };
        assertEquals(Boolean.FALSE, call(locationPlugin(refusing), "openLocationSettings", null).value);
        // An unknown method name replies notImplemented.
        assertEquals("notImplemented", call(plugin, "nope", null).kind);
    }

    @Test
    public void listenerSetKeepsOneEntry() {
        HashSet<Object> listeners = new HashSet<>();
        // The fourth argument is the listener set itself, so the test reads additions and removals
        // straight from it.
        j4 registry = new j4(null, null, null, listeners, null, null, null);
        io.flutter.plugin.common.s listener = new io.flutter.plugin.common.s() {};
        registry.addListener(listener);
        // Adding the same listener twice still leaves one entry.
        registry.addListener(listener);
        assertEquals(1, listeners.size());
        registry.removeListener(listener);
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void notificationOpenLogsOncePerMessageId() {
        io.flutter.plugins.firebase.messaging.f messaging = new io.flutter.plugins.firebase.messaging.f();
        j4 handler = new j4(null, null, null, null, new HashSet<>(List.of(messaging)), null, null);
        // OPENS is static, so it is cleared first to keep earlier tests from affecting the counts.
        com.google.firebase.messaging.g0.OPENS.clear();
        Bundle analytics = new Bundle();
        analytics.putString("google.c.a.e", "1");
        Intent open = new Intent().putExtra("google.message_id", "m1").putExtra("gcm.n.analytics_data", analytics);
        handler.handleIntent(open);
        // A repeat open of the same message id is not logged again, so OPENS stays at 1.
        handler.handleIntent(open);
        assertEquals(1, com.google.firebase.messaging.g0.OPENS.size());
        // After ten intents carrying other ids, opening m1 once more is logged a second time and
        // OPENS reaches 2.
        for (int i = 0; i < 10; i++) {
            handler.handleIntent(new Intent().putExtra("message_id", "n" + i));
        }
        handler.handleIntent(open);
        assertEquals(2, com.google.firebase.messaging.g0.OPENS.size());
        handler.handleIntent(new Intent());
        // Every handleIntent call reaches the listener whether or not it was logged: 2 + 10 + 1 +
        // 1 = 14 opens, counting the empty intent.
        assertEquals(14, messaging.opened.size());
    }
}
