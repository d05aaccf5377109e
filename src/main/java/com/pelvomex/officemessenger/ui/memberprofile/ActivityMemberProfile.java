/*
 * Shows one organization member's profile card and routes taps to follow-up screens: dialing,
 * chat, messaging, notes, profile edit, the full-size photo and saving to the device contacts. The
 * member key and an optional relation key arrive as intent extras. onCreate binds the views and
 * listeners, then posts a handler message. handleScreenMessage rebuilds every view through
 * refreshProfile on each message it gets, and closes the screen when the member is no longer
 * cached. Two chooser dialogs, chat type and group, both answer through onConfirm;
 * memberKeyByLabel and groupDialogShown carry the group choice back into refreshProfile.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;


import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;
import com.pelvomex.officemessenger.ui.main.mynote.ActivityMyNote;

import io.netty.util.internal.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import app.util.AppUtils;

public class ActivityMemberProfile extends BaseActivity implements View.OnClickListener, AlertDialogs.StringCallback, View.OnLongClickListener {
    private final String TAG = ActivityMemberProfile.class.getSimpleName();

    /**
     * Key of the member shown; stays 0 when the intent has no MemberKey extra.
     */
    private Long memberKey = 0L;
    /**
     * Read from the intent at first and later overwritten by onConfirm with a value from
     * memberKeyByLabel.
     */
    private Long relationKey = 0L;
    /**
     * Maps each label shown in the group chooser to a key taken from its assignment. It is rebuilt
     * on each tap of the group row and read by onConfirm; when two labels are the same, the later
     * assignment's key replaces the earlier one.
     */
    private final HashMap<String, Long> memberKeyByLabel = new HashMap<>();
    /**
     * Becomes true once the group chooser opens. From then on refreshProfile looks up relationKey
     * directly instead of taking the first entry of the member's assignment list.
     */
    private boolean groupDialogShown = false;

    private AppCompatTextView stateMessage = null;
    private AppCompatImageView profileImage = null;
    private AppCompatTextView nameText = null;
    private AppCompatTextView rankText = null;
    private AppCompatTextView roleText = null;
    private AppCompatTextView groupText = null;
    private AppCompatTextView telText = null;
    private AppCompatTextView phoneText = null;
    private AppCompatTextView idText = null;
    private LinearLayout myMenu = null;
    private LinearLayout memberMenu = null;

    /**
     * Fills every view from OrganizationCache and MessengerDatabase. It returns false only when
     * memberKey is not cached, which makes handleScreenMessage close the screen. It can run many
     * times, so the telephone row and the two menus get their visibility set both ways; the chat
     * and message rows are only ever hidden.
     */
    private boolean refreshProfile() {
        if(!OrganizationCache.hasMember(memberKey)) {
            return false;
        }

        OrganizationMember member = OrganizationCache.getMember(memberKey);
        stateMessage.setText(member.getStateMessage());

        // Members without a picture get the default drawable, so a refresh after the picture is
        // removed does not keep the old image.
        if(member.isProfile()) {
            TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl());
        }
        else {
            profileImage.setImageResource(R.drawable.pro_bg_photo_default);
        }

        nameText.setText(member.getDisplayName());
        // Fetched before the branch, but only read in the relationKey 0 case.
        OrganizationAssignment assignment = OrganizationCache.getMainRelation(memberKey);

        String result = "";
        // relationKey 0 means no assignment was chosen, and the member's own assignment from
        // getMainRelation is used instead.
        if(relationKey > 0) {
            // With a selected index above 0 and no group chosen yet, the first entry of the
            // member's assignment list supplies rank, role and group, and relationKey itself is
            // not looked up. If that list is empty, none of the three views is updated and the
            // group label stays empty.
            if(OrganizationCache.getSelectedIndex() > 0 && !groupDialogShown) {
                ArrayList<OrganizationAssignment> relations = MessengerDatabase.getRelationsByMember(memberKey);
                if(relations.size() > 0) {
                    String rank = OrganizationCache.getRankName(relations.get(0).getGroupKey());
                    // An empty name stays empty; otherwise a separator is prefixed, so a rank
                    // named Manager shows as " / Manager" after the name.
                    rank = rank.isEmpty() ? rank : " / " + rank;
                    rankText.setText(rank);

                    String role = OrganizationCache.getRoleName(relations.get(0).getOrderKey());
                    // A role named Lead shows as "[Lead]"; an empty role shows nothing.
                    role = role.isEmpty() ? role : "[" + role + "]";
                    roleText.setText(role);

                    // The record's sortOrder is used as the key of its parent in the same map.
                    // Example: record Sales with sortOrder 7, and key 7 holding Region, gives
                    // "Region / Sales". With sortOrder 1, or no entry under 7, the label is just
                    // "Sales". A missing record leaves the label empty.
                    OrganizationRecord item = OrganizationCache.getGroupMap(0).get(relations.get(0).getRankKey());
                    if(item != null) {
                        if(item.getSortOrder() == 1 || !OrganizationCache.getGroupMap(0).containsKey(item.getSortOrder())) {
                            result = item.getName();
                        }
                        else {
                            OrganizationRecord parent = OrganizationCache.getGroupMap(0).get(item.getSortOrder());
                            result = parent.getName() + " / " + item.getName();
                        }
                    }
                }
            }
            else {
                // After the group chooser has opened, relationKey is looked up as an assignment,
                // and rank, role and group are formatted the same way.
                OrganizationAssignment relation = MessengerDatabase.getRelation(relationKey);
                String rank = OrganizationCache.getRankName(relation.getGroupKey());
                rank = rank.isEmpty() ? rank : " / " + rank;
                rankText.setText(rank);

                String role = OrganizationCache.getRoleName(relation.getOrderKey());
                role = role.isEmpty() ? role : "[" + role + "]";
                roleText.setText(role);

                OrganizationRecord item = OrganizationCache.getGroupMap(0).get(relation.getRankKey());
                if(item != null) {
                    if(item.getSortOrder() == 1 || !OrganizationCache.getGroupMap(0).containsKey(item.getSortOrder())) {
                        result = item.getName();
                    }
                    else {
                        OrganizationRecord parent = OrganizationCache.getGroupMap(0).get(item.getSortOrder());
                        result = parent.getName() + " / " + item.getName();
                    }
                }
            }
        }
        else {
            // Default case: the member's main assignment from getMainRelation supplies all three
            // values.
            String rank = OrganizationCache.getRankName(assignment.getGroupKey());
            rank = rank.isEmpty() ? rank : " / " + rank;
            rankText.setText(rank);

            String role = OrganizationCache.getRoleName(assignment.getOrderKey());
            role = role.isEmpty() ? role : "[" + role + "]";
            roleText.setText(role);

            OrganizationRecord item = OrganizationCache.getGroupMap(0).get(assignment.getRankKey());
            if(item != null) {
                if(item.getSortOrder() == 1 || !OrganizationCache.getGroupMap(0).containsKey(item.getSortOrder())) {
                    result = item.getName();
                }
                else {
                    OrganizationRecord parent = OrganizationCache.getGroupMap(0).get(item.getSortOrder());
                    result = parent.getName() + " / " + item.getName();
                }
            }
        }

        // The list is read again here so that the marker reflects the assignment count in every
        // branch. With zero or one assignment the label is shown alone, and tapping the row opens
        // no chooser.
        ArrayList<OrganizationAssignment> relations = MessengerDatabase.getRelationsByMember(memberKey);
        if(relations.size() > 1) {
            // Drop-down marker: the member belongs to more than one group
            String temp = result + " \u25bc";
            groupText.setText(temp);
        }
        else {
            groupText.setText(result);
        }

        telText.setText(member.getTelePhone());
        // The whole telephone row is hidden only when both numbers are empty; either number is
        // enough to keep it visible and tappable.
        if(StringUtil.isNullOrEmpty(member.getTelePhone()) && StringUtil.isNullOrEmpty(member.getMobilePhone())) {
            findViewById(R.id.llTel).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.llTel).setVisibility(View.VISIBLE);
        }
        phoneText.setText(member.getMobilePhone());
        idText.setText(member.getMemberId());

        // Exactly one of the two menus is visible after each refresh.
        if(SessionState.getMemberKey() == memberKey) {
            myMenu.setVisibility(View.VISIBLE);
            memberMenu.setVisibility(View.GONE);
        }
        else {
            myMenu.setVisibility(View.GONE);
            memberMenu.setVisibility(View.VISIBLE);
        }

        // Permission checks only hide these rows; nothing in this class shows them again.
        if(!SessionState.isRoomCreateAllowed()) {
            findViewById(R.id.llChat).setVisibility(View.GONE);
        }

        if(!SessionState.isMessageCreateAllowed()) {
            findViewById(R.id.llMessage).setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_memberprofile);
        super.onCreate(savedInstanceState);

        stateMessage = findViewById(R.id.tvStateMessage);

        profileImage = findViewById(R.id.ivProfile);
        profileImage.setOnClickListener(this);

        nameText = findViewById(R.id.tvName);
        rankText = findViewById(R.id.tvRank);
        roleText = findViewById(R.id.tvRole);
        groupText = findViewById(R.id.tvGroup);
        telText = findViewById(R.id.tvTel);
        phoneText = findViewById(R.id.tvPhone);
        idText = findViewById(R.id.tvID);
        telText.setOnLongClickListener(this);
        phoneText.setOnLongClickListener(this);
        idText.setOnLongClickListener(this);

        myMenu = findViewById(R.id.llMyMenu);

        memberMenu = findViewById(R.id.llMemberMenu);
        LinearLayout llGroup = findViewById(R.id.llGroup);
        llGroup.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);

        findViewById(R.id.llModify).setOnClickListener(this);
        findViewById(R.id.llNote).setOnClickListener(this);
        findViewById(R.id.llChat).setOnClickListener(this);
        findViewById(R.id.llMessage).setOnClickListener(this);
        findViewById(R.id.llTel).setOnClickListener(this);
        findViewById(R.id.ivAddressSave).setOnClickListener(this);

        // A missing extra leaves its key at 0. Both extras are removed after reading, so later
        // reads of this intent no longer find them.
        Intent intent = getIntent();
        if(intent != null) {
            memberKey = intent.getLongExtra("MemberKey", 0);
            relationKey = intent.getLongExtra("RelationKey", 0);
            intent.removeExtra("MemberKey");
            intent.removeExtra("RelationKey");
        }

        // The views are not filled here; the first fill is requested through the inherited
        // handler.
        handler.sendEmptyMessage(500);
    }

    @Override
    public void handleScreenMessage(Message msg) {
        if(!refreshProfile()) {
            finish();
        }
    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event){
        handler.sendEmptyMessage(100);
    }

    @Subscribe
    public void onEventBackgroundThread(ActionEvent event){
        handler.sendEmptyMessage(101);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id==R.id.ivClose) {
            finish();
        }
        else if(id==R.id.ivAddressSave) {
            // Only non-empty fields are added. The mobile number goes in as the primary phone and
            // the desk number as the secondary phone.
            OrganizationMember member = OrganizationCache.getMember(memberKey);
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

            if(!member.getDisplayName().isEmpty()) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, member.getDisplayName());
            }

            if(!member.getMobilePhone().isEmpty()) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, member.getMobilePhone());
            }

            if(!member.getTelePhone().isEmpty()) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, member.getTelePhone());
            }

            if(!member.getEmail().isEmpty()) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, member.getEmail());
            }

            // The company name comes from the record stored under key 1 in group map 0.
            OrganizationRecord company = OrganizationCache.getGroupMap(0).get(1L);
            if(!company.getName().isEmpty()) {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company.getName());
            }

            // The thumbnail is re-encoded as JPEG at quality 100 and passed through Insert.DATA as
            // a Photo data row. If the bitmap cannot be loaded, the contact is offered without a
            // photo.
            if(member.isProfile()) {
                Bitmap thumbnailProfile = TextUtil.loadBitmap(member.getThumbnailUrl());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if(thumbnailProfile!=null) {
                    thumbnailProfile.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    ArrayList<ContentValues> contactData = new ArrayList<>();
                    ContentValues profileRow = new ContentValues();
                    profileRow.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    profileRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
                    contactData.add(profileRow);
                    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
        else if(id==R.id.ivProfile) {
            OrganizationMember member = OrganizationCache.getMember(memberKey);
            // Only members with a picture open the viewer. The transition animation is turned off,
            // and NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            if(member.isProfile()) {
                Intent intent = new Intent(this, ActivityMemberProfileImage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("MemberKey", memberKey);
                startActivity(intent);

                overridePendingTransition(0, 0);
            }
        }
        else if(id==R.id.llModify) {
            startActivity(new Intent(this, ActivityMemberProfileModify.class));
        }
        else if(id==R.id.llNote) {
            // Opens the note screen, then closes this one after handing the caller result Type 12.
            startActivity(new Intent(this, ActivityMyNote.class));

            Intent intent = new Intent();
            intent.putExtra("Type", 12);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if(id==R.id.llChat) {
            // When secret chat is allowed, the user first picks normal or secret chat and
            // onConfirm continues from there. Otherwise a normal chat, room type 1, opens
            // directly.
            if(SessionState.isSecretChatAllowed()) {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[] { getString(R.string.Chat_ChatNormal), getString(R.string.Chat_ChatSecret) });
                return ;
            }

            // A room key of 0 means no direct room exists yet. In that case a new chat is started
            // with a one-element list holding the member key as a string.
            long roomKey = MessengerDatabase.findDirectRoomKey(1, memberKey);
            if(roomKey != 0) {
                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("RoomKey", roomKey);
                startActivity(intent);
                finish();
            }
            else {
                ArrayList<String> memberList = new ArrayList<>();
                memberList.add(String.valueOf(memberKey));

                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("New", true);
                intent.putExtra("MemberKey", memberList);
                startActivity(intent);
                finish();
            }
        }
        else if(id==R.id.llMessage) {
            // The send screen gets Type 8, and the caller separately gets result Type 11 before
            // this screen closes.
            Intent intent = new Intent(this, ActivityMessageSend.class);
            intent.putExtra("MemberKey", memberKey);
            intent.putExtra("Type", 8);
            startActivity(intent);

            intent = new Intent();
            intent.putExtra("Type", 11);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if(id==R.id.llTel) {
            // The numbers are read from the text views, so they are the values set by the last
            // refresh.
            String tel = telText.getText().toString();
            String phone = phoneText.getText().toString();

            // With both numbers present, the user chooses which one to dial. With one number, the
            // dialer opens through a system chooser. With none, a message says there is no number.
            if(!Strings.isNullOrEmpty(tel) && !Strings.isNullOrEmpty(phone)) {
                AlertDialogs.showChoiceListWithAction(this, new CharSequence[] { tel, phone });
            }
            else {
                if(!Strings.isNullOrEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(Intent.createChooser(intent, null));
                }
                else if(!Strings.isNullOrEmpty(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(Intent.createChooser(intent, null));
                }
                else {
                    AlertDialogs.showMessage(this, getString(R.string.MemberProfile_Telephone_NoNumber));
                }
            }
        }
        else if(id==R.id.llGroup) {
            // Labels are rebuilt on every tap. The chooser opens only for two or more assignments,
            // which matches the marker added in refreshProfile. Assignments whose group record is
            // missing get no label.
            memberKeyByLabel.clear();
            ArrayList<OrganizationAssignment> relations = MessengerDatabase.getRelationsByMember(memberKey);
            if(relations.size() > 1) {
                ArrayList<String> labels = new ArrayList<>();

                for(int i = 0; i < relations.size(); i++) {
                    OrganizationRecord item = OrganizationCache.getGroupMap(0).get(relations.get(i).getRankKey());
                    if(item != null) {
                        String label;

                        if(item.getSortOrder() == 1 || !OrganizationCache.getGroupMap(0).containsKey(item.getSortOrder())) {
                            label = item.getName();
                        }
                        else {
                            OrganizationRecord parent = OrganizationCache.getGroupMap(0).get(item.getSortOrder());
                            label = parent.getName() + " / " + item.getName();
                        }

                        labels.add(label);
                        // The value stored is the assignment's getMemberKey(), which onConfirm
                        // later writes into relationKey.
                        memberKeyByLabel.put(label, relations.get(i).getMemberKey());
                    }
                }

                // The flag is set before the dialog shows, so the next refresh uses relationKey
                // even if the dialog is dismissed without a choice.
                groupDialogShown = true;
                AlertDialogs.showSequenceChoice(this, this, labels.toArray(new CharSequence[labels.size()]));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(isLoadingShowing()) {
            return ;
        }

        finish();
    }

    @Override
    public void onConfirm(String item) {
        if(getString(R.string.Chat_ChatNormal).equals(item)) {
            long roomKey = MessengerDatabase.findDirectRoomKey(1, memberKey);
            if(roomKey != 0) {
                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("RoomKey", roomKey);
                startActivity(intent);
                finish();
            }
            else {
                ArrayList<String> memberList = new ArrayList<>();
                memberList.add(String.valueOf(memberKey));

                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("New", true);
                intent.putExtra("MemberKey", memberList);
                startActivity(intent);
                finish();
            }
        }
        else if(getString(R.string.Chat_ChatSecret).equals(item)) {
            long roomKey = MessengerDatabase.findDirectRoomKey(2, memberKey);
            if(roomKey != 0) {
                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("RoomKey", roomKey);
                intent.putExtra("RoomType", 2);
                startActivity(intent);
                finish();
            }
            else {
                ArrayList<String> memberList = new ArrayList<>();
                memberList.add(String.valueOf(memberKey));

                Intent intent = new Intent(this, ActivityChat.class);
                intent.putExtra("New", true);
                intent.putExtra("MemberKey", memberList);
                intent.putExtra("RoomType", 2);
                startActivity(intent);
                finish();
            }
        }
        else {
            // Text that matches no stored label does nothing. A known label updates relationKey
            // and posts a refresh.
            if(memberKeyByLabel.containsKey(item)) {
                relationKey = memberKeyByLabel.get(item);
                handler.sendEmptyMessage(500);
            }
        }
    }

    @Override
    public void onPermissionResult(boolean result, int requestCode) {

    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();

        ClipboardManager clipboard = (ClipboardManager) OMMan.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        if(id==R.id.tvTel) {
            clip = ClipData.newPlainText("Copied text", telText.getText().toString());
        }
        else if(id==R.id.tvPhone) {
            clip = ClipData.newPlainText("Copied text", phoneText.getText().toString());
        }
        else if(id==R.id.tvID) {
            clip = ClipData.newPlainText("Copied text", idText.getText().toString());
        }
        else {
            clip = ClipData.newPlainText("Copied text", "");
        }

        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(getString(R.string.Chat_Menu_Copy_Clipbard));
        return false;
    }
}
