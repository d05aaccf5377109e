/*
 * Builds a dialog with a message for a permission request code, a settings button and a close
 * button. getPermissionMessage picks the text for the code and showPermissionDialog wraps it in a
 * custom-layout dialog; isAllZero checks whether an int array holds nothing but zeros.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelvomex.officemessenger.solution.R;

public class PermissionDialog {

    public static boolean isAllZero(int[] ints) {

        // An empty array counts as not all zero: {} gives false, {0, 0} gives true, and {0, -1}
        // returns false at the second element; a null array throws NullPointerException here.
        if (ints.length < 1)
            return false;

        for (int IntVal : ints)
            if (IntVal != 0)
                return false;

        return true;
    }

    private static String getPermissionMessage(Context context, int requestCode) {

        // Only codes 1 and 4 have text; any other code gives an empty message, and the dialog is
        // still shown.
        switch (requestCode) {

            // 저장소 권한
            case 1:

                // The format string receives three arguments: the permission label, the app's
                // package name, then the same label again.
                return String.format(context.getString(R.string.Permission_Message_Format),

                        context.getString(R.string.Permission_Message_Storage),
                        context.getPackageName(),
                        context.getString(R.string.Permission_Message_Storage));

            // 전화 상태 읽기 권한
            case 4:

                return String.format(context.getString(R.string.Permission_Message_Format),

                        context.getString(R.string.Permission_Message_ReadPhoneState),
                        context.getPackageName(),
                        context.getString(R.string.Permission_Message_ReadPhoneState));
            default:
                return "";
        }
    }

    public static void showPermissionDialog(Activity activity, int requestCode) {

        String permissionMessage = getPermissionMessage(activity, requestCode);

        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(activity);
        // Both the custom layout and the message are set on the builder; the positive button's
        // behavior lives in PermissionSettingsClickListener.
        permissionDialog.setView(R.layout.dialog_custom);
        permissionDialog.setMessage(permissionMessage);
        permissionDialog.setPositiveButton(R.string.Permission_Setting, new PermissionSettingsClickListener(activity));
        // With a null listener, tapping Close still closes the dialog, as AlertDialog dismisses
        // itself after a button click.
        permissionDialog.setNegativeButton(R.string.Permission_Close, null);
        permissionDialog.show();
    }
}
