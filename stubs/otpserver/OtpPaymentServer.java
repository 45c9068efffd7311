package otpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the card payment server that OTP assist talks to (it cannot be had here): an HTTP
 * server on 127.0.0.1 only. Whoever plays the caller starts it and points the payment URL at
 * {@link #paymentUrl()}. It answers, under that URL:
 * <ul>
 * <li>"" (initiate): needs key and txnid; issues a 6-digit OTP under a new reference id. The card
 * (ccnum) picks the bank's way: ending in 0000 is not enrolled; starting with 5 sends the user to
 * the issuer page; starting with 6 sends an ACS template; any other card takes the OTP in the app.
 * A request with additional_param seamless_sdk 0 (secure web view) always gets the ACS template.</li>
 * <li>ref/submit: checks the typed OTP (3 attempts; an empty one is refused without using one).</li>
 * <li>ref/resend: issues a new OTP (2 resends).</li>
 * <li>ref/paytxn: cancels the transaction.</li>
 * <li>ref/acs: the bank's OTP page (issuer and ACS flows); its result page hands the result to the
 * app's OtpAssist.onResult bridge. It also offers a UPI pay link.</li>
 * </ul>
 * The OTP that a real bank sends by SMS is read here with {@link #otpFor(String)}.
 */
public final class OtpPaymentServer {
    private static final int OTP_ATTEMPTS = 3;
    private static final int RESENDS = 2;

    private static final class Txn {
        String txnid;
        String amount;
        String otp;
        int attemptsLeft = OTP_ATTEMPTS;
        int resendsLeft = RESENDS;
        String status = "pending";
    }

    private final HttpServer server;
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger counter = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private OtpPaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/", this::handle);
        server.start();
    }

    public static OtpPaymentServer start() throws IOException {
        return new OtpPaymentServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String paymentUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/";
    }

    /** The OTP now valid for a reference id (what the bank would send by SMS). */
    public String otpFor(String referenceId) {
        Txn txn = txns.get(referenceId);
        return txn == null ? null : txn.otp;
    }

    public String statusOf(String referenceId) {
        Txn txn = txns.get(referenceId);
        return txn == null ? null : txn.status;
    }

    /** Every request so far as "path body", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        String contentType = "application/json";
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + body);
            Map<String, String> params = parse(body);
            String[] parts = path.substring("/pay/".length()).split("/");
            if (parts[0].isEmpty()) {
                answer = initiate(params);
            } else {
                Txn txn = txns.get(parts[0]);
                String action = parts.length > 1 ? parts[1] : "";
                if (txn == null) {
                    code = 404;
                    answer = new JSONObject().put("error", "Unknown transaction").toString();
                } else if (action.equals("submit")) {
                    answer = submit(txn, params.get("otp"));
                } else if (action.equals("resend")) {
                    answer = resend(txn);
                } else if (action.equals("paytxn")) {
                    txn.status = "cancelled";
                    answer = new JSONObject().put("status", txn.status).put("referenceId", parts[0]).toString();
                } else if (action.equals("acs")) {
                    contentType = "text/html";
                    answer = acsPage(parts[0], txn, params.get("otp"));
                } else {
                    code = 404;
                    answer = new JSONObject().put("error", "Unknown request").toString();
                }
            }
        } catch (JSONException e) {
            code = 500;
            answer = "Server error";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String initiate(Map<String, String> params) throws JSONException {
        String key = params.get("key");
        String txnid = params.get("txnid");
        if (key == null || key.isEmpty() || txnid == null || txnid.isEmpty()) {
            return new JSONObject().put("error", "key and txnid are required").toString();
        }
        String card = params.containsKey("ccnum") ? params.get("ccnum") : "";
        String ref = "R" + counter.incrementAndGet();
        Txn txn = new Txn();
        txn.txnid = txnid;
        txn.amount = params.get("amount");
        txn.otp = newOtp();
        txns.put(ref, txn);
        String base = paymentUrl() + ref;
        JSONObject transaction = new JSONObject().put("referenceId", ref).put("status", "pending")
                .put("authStatus", "Enrolled");
        JSONObject otpInfo = new JSONObject().put("title", "Enter OTP")
                .put("message", "sent to your registered mobile number");
        JSONObject authentication = new JSONObject();
        String additional = params.getOrDefault("additional_param", "");
        if (card.endsWith("0000")) {
            txn.status = "failure";
            transaction.put("status", "failure").put("authStatus", "NotEnrolled");
        } else if (additional.replace(" ", "").contains("\"seamless_sdk\":\"0\"") || card.startsWith("6")) {
            otpInfo.put("nativeOtpSupported", false);
            String form = "<form action=\"" + base + "/acs\" method=\"POST\"><input type=\"hidden\" name=\"MD\" value=\""
                    + ref + "\"></form><script>document.forms[0].submit();</script>";
            authentication.put("acsTemplate", Base64.getEncoder().encodeToString(form.getBytes(StandardCharsets.UTF_8)));
        } else if (card.startsWith("5")) {
            otpInfo.put("nativeOtpSupported", false);
            authentication.put("issuerUrl", base + "/acs").put("issuerParams", new JSONObject().put("md", ref)
                    .put("paReq", Base64.getEncoder().encodeToString(txnid.getBytes(StandardCharsets.UTF_8)))
                    .put("termUrl", base + "/term"));
        } else {
            otpInfo.put("nativeOtpSupported", true);
            authentication.put("submitOtpUrl", base + "/submit").put("resendOtpUrl", base + "/resend");
        }
        return new JSONObject().put("transaction", transaction).put("otpInfo", otpInfo)
                .put("authentication", authentication).toString();
    }

    /** Checks an OTP: "success", "failed" with attempts left, or "failure" when none are left. */
    private synchronized String verify(Txn txn, String otp) {
        if (!txn.status.equals("pending") || otp == null || otp.isEmpty()) {
            return txn.status.equals("pending") ? "empty" : txn.status;
        }
        if (otp.equals(txn.otp)) {
            txn.status = "success";
        } else if (--txn.attemptsLeft <= 0) {
            txn.status = "failure";
        }
        return txn.status.equals("pending") ? "wrong" : txn.status;
    }

    private String submit(Txn txn, String otp) throws JSONException {
        String verdict = verify(txn, otp);
        JSONObject otpStatus = new JSONObject();
        JSONObject result = new JSONObject().put("otpStatus", otpStatus);
        if (verdict.equals("success")) {
            otpStatus.put("status", "success");
        } else {
            int left = txn.status.equals("pending") ? txn.attemptsLeft : 0;
            otpStatus.put("status", "failed").put("attemptsLeft", left);
            result.put("errorMessage", verdict.equals("empty") ? "Please enter the OTP"
                    : verdict.equals("wrong") ? "Wrong OTP, " + left + " attempts left" : "Transaction " + verdict);
        }
        return new JSONObject().put("result", result).toString();
    }

    private synchronized String resend(Txn txn) throws JSONException {
        int left = -1;
        if (txn.status.equals("pending") && txn.resendsLeft > 0) {
            left = --txn.resendsLeft;
            txn.otp = newOtp();
        }
        return new JSONObject().put("result", new JSONObject().put("resendInfo",
                new JSONObject().put("attemptsLeft", left))).toString();
    }

    private String acsPage(String ref, Txn txn, String otp) throws JSONException {
        String verdict = otp == null ? "pending" : verify(txn, otp);
        if (verdict.equals("success") || verdict.equals("failure") || verdict.equals("cancelled")) {
            String result = new JSONObject().put("status", verdict).put("referenceId", ref)
                    .put("txnid", txn.txnid).toString();
            return "<html><body><script>OtpAssist.onResult(" + JSONObject.quote(result) + ");</script></body></html>";
        }
        String error = verdict.equals("pending") ? "" : "<p>Wrong OTP, " + txn.attemptsLeft + " attempts left</p>";
        return "<html><body><h3>Bank verification</h3>" + error + "<form method=\"POST\"><input name=\"otp\">"
                + "<button type=\"submit\">Verify</button></form><a href=\"upi://pay?pa=merchant@bank&tr=" + ref
                + "&am=" + txn.amount + "\">Pay with a UPI app</a></body></html>";
    }

    private String newOtp() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a raw value that is not URL-encoded is kept as sent
            }
            params.put(name, value);
        }
        return params;
    }
}
