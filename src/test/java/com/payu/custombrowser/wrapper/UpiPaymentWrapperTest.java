/*
 * Drives UpiPaymentWrapper on Robolectric and checks what it reports through the session's
 * callback, what analytics events it logs, and which activity it starts. setUp installs a callback
 * that turns each call into a line in calls, and removes every payment option from the session
 * singleton. It also records how many analytics events already exist, so events() returns only
 * those of the current test. installUpiApp registers a package with the shadow package manager,
 * optionally with an activity that handles upi view intents.
 */
package com.payu.custombrowser.wrapper;

import static com.payu.custombrowser.bean.CustomBrowserSession.SINGLETON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.util.DebugLogger;
import com.payu.custombrowser.util.PaymentOption;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentWrapperTest {
    private static final String URL = "https://example.test/_payment";
    /**
     * The key and txnid must appear in analytics lines as K and T1, and the amount and productinfo
     * must end up in the upi link.
     */
    private static final String POST = "key=K&txnid=T1&amount=10.00&productinfo=Book";

    private final List<String> calls = new ArrayList<>();
    private FragmentActivity activity;
    private int eventsBefore;
    /**
     * JUnit makes a new test instance per test method, so each test gets its own wrapper and calls
     * list.
     */
    private final UpiPaymentWrapper wrapper = new UpiPaymentWrapper();

    /** Events the UPI SDK may send that its stand-in never does. */
    interface SdkEvents {
        void onPaymentOptionInitialisationSuccess();

        void onSomethingNew(String value);
    }

    @Before
    public void setUp() {
        SINGLETON.setPayuCustomBrowserCallback(new PayUCustomBrowserCallback() {
            @Override
            public void onPaymentSuccess(String payuResponse, String merchantResponse) {
                calls.add("success " + payuResponse + " | " + merchantResponse);
            }

            @Override
            public void onPaymentFailure(String payuResponse, String merchantResponse) {
                calls.add("failure " + payuResponse);
            }

            @Override
            public void onCBErrorReceived(int code, String errormsg) {
                calls.add("error " + code + " " + errormsg);
            }

            @Override
            public void isPaymentOptionAvailable(CustomBrowserResultData data) {
                // Records option, availability and error message in one line, so a missing message
                // shows as null.
                calls.add("option " + data.getPaymentOption() + " " + data.isPaymentOptionAvailable() + " " + data.getErrorMessage());
            }

            @Override
            public void onVpaEntered(String vpa, PackageListDialogFragment chooser) {
                calls.add("vpa " + vpa + " " + (chooser != null));
            }
        });
        // Payment options live in the singleton across tests, so all of them are removed before
        // each test.
        for (PaymentOption option : PaymentOption.values()) SINGLETON.removePaymentOption(option);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Analytics keep events from earlier tests; this count lets events() skip them.
        eventsBefore = PayUAnalytics.getInstance(activity).getEvents().size();
    }

    private static CustomBrowserConfig config(String postData) {
        CustomBrowserConfig config = new CustomBrowserConfig();
        // The target package is the one installUpiApp registers in tests that need an installed
        // app.
        config.setPackageNameForSpecificApp("com.phonepe.app");
        config.setPostURL(URL);
        config.setPaymentType("INTENT");
        config.setPayuPostData(postData);
        config.setTransactionID("T1");
        return config;
    }

    private void installUpiApp(String packageName, boolean canPay) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        // Without canPay the package is installed, but no activity answers upi view intents.
        if (!canPay) return;
        ComponentName pay = new ComponentName(packageName, packageName + ".Pay");
        pm.addActivityIfNotPresent(pay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        pm.addIntentFilterForActivity(pay, filter);
    }

    /** Analytics events of this test as "key value merchantKey txnid". */
    private List<String> events() throws Exception {
        List<String> logged = PayUAnalytics.getInstance(activity).getEvents();
        List<String> events = new ArrayList<>();
        // optString turns missing value, merchant_key or txnid into an empty string, which appears
        // as a double space in the expected lines.
        for (String line : logged.subList(eventsBefore, logged.size())) {
            JSONObject event = new JSONObject(line);
            events.add(event.getString("key") + " " + event.optString("value") + " " + event.optString("merchant_key") + " " + event.optString("txnid"));
        }
        return events;
    }

    @Test
    public void u1_intentPaymentStartsTheUpiAppAndRelaysItsSuccess() throws Exception {
        installUpiApp("com.phonepe.app", true);
        wrapper.makePayment(activity, config(POST));
        // Idling the main looper runs work posted by makePayment before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.phonepe.app", started.getPackage());
        // The link carries txnid as tr, amount as am, productinfo as tn, INR as cu and the
        // URL-encoded post URL as url.
        assertEquals("upi://pay?tr=T1&am=10.00&tn=Book&cu=INR&url=https%3A%2F%2Fexample.test%2F_payment", started.getDataString());
        // Neither line has a merchant key, hence the double space before T1.
        assertEquals(Arrays.asList("upiwrapper_makepayment_to_payu_be " + POST + "  T1", "upiwrapper_makepayment_url " + URL + "  T1"), events());

        // A RESULT_OK response must reach onPaymentSuccess with the original post data as the
        // merchant response, and must log a third event carrying key K.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=U9&Status=SUCCESS"));
        assertEquals(Collections.singletonList("success txnId=U9&Status=SUCCESS | " + POST), calls);
        assertEquals("trxn_status success_transaction K T1", events().get(2));
    }

    @Test
    public void u1_sdkFailureLogsTheFailedEventAndTellsTheMerchant() throws Exception {
        // Null post data must fail before any app is started, giving one failed event and a
        // failure callback with the same reason.
        wrapper.makePayment(activity, config(null));
        assertEquals(Collections.singletonList("upiwrapper_makepayment_failed makepayment_failed_null  T1"), events());
        assertEquals(Collections.singletonList("failure makepayment_failed_null"), calls);
    }

    @Test
    public void u2_seamlessFragmentPaysAndLogsAgainstItsContext() throws Exception {
        installUpiApp("com.phonepe.app", true);
        Fragment fragment = wrapper.startSeamlessPayment(config(POST), activity);
        // commitNow attaches the fragment at once, and the test reads the started activity
        // immediately afterwards.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pay").commitNow();

        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=U9&Status=FAILURE"));
        assertEquals(Collections.singletonList("failure txnId=U9&Status=FAILURE"), calls);
        // A FAILURE status must go to onPaymentFailure and be logged under a different status
        // value from the success case.
        assertEquals("trxn_status failure_transaction_onPaymentFailure K T1", events().get(2));
    }

    @Test
    public void u2_sdkFailureLogsAndReturnsNull() throws Exception {
        // Null post data must make startSeamlessPayment return null instead of a fragment.
        assertNull(wrapper.startSeamlessPayment(config(null), activity));
        assertEquals(Collections.singletonList("upiwrapper_makepayment_failed makepayment_failed_null  T1"), events());
    }

    @Test
    public void u3_verifyVpaHandsTheChooserOrLogsAMalformedVpa() {
        // A well-formed VPA must reach onVpaEntered together with a non-null chooser.
        wrapper.verifyVpa("name@bank");
        assertEquals(Collections.singletonList("vpa name@bank true"), calls);

        // The doubled @ must not reach the callback, so calls keeps one entry; it only appears in
        // the DebugLogger log.
        wrapper.verifyVpa("name@@bank");
        assertEquals(1, calls.size());
        assertTrue(ShadowLog.getLogsForTag(DebugLogger.TAG).stream().anyMatch(log -> log.msg.contains("Malformed VPA: name@@bank")));
    }

    @Test
    public void u4_availabilityPerAppKeepsOnlyAvailableOptions() throws Exception {
        installUpiApp("com.phonepe.app", true);
        // Installed without a upi handler, so this package cannot pay.
        installUpiApp("com.samsung.android.spay", false);
        // The option is set beforehand so the test can check that an unavailable option is removed
        // from the session.
        SINGLETON.setPaymentOption(PaymentOption.SAMSUNGPAY);
        Bank.transactionID = "OLD";

        wrapper.checkPaymentOptionAvailability(activity, URL, "T9", POST, "INTENT");
        // One callback per checked option in this order; only the available option stays in the
        // session's set.
        assertEquals(Arrays.asList("option PHONEPE true PPINTENT", "option TEZ false TEZ_NOT_INSTALLED", "option SAMSUNGPAY false SAMPAY"), calls);
        assertEquals(EnumSet.of(PaymentOption.PHONEPE), SINGLETON.getPaymentOptions());

        // Across both checks, exactly the two events below are logged, both with txnid T9 and no
        // merchant key.
        wrapper.checkPaymentOptionAvailability(activity, URL, "T9", POST, "WALLET");
        // The event value is the wrapper's canonical class name joined directly to
        // PaymentOptionAvailability, with no separator.
        String loader = "cb_loader_type " + UpiPaymentWrapper.class.getCanonicalName() + "PaymentOptionAvailability";
        assertEquals(Arrays.asList(loader + "  T9", loader + "_notavailable  T9"), events());
    }

    @Test
    public void u5_relaysErrorsAndEachEventOnce() throws Exception {
        wrapper.makePayment(activity, config(POST));
        // callbackHandler is private, so it is read by reflection to route calls from the test's
        // own interface through it.
        Field field = UpiPaymentWrapper.class.getDeclaredField("callbackHandler");
        field.setAccessible(true);
        // The proxy sends each SdkEvents call into the wrapper's handler, letting the test invoke
        // methods the wrapper has no named handling for.
        SdkEvents sdk = (SdkEvents) Proxy.newProxyInstance(SdkEvents.class.getClassLoader(),
                new Class<?>[]{SdkEvents.class}, (InvocationHandler) field.get(wrapper));
        sdk.onPaymentOptionInitialisationSuccess();
        sdk.onSomethingNew("x");

        // With no app installed the payment must report error 1, the initialisation event must be
        // passed on once as an available option with a null message, and onSomethingNew must add
        // nothing.
        assertEquals(Arrays.asList("error 1 No UPI app can pay", "option PHONEPE true null"), calls);
        assertEquals(EnumSet.of(PaymentOption.PHONEPE), SINGLETON.getPaymentOptions());
    }
}
