/*
 * Hosts SelectMemberFragment in R.id.frame and returns the member selection to the caller.
 * onCreate reads the title, preselected ids, hidden ids and room type from the launching Intent,
 * builds the custom action bar and attaches the fragment. The fragment reports each selection
 * change through onSelectionChanged, which stores the list and refreshes the count on the OK
 * button. OK checks the count against a room-type limit, then returns the non-zero ids and the
 * room type with RESULT_OK. Both the toolbar back button and the system back press finish the
 * activity only after a confirmation dialog.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.share.ShareCallback;

import java.util.ArrayList;
import java.util.Locale;
import app.util.AppUtils;

public class ActivitySelectMember extends BaseActivity implements View.OnClickListener, ShareCallback {
    /**
     * Package-visible so MenuItemListener can reach it and call setRoomType when an organization
     * is picked.
     */
    SelectMemberFragment selectMemberFragment;
    private AppCompatTextView okButton;
    /**
     * Defaults to 1 when the Intent has no "RoomType" extra. It is returned unchanged in the
     * result Intent.
     */
    private int roomType = 1;
    /**
     * Replaced whole by onSelectionChanged, so it holds whatever list object the fragment last
     * passed.
     */
    private ArrayList<String> selectedMembers = new ArrayList<>();
    private ArrayList<String> hiddenMembers = new ArrayList<>();

    /**
     * Must run after selectedMembers is read from the Intent, because the bindSocket call inside
     * it shows the initial count.
     */
    private void setupActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View actionbar = LayoutInflater.from(this).inflate(R.layout.actionbar_select, null);
            actionBar.setCustomView(actionbar);
            actionbar.findViewById(R.id.ibBack).setOnClickListener(this);
            AppCompatTextView tvTitle = actionbar.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            okButton = actionbar.findViewById(R.id.tvOK);
            okButton.setOnClickListener(this);
            // okButton is assigned just above and bindSocket dereferences it, so this call cannot
            // move before that assignment.
            bindSocket();
            // With more than one organization, the title opens a popup to switch between them
            if (OrganizationCache.getOrganizationCount() > 1) {
                actionbar.findViewById(R.id.tvTitleImage).setVisibility(View.VISIBLE);
                RoomMenuClickListener clickListener = new RoomMenuClickListener(this, tvTitle);
                actionbar.findViewById(R.id.tvTitleImage).setOnClickListener(clickListener);
                tvTitle.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Parses each id as a long, drops zero, and re-formats the rest. For example, ["0","12","007"]
     * becomes ["12","7"]. A non-numeric id throws NumberFormatException.
     */
    private ArrayList<String> getSelectedMemberIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : selectedMembers) {
            long l = Long.valueOf(id);
            if (l == 0) {
                continue;
            }

            ids.add(String.valueOf(l));
        }
        return ids;
    }

    /**
     * Sets the OK label, followed by a space and the selection count when at least one member is
     * selected. The count's digits are bold and blue. With 12 selected the label ends in " 12",
     * and both spans cover its last two characters. With none selected, only the plain label is
     * shown.
     */
    public void bindSocket() {
        SpannableStringBuilder builder = new SpannableStringBuilder().append(getResources().getText(R.string.Common_OK));
        if (selectedMembers.size() > 0) {
            builder.append(" ").append(String.valueOf(selectedMembers.size()));
            builder.setSpan(new StyleSpan(Typeface.BOLD), builder.length() - String.valueOf(selectedMembers.size()).length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#64b5f9")), builder.length() - String.valueOf(selectedMembers.size()).length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        okButton.setText(builder);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the base class's loading indicator is showing.
        if (isLoadingShowing()) return;
        AlertDialogs.showCancelConfirm(new CancelClickListener(this), this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvOK) {
            // The limit is compared against the selection size plus one. The raw list is counted,
            // so zero ids count too. With a limit of 10, nine selected gives 10 and passes, and
            // ten selected gives 11 and shows the toast.
            int numbers = selectedMembers.size() + 1;
            // Room type 3 is checked against getMessageMemberLimit; every other type is checked against
            // getRoomMemberLimit.
            if (roomType == 3) {
                if (numbers > SessionState.getMessageMemberLimit()) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.Message_Member_Limit_Over_Text), SessionState.getMessageMemberLimit()));
                    return;
                }
            } else {
                if (numbers > SessionState.getRoomMemberLimit()) {
                    AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.Chat_Member_Limit_Over_Text), SessionState.getRoomMemberLimit()));
                    return;
                }
            }

            Intent intent = new Intent();
            // The caller reads the ids under the same ShareMode key it used to pass the
            // preselection in.
            intent.putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), getSelectedMemberIds());
            intent.putExtra("RoomType", roomType);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.ibBack) {
            AlertDialogs.showCancelConfirm(new BackClickListener(this), this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while BaseActivity's
        // own onCreate runs.
        setContentView(R.layout.activity_selectmember);
        super.onCreate(savedInstanceState);
        setSupportActionBar(findViewById(R.id.toolbar));

        String title = "";

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("Title");
            // A missing selection extra means nothing picked yet (OK then counts and returns none).
            // A missing hidden extra leaves that list null; newInstance substitutes an empty one.
            selectedMembers = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());
            // A missing selection extra becomes an empty list, so bindSocket and the OK handler
            // can call size() on it.
            if (selectedMembers == null) selectedMembers = new ArrayList<>();
            this.hiddenMembers = intent.getStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString());
            this.roomType = intent.getIntExtra("RoomType", 1);
        }

        // Runs after the Intent is read, so the title and the initial count come from the extras.
        setupActionBar(title);

        // The false argument turns share mode off for the picker.
        selectMemberFragment = SelectMemberFragment.newInstance(selectedMembers, this.hiddenMembers, false);
        selectMemberFragment.setShareListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, selectMemberFragment);
        transaction.commit();
    }

    @Override
    public void onSelectionChanged(ArrayList<String> ids) {
        // Called from SelectMemberFragment.updateVisibility after every add, remove or bulk set.
        selectedMembers = ids;
        bindSocket();
    }

    @Override
    public void handleScreenMessage(Message msg) {

    }

    @Override
    public void onResult(ChatRoom room) {

    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
