/*
 * Sends an approval decision to the server on a background thread and passes the outcome to a
 * callback on the UI thread. The constructor chooses the password hash to send: a fresh SHA-256 of
 * the typed password when the info asks for authentication, otherwise the hash already held by the
 * session. doInBackground posts form parameters built from the info, the session and the value. It
 * then turns the JSON reply into a new ApprovalInfo, and onPostExecute hands that result to the
 * callback.
 */
package com.pelvomex.officemessenger.ui.approval;

import android.os.AsyncTask;

import app.util.HttpClient;
import app.util.JsonReader;
import app.util.LogUtils;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.net.UrlEscapers;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;

public class ApprovalRequestTask extends AsyncTask<Void, Void, ApprovalInfo> {
    public interface ApprovalCallback {
        void onResult(ApprovalInfo approvalInfo);
    }

    private final ApprovalCallback callback;
    private final ApprovalInfo info;
    private final int value;
    private final String password;

    public ApprovalRequestTask(ApprovalCallback callback, ApprovalInfo info, String password, int value) {
        this.info = info;
        this.value = value;
        this.callback = callback;

        // With useAuth the typed password is hashed to a hex SHA-256 string; otherwise the
        // password argument is not read at all.
        if ( info.useAuth ) {
            this.password = Hashing.sha256().hashString(password, Charsets.UTF_8).toString();
        } else {
            this.password = SessionState.getPasswordHash();
        }
    }

    @Override
    protected ApprovalInfo doInBackground(Void... params) {
        // Only the Url value is form-escaped; the other values are appended as they are, and
        // String.valueOf turns a null requestUrl into the text "null".
        String paramString = "api_key=YOUR_API_KEY&ApprovalKey=" + info.approvalKey + "&ApprovalType=" + info.approvalType + "&Man_ID=" + SessionState.getMemberId() + "&Man_PW=" + password + "&CompanyCode=" + SessionState.getCompanyCode() + "&Value="+value+"&LanguageCode="+OMMan.getAppContext().getResources().getConfiguration().locale.getLanguage()+"&Url="+UrlEscapers.urlFormParameterEscaper().escape(String.valueOf(info.requestUrl));
        String urlString = FilePaths.httpsBaseUrl + "/app/approval/request";
        String responseString = HttpClient.post(OMMan.getAppContext(), urlString, "", paramString);

        LogUtils.logDebug("승인연동 승인 요청 :  "+urlString);
        LogUtils.logDebug("승인연동 승인 요청 RESULT:   "+responseString );

        JsonReader response = new JsonReader();
        // The result is a new object rather than info, so only success and errorMessage are ever
        // set; every other field keeps its default.
        ApprovalInfo approvalInfo = new ApprovalInfo();

        // A reply that is not valid JSON gets the localized server-error string, not any text from
        // the server.
        if (!response.parse(responseString)) {
            approvalInfo.success = false;
            approvalInfo.errorMessage = OMMan.getAppContext().getResources().getString(R.string.approval_server_error);
            return approvalInfo;
        }

        if (!response.getBoolean("Result")) {
            approvalInfo.success = false;
            // On a refusal the server's Error text is used directly as the message shown to the
            // user.
            approvalInfo.errorMessage = response.getString("Error");
            return approvalInfo;
        } else {
            approvalInfo.success = true;
        }

        return approvalInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ApprovalInfo result) {
        // onPostExecute runs on the UI thread, so the callback may touch views.
        callback.onResult(result);
    }
}
