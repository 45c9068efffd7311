/*
 * Robolectric tests that build j from an int first argument plus different companions, then check
 * each result. The results covered are platform attribute values, traced component creation,
 * event-store queries, deletes and drop counts, an AEAD primitive, and answers passed on to
 * messaging, auth and payment callbacks. Each test gets a fresh in-memory database built from
 * SQLiteEventStore.SCHEMA, which is closed after the test. The event helper writes rows directly,
 * so the store's queries run against known contents.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.appcompat.widget.u;

import com.google.android.datatransport.d;
import com.google.android.datatransport.runtime.i;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.b;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeyStatus;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.aead.AesGcmKey;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveRegistry;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.crypto.tink.util.SecretBytes;
import com.google.firebase.installations.local.e;
import com.google.firebase.platforminfo.a;

import io.flutter.plugins.firebase.auth.g;
import io.flutter.plugins.firebase.auth.j0;
import io.flutter.plugins.firebase.auth.n;
import io.flutter.plugins.firebase.auth.p;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class JTest {
    private Application app;
    private SQLiteDatabase db;
    private SQLiteEventStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null name makes SQLiteOpenHelper open an in-memory database, so every test starts
        // empty.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, null, null, 1) {
            @Override public void onCreate(SQLiteDatabase database) {
                // The schema is split on semicolons because execSQL runs one statement per call.
                for (String sql : SQLiteEventStore.SCHEMA.split(";")) {
                    database.execSQL(sql);
                }
            }
            @Override public void onUpgrade(SQLiteDatabase database, int from, int to) {}
        };
        store = new SQLiteEventStore(helper, new com.google.android.datatransport.runtime.scheduling.persistence.a(3));
        // The database is taken from the store, so the rows the test writes are the ones the store
        // reads.
        db = store.c();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Metadata arrives as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * metadata[k + 1]. Priority is stored as the enum ordinal, and transport_name as t followed by
     * the id.
     */
    private void event(long id, d priority, String... metadata) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("backend_name", "cct");
        row.put("priority", priority.ordinal());
        row.put("transport_name", "t" + id);
        db.insert("events", null, row);
        for (int k = 0; k < metadata.length; k += 2) {
            ContentValues entry = new ContentValues();
            entry.put("event_id", id);
            entry.put("name", metadata[k]);
            entry.put("value", metadata[k + 1]);
            db.insert("event_metadata", null, entry);
        }
    }

    private l uploader() {
        // The same store fills three constructor slots; the other dependencies stay null because
        // the tests below only touch the database.
        return new l(app, null, store, null, null, store, null, null, store);
    }

    @Test
    public void platformAttributeVersion() {
        u container = new u();
        // The factory reads the Context from the container's component map.
        container.components.put(Context.class, app);
        // Marking the device as a watch makes the device-form attribute come out as "watch".
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        a device = (a) new j(6, "device-form", new com.google.crypto.tink.signature.internal.b(17)).a(container);
        assertEquals("device-form", device.a);
        assertEquals("watch", device.b);
        a target = (a) new j(6, "target-sdk", new com.google.crypto.tink.signature.internal.b(15)).a(container);
        assertEquals(String.valueOf(app.getApplicationInfo().targetSdkVersion), target.b);
        j installer = new j(6, "installer", new com.google.crypto.tink.signature.internal.b(99));
        // When no installer is recorded, the value is an empty string, not null.
        assertEquals("", ((a) installer.a(container)).b);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "store app/x");
        // Some characters are replaced: "store app/x" becomes "store_app_x", with the space and
        // the slash each turned into an underscore.
        assertEquals("store_app_x", ((a) installer.a(container)).b);
    }

    @Test
    public void tracedComponentFactory() {
        u container = new u();
        assertEquals("made", new j(1, "X", new com.google.firebase.components.c(c -> "made")).a(container));
        // A throwing factory passes its exception through unchanged.
        assertThrows(IllegalStateException.class, () -> new j(1, "Y", new com.google.firebase.components.c(c -> {
            throw new IllegalStateException("boom");
        })).a(container));
        // The trace section is closed even when the factory throws, so none stay open and both
        // names appear among the finished sections.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertTrue(ShadowTrace.getPreviousSections().containsAll(List.of("X", "Y")));
    }

    @Test
    public void loadsPendingEventsWithMetadata() {
        // Event 3 carries the pair k=v twice, and it comes back as a single map entry.
        event(3, d.DEFAULT, "k", "v", "k", "v");
        event(7, d.DEFAULT);
        event(9, d.VERY_LOW, "x", "y");
        // Four rows are written, but the query returns only 3, 7 and 9, in id order; 11 is left
        // out.
        event(11, d.HIGHEST);
        List<b> events = (List<b>) new j(0, store, new i("cct", null, d.DEFAULT)).apply(db);
        List<Long> ids = new ArrayList<>();
        for (b loaded : events) {
            ids.add(loaded.a);
        }
        assertEquals(List.of(3L, 7L, 9L), ids);
        assertEquals(Map.of("k", "v"), events.get(0).c.d);
        assertTrue(events.get(1).c.d.isEmpty());
        assertEquals(Map.of("x", "y"), events.get(2).c.d);
        assertEquals("t9", events.get(2).c.a);
        // Loaded events keep their transport_name and priority: t9 with VERY_LOW.
        assertEquals(d.VERY_LOW, events.get(2).b.c);
    }

    @Test
    public void deletesEventsById() {
        event(1, d.DEFAULT);
        event(2, d.DEFAULT);
        event(3, d.DEFAULT);
        // An empty id list deletes nothing, so all three rows remain.
        new j(0, uploader(), List.of()).b();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "events"));
        new j(0, uploader(), List.of(1L, 3L)).b();
        // Deleting ids 1 and 3 leaves only row 2.
        assertEquals("2", DatabaseUtils.stringForQuery(db, "SELECT group_concat(_id) FROM events", null));
    }

    @Test
    public void recordsInvalidPayloadDrops() {
        HashMap<String, Integer> counts = new HashMap<>(Map.of("src", 3));
        // After two calls with src=3, the stored row reads reason 5 and a count of 3 + 3 = 6.
        new j(1, uploader(), counts).b();
        new j(1, uploader(), counts).b();
        assertEquals("src|5|6", DatabaseUtils.stringForQuery(db,
                "SELECT log_source || '|' || reason || '|' || events_dropped_count FROM log_event_dropped", null));
    }

    @Test
    public void buildsCryptoPrimitive() throws Exception {
        // Only the AesGcmKey to Aead constructor is registered, so the entry's primitive can only
        // be built through it.
        PrimitiveRegistry registry = PrimitiveRegistry.builder()
                .registerPrimitiveConstructor(PrimitiveConstructor.create(AesGcmJce::create, AesGcmKey.class, Aead.class)).build();
        PrimitiveWrapper<Aead, Aead> wrapper = new PrimitiveWrapper<Aead, Aead>() {
            // wrap returns null, so the working Aead checked below cannot come from the wrapper.
            @Override public Aead wrap(KeysetHandleInterface keyset, PrimitiveFactory<Aead> factory) { return null; }
            @Override public Class<Aead> getPrimitiveClass() { return Aead.class; }
            @Override public Class<Aead> getInputPrimitiveClass() { return Aead.class; }
        };
        AesGcmKey key = AesGcmKey.builder().setParameters(AesGcmParameters.builder().setKeySizeBytes(16).setIvSizeBytes(12)
                .setTagSizeBytes(16).setVariant(AesGcmParameters.Variant.NO_PREFIX).build()).setKeyBytes(SecretBytes.randomBytes(16)).build();
        KeysetHandleInterface.Entry entry = new KeysetHandleInterface.Entry() {
            @Override public Key getKey() { return key; }
            @Override public KeyStatus getStatus() { return KeyStatus.ENABLED; }
            @Override public int getId() { return 1; }
            @Override public boolean isPrimary() { return true; }
        };
        // Round-tripping "hello" with empty associated data shows the primitive was built from the
        // entry's key.
        Aead aead = (Aead) new j(0, registry, wrapper).create(entry);
        byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(plain, aead.decrypt(aead.encrypt(plain, new byte[0]), new byte[0]));
    }

    @Test
    public void messagingServiceFinishesIntentWhateverTheOutcome() {
        com.google.firebase.messaging.FirebaseMessagingService service = new com.google.firebase.messaging.FirebaseMessagingService();
        Intent intent = new Intent("x");
        // A failed task and a successful task each record the intent in finished, once per call.
        new j(4, service, intent).onComplete(Tasks.forException(new Exception("failed")));
        new j(4, service, intent).onComplete(Tasks.forResult(null));
        assertEquals(List.of(intent, intent), service.finished);
    }

    @Test
    public void forwardsAuthTasks() {
        e reply = new e();
        Task<String> done = Tasks.forResult("v");
        // Variants 11 and 14 answer the same task differently: 11 sends a list holding null, and
        // 14 sends a list holding the result "v".
        new j(11, new p(), new g(reply, 1)).onComplete(done);
        new j(14, new p(), new g(reply, 1)).onComplete(done);
        assertEquals(Arrays.asList(Arrays.asList((Object) null), List.of("v")), reply.sent);
    }

    @Test
    public void repliesWithCurrentUser() {
        e reply = new e();
        com.google.firebase.auth.internal.e user = new com.google.firebase.auth.internal.e("u1");
        // On success, the first reply is a list whose first element carries the user's id, u1.
        new j(0, new g(reply, 2), user).onComplete(Tasks.forResult(null));
        assertEquals("u1", ((j0) ((List) reply.sent.get(0)).get(0)).a);
        // An n exception built from "E", "m" and null is replied as the list of those three
        // values.
        new j(0, new g(reply, 2), user).onComplete(Tasks.forException(new n("E", "m", null)));
        assertEquals(Arrays.asList("E", "m", null), reply.sent.get(1));
    }

    @Test
    public void passesUpiAppAnswersOn() {
        List<Boolean> answers = new ArrayList<>();
        // Each callback receives the boolean unchanged, in call order.
        new j(9, new jmjou.d(), (com.phonepe.intent.sdk.api.ShowPhonePeCallback) answers::add).onResponse(true);
        new j(0, "user", (com.phonepe.intent.sdk.api.UserValidityCallback) answers::add).onResponse(false);
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void handsSignatureToDeviceIdCall() {
        com.payu.india.Tasks.V2ApiTask task = new com.payu.india.Tasks.V2ApiTask();
        com.payu.india.Model.DeviceIdRequest request = new com.payu.india.Model.DeviceIdRequest();
        HashMap<String, String> signature = new HashMap<>(Map.of("signature", "s1"));
        // The same request and signature map are handed to the task, which the test checks by
        // identity.
        new j(0, task, request).onSignatureGenerated(signature);
        assertSame(request, task.request);
        assertSame(signature, task.signature);
    }

    @Test
    public void releasesInFlightMessagingKey() {
        com.google.firebase.messaging.i inFlight = new com.google.firebase.messaging.i();
        Task<String> task = Tasks.forResult("t");
        ((androidx.collection.ArrayMap) inFlight.b_2).put("tok", task);
        // then hands back the task it was given and removes the "tok" entry from the in-flight
        // map.
        assertSame(task, new j(0, inFlight, "tok").then(task));
        assertTrue(((androidx.collection.ArrayMap) inFlight.b_2).isEmpty());
    }
}
