/*
 * Lists the user's notes with a search box, and opens a note, or a new-note screen, on tap.
 * Integer message codes drive the loading. onCreate and successful FailEvents post 8, which asks
 * NoteNavigator for either a search or the full list. ExitEvents post 3, 6 or 7 depending on their
 * result, after which handleScreenMessage refills the adapter from whichever set matches the
 * current search keyword. Separate listener classes, each given this activity, handle the search
 * box, its clear button and list scrolling.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class ActivityMyNote extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private final String TAG = ActivityMyNote.class.getSimpleName();

    private AppBarLayout appBar = null;
    private LinearLayout noteListContainer = null;
    private ListView listView = null;
    private MyNoteListAdapter adapter = null;
    private View emptyNoteView = null;
    private View emptySearchView = null;

    AppCompatEditText searchInput = null;
    /**
     * Current search text. An empty string means the full list, and each loading branch of
     * handleScreenMessage uses its length to choose between search and full-list loading.
     */
    String searchKeyword = "";
    AppCompatImageView searchDeleteButton = null;

    /**
     * Cleared once any load or refresh has been handled.
     */
    boolean initialLoad = true;

    private float scrollOffset = 0.0f;

    @Override
    public void handleScreenMessage(Message msg)
    {
        // Code 8 only requests data from NoteNavigator and does not touch the adapter.
        if(msg.what == 8){
            if(searchKeyword.length() > 0) {
                NoteNavigator.searchNotes(searchKeyword);
            }else {
                NoteNavigator.requestNoteList();
            }
            initialLoad = false;
        }
        else if(msg.what == 3){
            // Code 3, posted for a positive ExitEvent result, refills the adapter from filtered or
            // full data without moving the scroll position or changing the empty view.
            if(searchKeyword.length() == 0) {
                adapter.loadAll();
            }else {
                adapter.loadFiltered();
            }
            initialLoad = false;
        }
        else if(msg.what == 4){
            // Code 4 reruns the search when a keyword is set and otherwise reloads everything. It
            // then jumps to the top and picks the matching empty view.
            if(searchKeyword.length() > 0) {
                NoteNavigator.searchNotes(searchKeyword);
            }else {
                adapter.loadAll();
            }
            listView.setSelection(0);
            updateEmptyView();
        }
        else if(msg.what == 6){
            // nothing to do
        }
        else if(msg.what == 7){
            // Code 7, posted for an ExitEvent result of -1, reloads like code 3 but also returns
            // to the first row and refreshes the empty view.
            if(searchKeyword.length() > 0) {
                adapter.loadFiltered();
            }else {
                adapter.loadAll();
            }
            initialLoad = false;
            listView.setSelection(0);
            updateEmptyView();
        }
    }

    private void updateEmptyView()
    {
        initialLoad = false;

        // Both empty views are hidden before choosing, so the one not attached to the list stays
        // hidden. A search with no hits shows emptySearchView; an empty note list shows
        // emptyNoteView.
        emptyNoteView.setVisibility(View.GONE);
        emptySearchView.setVisibility(View.GONE);

        if(!Strings.isNullOrEmpty(searchKeyword)){
            listView.setEmptyView(emptySearchView);
        }else {
            listView.setEmptyView(emptyNoteView);
        }
    }

    @Override
    public void onPermissionResult(boolean result, int reqType)
    {

    }

    @Override
    public void onBackPressed()
    {
        if(isLoadingShowing()) return;
        searchInput.clearFocus();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if(id == R.id.ibBack){
            searchInput.clearFocus();
            finish();
        }
        else if(id == R.id.ivNew){
            Intent intent = new Intent(this, ActivityMyNoteSend.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_mynote);
        super.onCreate(savedInstanceState);

        // custom toolbar
        appBar = findViewById(R.id.appbar);
        setSupportActionBar((Toolbar) findViewById(com.google.android.gms.R.id.toolbar));
        final ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.actionbar_mynote, null);
            ab.setCustomView(v);

            AppCompatImageButton btnBack = v.findViewById(R.id.ibBack);
            btnBack.setOnClickListener(this);

            AppCompatTextView textTitle = v.findViewById(R.id.tvTitle);
            textTitle.setText(getString(R.string.MyNote_Title));

            AppCompatImageView btnNew = v.findViewById(R.id.ivNew);
            btnNew.setOnClickListener(this);
        }

        noteListContainer = findViewById(R.id.llNoteList);

        // search
        searchInput = findViewById(R.id.etSearchText);
        searchInput.setHint(getString(R.string.MyNote_Search_Hint));
        searchInput.addTextChangedListener(new MyNoteSearchWatcher(this));

        searchDeleteButton = findViewById(R.id.ivSearchDelete);
        searchDeleteButton.setOnClickListener(new MyNoteSearchClearListener(this));

        // note list
        listView = findViewById(R.id.lvNoteList);
        emptyNoteView = findViewById(R.id.vEmptyNote);
        emptySearchView = findViewById(R.id.vEmptySearch);
        listView.setEmptyView(emptyNoteView);
        listView.setOnItemClickListener(this);
        adapter = new MyNoteListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new MyNoteScrollListener(this));

        // The first load takes the same code 8 path used after a successful FailEvent.
        handler.sendEmptyMessage(8);
    }

    // EventBus events
    @Subscribe
    public void onEventBackgroundThread(ExitEvent event)
    {
        // Results that are not positive, 0 or -1 post nothing.
        if(event.getResult() > 0){
            handler.sendEmptyMessage(3);
        }else if(event.getResult() == 0){
            handler.sendEmptyMessage(6);
        }else if(event.getResult() == -1){
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    @Subscribe
    public void onEventBackgroundThread(FailEvent event)
    {
        // Only successful events trigger a reload; otherwise the list is left as it is.
        if(event.isSuccess()){
            initialLoad = false;
            handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Memo note = (Memo)adapter.getItem(position);
        // Rows whose note key is zero or negative do nothing on tap.
        if(note.getKey() <= 0) return;
        Intent intent = new Intent(this, ActivityMyNoteView.class);
        intent.putExtra("NoteKey", note.getKey());
        // The search keyword is passed to the note view together with the key.
        intent.putExtra("SearchText", searchKeyword);
        startActivity(intent);
    }
}
