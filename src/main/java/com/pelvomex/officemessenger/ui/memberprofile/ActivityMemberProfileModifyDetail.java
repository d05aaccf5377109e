/*
 * Edits one of the signed-in member's three profile text fields, chosen by the "Type" extra: 1 is
 * the state message, 2 the telephone and 3 the mobile phone. onCreate sets the title, hint, input
 * type and length limit for that field and preloads its cached value. DetailTextWatcher keeps the
 * counter, clear button and OK button in step with the text. Pressing OK sends all three values to
 * the server, with only the chosen one replaced, and then closes the screen.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityMemberProfileModifyDetail extends BaseActivity implements View.OnClickListener{
    private final String TAG = ActivityMemberProfileModifyDetail.class.getSimpleName();

    /**
     * Package-private so DetailTextWatcher can show or hide it.
     */
    AppCompatImageView clearButton = null;
    private AppCompatEditText editText = null;
    /**
     * The selected field from the "Type" extra. It is 0 when the extra is absent; then no field is
     * set up, and OK would resend the cached values unchanged.
     */
    int type = 0;
    /**
     * Shows "length/limit" and is written only by DetailTextWatcher.
     */
    AppCompatTextView textCount = null;

    @Override
    public void onPermissionResult(boolean isAllGranted, int requestCode) {}

    @Override
    public void onBackPressed() {
        if (isLoadingShowing())
            return;

        finish();
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibBack)
            finish();
        else if (id == R.id.tvOK) {
            // All three current values are read first, and only the one matching type is replaced,
            // because the update call takes the whole set. For example, with type 2 and text
            // "0212345678", the cached state message and mobile number are sent back as they were.
            OrganizationMember member = OrganizationCache.getMember(SessionState.getMemberKey());
            String text = editText.getText().toString();

            String stateMessage = member.getStateMessage();
            String telePhone = member.getTelePhone();
            String mobilePhone = member.getMobilePhone();

            if (type == 1)
                stateMessage = text;
            else if (type == 2)
                telePhone = text;
            else if (type == 3)
                mobilePhone = text;

            // The screen closes right after sending, without waiting for a reply or showing a
            // loading indicator.
            socketService.updateProfileStatus(stateMessage, telePhone, mobilePhone);

            finish();
        } else if (id == R.id.ivClear)
            editText.setText("");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_memberprofile_modify_detail);
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar)findViewById(com.google.android.gms.R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Without an action bar there is no place for the back and OK buttons, so the screen
        // closes.
        if (supportActionBar == null) {
            finish();
            return;
        }

        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_common_ok, null);
        supportActionBar.setCustomView(view);

        AppCompatImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
        AppCompatTextView mOK = view.findViewById(R.id.tvOK);
        mOK.setOnClickListener(this);
        // OK starts disabled. The watcher enables it as soon as the field holds any text,
        // including the preloaded value set below.
        mOK.setEnabled(false);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        OrganizationMember member = OrganizationCache.getMember(SessionState.getMemberKey());

        textCount = findViewById(R.id.tvTextCount);
        clearButton = findViewById(R.id.ivClear);
        clearButton.setOnClickListener(this);
        AppCompatTextView chooseTime = findViewById(R.id.tvDetailTitle);
        editText = findViewById(R.id.edText);
        // The watcher is attached before the text is preloaded, and type is assigned before any
        // setText call. So the watcher's first run already sees the right type and fills the
        // counter for the preloaded value.
        editText.addTextChangedListener(new DetailTextWatcher(this, mOK));

        // A missing or unknown Type matches none of the branches below, so the editor keeps its
        // layout defaults.
        type = intent.getIntExtra("Type", 0);
        if (type == 1) {
            textCount.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.MemberProfileModify_StateMessage));
            chooseTime.setText(getString(R.string.MemberProfileModify_StateMessage_Hint));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setText(member.getStateMessage());
            editText.setHint(getString(R.string.MemberProfileModify_StateMessage_Hint));
            // The clear button shows only when there is preloaded text to clear.
            clearButton.setVisibility(member.getStateMessage().length() > 0 ? View.VISIBLE : View.INVISIBLE);

            InputFilter[] filterArray = new InputFilter[1];
            // The state message is limited to 50 characters, the same limit DetailTextWatcher
            // prints in the counter for type 1.
            filterArray[0] = new InputFilter.LengthFilter(50);
            editText.setFilters(filterArray);
        } else if (type == 2) {
            textCount.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.MemberProfileModify_Telephone));
            chooseTime.setText(getString(R.string.MemberProfileModify_Telephone_Hint));
            // A numeric keypad that also allows a sign, for the office telephone number.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setText(member.getTelePhone());
            editText.setHint(getString(R.string.MemberProfileModify_Telephone_Hint));
            clearButton.setVisibility(member.getTelePhone().length() > 0 ? View.VISIBLE : View.INVISIBLE);

            InputFilter[] filterArray = new InputFilter[1];
            // The 20-character limit matches the counter limit DetailTextWatcher uses for type 2.
            filterArray[0] = new InputFilter.LengthFilter(20);
            editText.setFilters(filterArray);
        } else if (type == 3) {
            textCount.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.MemberProfileModify_Phone));
            chooseTime.setText(getString(R.string.MemberProfileModify_Phone_Hint));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setText(member.getMobilePhone());
            editText.setHint(getString(R.string.MemberProfileModify_Phone_Hint));
            clearButton.setVisibility(member.getMobilePhone().length() > 0 ? View.VISIBLE : View.INVISIBLE);

            InputFilter[] filterArray = new InputFilter[1];
            // The mobile number also gets 20 characters, matching the counter for type 3.
            filterArray[0] = new InputFilter.LengthFilter(20);
            editText.setFilters(filterArray);
        }
    }
    @Override
    public void handleScreenMessage(Message msg) {}
}
