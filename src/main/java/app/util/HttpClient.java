/*
 * Sends a POST synchronously with OkHttp and returns the response body as text. When the device is
 * offline, the call throws an IOException or the body is empty, it returns a JSON error object
 * instead. post sends form data and postJson sends a JsonWriter's object as JSON, both with a 60
 * second timeout. Callers tell failure apart by parsing the returned text, and because the call
 * blocks it must run off the main thread.
 */
package app.util;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

public class HttpClient {

    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final HostnameVerifier HOSTNAME_VERIFIER = new PlatformHostnameVerifier();

    public static String post(Context context, String host, String uri, String params) {
        // 60 * 1000 ms is 60 seconds, used for the connect, read and write timeouts alike.
        return execute(context, host, uri, params, 60 * 1000, false);
    }

    public static String postJson(Context context, String host, String uri, JsonWriter jsonWriter) {
        return execute(context, host, uri, jsonWriter.toJsonString(), 60 * 1000, true);
    }

    public static String execute(Context context, String host, String uri, String data, int timeoutMillis, boolean postJson) {
        // Checked before the request is built, so an offline device gets
        // {"Result":false,"ErrorMessage":"Network Check Error"} without any network attempt.
        if (!AppUtils.isNetworkConnected(context)) {
            JsonWriter jsonWriter = new JsonWriter();

            jsonWriter.put("Result", false);
            jsonWriter.put("ErrorMessage", "Network Check Error");

            return jsonWriter.toJsonString();
        }

        // The two parts are joined with no separator added, so host must end with a slash or uri
        // must begin with one.
        String url = host + uri;
        MediaType mediaType = postJson ? JSON_MEDIA_TYPE : FORM_MEDIA_TYPE;
        RequestBody requestBody = RequestBody.create(mediaType, data);
        Request.Builder bd = new Request.Builder();
        Request request = bd.url(url).post(requestBody).build();
        String resultData = "";

        try {
            // A new client is built for every call, with the same timeout applied to each phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
            // The status code is not checked, so the body of a 404 or 500 response is returned
            // like a success.
            resultData = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty text here means the request threw or the server sent no body. Both cases get the
        // same error JSON as the offline case.
        if (resultData.isEmpty()) {
            JsonWriter jsonWriter = new JsonWriter();

            jsonWriter.put("Result", false);
            jsonWriter.put("ErrorMessage", "Network Check Error");

            resultData = jsonWriter.toJsonString();
        }

        return resultData;
    }
}
