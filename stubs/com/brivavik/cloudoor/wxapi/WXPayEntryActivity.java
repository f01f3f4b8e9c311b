/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android.PaymentActivity, which the app
 * reaches as <package>.wxapi.WXPayEntryActivity) and, behind it, the Alipay / WeChat Pay apps and
 * the Ping++ server, none of which can be had here.
 *
 * The app starts it for a result with the charge (JSON text) in the extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE" and reads "pay_result" back from a RESULT_OK
 * answer. This stand-in answers unpaid: "cancel". Only a test's own call to answerNextPayment
 * makes the next payment answer otherwise; no payment passes by itself. When a payment answers
 * "success", the charge's succeeded event is sent to the merchant server that made the charge
 * (its webhook under the app's base URL, the setting cloudoor.api.base), as the Ping++ server
 * does; that is how the server learns the charge was paid.
 */
package com.brivavik.cloudoor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WXPayEntryActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    public static final String EXTRA_PAY_RESULT = "pay_result";
    /** Path of the merchant server's Ping++ webhook, after the app's base URL. */
    public static final String WEBHOOK_PATH = "/pingpp/webhook.do";

    private static String nextResult;

    /**
     * For tests only: the next payment answers result ("success", "fail", "cancel" or "invalid")
     * instead of "cancel". It applies to one payment.
     */
    public static synchronized void answerNextPayment(String result) {
        nextResult = result;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult == null ? "cancel" : nextResult;
        nextResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chargeText = getIntent().getStringExtra(EXTRA_CHARGE);
        String result = takeNextResult();
        JsonObject charge = parseCharge(chargeText);
        if (charge == null) {
            result = "invalid";
        } else if ("success".equals(result) && !notifyPaid(charge)) {
            result = "fail";
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The charge object, from its JSON text (or JSON text held in a JSON string); null if none. */
    private static JsonObject parseCharge(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            JsonObject charge = e.getAsJsonObject();
            return charge.has("id") ? charge : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sends the charge.succeeded event to the webhook; true when the server took it. */
    private static boolean notifyPaid(JsonObject charge) {
        final JsonObject event = new JsonObject();
        event.addProperty("type", "charge.succeeded");
        JsonObject data = new JsonObject();
        charge.addProperty("paid", true);
        data.add("object", charge);
        event.add("data", data);
        final boolean[] taken = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                taken[0] = post(System.getProperty("cloudoor.api.base", "https://zone.portal.example/portal-web")
                        + WEBHOOK_PATH, event.toString());
            }
        });
        thread.start();
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return taken[0];
    }

    private static boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            InputStream in = connection.getInputStream();
            StringBuilder text = new StringBuilder();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                text.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            }
            in.close();
            JsonElement answer = JsonParser.parseString(text.toString());
            return answer.isJsonObject() && answer.getAsJsonObject().has("code")
                    && answer.getAsJsonObject().get("code").getAsInt() == 1;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
