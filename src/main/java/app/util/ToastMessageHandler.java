/*
 * Handles two toast message codes using the context in AppUtils. Code 8100 reuses one toast kept
 * in AppUtils, so new text replaces the message showing, while 8101 creates a separate toast each
 * time. Every message, handled or not, is reported as consumed.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastMessageHandler implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 8100) {
            String strMessage = msg.getData().getString("strMessage");
            // Defaults to 1, so a missing nTime gives a long toast here, while the 8101 branch
            // defaults to short.
            int nTime = msg.getData().getInt("nTime", 1);

            // Reuse the shared toast so repeated messages replace each other.
            if (AppUtils.toast == null) {
                AppUtils.toast = Toast.makeText(AppUtils.appContext, strMessage, (nTime != 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            } else {
                // Only the text changes; the duration chosen when the toast was first made applies
                // to every later 8100 message.
                AppUtils.toast.setText(strMessage);
            }

            AppUtils.toast.show();
        } else if (msg.what == 8101) {
            String strMessage = msg.getData().getString("strMessage");
            int nTime = msg.getData().getInt("nTime", 0);

            Toast.makeText(AppUtils.appContext, strMessage, (nTime != 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }

        return true;
    }
}
