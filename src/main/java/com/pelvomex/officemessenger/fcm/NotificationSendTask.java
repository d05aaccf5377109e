/*
 * Sends a reply typed into a chat or message notification to the server, then clears that
 * notification. doInBackground builds the JSON body from the NotiSendInfo, the reply text and the
 * device language, and posts it to /notification/send. Afterwards onPostExecute runs on the main
 * thread. If the send failed, it opens ActivityMain with a toast. It cancels the notification by
 * tag and id either way.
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
 * [AsyncTask] Push 응답 결과를 서버로 보낸다.
 */
public class NotificationSendTask extends AsyncTask<Void, Void, NotificationSendTask.SendResult> {

    private final Context context;
    private final NotiSendInfo notiSend;
    /**
     * The reply text from RemoteInput. It is empty when the receiver matched neither the Chat nor
     * the Message type.
     */
    private final String contents;
    private final String tag;
    private final int notificationId;

    public NotificationSendTask(Context context, NotiSendInfo notiSend, String message, String tag, int notificationId) {
        this.context = context;
        this.notiSend = notiSend;
        this.contents = message;
        this.notificationId = notificationId;
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected SendResult doInBackground(Void... voids) {
        SendResult rtn = new SendResult();

        JsonWriter json = new JsonWriter();

        // Chat replies target the room. Message replies target the original message through
        // ResponseMessageKey and ResponseType. Other types send no target key.
        if (notiSend.getType().equals("Chat")) {
            json.put("RoomKey", notiSend.getKey());
        } else if (notiSend.getType().equals("Message")) {
            json.put("ResponseMessageKey", notiSend.getResponseMessageKey());
            json.put("ResponseType", notiSend.getResponseType());
        }
        json.put("CompanyKey", notiSend.getCompanyKey());
        json.put("MemberKey", notiSend.getMemberKey());
        json.put("Type", notiSend.getType());
        json.put("Contents", contents);
        // Locale.getLanguage() gives a lowercase ISO 639 code, such as "ko" or "en".
        json.put("Language", context.getResources().getConfiguration().locale.getLanguage());

        // The saved server address, since a tap on the notification may come to a fresh process
        // where no LoginTask has set FilePaths yet; the base already ends in /api.
        String postData = HttpClient.postJson(OMMan.getAppContext(), "https://" + AppSettings.getSolutionIp() + "/api", "/notification/send", json);

        LogUtils.logDebug("RECEIVE " + postData);

        JsonReader jsonReader = new JsonReader();
        // A response that does not parse is treated as a network failure.
        if (!jsonReader.parse(postData)) {
            rtn.success = false;
            rtn.message = OMMan.getAppContext().getString(R.string.Login_NetworkError);
            return rtn;
        }

        boolean result = jsonReader.getBoolean("Result");

        // A server refusal carries its own Message text, which is toasted only when it is not
        // empty.
        if (!result) {
            rtn.success = false;
            rtn.message = jsonReader.getString("Message");
            return rtn;
        }

        rtn.success = true;
        return rtn;
    }

    @Override
    protected void onPostExecute(SendResult rtn) {
        // On failure ActivityMain is opened along with the error toast. The typed reply is not
        // handed on to it.
        if (!rtn.success) {
            Intent intent = new Intent(context, ActivityMain.class);
            // 액티비티가 아닌 Context 에서 실행하므로 새 task 가 필요하다.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if (!Strings.isNullOrEmpty(rtn.message))
                Toast.makeText(context, rtn.message, Toast.LENGTH_SHORT).show();
        }
        // Notification 제거
        LogUtils.logDebug("calcel notification " + contents + "!!!" + tag + "$$$$" + notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling after a failure too removes the reply field, so a retry has to happen inside
        // the app.
        notificationManager.cancel(tag, notificationId);
    }

    /**
     * Defaults to failure with an empty message until doInBackground fills it in.
     */
    protected class SendResult {
        boolean success = false;
        String message = "";
    }
}
