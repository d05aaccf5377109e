/*
 * Runtime permission gate for screens. checkStoragePermission and checkPhoneStatePermission return
 * true at once below Android M or when the permission is already granted; otherwise they start a
 * system request and return false. The answer arrives in onRequestPermissionsResult, which reports
 * it to the subclass through onPermissionResult with code 1 for storage or 4 for phone state,
 * after showing PermissionDialog if anything was denied.
 */
package com.pelvomex.officemessenger.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvomex.officemessenger.projectlib.PermissionDialog;
import com.pelvomex.officemessenger.ui.login.LoginTask;

public abstract class PermissionActivity extends AppCompatActivity implements LoginTask.LoginCallback {
    protected boolean checkStoragePermission() {
        //마시멜로 이하 버전일경우 권한 무조건 오케이
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        //마시멜로 이상 버전일 경우 권한 체크 권한이 있을 경우 true
        return requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    protected boolean checkPhoneStatePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return requestPermission(Manifest.permission.READ_PHONE_STATE, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 권한 체크 후 콜백
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // PERMISSION_GRANTED is 0, so an all-zero result array means every requested
                // permission was granted.
                if (PermissionDialog.isAllZero(grantResults)) {
                    onPermissionResult(true, 1);
                } else { // 하나라도 거부한다면.
                    PermissionDialog.showPermissionDialog(PermissionActivity.this, 1);
                    onPermissionResult(false, 1);
                }
                break;
            }
            case 4: {
                if (PermissionDialog.isAllZero(grantResults)) {
                    onPermissionResult(true, 4);
                } else { // 하나라도 거부한다면.
                    PermissionDialog.showPermissionDialog(PermissionActivity.this, 4);
                    onPermissionResult(false, 4);
                }
                break;
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestPermission(String permission, int requestNum) {
        if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestNum);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Subclasses receive the granted flag and the request code, 1 or 4.
     */
    protected abstract void onPermissionResult(boolean isGranted, int requestCode);
}
