/*
 * Shows the notice list with a search box. onCreate sets up the views, and all list loading then
 * runs through handler messages handled in handleScreenMessage. Message 8 does the initial load, 4
 * runs the delayed search, and 3 and 7 reload the adapter after list-update events. Event bus
 * callbacks only post these messages. NoticeSearchWatcher and NoticeSearchClearListener work
 * through the package-visible search fields, and notice notifications are muted while the screen
 * is started.
 */
package com.pelvomex.officemessenger.ui.main.notice;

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
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class ActivityNotice extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener {

    private final String TAG = ActivityNotice.class.getSimpleName();

    private AppBarLayout appBar = null;
    private AppCompatImageButton backButton = null;

    private LinearLayout listLayout = null;
    private ListView noticeList = null;
    private NoticeAdapter adapter = null;

    private View emptyNoticeView = null;
    private View emptySearchView = null;

    /**
     * Package-visible so the search watcher and clear listener can reach them. searchText mirrors
     * the box and is empty when no search is active; each branch in handleScreenMessage tests its
     * length.
     */
    AppCompatEditText searchEdit = null;
    String searchText = "";
    AppCompatImageView searchDelete = null;

    /**
     * Cleared after every reload handled here and in updateEmptyView.
     */
    boolean reloading = false;
    private float lastY = 0;

    @Override
    public void onPermissionResult ( final boolean wasGranted , final int requestCode ) {
    }

    @Override
    protected void onCreate ( final Bundle savedInstanceState ) {

        setContentView( R.layout.activity_notice );

        super.onCreate( savedInstanceState );

        //views
        appBar = ( AppBarLayout ) findViewById( R.id.appbar );
        setSupportActionBar( ( Toolbar ) findViewById( R.id.toolbar ) );

        ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null ) {
            actionBar.setDisplayShowCustomEnabled( true );
            actionBar.setDisplayShowTitleEnabled( false );

            // The custom bar's back button reports to this activity's onClick, which matches it by
            // R.id.ibBack.
            View customView = LayoutInflater.from( this ).inflate( R.layout.actionbar_common , null );
            actionBar.setCustomView( customView );

            AppCompatImageButton backButton = ( AppCompatImageButton ) customView.findViewById( R.id.ibBack );
            backButton.setOnClickListener( this );

            AppCompatTextView titleText = ( AppCompatTextView ) customView.findViewById( R.id.tvTitle );
            titleText.setText( getString( R.string.Notice_Title ) );
        }

        listLayout = ( LinearLayout ) findViewById( R.id.llNoticeList );

        searchEdit = ( AppCompatEditText ) findViewById( R.id.etSearchText );
        searchEdit.setHint( getString( R.string.MyNote_Search_Hint ) );
        // Each edit updates searchText and restarts a 300 ms timer for message 4.
        searchEdit.addTextChangedListener( new NoticeSearchWatcher( this ) );

        searchDelete = ( AppCompatImageView ) findViewById( R.id.ivSearchDelete );
        searchDelete.setOnClickListener( new NoticeSearchClearListener( this ) );

        noticeList = ( ListView ) findViewById( R.id.lvNoticeList );
        emptyNoticeView = ( View ) findViewById( R.id.vEmptyNotice );
        emptySearchView = ( View ) findViewById( R.id.vEmptySearch );
        // Starts with the no-notices empty view. updateEmptyView switches to the search one while
        // a keyword is present.
        noticeList.setEmptyView( emptyNoticeView );
        noticeList.setOnItemClickListener( this );

        adapter = new NoticeAdapter();

        noticeList.setAdapter( adapter );
        noticeList.setOnScrollListener( new NoticeScrollListener( this ) );

        //initialize
        handler.sendEmptyMessage( 8 );

        NotificationHelper.setNoticeMuted( true );
    }

    @Override
    public void onBackPressed () {

        // Back is ignored while the base class reports its loading indicator as showing.
        if ( isLoadingShowing() ) {
            return;
        }

        finish();
    }

    @Override
    protected void onStart () {

        super.onStart();

        NotificationHelper.setNoticeMuted( true );
    }

    @Override
    protected void onStop () {

        super.onStop();

        // Muted in onCreate and onStart and unmuted here, so the flag is set exactly while the
        // screen is started.
        NotificationHelper.setNoticeMuted( false );
    }

    @Override
    public void onClick ( View view ) {

        if ( view.getId() == R.id.ibBack ) {
            finish();
        }
    }

    @Override
    public void onItemClick ( AdapterView< ? > parent , View view , int position , long id ) {

        // Missing items and level-1 nodes are not opened.
        OrganizationNode notice = ( OrganizationNode ) adapter.getItem( position );

        if ( notice == null || notice.getLevel() == 1 ) {

            return;
        }

        Intent intent = new Intent( this , ActivityNoticeView.class );

        // The extras come from OrganizationNode fields: key, name as Title, title as Contents,
        // isExpanded as AttachFile, isSelected as Read, and sortOrder as CreateDate.
        // ActivityNoticeView reads only NoticeKey and reloads the rest from MessengerDatabase.
        intent.putExtra( "NoticeKey" , notice.getKey() );
        intent.putExtra( "Title" , notice.getName() );
        intent.putExtra( "Contents" , notice.getTitle() );
        intent.putExtra( "AttachFile" , notice.isExpanded() );
        intent.putExtra( "Read" , notice.isSelected() );
        intent.putExtra( "CreateDate" , notice.getSortOrder() );

        startActivity( intent );
    }

    @Override
    public void handleScreenMessage ( final Message msg ) {

        switch ( msg.what ) {

            // initial load
            case 8:

                // Posted from onCreate and after a successful FailEvent. The server is asked only
                // when SessionState holds no notices and hasAlert is false. Otherwise the adapter
                // loads at once: loadLatest with no keyword, loadCached while searching.
                if ( SessionState.getNotices().size() == 0 && !SessionState.hasAlert() ) {

                    socketService.requestNoticeList();
                }
                else {
                    if ( searchText.length() == 0 ) {

                        adapter.loadLatest();
                    }
                    else {
                        adapter.loadCached();
                    }

                    reloading = false;
                }
                break;

            // Posted for a ListUpdateEvent with a positive result code. It makes the same adapter
            // choice as message 8 but, unlike 4 and 7, keeps the scroll position and the current
            // empty view.
            case 3:

                if ( searchText.length() == 0 ) {

                    adapter.loadLatest();
                }
                else {
                    adapter.loadCached();
                }

                reloading = false;
                break;

            // delayed search after typing
            case 4:

                // Runs 300 ms after the last keystroke. A keyword sends a server search, while an
                // empty box restores the latest list at once. Either way the list jumps to the top
                // and the empty view is matched to the new mode.
                if ( searchText.length() > 0 ) {
                    socketService.searchNotices( searchText );
                }
                else {
                    adapter.loadLatest();
                }
                noticeList.setSelection( 0 );
                updateEmptyView();
                break;

            // Posted for result code -1. It makes the same adapter choice as message 3, then
            // scrolls to the top and refreshes the empty view.
            case 7:

                if ( searchText.length() > 0 ) {

                    adapter.loadCached();
                }
                else {
                    adapter.loadLatest();
                }

                reloading = false;
                noticeList.setSelection( 0 );
                updateEmptyView();
                break;
        }
    }

    /**
     * Both empty views are hidden first, because ListView only manages the visibility of the one
     * currently set. Without this, the previous one could stay shown after a switch. The chosen
     * view is then shown by ListView whenever the adapter is empty.
     */
    private void updateEmptyView () {

        reloading = false;

        emptyNoticeView.setVisibility( View.GONE );
        emptySearchView.setVisibility( View.GONE );

        if ( !Strings.isNullOrEmpty( searchText ) ) {
            noticeList.setEmptyView( emptySearchView );
        }
        else {
            noticeList.setEmptyView( emptyNoticeView );
        }
    }

    @Subscribe
    public void onEventBackgroundThread ( final ListUpdateEvent event ) {

        // Maps the result code to a message: positive to 3, zero to 6, -1 to 7. Any other negative
        // code posts nothing.
        if ( event.getResultCode() > 0 ) {

            handler.sendEmptyMessage( 3 );
        }
        else if ( event.getResultCode() == 0 ) {

            handler.sendEmptyMessage( 6 );
        }
        else if ( event.getResultCode() == - 1 ) {

            handler.sendEmptyMessage( 7 );
        }
    }

    @Override
    @Subscribe
    public void onEventBackgroundThread ( final FailEvent event ) {

        // Only a successful event acts. It reruns message 8, which may ask the server again if
        // nothing is cached yet.
        if ( event.isSuccess() ) {

            reloading = false;

            handler.sendEmptyMessage( 8 );
        }
    }
}
