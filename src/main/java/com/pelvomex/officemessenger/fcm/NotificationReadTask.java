/*
 * Reports to the server that the user marked a chat or message notification as read, then removes
 * that notification. doInBackground builds a JSON body from the NotiSendInfo and posts it to
 * /notification/read. onPostExecute then runs on the main thread. On failure it opens ActivityMain
 * and toasts the error. The notification is cancelled in both cases, using the tag and id the
 * receiver read from the action intent.
 */
package com.pelvomex.officemessenger.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import app.util.HttpClient;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

/**
 * [AsyncTask] 알림 읽음 결과를 서버로 보낸다.
 */
public class NotificationReadTask extends AsyncTask<Void, Void, NotificationReadTask.ReadResult> {

    /**
     * The receiver's context, used on the main thread to start the activity, show the toast and
     * reach NotificationManager.
     */
    private final Context context;
    private final NotiSendInfo notiSend;
    /**
     * tag and notificationId together name the notification to cancel, as
     * NotificationManager.cancel(tag, id) expects.
     */
    private final String tag;
    private final int notificationId;

    public NotificationReadTask(Context context, NotiSendInfo notiSend, String tag, int notificationId) {
        this.context = context;
        this.notiSend = notiSend;
        this.notificationId = notificationId;
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ReadResult doInBackground(Void... voids) {
        ReadResult rtn = new ReadResult();

        JsonWriter json = new JsonWriter();

        // Chat reads send the room and chat keys, and message reads send the message key. Any
        // other type sends only the common fields below.
        if (notiSend.getType().equals("Chat")) {
            json.put("RoomKey", notiSend.getKey());
            json.put("ChatKey", notiSend.getChatKey());
        } else if (notiSend.getType().equals("Message")) {
            json.put("MessageKey", notiSend.getKey());
        }
        json.put("CompanyKey", notiSend.getCompanyKey());
        json.put("MemberKey", notiSend.getMemberKey());
        json.put("Type", notiSend.getType());
        json.put("TAG", notiSend.getType());
        LogUtils.logEvent(json);

        // Runs on the background thread and uses the application context rather than the one
        // passed in.
        // The saved server address, since a tap on the notification may come to a fresh process
        // where no LoginTask has set FilePaths yet; the base already ends in /api.
        String postData = HttpClient.postJson(OMMan.getAppContext(), "https://" + AppSettings.getSolutionIp() + "/api", "/notification/read", json);

        LogUtils.logDebug("RECEIVE " + postData);

        JsonReader jsonReader = new JsonReader();
        // A response that does not parse, such as an empty one, is reported as a network error.
        if (!jsonReader.parse(postData)) {
            rtn.success = false;
            rtn.message = OMMan.getAppContext().getString(R.string.Login_NetworkError);
            return rtn;
        }

        // Result false means the server refused the request. Its Message is passed through as is,
        // and if it is empty no toast appears.
        boolean result = jsonReader.getBoolean("Result");

        if (!result) {
            rtn.success = false;
            rtn.message = jsonReader.getString("Message");
            return rtn;
        }

        rtn.success = true;
        return rtn;
    }

    @Override
    protected void onPostExecute(ReadResult rtn) {
        // On failure the main screen is opened, so the user lands in the app instead of on a
        // vanished notification.
        if (!rtn.success) {
            Intent intent = new Intent(context, ActivityMain.class);
            // 액티비티가 아닌 Context 에서 실행하므로 새 task 가 필요하다.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if (!Strings.isNullOrEmpty(rtn.message))
                Toast.makeText(context, rtn.message, Toast.LENGTH_SHORT).show();
        }

        // Notification 제거
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled after success or failure, so it disappears even when the
        // read was not recorded.
        notificationManager.cancel(tag, notificationId);
    }

    /**
     * Carries the outcome from the background thread to onPostExecute. It starts as a failure with
     * an empty message until doInBackground sets it.
     */
    protected class ReadResult {
        boolean success = false;
        String message = "";
    }
}
