/*
 * Connects the custom browser to a UPI SDK class that is loaded by name at runtime and driven
 * through reflection. initUpiWrapper builds the SDK object and hands it callbackHandler, which
 * receives the SDK's callbacks by method name. makePayment, startSeamlessPayment, verifyVpa and
 * checkPaymentOptionAvailability each take the merchant callback from the session singleton, make
 * sure an SDK instance exists, and invoke one SDK method. The payment methods pass their arguments
 * as a Bundle built from CustomBrowserConfig. The handler logs analytics through logEvent, adds or
 * removes options in the session, and forwards results to payuCustomBrowserCallback. It logs only
 * after a payment entry point has set config, sessionData, activity and analytics.
 */
package com.payu.custombrowser.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.payu.crashlogger.ParamReader;
import com.payu.custombrowser.AnalyticsProvider;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.util.BrowserUtils;
import com.payu.custombrowser.util.DebugLogger;
import com.payu.custombrowser.util.PaymentOption;
import com.payu.payuanalytics.analytics.model.BaseAnalytics;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import static com.payu.custombrowser.bean.CustomBrowserSession.SINGLETON;

/**
 * payuCustomBrowserCallback is not declared here, so it is inherited; every entry point refreshes
 * it from the session before calling the SDK.
 */
public class UpiPaymentWrapper extends BasePaymentWrapper {
    /**
     * Null until initUpiWrapper succeeds. If the SDK class cannot be loaded it stays null, and the
     * next getClass() call throws inside each entry point's try block.
     */
    private Object upiWrapperInstance;
    /**
     * Overwritten by each entry point with the SDK method it is about to call; nothing reads it
     * afterwards.
     */
    private Method paymentMethod;
    /**
     * Set only by the two payment entry points. The handler treats a non-null value as the sign
     * that a payment is under way before it logs any event.
     */
    private CustomBrowserConfig config;
    /**
     * A fresh instance per payment; ParamReader reads "key" and "txnId" through it together with
     * this wrapper for every handler event.
     */
    private BrowserUtils sessionData;
    /**
     * Assigned at payment start; logEvent depends on it, and before assignment logEvent's catch
     * absorbs the failure.
     */
    private PayUAnalytics analytics;
    /**
     * Holds an Activity after makePayment but the plain Context after startSeamlessPayment;
     * handler events log against it.
     */
    private Context activity;

    /**
     * Passed to the SDK constructor. Callbacks are matched by name ignoring case, and the position
     * of each argument depends on the callback, so args is read by index with casts chosen per
     * branch.
     */
    private InvocationHandler callbackHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // args[0] is the payment response; concatenating with "" turns a null into the text
            // "null", and the merchant receives null as the second value.
            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                // getClass() here is the anonymous handler class, and getCanonicalName() returns
                // null for anonymous classes, so these log lines print null for the class name.
                DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "   Success cb UpiWrapper " + args[0]);
                if (config != null) {
                    // Every handler event logs under the key "trxn_status" with a null status;
                    // only the value string differs, which lets each callback be told apart in
                    // analytics.
                    logEvent(
                            activity,
                            "trxn_status",
                            "success_transaction",
                            null,
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                    );
                }
                if (payuCustomBrowserCallback != null)
                    payuCustomBrowserCallback.onPaymentSuccess(args[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                // Same path as success, but ends in onPaymentFailure with the response in args[0]
                // and a null second value.
                DebugLogger.log("Failure cb Upiwrapper " + args[0]);
                if (config != null) {
                    logEvent(
                            activity,
                            "trxn_status",
                            "failure_transaction_onPaymentOptionFailure", null,
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                    );
                }
                DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "CbListener " + payuCustomBrowserCallback);
                if (payuCustomBrowserCallback != null)
                    payuCustomBrowserCallback.onPaymentFailure(args[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onUpiErrorReceived")) {
                // args[0] must be an Integer error code and args[1] the message; a code of another
                // type makes the cast below throw out of invoke.
                DebugLogger.log("Failure cb Upiwrapper " + args[0]);
                if (config != null) {
                    logEvent(
                            activity,
                            "trxn_status",
                            "failure_transaction_onUpiErrorReceived", null,
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                    );
                }
                DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "CbListener " + payuCustomBrowserCallback);
                if (payuCustomBrowserCallback != null)
                    payuCustomBrowserCallback.onCBErrorReceived(((Integer) args[0]), args[1] + "");
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                // Unlike the availability callback, this branch reads no arguments.
                DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Payment Option cbInit Success");
                if (config != null) {
                    logEvent(
                            activity,
                            "trxn_status",
                            "_onPaymentOptionInitialisationSuccess", null,
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                            ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                    );
                }
                // Reports one fixed option as available, whatever arguments the SDK sent, and
                // records it in the session.
                CustomBrowserResultData data = new CustomBrowserResultData();
                data.setPaymentOption(PaymentOption.PHONEPE);
                DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "paymentoptioninitsuccess  type>> " + data.getPaymentOption());
                data.setPaymentOptionAvailable(true);
                SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                if (payuCustomBrowserCallback != null)
                    payuCustomBrowserCallback.isPaymentOptionAvailable(data);
            } else if (method.getName().equalsIgnoreCase("isPaymentOptionAvailable")) {
                {
                    // args[0] is a Boolean availability flag and args[1] an option code. For
                    // example, (false, "SAMPAY") gives option SAMSUNGPAY, available false, removal
                    // from the session, and error message "SAMPAY".
                    if (config != null) {
                        logEvent(
                                activity,
                                "trxn_status",
                                "isPaymentOptionAvailable", null,
                                ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                        );
                    }
                    DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Payment Option isPaymentOptionAvailable cb");
                    CustomBrowserResultData data = new CustomBrowserResultData();
                    DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "paymentoption available cb type>> " + args[1] + (Boolean) args[0]);
                    // Codes match exactly and with case, so "tez" or "ppintent" match nothing; an
                    // unmatched code leaves the option at the value CustomBrowserResultData starts
                    // with.
                    if (args[1].toString().equals("PPINTENT"))
                        data.setPaymentOption(PaymentOption.PHONEPE);
                    else if (args[1].toString().equals("SAMPAY"))
                        data.setPaymentOption(PaymentOption.SAMSUNGPAY);
                    else if (args[1].toString().equals("Tez")) {
                        data.setPaymentOption(PaymentOption.TEZ);
                    }
                    // Unboxing a null args[0] throws NullPointerException here, before the
                    // merchant is told.
                    data.setPaymentOptionAvailable((Boolean) args[0]);
                    // The session keeps the option only while it is available.
                    if ((Boolean) args[0]) SINGLETON.setPaymentOption(data.getPaymentOption()); else SINGLETON.removePaymentOption(data.getPaymentOption());
                    // The stored error message is the option code itself, not a description.
                    data.setErrorMessage(args[1] + "");
                    if (payuCustomBrowserCallback != null)
                        payuCustomBrowserCallback.isPaymentOptionAvailable(data);
                }
            }

            // An else-if of the chain above, so each callback name runs one branch only.
            else if (method.getName().equalsIgnoreCase("onPaymentFailure")) {
                    // This failure variant carries two arguments; both are stringified, so the
                    // merchant gets "null" rather than null when one is absent.
                    DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "onPayment Failure UpiWrapper Cb " + args[0]);

                    if (config != null)
                        logEvent(
                                activity,
                                "trxn_status",
                                "failure_transaction_onPaymentFailure", null,
                                ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")

                        );
                    if (payuCustomBrowserCallback != null) {
                        payuCustomBrowserCallback.onPaymentFailure("" + args[0], "" + args[1]);
                    }
                }
                    else if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {


                        // Forwards both SDK arguments as strings, while the earlier success branch
                        // sends only the first.
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "onPayment Success UpiWrapper Cb " + args[0]);

                        if (config != null)
                            logEvent(
                                    activity,
                                    "trxn_status",
                                    "success_transaction", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")

                            );
                        // Unlike the branches above, these branches call payuCustomBrowserCallback
                        // without a null check.
                        payuCustomBrowserCallback.onPaymentSuccess("" + args[0], "" + args[1]);
                    } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {
                        // No arguments are read; the event is only logged and forwarded.
                        if (config != null)
                            logEvent(
                                    activity,
                                    "trxn_status",
                                    "onPaymentTerminate", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                            );
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "onPaymentTerminate UpiWrapper Cb ");
                        payuCustomBrowserCallback.onPaymentTerminate();
                    } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                        if (config != null) {
                            logEvent(
                                    activity,
                                    "trxn_status",
                                    "onPaymentOptionInitialisationSuccess", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                            );
                        }
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_SUCCESS");
                        CustomBrowserResultData cbResult = new CustomBrowserResultData();
                        cbResult.setPaymentOption(PaymentOption.PHONEPE);
                        cbResult.setPaymentOptionAvailable(true);
                        payuCustomBrowserCallback.isPaymentOptionAvailable(cbResult);
                        SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                    } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                        // args[1] is free text, matched in lowercase by substring. For example,
                        // "Tez not installed" becomes "tez not installed" and maps to TEZ. Checks
                        // run in order, so text naming both tez and ppintent maps to TEZ.
                        if (config != null)
                            logEvent(
                                    activity,
                                    "trxn_status",
                                    "onPaymentOptionInitialisationFailure", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")

                            );
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE type>> " + args[1]);
                        CustomBrowserResultData data = new CustomBrowserResultData();
                        // A null message skips the mapping. The option then stays at its initial
                        // value, and the setErrorMessage call below sets the string "null".
                        if (args[1] != null) {
                            // A non-String message makes this cast throw out of invoke.
                            String errorText = ((String) args[1]).toLowerCase();
                            DebugLogger.log("Check description " + errorText);
                            if (errorText.contains("tez")) {
                                data.setPaymentOption(PaymentOption.TEZ);
                            } else if (errorText.contains("ppintent")) {
                                data.setPaymentOption(PaymentOption.PHONEPE);
                            } else if (errorText.contains("sampay")) {
                                data.setPaymentOption(PaymentOption.SAMSUNGPAY);
                            }
                        }
                        // Removes whatever option data holds, including its initial value when no
                        // substring matched.
                        SINGLETON.removePaymentOption(data.getPaymentOption());
                        data.setPaymentOptionAvailable(false);
                        data.setErrorMessage(args[1] + "");
                        payuCustomBrowserCallback.isPaymentOptionAvailable(data);
                    } else if (method.getName().equalsIgnoreCase("onVpaEntered")) {
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Check Validilty upiwrapper cb");
                        PackageListDialogFragment packageListDialogFragment = new PackageListDialogFragment();
                        payuCustomBrowserCallback.onVpaEntered(args[0] + "", packageListDialogFragment);
                    } else if(method.getName().equalsIgnoreCase("onBackApprove")) {
                        // Back-button events log under "user_input" instead of "trxn_status".
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Approve");
                        if (config != null)
                            logEvent(
                                    activity,
                                    "user_input",
                                    "back_button_ok", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                            );
                        payuCustomBrowserCallback.onBackApprove();
                    } else if(method.getName().equalsIgnoreCase("onBackDismiss")) {
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Dismiss");
                        if (config != null)
                            logEvent(
                                    activity,
                                    "user_input",
                                    "back_button_cancel", null,
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "key"),
                                    ParamReader.readParam(UpiPaymentWrapper.this, sessionData, "txnId")
                            );
                        payuCustomBrowserCallback.onBackDismiss();
                    } else if(method.getName().equalsIgnoreCase("onBackButton")) {
                        DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Button");
                        // args[0] must be an AlertDialog.Builder; the SDK's builder goes to the
                        // merchant unchanged.
                        payuCustomBrowserCallback.onBackButton((AlertDialog.Builder) args[0]);
                    }

                    // Every name, including unmatched ones, which are ignored, returns null to the
                    // SDK.
                    return null;
        }
    };

    /**
     * The callback is taken first so the catch can report a failure. Next the SDK instance is
     * created if absent and the fields and Bundle are filled. The SDK's makePayment(Activity,
     * View, Bundle) is then invoked, and two analytics events record the post data and URL.
     */
    public void makePayment(Activity activity, CustomBrowserConfig config) {
        Log.v("Upiwrapper", "Upiwrapper Postdata1");
        try {
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Make Payment params " + config.getPayuPostData() + " - -- -  " + config.getIsPhonePeUserCacheEnabled() + " - --  " + config.getPaymentType());
            // An empty session slot keeps whatever callback this wrapper already holds.
            if (SINGLETON.getPayuCustomBrowserCallback() != null) {
                payuCustomBrowserCallback = SINGLETON.getPayuCustomBrowserCallback();
            }

            // Created once and reused by later payments, so one SDK object and one handler serve
            // them all.
            if (upiWrapperInstance == null) {
                initUpiWrapper();
            }
            // Assigned before the SDK call, so callbacks arriving during or after it log with this
            // payment's config and context.
            this.activity = activity;
            sessionData = new BrowserUtils();
            this.config = config;
            analytics = AnalyticsProvider.getAnalytics(activity.getApplicationContext());
            // The key strings are what the SDK side receives; renaming one here changes the name
            // the value travels under.
            Bundle bundle = new Bundle();
            bundle.putString("packageNameForSpecificApp", config.getPackageNameForSpecificApp());
            bundle.putInt("disableIntentSeamlessFailure", config.getDisableIntentSeamlessFailure());
            bundle.putString("postURL", config.getPostURL());
            bundle.putInt("gmsProviderUpdatedStatus", config.getGmsProviderUpdatedStatus());
            bundle.putString("paymentType", config.getPaymentType());
            // A config value of 0 is sent as true, and any other value is sent as false.
            bundle.putBoolean("isPhonePeUserCacheEnabled", config.getIsPhonePeUserCacheEnabled() == 0);
            bundle.putString("payuPostData", config.getPayuPostData());
            bundle.putInt("merchantResponseTimeout", config.getMerchantResponseTimeout());
            // Uses the application context, whereas the seamless path passes the caller's context.
            bundle.putBoolean("isProtectedScreen", config.isProtectedScreen(activity.getApplicationContext()));
            bundle.putBoolean("isProduction", config.isProduction());
            Class<?> upiWrapperClass = upiWrapperInstance.getClass();
            // Looked up by exact parameter types; a different SDK signature throws
            // NoSuchMethodException into the catch.
            paymentMethod = upiWrapperClass.getMethod("makePayment", Activity.class, View.class, Bundle.class);
            paymentMethod.invoke(upiWrapperInstance, activity, config.getProgressDialogCustomView(), bundle);
            Log.v("Upiwrapper", "Upiwrapper Postdata");

            // Reached only when invoke returned without throwing; both events use
            // Bank.keyAnalytics as the merchant key.
            logEvent(
                    activity,
                    "upiwrapper_makepayment_to_payu_be",
                    config.getPayuPostData(), "",
                    Bank.keyAnalytics,
                    config.getTransactionID());

            logEvent(
                    activity,
                    "upiwrapper_makepayment_url",
                    config.getPostURL(), "",
                    Bank.keyAnalytics,
                    config.getTransactionID());

        } catch (Exception e) {
            // When the SDK itself throws, reflection wraps the error in InvocationTargetException,
            // whose message is usually null, so the cause line carries the real error.
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Exception make payment " + e.getMessage());
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Cause make payment " + e.getCause());
            // Fetched again because the exception may occur before analytics was assigned above.
            analytics = AnalyticsProvider.getAnalytics(activity.getApplicationContext());
            analytics.log(
                    BrowserUtils.buildLogMessage(
                            activity.getApplicationContext(),
                            "upiwrapper_makepayment_failed",
                            "makepayment_failed_" + e.getMessage(),
                            "",
                            Bank.keyAnalytics,
                            config.getTransactionID(),
                            ""));
            // The payment never started, so the merchant hears of it as a failure.
            if (payuCustomBrowserCallback != null)
                payuCustomBrowserCallback.onPaymentFailure("makepayment_failed_" + e.getMessage(), null);
        }
    }

    /**
     * Sends the VPA to the SDK's verifyVpa(String). It sets none of the payment fields, and
     * failures are only logged, with no merchant callback.
     */
    public void verifyVpa(String vpa) {
        try {
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "verifyVpa called with Hash" + vpa);
            if (SINGLETON.getPayuCustomBrowserCallback() != null) {
                payuCustomBrowserCallback = SINGLETON.getPayuCustomBrowserCallback();
            }

            if (upiWrapperInstance == null) {
                initUpiWrapper();
            }
            Class<?> upiWrapperClass = upiWrapperInstance.getClass();
            paymentMethod = upiWrapperClass.getMethod("verifyVpa", String.class);
            paymentMethod.invoke(upiWrapperInstance, vpa);
        } catch (Exception e) {
            // The log text reuses the make-payment wording although this is the VPA path.
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Exception make payment " + e.getMessage());
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Cause make payment " + e.getCause());
        }
    }

    /**
     * Builds the same Bundle as makePayment plus isGenericIntent, invokes
     * makeSeamlessPayment(View, Bundle, Context) and returns its result. On any exception it logs
     * and returns null without calling the merchant, so callers must treat null as failure.
     */
    @Override
    public Fragment startSeamlessPayment(CustomBrowserConfig customBrowserConfig, Context context) {
        Log.v("Upiwrapper", "Upiwrapper Postdata1");
        try {
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Make Payment params " + customBrowserConfig.getPayuPostData() + " - -- -  " + customBrowserConfig.getIsPhonePeUserCacheEnabled() + " - --  " + customBrowserConfig.getPaymentType());
            if (SINGLETON.getPayuCustomBrowserCallback() != null) {
                payuCustomBrowserCallback = SINGLETON.getPayuCustomBrowserCallback();
            }

            if (upiWrapperInstance == null) {
                initUpiWrapper();
            }
            // The field stores a Context here, not an Activity.
            this.activity = context;
            sessionData = new BrowserUtils();
            this.config = customBrowserConfig;
            // Passes the given context directly; logEvent converts to the application context
            // itself.
            analytics = AnalyticsProvider.getAnalytics(context);
            Bundle bundle = new Bundle();
            bundle.putString("packageNameForSpecificApp", customBrowserConfig.getPackageNameForSpecificApp());
            bundle.putInt("disableIntentSeamlessFailure", customBrowserConfig.getDisableIntentSeamlessFailure());
            bundle.putString("postURL", customBrowserConfig.getPostURL());
            bundle.putInt("gmsProviderUpdatedStatus", customBrowserConfig.getGmsProviderUpdatedStatus());
            bundle.putString("paymentType", customBrowserConfig.getPaymentType());
            bundle.putBoolean("isPhonePeUserCacheEnabled", customBrowserConfig.getIsPhonePeUserCacheEnabled() == 0);
            bundle.putString("payuPostData", customBrowserConfig.getPayuPostData());
            bundle.putInt("merchantResponseTimeout", customBrowserConfig.getMerchantResponseTimeout());
            bundle.putBoolean("isProtectedScreen", customBrowserConfig.isProtectedScreen(context.getApplicationContext()));
            bundle.putBoolean("isProduction", customBrowserConfig.isProduction());
            // Sent only on the seamless path.
            bundle.putBoolean("isGenericIntent", customBrowserConfig.isGenericIntent());
            Class<?> upiWrapperClass = upiWrapperInstance.getClass();
            paymentMethod = upiWrapperClass.getMethod("makeSeamlessPayment", View.class, Bundle.class, Context.class);
            // The SDK returns Object, and the cast happens at the return below.
            Object fragment = paymentMethod.invoke(upiWrapperInstance, customBrowserConfig.getProgressDialogCustomView(), bundle, context);
            Log.v("Upiwrapper", "Upiwrapper Postdata");

            logEvent(
                    context,
                    "upiwrapper_makepayment_to_payu_be",
                    customBrowserConfig.getPayuPostData(), "",
                    Bank.keyAnalytics,
                    customBrowserConfig.getTransactionID());

            logEvent(
                    context,
                    "upiwrapper_makepayment_url",
                    customBrowserConfig.getPostURL(), "",
                    Bank.keyAnalytics,
                    customBrowserConfig.getTransactionID());

            // The SDK's return value must be a Fragment. Any other type throws ClassCastException,
            // which the catch turns into a null return.
            return (Fragment) fragment;

        } catch (Exception e) {
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Exception make payment " + e.getMessage());
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Cause make payment " + e.getCause());
            // Re-fetched for the same reason as in makePayment, in case the failure came before
            // assignment.
            analytics = AnalyticsProvider.getAnalytics(context);
            analytics.log(
                    BrowserUtils.buildLogMessage(
                            context,
                            "upiwrapper_makepayment_failed",
                            "makepayment_failed_" + e.getMessage(),
                            "",
                            Bank.keyAnalytics,
                            customBrowserConfig.getTransactionID(),
                            ""));

            return null;

        }
    }

    /**
     * Each call builds a new SDK instance and replaces the previous one. If loading fails, the old
     * instance, or null on first use, stays, and only a debug log records it.
     */
    private void initUpiWrapper() {
        try {
            ClassLoader classLoader = UpiPaymentWrapper.class.getClassLoader();
            // Load the Class
            Class<?> upiWrapperClass = classLoader.loadClass("com.payu.upisdk.UpiWrapper");

            // Get the Constructor
            Constructor<?> constructor = upiWrapperClass.getDeclaredConstructor(InvocationHandler.class);
            // Allows a constructor that is not public to be called.
            constructor.setAccessible(true);

            // The handler reads this wrapper's fields when it runs, so any SDK instance built here
            // reports through the current payment's state.
            upiWrapperInstance = constructor.newInstance(callbackHandler);
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "UpiWrapper Initiated");
        } catch (Exception e) {
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + "Exception " + e.getMessage());
        }
    }

    /**
     * Always re-creates the SDK instance before asking for availability; the answer arrives later
     * through the handler's availability or initialisation callbacks. It sets no config, so those
     * callbacks skip analytics unless a payment ran earlier.
     */
    public void checkPaymentOptionAvailability(final Context context, String postURL, String transactionID, String postData, String paymentType) {
        DebugLogger.log("paymentType " + paymentType);
        // A local variable that shadows the field; the field analytics is left unchanged here.
        BaseAnalytics analytics = AnalyticsProvider.getAnalytics(context);

        if (SINGLETON.getPayuCustomBrowserCallback() != null) {
            payuCustomBrowserCallback = SINGLETON.getPayuCustomBrowserCallback();
        }
        try {
            initUpiWrapper();
            Class<?> upiWrapperClass = upiWrapperInstance.getClass();
            paymentMethod = upiWrapperClass.getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class, String.class);
            // The SDK takes postData, paymentType and transactionID in a different order from this
            // method's parameters, and they are reordered here.
            paymentMethod.invoke(upiWrapperInstance, context, postURL, postData, paymentType, transactionID);
            analytics.log(
                    BrowserUtils.buildLogMessage(
                            context,
                            "cb_loader_type",
                            getClass().getCanonicalName() + "PaymentOptionAvailability",
                            "",
                            Bank.keyAnalytics,
                            transactionID,
                            ""));
        } catch (Exception e) {
            // Also reached when the SDK is absent, since the null instance throws at getClass();
            // only the "_notavailable" event is logged, and the merchant is not called.
            DebugLogger.log("Class Name: " + getClass().getCanonicalName() + " Exception catch " + e.getMessage());
            analytics.log(
                    BrowserUtils.buildLogMessage(
                            context,
                            "cb_loader_type",
                            getClass().getCanonicalName() + "PaymentOptionAvailability_notavailable",
                            "",
                            Bank.keyAnalytics,
                            transactionID,
                            ""));
        }
    }

    /**
     * Sends txnStatus as both the fourth and the last argument of buildLogMessage. Any exception,
     * such as a null analytics or context, is logged and swallowed, so a logging failure never
     * interrupts a callback or payment.
     */
    private void logEvent(Context context, String key, String value, String txnStatus, String merchantKey, String merchantTxnID) {
        try {
            analytics.log(BrowserUtils.buildLogMessage(context.getApplicationContext(), key, value, txnStatus, merchantKey, merchantTxnID, txnStatus));
        } catch (Exception e) {
            DebugLogger.log("Class analyticsLogging: key" + key + " value" + value + " " + e.getMessage());
        }
    }
}
