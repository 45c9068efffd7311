package com.payu.upisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stand-in for the UPI SDK's entry class, which the custom browser loads by this name and builds
 * with its InvocationHandler. It starts a UPI app's "upi://pay" intent for a payment, asks the
 * PackageManager which UPI apps are installed and can pay, checks a VPA's form, and reports every
 * outcome by calling {@link Events} through a proxy on that handler.
 */
public class UpiWrapper {
    public static final int ERROR_NO_UPI_APP = 1;
    public static final int ERROR_NOT_INSTALLED = 2;
    static final int REQUEST_PAY = 7001;
    /** Option code the custom browser understands, and the app that pays for it. */
    static final String[][] APPS = {
            {"PPINTENT", "com.phonepe.app"},
            {"Tez", "com.google.android.apps.nbu.paisa.user"},
            {"SAMPAY", "com.samsung.android.spay"}};
    /** Post data field -> UPI link parameter. */
    static final String[][] LINK = {{"txnid", "tr"}, {"amount", "am"}, {"productinfo", "tn"}};
    private static final Pattern VPA = Pattern.compile("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}");

    /** The events the SDK reports; the handler answers them by method name. */
    public interface Events {
        void onPaymentSuccess(String upiResponse, String postData);

        void onPaymentFailure(String upiResponse, String postData);

        void onPaymentTerminate();

        void onUpiErrorReceived(int code, String message);

        void isPaymentOptionAvailable(boolean available, String optionCode);

        void onPaymentOptionInitialisationFailure(int code, String message);

        void onVpaEntered(String vpa);
    }

    private final Events events;

    UpiWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    /** Pays from the host activity, which must be a FragmentActivity. */
    public void makePayment(Activity activity, View progressView, Bundle payment) {
        Fragment fragment = makeSeamlessPayment(progressView, payment, activity);
        if (fragment != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "upi_payment").commit();
        }
    }

    /** The payment fragment, which starts the UPI app once added; null (after an error event) when no app can pay. */
    public Fragment makeSeamlessPayment(View progressView, Bundle payment, Context context) {
        String postData = payment.getString("payuPostData");
        String postURL = payment.getString("postURL");
        if (postData == null || postURL == null) throw new IllegalArgumentException("payuPostData and postURL are required");
        Uri post = form(postData);
        Uri.Builder link = Uri.parse("upi://pay").buildUpon();
        for (String[] field : LINK) {
            String value = post.getQueryParameter(field[0]);
            if (value != null) link.appendQueryParameter(field[1], value);
        }
        link.appendQueryParameter("cu", "INR").appendQueryParameter("url", postURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, link.build());
        String app = payment.getString("packageNameForSpecificApp");
        if (app != null && !app.isEmpty()) intent.setPackage(app);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            events.onUpiErrorReceived(ERROR_NO_UPI_APP, "No UPI app can pay");
            return null;
        }
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        args.putString("postData", postData);
        fragment.setArguments(args);
        fragment.events = events;
        return fragment;
    }

    /** Reports the form check of a VPA: onVpaEntered when well formed, else throws. */
    public void verifyVpa(String vpa) {
        if (vpa == null || !VPA.matcher(vpa).matches()) throw new IllegalArgumentException("Malformed VPA: " + vpa);
        events.onVpaEntered(vpa);
    }

    /** Reports, per app asked for ("INTENT" asks for all), whether it is installed and can pay. */
    public void checkForPaymentAvailability(Context context, String postURL, String postData, String paymentType, String transactionID) {
        PackageManager pm = context.getPackageManager();
        boolean asked = false;
        for (String[] app : APPS) {
            if (!"INTENT".equalsIgnoreCase(paymentType) && !app[0].equalsIgnoreCase(paymentType)) continue;
            asked = true;
            try {
                pm.getPackageInfo(app[1], 0);
            } catch (PackageManager.NameNotFoundException e) {
                events.onPaymentOptionInitialisationFailure(ERROR_NOT_INSTALLED, app[0].toUpperCase(Locale.ROOT) + "_NOT_INSTALLED");
                continue;
            }
            Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")).setPackage(app[1]);
            events.isPaymentOptionAvailable(!pm.queryIntentActivities(pay, 0).isEmpty(), app[0]);
        }
        if (!asked) throw new IllegalArgumentException("Unknown payment type " + paymentType);
    }

    /** Form-encoded fields ("a=1&b=2") as the query of a URI. */
    static Uri form(String fields) {
        return Uri.parse("form://fields?" + fields);
    }

    /** Starts the UPI app and reports its answer ("Status=SUCCESS" in the "response" extra pays). */
    public static class PaymentFragment extends Fragment {
        Events events;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) startActivityForResult(requireArguments().getParcelable("intent"), REQUEST_PAY);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PAY || events == null) return;
            String response = data == null ? null : data.getStringExtra("response");
            String postData = requireArguments().getString("postData");
            if (response == null) {
                events.onPaymentTerminate();
                return;
            }
            Uri answer = form(response);
            String status = answer.getQueryParameter("Status") != null ? answer.getQueryParameter("Status") : answer.getQueryParameter("status");
            if ("SUCCESS".equalsIgnoreCase(status)) events.onPaymentSuccess(response, postData);
            else events.onPaymentFailure(response, postData);
        }
    }
}
