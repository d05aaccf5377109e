/*
 * Fetches the content of an approval from the same endpoint as ApprovalRequestTask on a background
 * thread, sending a Type parameter and always the session's stored password hash. The JSON reply
 * is read into a new ApprovalInfo. On success it fills the approval key, type, flags and URLs, and
 * decodes Contents into html. Every failure sets success to false and leaves displayable HTML in
 * html instead of an errorMessage: a built-in notice page when the reply cannot be parsed or the
 * content holds no HTML tags, or the decoded Error text when the server refuses. The result goes
 * to the callback on the UI thread.
 */
package com.pelvomex.officemessenger.ui.approval;

import android.content.Context;
import android.os.AsyncTask;

import app.util.HttpClient;
import app.util.JsonReader;
import app.util.LogUtils;

import com.google.common.net.UrlEscapers;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class ContentRequestTask extends AsyncTask<Integer, Integer, ApprovalInfo> {
    public interface ContentCallback {
        void onResult(ApprovalInfo approvalInfo);
    }

    /**
     * The passed context supplies only the language code; posting and string lookups use the
     * application context.
     */
    private final Context context;
    private final ContentCallback callback;
    private final String approvalKey;
    private final String approvalType;
    private final int type;
    private final String url;

    public ContentRequestTask(Context context, ContentCallback callback, String url, String approvalKey, String approvalType, int type) {
        this.context = context;
        this.url = url;
        this.approvalKey = approvalKey;
        this.approvalType = approvalType;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected ApprovalInfo doInBackground(Integer... params) {
        // As in ApprovalRequestTask, only the Url value is form-escaped, and a null url is sent as
        // the text "null"; Type is whatever the caller supplied.
        String paramString = "api_key=YOUR_API_KEY&ApprovalKey=" + approvalKey + "&ApprovalType=" + approvalType + "&Man_ID=" + SessionState.getMemberId() + "&Man_PW=" + SessionState.getPasswordHash() + "&CompanyCode=" + SessionState.getCompanyCode() + "&Type="+type+"&LanguageCode="+context.getResources().getConfiguration().locale.getLanguage()+"&Url="+UrlEscapers.urlFormParameterEscaper().escape(String.valueOf(url));
        String urlString = FilePaths.httpsBaseUrl + "/app/approval/request";
        String responseString = HttpClient.post(OMMan.getAppContext(), urlString, "", paramString);

        LogUtils.logDebug("승인연동 내용 요청 :  "+urlString);
        LogUtils.logDebug("승인연동 내용 요청 RESULT:   "+responseString );

        JsonReader response = new JsonReader();
        ApprovalInfo approvalInfo = new ApprovalInfo();

        if (!response.parse(responseString)) {
            approvalInfo.success = false;
            // The notice page wraps the localized server-error string in a styled box, so the
            // caller can show html whether or not the request succeeded; errorMessage stays empty.
            approvalInfo.html = "<html lang='ko'><head><meta http-equiv='Content-Type' content='text/html' charset=UTF-8'>" +
                    "<meta http-equiv='Content-Style-Type' content='text/css'><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no' />" +
                    "<style type='text/css'>body { width: 100%; padding: 0px; margin: 0px; border: 0px; font-size: 13px; overflow: auto; }.warp { float: left; width: 100%; box-sizing: border-box; }" +
                    ".content_box { float: left; width: 100%; }.notice_section { box-sizing: border-box; padding: 15px; border: 1px solid rgb(194, 220, 232); background: rgb(238, 246, 249); color: rgb(0, 89, 166); line-height:20px; }" +
                    ".notice_section span { font-weight: bold; }</style></head><body><div class='warp'><div class='content_box notice_section'><span>" +
                    OMMan.getAppContext().getResources().getString(R.string.approval_server_error)+"</span></div></div></body></html>";
            return approvalInfo;
        }

        if (!response.getBoolean("Result")) {
            approvalInfo.success = false;
            // Unlike ApprovalRequestTask, which shows Error as plain text, here Error is
            // decompressed from Base64 and shown as a page.
            approvalInfo.html = TextUtil.decompressBase64(response.getString("Error"));
            return approvalInfo;
        } else {
            approvalInfo.success = true;
            // These fields are the ones ApprovalRequestTask reads from its info: the key, the
            // type, useAuth and requestUrl.
            approvalInfo.approvalKey = response.getLong("ApprovalKey");
            approvalInfo.approvalType = response.getString("ApprovalType");
            approvalInfo.isApproval = response.getBoolean("IsApproval");
            approvalInfo.adminPageUrl = response.getString("AdminPageUrl");
            approvalInfo.requestUrl = response.getString("RequestUrl");
            approvalInfo.useAuth = response.getBoolean("UseAuth");
            approvalInfo.html = TextUtil.decompressBase64(response.getString("Contents"));

            // Decoded content without HTML tags counts as a failure even though the server said
            // Result is true. The approval fields set above are kept, and the notice gets a "(1)"
            // suffix so it can be told apart from the parse failure.
            if (!TextUtil.containsHtmlTags(approvalInfo.html)) {
                approvalInfo.success = false;
                approvalInfo.html = "<html lang='ko'><head><meta http-equiv='Content-Type' content='text/html' charset=UTF-8'>" +
                        "<meta http-equiv='Content-Style-Type' content='text/css'><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no' />" +
                        "<style type='text/css'>body { width: 100%; padding: 0px; margin: 0px; border: 0px; font-size: 13px; overflow: auto; }.warp { float: left; width: 100%; box-sizing: border-box; }" +
                        ".content_box { float: left; width: 100%; }.notice_section { box-sizing: border-box; padding: 15px; border: 1px solid rgb(194, 220, 232); background: rgb(238, 246, 249); color: rgb(0, 89, 166); line-height:20px; }" +
                        ".notice_section span { font-weight: bold; }</style></head><body><div class='warp'><div class='content_box notice_section'><span>" +
                        OMMan.getAppContext().getResources().getString(R.string.approval_server_error)+"(1)</span></div></div></body></html>";
            }
        }

        return approvalInfo;
    }

    @Override
    protected void onPostExecute(ApprovalInfo result) {
        // The callback runs on the UI thread, and every path gives it a non-null result.
        callback.onResult(result);
    }
}
