/*
 * Static helpers that build an AlertDialog on the given Activity and show it at once, one method
 * per situation, with no state kept between calls. Each builder starts from the dialog_custom
 * layout. It takes its text from string resources, SessionState or the caller, and wires buttons
 * or list taps to small listener classes that carry the caller's callback; the three interfaces
 * declared here are those callback shapes. Confirmations are set non-cancelable so the user has to
 * press a button. showFileDownload delegates to showFileDownloadFull, which picks its text and
 * buttons from SessionState, the download folder and install permission.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.pelvomex.officemessenger.solution.R;

import app.util.AppUtils;
import app.draft.NamedCount;

import java.io.File;
import java.util.List;
import java.util.Locale;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class AlertDialogs {

    /**
     * Callback type handed to the OK and cancel listeners of showInputLink and showImageLinkInput;
     * the OK listeners also get the dialog's EditText.
     */
    public interface InputLinkCallback {
        void onInput(String inputText);
    }

    /**
     * Callback type that the delete, cancel, send, recovery, upload-failure, sync and list-choice
     * dialogs pass to their button or item listeners.
     */
    public interface StringCallback {
        void onConfirm(String message);
    }

    /**
     * Callback type for showLinkModeChoice, given to both its item listener and its cancel
     * listener.
     */
    public interface LinkModeCallback {
        void onModeSelected(String mode);
    }

    /**
     * A button is left out when its text is null, and the same callback goes to both listener
     * classes. With both texts null the dialog has no buttons, and because it is non-cancelable
     * the user has no way to close it.
     */
    public static void showConfirm(ActionCallback callback, Activity activity, String message, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        if (positiveText != null)
            builder.setPositiveButton(positiveText, new ActionClickListener(callback));
        if (negativeText != null)
            builder.setNegativeButton(negativeText, new RunCallbackClickListener(callback));
        builder.setMessage(message);
        // Non-cancelable, so a back press or an outside tap does nothing and a button must be
        // chosen.
        builder.setCancelable(false).show();
    }

    /**
     * Informational dialog: Close has no listener, so it only dismisses, and the dialog stays
     * cancelable.
     */
    public static void showDownloadExpired(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Notification_File_Download_Content_Expire);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    /**
     * Both ways out are hooked. The Close button runs HideProgressClickListener, and a back press
     * or outside tap runs HideProgressCancelListener, so a listener runs however the dialog goes
     * away.
     */
    public static void showUploadExpired(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Notification_File_Upload_Content_Expire);
        builder.setNegativeButton(R.string.FileList_Download_Close, new HideProgressClickListener());
        builder.setMessage(message);
        builder.setOnCancelListener(new HideProgressCancelListener()).show();
    }

    /**
     * Shows the same blocked text that showFileDownloadFull uses when mobile file download is off.
     */
    public static void showDownloadBlocked(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.FileList_Download_Message_Block);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    public static void showForwardingExpired(Activity activity) {
        String message = activity.getString(R.string.Expire_File_Forwarding_Message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    public static void showUploadLimit(Activity activity) {
        // The limit 20 fills the format placeholder in the device locale, so the digits follow
        // that locale's numbering.
        String message = String.format(Locale.getDefault(), activity.getString(R.string.File_Upload_Count_Limit_Message), 20);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    /**
     * Cancel only dismisses, so the callback is reached only through the OK button's
     * DeleteOkClickListener.
     */
    public static void showMyNoteCancel(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.MyNote_Cancel_Alert_Text);
        builder.setPositiveButton(R.string.MyNote_Cancel_Alert_Ok_Text, new DeleteOkClickListener(callback));
        builder.setNegativeButton(R.string.MyNote_Cancel_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    /**
     * Same shape as showMyNoteCancel with its own text and DeleteOkSecondClickListener. Each of
     * these confirm methods pairs one string resource with its own listener class.
     */
    public static void showMyNoteDelete(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.MyNote_Delete_Alert_Text);
        builder.setPositiveButton(R.string.MyNote_Delete_Alert_Ok_Text, new DeleteOkSecondClickListener(callback));
        builder.setNegativeButton(R.string.MyNote_Delete_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showReserveDelete(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_Reserve_Delete_Alert_Text);
        builder.setPositiveButton(R.string.Message_Delete_Alert_Ok_Text, new DeleteOkThirdClickListener(callback));
        builder.setNegativeButton(R.string.Message_Delete_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showReserveSend(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_Reserve_Send_Alert_Text);
        // Only OK, through ReserveSendNowOkListener, reaches the callback; Cancel just dismisses.
        builder.setPositiveButton(R.string.Message_Reserve_Send_Alert_Ok_Text, new ReserveSendNowOkListener(callback));
        builder.setNegativeButton(R.string.Message_Reserve_Send_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showChoiceList(Activity activity, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        // ChoiceAdapter renders the items. No item listener is passed, so tapping an item runs no
        // callback.
        ListAdapter adapter = new ChoiceAdapter(activity, items);
        builder.setAdapter(adapter, null);
        builder.show();
    }

    public static void showMessageDelete(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_Delete_Alert_Text);
        builder.setPositiveButton(R.string.Message_Delete_Alert_Ok_Text, new DeleteOkFourthClickListener(callback));
        builder.setNegativeButton(R.string.Message_Delete_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    /**
     * Only a positive button on a non-cancelable dialog, so FileUploadFailOkListener is the only
     * way out.
     */
    public static void showUploadFailed(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_File_Upload_Fail_Alert_Text);
        builder.setPositiveButton(R.string.Message_File_Upload_Fail_Alert_Ok_Text, new FileUploadFailOkListener(callback));
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showRecovery(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_Recovery_Alert_Text);
        builder.setPositiveButton(R.string.Message_Recovery_Alert_Ok_Text, new RecoveryOkClickListener(callback));
        builder.setNegativeButton(R.string.Message_Recovery_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showDownloadDeleted(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Notification_File_Download_Content_Delete);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    public static void showMessageCancel(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Message_Cancel_Alert_Text);
        builder.setPositiveButton(R.string.Message_Cancel_Alert_Ok_Text, new DeleteOkFifthClickListener(callback));
        builder.setNegativeButton(R.string.Message_Cancel_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showSettingsMessage(Activity activity) {
        // Text comes from SessionState rather than resources, so whatever message is stored there
        // at call time is shown.
        String message = SessionState.getRemoteControlMessage();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    public static void showFileDelete(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.FileExplorer_Delete_Alert_Text);
        builder.setPositiveButton(R.string.FileExplorer_Delete_Alert_Ok_Text, new DeleteOkSixthClickListener(callback));
        builder.setNegativeButton(R.string.FileExplorer_Delete_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    /**
     * Same as showFileDownloadFull with reserve false, so a file whose key is at or below the
     * delete version gets the expiry text.
     */
    public static void showFileDownload(Activity activity, long fileKey, String fileName, long fileSize, boolean isFolder) {
        showFileDownloadFull(activity, fileKey, fileName, fileSize, isFolder, false);
    }

    /**
     * The text and buttons depend on mobile file download, on fileKey against
     * SessionState.getFileDeleteVersion(), on the reserve flag, on APK install permission and on whether
     * fileName already exists in the download folder. Close is the default negative button, and
     * branches below may replace it.
     */
    public static void showFileDownloadFull(Activity activity, long fileKey, String fileName, long fileSize, boolean isFolder, boolean reserve) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        // isApk decides whether install permission matters; for any other file installPermOk stays
        // true.
        boolean isApk = AppUtils.getFileExtension(fileName).equals("apk");
        boolean installPermOk = true;
        // The permission to install from outside the store is checked only from Android 8.0 (API
        // 26); older versions keep installPermOk true.
        if (isApk && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            installPermOk = activity.getPackageManager().canRequestPackageInstalls();
        String message;
        // Without mobile file download, only the blocked text and Close are shown.
        if (!SessionState.isMobileFileDownload())
            message = activity.getString(R.string.FileList_Download_Message_Block);
        else if (fileKey > SessionState.getFileDeleteVersion() || reserve) {
            // Reached when fileKey is above SessionState.getFileDeleteVersion() or reserve is set.
            // For example, fileKey 501 with delete version 500 gets here, while fileKey 500 gets
            // the expiry text unless reserve is true. A missing install permission is checked
            // before the folder and file cases.
            if (!installPermOk) {
                message = activity.getString(R.string.Notification_Non_Market_App_Download_Content);
                // The settings button gets the activity, and the default Close stays as the
                // negative button.
                builder.setPositiveButton(R.string.Notification_Non_Market_App_Download_Content_Setting_Ok_Text, new NonMarketSettingListener(activity));
            } else if (isFolder) {
                // Existence is checked by name under FilePaths.getDownloadPath(), so a file with
                // the same name also counts.
                File downloadPath = new File(FilePaths.getDownloadPath(), fileName);
                if (downloadPath.exists()) {
                    // While a folder download runs, no download button is offered.
                    if (SessionState.isFolderDownloading()) {
                        message = activity.getString(R.string.FileList_Download_Folder_Message_Dup);
                        // Close moves to the neutral slot because the negative slot now holds
                        // Open.
                        builder.setNeutralButton(R.string.FileList_Download_Close, new DismissClickListener());
                        builder.setNegativeButton(R.string.FileList_Download_Open, new FileExplorerClickListener(activity, fileName));
                    } else {
                        // fileName and the size text from GalleryRepository are passed as format
                        // arguments in that order.
                        message = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Folder_Message_Open), fileName, GalleryRepository.getInstance().formatFileSize(fileSize));
                        builder.setPositiveButton(R.string.FileList_Download_OK, new FolderDownloadListener(activity, fileKey, reserve));
                        builder.setNeutralButton(R.string.FileList_Download_Close, new DismissListener2());
                        builder.setNegativeButton(R.string.FileList_Download_Open, new OpenFileExplorerListener(activity, fileName));
                    }
                } else {
                    // With a folder download running and no existing folder, only the default Close is left.
                    if (SessionState.isFolderDownloading()) {
                        message = activity.getString(R.string.FileList_Download_Folder_Message_Dup);
                    } else {
                        message = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Folder_Message), fileName, GalleryRepository.getInstance().formatFileSize(fileSize));
                        builder.setPositiveButton(R.string.FileList_Download_OK, new FolderDownloadClickListener(activity, fileKey, reserve));
                        // With no existing folder, the neutral slot offers forwarding instead of
                        // Close, and the default negative Close remains.
                        builder.setNeutralButton(R.string.Message_Receive_Menu_Forwarding, new SendMessageClickListener(fileKey, fileName, fileSize, activity));
                    }
                }
            } else {
                File downloadPath = new File(FilePaths.getDownloadPath(), fileName);
                if (downloadPath.exists()) {
                    message = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Message_Open), fileName, GalleryRepository.getInstance().formatFileSize(fileSize));
                    builder.setNeutralButton(R.string.FileList_Download_Close, new DismissListener());
                    builder.setNegativeButton(R.string.FileList_Download_Open, new OpenFileClickListener(fileName, activity));
                } else
                    message = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Message), fileName, GalleryRepository.getInstance().formatFileSize(fileSize));
                // Set after the if/else, so every non-folder file gets the download button. The
                // forwarding button below replaces the neutral Close set above when the file
                // exists, so an existing file ends with download, forwarding and Open.
                builder.setPositiveButton(R.string.FileList_Download_OK, new FileDownloadClickListener(activity, fileKey, reserve));
                builder.setNeutralButton(R.string.Message_Receive_Menu_Forwarding, new SendMessageDuplicateClickListener(fileKey, fileName, fileSize, activity));
            }
        } else {
            // Expired file: only the expiry text and the default Close.
            message = activity.getString(R.string.Notification_File_Download_Content_Expire);
        }
        // Every branch assigns message, so the dialog always has text.
        builder.setMessage(message).show();
    }

    public static void showInputLink(InputLinkCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setMessage(R.string.Notification_Input_Link_Alert_Text);
        EditText edittext = new EditText(activity);
        // The EditText replaces dialog_custom as the dialog's view, because the builder keeps only
        // the last view set.
        builder.setView(edittext);
        // The listener is given the EditText itself, not its current text, which is still empty
        // here.
        builder.setPositiveButton(R.string.Notification_Input_Alert_Ok_Text, new TextInputConfirmListener(edittext, callback));
        builder.setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, new CancelInputDialogListener(callback));
        // Non-cancelable, so the two buttons and their listeners are the only way to close it.
        builder.setCancelable(false);
        builder.show();
    }

    public static void showChoiceListWithAction(Activity activity, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        ListAdapter adapter = new ChoiceAdapter(activity, items);
        // Tapping an item calls DialPhoneClickListener with the item's position; it holds the same
        // items array the adapter shows.
        builder.setAdapter(adapter, new DialPhoneClickListener(items, activity));
        builder.show();
    }

    public static void showListChoice(StringCallback callback, Activity activity, List<NamedCount> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        // ChoiceAdapter takes the NamedCount list here, and ListSelectClickListener gets that same
        // list.
        ListAdapter adapter = new ChoiceAdapter(activity, items);
        builder.setAdapter(adapter, new ListSelectClickListener(callback, items));
        builder.show();
    }

    public static void showSequenceChoice(StringCallback callback, Activity activity, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        ListAdapter adapter = new ChoiceAdapter(activity, items);
        // ItemSelectClickListener gets the same items array the adapter renders.
        builder.setAdapter(adapter, new ItemSelectClickListener(callback, items));
        builder.show();
    }

    /**
     * Generic dialog for caller-supplied text with a Close button that only dismisses.
     */
    public static void showMessage(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    public static void showFileLimit(Activity activity, long maxFileSize) {
        String message;
        // The size is formatted by GalleryRepository.formatFileSize and then put into the text for the
        // device locale.
        message = String.format(Locale.getDefault(), activity.getString(R.string.FileLimit_Message), GalleryRepository.getInstance().formatFileSize(maxFileSize));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setNegativeButton(R.string.FileList_Download_Close, null);
        builder.setMessage(message).show();
    }

    /**
     * The caller's listener goes straight on the OK button instead of being wrapped around a
     * callback.
     */
    public static void showCancelConfirm(DialogInterface.OnClickListener listener, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.user_select_finish_cancel_alert_check);
        builder.setPositiveButton(R.string.Message_Cancel_Alert_Ok_Text, listener);
        builder.setNegativeButton(R.string.Message_Cancel_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

    public static void showLinkModeChoice(LinkModeCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        // Array order fixes the tap positions: Notification_Input_Link_Mode_Image_Text at 0 and
        // Notification_Input_Link_Mode_Nomal_Text at 1.
        final String[] items = {
                activity.getString(R.string.Notification_Input_Link_Mode_Image_Text),
                activity.getString(R.string.Notification_Input_Link_Mode_Nomal_Text)
        };
        // ItemChoiceListener gets the items and the callback, and Cancel routes to the same
        // callback through CancelChoiceListener. The dialog is not marked non-cancelable, so a
        // back press closes it without either listener running.
        builder.setAdapter(new ChoiceAdapter(activity, items), new ItemChoiceListener(items, callback))
                .setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, new CancelChoiceListener(callback));
        builder.show();
    }

    /**
     * Same flow as showInputLink, with the image-link prompt and its own listener classes.
     */
    public static void showImageLinkInput(InputLinkCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        builder.setMessage(R.string.Notification_Input_ImageLink_Alert_Text);
        EditText edittext = new EditText(activity);
        builder.setView(edittext);
        builder.setPositiveButton(R.string.Notification_Input_Alert_Ok_Text, new TextInputOkListener(edittext, callback));
        builder.setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, new CancelInputListener(callback));
        builder.setCancelable(false);
        builder.show();
    }

    public static void showSyncConfirm(StringCallback callback, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_custom);
        String message = activity.getString(R.string.Chat_All_Sync_Alert_Text);
        // Only OK reaches the callback through SyncOkListener; Cancel just dismisses.
        builder.setPositiveButton(R.string.Chat_All_Sync_Alert_Ok_Text, new SyncOkListener(callback));
        builder.setNegativeButton(R.string.Chat_All_Sync_Alert_Cancel_Text, null);
        builder.setMessage(message);
        builder.setCancelable(false).show();
    }

}
