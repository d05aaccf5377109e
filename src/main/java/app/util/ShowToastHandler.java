/*
 * Shows a toast for messages whose what is 8100, using the text and duration from the message
 * bundle and the context stored by Toaster.init.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ShowToastHandler implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 8100) {
            String strMessage = msg.getData().getString("strMessage");
            // A missing nTime reads as 0 and gives a short toast; any non-zero value gives a long
            // one.
            int nTime = msg.getData().getInt("nTime", 0);
            Toast.makeText(Toaster.appContext, strMessage, (nTime != 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
