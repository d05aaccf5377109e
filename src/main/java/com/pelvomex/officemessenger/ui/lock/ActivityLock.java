/*
 * A four-digit PIN lock screen with three modes, taken from intent extras or from saved state.
 * Unlock is the default, and login mode only adds a logout button to it. Setting takes the new PIN
 * twice and returns it in a LockPassword extra. Modify asks for the current PIN and then continues
 * as setting. Digit buttons feed inputDigit, which lights one indicator per digit and acts on the
 * fourth. A fingerprint scan is offered in unlock mode when the hardware is present, fingerprints
 * are enrolled and the session enables it. fingerprintBusy stops a second scan from starting and
 * is held true in setting and modify, so no scan starts there.
 */
package com.pelvomex.officemessenger.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.fingerprint.Fingerprint;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.util.ArrayList;

public class ActivityLock extends BaseActivity implements View.OnClickListener {
    /**
     * Digits entered so far, at most four; its size is also the index of the next indicator.
     */
    private final ArrayList<String> digits = new ArrayList<> ();
    /**
     * The four indicator images in on-screen order, added in onCreate before any input can arrive.
     */
    private final ArrayList<ImageView> indicators = new ArrayList<> ();
    /**
     * Package-private so that FingerprintStateListener can show its results here.
     */
    AppCompatTextView messageView = null;

    private boolean loginMode = false;
    private boolean settingMode = false;
    // 0: 첫 번째 입력, 1: 확인 입력
    private int settingStep = 0;
    private String firstPassword = "";
    private boolean modifyMode = false;

    /**
     * True while a scan is running or when the mode rules out fingerprint; it is read by onCreate
     * and onResume and cleared by onPause and by fatal failures.
     */
    boolean fingerprintBusy = false;

    /**
     * A fifth digit is ignored. The fourth digit joins the input and dispatches by mode, with
     * modify checked before setting.
     */
    private void inputDigit(String digit) {
        if ( this.digits.size() >= 4 ) {
            return;
        }

        this.digits.add(digit);
        this.indicators.get(this.digits.size() - 1).setImageResource(R.drawable.lock_img_num_on);

        // Below four digits, unlock mode clears any earlier wrong-PIN or fingerprint message,
        // while the setting and modify hints stay on screen.
        if ( this.digits.size() != 4 ) {
            if ( !modifyMode && !settingMode ) {
                messageView.setText("");
            }

            return;
        }

        // For example, presses 1, 2, 3, 4 give "1234".
        String inputString = "";
        for (int i = 0; i < this.digits.size(); i++) {
            inputString += this.digits.get(i);
        }

        // A wrong current PIN in modify mode only clears the input and shows no error.
        if ( modifyMode ) {
            if (inputString.equals(SessionState.getLockPassword())) {
                // settingStep is still 0, so the next four digits are taken as the first entry of
                // the new PIN.
                modifyMode = false;
                settingMode = true;
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.Lock_Title_Modify_Hint));
            }

            clearInput();
        }
        else if ( settingMode ) {
            if ( this.settingStep == 0 ) {
                this.settingStep = 1;
                firstPassword = inputString;
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.Lock_Title_Setting_Hint2));
                clearInput();

            } else if ( this.settingStep == 1 ) {
                // A mismatch resets to step 0, and the next first entry overwrites firstPassword.
                if ( firstPassword.equals(inputString) ) {
                    Intent returnIntent = new Intent();
                    // The new PIN goes back to the caller only; this screen does not store it.
                    returnIntent.putExtra("LockPassword", inputString);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    this.settingStep = 0;
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.Lock_Title_Setting_Error));
                    clearInput();
                }
            }
        } else {
            // Unlock mode compares the input with the lock PIN stored in the session.
            if (inputString.equals(SessionState.getLockPassword())) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.Lock_Title_Setting_Fail));
                clearInput();
            }
        }
    }

    private void clearInput() {
        this.digits.clear();

        // Turns off all four indicators, not only the ones that were lit.
        for (int i = 0; i < this.indicators.size(); i++) {
            this.indicators.get(i).setImageResource(R.drawable.lock_img_num_off);
        }
    }

    private void startFingerprintAuth() {
        Fingerprint.authenticate(new FingerprintStateListener(this));
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0, 0);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn1) { inputDigit("1"); }
        else if (id == R.id.btn2) { inputDigit("2"); }
        else if (id == R.id.btn3) { inputDigit("3"); }
        else if (id == R.id.btn4) { inputDigit("4"); }
        else if (id == R.id.btn5) { inputDigit("5"); }
        else if (id == R.id.btn6) { inputDigit("6"); }
        else if (id == R.id.btn7) { inputDigit("7"); }
        else if (id == R.id.btn8) { inputDigit("8"); }
        else if (id == R.id.btn9) { inputDigit("9"); }
        else if (id == R.id.btn0) { inputDigit("0"); }
        else if (id == R.id.btnCancel) {
                // Cancel works as backspace. With three digits, index 2 is removed and
                // indicators[2] is turned off, because size() is read after the removal.
                if ( this.digits.size() == 0 ) return;

                this.digits.remove(this.digits.size() - 1);
                this.indicators.get(this.digits.size()).setImageResource(R.drawable.lock_img_num_off);
        }
        else if (id == R.id.btnLogout) {
                // Logout resets the session, clears the stored lock PIN and closes the databases,
                // then tells the caller through the Logout extra.
                SessionState.reset();

                MessengerDatabase.setLockPassword("");
                MessengerDatabase.closeAll();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("Logout", true);
                setResult(Activity.RESULT_OK, returnIntent);

                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_lock);

        super.onCreate(savedInstanceState);

        unlocked = true;

        AppCompatTextView titleView = findViewById(R.id.tvTitle);
        this.messageView = findViewById(R.id.tvText);
        ImageView indicator1 = findViewById(R.id.ivOnOff1);
        this.indicators.add(indicator1);
        ImageView indicator2 = findViewById(R.id.ivOnOff2);
        this.indicators.add(indicator2);
        ImageView indicator3 = findViewById(R.id.ivOnOff3);
        this.indicators.add(indicator3);
        ImageView indicator4 = findViewById(R.id.ivOnOff4);
        this.indicators.add(indicator4);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // Fingerprint must be initialized before the calls on it below and before
        // startFingerprintAuth.
        Fingerprint.init(this, new FingerprintLogger(this));

        // Saved state takes precedence over the intent, so a recreated screen keeps its mode.
        if (savedInstanceState != null)
        {
            this.loginMode = savedInstanceState.getBoolean("Login");
            this.settingMode = savedInstanceState.getBoolean("Setting");
            this.modifyMode = savedInstanceState.getBoolean("Modify");

        } else {
            Intent i = getIntent();

            if (i != null) {
                this.loginMode = i.getBooleanExtra("Login", false);
                this.settingMode = i.getBooleanExtra("Setting", false);
                this.modifyMode = i.getBooleanExtra("Modify", false);

                i.removeExtra("Login");
                i.removeExtra("Setting");
                i.removeExtra("Modify");
            }
        }

        if ( this.loginMode ) {
            Button logoutButton = (AppCompatButton) findViewById(R.id.btnLogout);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(this);
            this.messageView.setVisibility(View.VISIBLE);
        }

        if ( this.settingMode ) {
            titleView.setText(getString(R.string.Lock_Title_Setting));
            this.messageView.setVisibility(View.VISIBLE);
            // Set here so that the fingerprint checks below and in onResume never start a scan
            // while a PIN is being set.
            this.fingerprintBusy = true;
        }

        if ( this.modifyMode ) {
            titleView.setText(getString(R.string.Lock_Title_Setting));
            this.messageView.setVisibility(View.VISIBLE);
            this.fingerprintBusy = true;
        }

        Boolean hardwareDetected = Fingerprint.isHardwareDetected();
        Boolean hasFingerprints = Fingerprint.hasEnrolledFingerprints();

        // onResume runs the same check after onCreate; since a started scan leaves fingerprintBusy
        // true, the scan is not started twice.
        if (hardwareDetected && hasFingerprints && !fingerprintBusy && SessionState.isFingerPrintUse()) {
            this.fingerprintBusy = true;

            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(getString(R.string.Lock_Title_Lock_Finger));

            startFingerprintAuth();
        }
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    @Override
    public void onPermissionResult(boolean mainThread, int requestCode) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // In unlock mode, leaving the screen marks fingerprint idle so that the next onResume
        // starts a fresh scan; setting and modify keep it true.
        if ( this.fingerprintBusy && !this.settingMode && !this.modifyMode ) {
            this.fingerprintBusy = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Boolean hardwareDetected = Fingerprint.isHardwareDetected();
        Boolean hasFingerprints = Fingerprint.hasEnrolledFingerprints();

        if (hardwareDetected && hasFingerprints && !fingerprintBusy && SessionState.isFingerPrintUse() ) {
            this.fingerprintBusy = true;

            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(getString(R.string.Lock_Title_Lock_Finger));

            startFingerprintAuth();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the modes are saved; settingStep and firstPassword are not, so a screen recreated
        // during setting starts again at the first entry.
        outState.putBoolean("Login", this.loginMode);
        outState.putBoolean("Setting", this.settingMode);
        outState.putBoolean("Modify", this.modifyMode);
    }

    @Override
    public void handleScreenMessage(Message msg) {

    }
}
