package app.util;

import android.content.Context;

import f.B;
import f.D;
import f.G;
import f.I;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;

public class HttpClient {

    public static final B FORM_MEDIA_TYPE = B.a("application/x-www-form-urlencoded");
    public static final B JSON_MEDIA_TYPE = B.a("application/json; charset=utf-8");
    private static final HostnameVerifier HOSTNAME_VERIFIER = new PlatformHostnameVerifier();

    public static String post(Context context, String host, String uri, String params) {
        return execute(context, host, uri, params, 60 * 1000, false);
    }

    public static String postJson(Context context, String host, String uri, JsonWriter jsonWriter) {
        return execute(context, host, uri, jsonWriter.toJsonString(), 60 * 1000, true);
    }

    public static String execute(Context context, String host, String uri, String data, int timeoutMillis, boolean postJson) {
        // Offline calls return the same failure JSON as an empty response: Result false, with an
        // error message.
        if (!AppUtils.isNetworkConnected(context)) {
            JsonWriter jsonWriter = new JsonWriter();

            jsonWriter.put("Result", false);
            jsonWriter.put("ErrorMessage", "Network Check Error");

            return jsonWriter.toJsonString();
        }

        String url = host + uri;
        // JSON bodies use the JSON media type; all other data is sent as form-encoded.
        B mediaType = postJson ? JSON_MEDIA_TYPE : FORM_MEDIA_TYPE;
        I requestBody = I.a(mediaType, data);
        G.a_2 bd = new G.a_2();
        G request = bd.b(url).a(requestBody).a();
        String resultData = "";

        try {
            D client = new D();
            // An IOException is printed and leaves resultData empty, which the check below turns
            // into the failure JSON.
            resultData = client.a(request).execute().a().j();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty body, whether from a failed call or from the server, is reported like no
        // network.
        if (resultData.isEmpty()) {
            JsonWriter jsonWriter = new JsonWriter();

            jsonWriter.put("Result", false);
            jsonWriter.put("ErrorMessage", "Network Check Error");

            resultData = jsonWriter.toJsonString();
        }

        return resultData;
    }
}
