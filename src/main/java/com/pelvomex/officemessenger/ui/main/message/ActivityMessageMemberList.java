/*
 * Screen listing the members tied to one message, chosen by a key and a type from the starting
 * intent. onCreate builds a custom action bar with back and OK buttons and a RecyclerView backed
 * by MemberListAdapter. It then posts MESSAGE_LOAD_MEMBER to the handler instead of loading
 * directly. handleScreenMessage runs updateMembers for that code and only redraws the adapter for
 * MESSAGE_DATA_CHANGE. The event bus subscribers post these same codes, so reloads started
 * elsewhere also pass through the handler. For type 9 the caller's member list is shown and
 * returned with RESULT_OK when OK is tapped.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ActivityMessageMemberList extends BaseActivity implements View.OnClickListener {
    private final String TAG = ActivityMessageMemberList.class.getSimpleName();

    MemberListAdapter adapter = null;
    private long messageKey = 0;
    int type = 0;
    ArrayList<String> memberList = new ArrayList<String>();


    @Override
    public void onBackPressed() {
        // While the loading indicator is showing, back does nothing.
        if (isLoadingShowing())
            return;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_memberlist);
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // Without an intent the action bar stays uncustomized and no load is posted.
        if (intent == null) {
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_common_ok, null);
        actionBar.setCustomView(view);
        AppCompatImageButton pbBack = view.findViewById(R.id.ibBack);
        pbBack.setOnClickListener(this);
        AppCompatTextView tvOk = view.findViewById(R.id.tvOK);
        tvOk.setOnClickListener(this);

        AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(intent.getStringExtra("Title"));

        RecyclerView recyclerView = findViewById(R.id.lvMemberList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberListAdapter(this);
        adapter.setItemListener(new MemberListRemoveCallback(this));
        recyclerView.setAdapter(adapter);


        messageKey = intent.getLongExtra("MessageKey", 0);
        type = intent.getIntExtra("Type", 0);
        // The extras are removed once read, so later reads of this intent get the default 0.
        intent.removeExtra("MessageKey");
        intent.removeExtra("Type");

        // Only type 9 shows OK and takes its list from the MemberList extra; other types load from
        // stored data.
        if (type == 9) {
            tvOk.setVisibility(View.VISIBLE);
            memberList = intent.getStringArrayListExtra("MemberList");
        } else {
            tvOk.setVisibility(View.GONE);
        }

        handler.sendEmptyMessage(MESSAGE_LOAD_MEMBER);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ibBack) {
            finish();
        } else if (viewId == R.id.tvOK) {
            final Intent i = new Intent();
            // Returns the list received for type 9, as held in memberList.
            i.putExtra("MemberList", memberList);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
    }

    /**
     * Each MessageListChangedEvent reruns updateMembers through the handler.
     */
    @Subscribe
    public void onEventBackgroundThread(MessageListChangedEvent event) {
        handler.sendEmptyMessage(MESSAGE_LOAD_MEMBER);
    }

    /**
     * Handler codes: 3 reloads members, 101 only redraws the adapter.
     */
    private static final int MESSAGE_LOAD_MEMBER = 3;
    private static final int MESSAGE_DATA_CHANGE = 101;


    @Override
    public void handleScreenMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOAD_MEMBER:
                updateMembers();
                break;
            case MESSAGE_DATA_CHANGE:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Picks the source by type. Type 9 uses the intent's list. Type 5 reloads through the adapter
     * only when messageKey equals the last contact sync value; otherwise it asks the socket
     * service for the message's readers. Any other type loads only if the key is found as a
     * message or as a reserve message, and does nothing when neither exists.
     */
    private void updateMembers() {
        if (type == 9) {
            adapter.setMemberIds(type, memberList);
        } else if (type == 5) {
            if (messageKey == SessionState.getLastContactSync()) {
                adapter.setModeAndReload(type, messageKey);
            } else {
                socketService.requestMessageReaders(messageKey);
            }
        } else if (MessengerDatabase.getMessage(messageKey) != null) {
            adapter.loadMembers(type, messageKey);
        } else if (MessengerDatabase.loadReserveMessage(messageKey) != null) {
            adapter.loadMembers(type, messageKey);
        }
    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event) {
        handler.sendEmptyMessage(MESSAGE_DATA_CHANGE);
    }
}
