/*
 * Posts the credentials to /app/auth/login off the main thread and turns the JSON reply into a
 * LoginResult. The result goes to the callback on the main thread. In solution mode the
 * constructor also rewrites the shared FilePaths base URLs and the stored solution IP, even if
 * execute is never called. On success doInBackground stores endpoints, version data and
 * credentials in SessionState for saved logins.
 */
package com.pelvomex.officemessenger.ui.login;

import android.os.AsyncTask;

import app.util.HttpClient;
import app.util.JsonReader;
import app.util.LogUtils;
import app.crypto.HashUtil;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import app.util.AppUtils;

public class LoginTask extends AsyncTask<Void, Void, LoginTask.LoginResult> {

    /**
     * The callback reads the public fields; the host, port and version fields are filled only on
     * success, and failures keep the defaults false, empty or 0.
     */
    public class LoginResult {
        public boolean success = false;
        public boolean lowVersion = false;
        public String errorMessage = "";
        public boolean needUpdate = false;
        public String downloadUrl = "";
        String currentVersion = "";
        String chatHost;
        int chatPort = 0;
        String fileHost;
        int filePort = 0;

    }

    public interface LoginCallback {
        void onResult(LoginResult result);
    }

    private final String memberId;
    private final String password;
    private final String serverAddress ;
    private final LoginTask.LoginCallback callback;
    /**
     * When true, a successful login resets SessionState's logged-in, pending, dirty and alert
     * flags.
     */
    private final boolean clearSaved;

    public LoginTask(String serverAddress, String memberId, String password , LoginCallback callback, boolean clearSaved) {

        this.serverAddress =  (serverAddress == null ?  serverAddress : serverAddress.trim()) ;
        this.memberId = memberId;
        this.password = password;
        this.callback = callback;
        this.clearSaved = clearSaved;

        if( 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() ) {

            FilePaths.host = this.serverAddress + "/api";
            AppSettings.setSolutionIp(this.serverAddress);

            FilePaths.httpBaseUrl = "http://" + FilePaths.host;
            FilePaths.httpsBaseUrl = "https://" + FilePaths.host;
        }

    }

    @Override
    protected LoginTask.LoginResult doInBackground(Void... nothing) {
        LoginTask.LoginResult result = new LoginTask.LoginResult();

        // The password goes out twice: HashUtil's hash in Password and CryptoHelper's encrypted
        // form in AESPassword.
        CryptoHelper helper = new CryptoHelper();
        String AESPassword = helper.encryptString(this.password);
        String passwordHash = HashUtil.hash(this.password) ;

        // CompanyCode is the literal "1" in solution mode; otherwise it is the typed server
        // address or company code.
        String params = String.format("CompanyCode=%s&MemberID=%s&Password=%s&Device=Android&ClientVersion=%s&AESPassword=%s",
                (2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() ? "1" : this.serverAddress) , this.memberId, passwordHash , AppUtils.getAppVersionName(OMMan.getAppContext()), AESPassword);
        String url = "/app/auth/login";
        LogUtils.logDebug("Login URL : " +FilePaths.httpsBaseUrl+url);
        String post = HttpClient.post(OMMan.getAppContext(), FilePaths.httpsBaseUrl, url, params);

        LogUtils.logDebug("Login URL  RESULT length : " + (post == null ? 0 : post.length()));

        JsonReader jsonReader = new JsonReader();
        // When the reply cannot be parsed, the generic network-error string is returned instead of
        // any server message.
        if(jsonReader.parse(post) == false) {
            result.success = false;
            result.errorMessage = OMMan.getAppContext().getString(R.string.Login_NetworkError);
            return result;
        }

        boolean loginResult = jsonReader.getBoolean("Result");
        if(loginResult == false) {
            result.success = false;
            result.needUpdate = jsonReader.getBoolean("Update");

            String errorMessage = jsonReader.getString("ErrorMessage");
            // The server text "Network Check Error", in any letter case, becomes the localized
            // network-error string; other messages pass through as sent.
            result.errorMessage = (errorMessage.equalsIgnoreCase("Network Check Error") == true) ? OMMan.getAppContext().getString(R.string.Login_NetworkError): errorMessage;
            result.downloadUrl = jsonReader.getString("DownloadURL");
        }
        else {
            result.success = true;
            result.chatHost = jsonReader.getString("ChatServerHost");
            result.chatPort = jsonReader.getInt("ChatServerPort");
            result.fileHost = jsonReader.getString("FileServerHost");
            result.filePort = jsonReader.getInt("FileServerPort");
            result.lowVersion = jsonReader.getBoolean("LowVersion");
            result.currentVersion = jsonReader.getString("CurrentVersion");
            result.downloadUrl = jsonReader.getString("DownloadURL");

            // The saved company code depends on which app type's ordinal is 2: the typed value,
            // "1", or the server's CompanyCode; if none matches, it is left unchanged.
            if( 2 == AppType.OFFICE_MESSENGER.ordinal() ) {
                SessionState.setCompanyCode(this.serverAddress);
            }
            else if( 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() ){
                SessionState.setCompanyCode("1");
            }
            else if  ( 2 == AppType.PS_MESSENGER.ordinal() ) {

                SessionState.setCompanyCode(jsonReader.getString("CompanyCode") );
            }

            SessionState.setMemberId(this.memberId);

            // Stored as given so ActivityLogin can replay it on a saved login.
            SessionState.setPasswordText(this.password);
            SessionState.setChatHost(result.chatHost);
            SessionState.setChatPort(result.chatPort);
            SessionState.setFileHost(result.fileHost);
            SessionState.setFilePort(result.filePort);
            SessionState.setLowVersion(result.lowVersion);
            SessionState.setCurrentVersion(result.currentVersion);
            SessionState.setDownloadUrl(result.downloadUrl);

            if(this.clearSaved) {
                SessionState.setLoggedIn(false);
                SessionState.setHasPending(false);
                SessionState.setDirty(false);
                SessionState.setHasAlert(false);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(LoginTask.LoginResult result) {
        this.callback.onResult(result);
    }
}
