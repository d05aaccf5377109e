/*
 * Shows one notice: its title, date, attached-file summary and HTML body. onCreate reads NoticeKey
 * from the intent and posts message 700, which runs bindNotice. bindNotice fills the views from
 * MessengerDatabase; if the notice is not stored yet, it asks the server and a later
 * ListUpdateEvent posts 700 again. LoadNoticeTask fetches the body over HTTP into a WebView. The
 * screen closes when a notice flags an attachment but has no stored files, and on any
 * DeleteNoticeEvent.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.HttpClient;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.DeleteNoticeEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticeReadEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class ActivityNoticeView extends BaseActivity implements View.OnClickListener {

    private final String TAG = ActivityNoticeView.class.getSimpleName();

    private AppCompatTextView titleText = null;
    private AppCompatTextView dateText = null;
    private WebView contentView = null;

    private LinearLayout fileInfoLayout = null;
    private LinearLayout fileInfoEmptyLayout = null;
    private AppCompatImageView fileIcon = null;
    private AppCompatTextView fileNameText = null;
    private AppCompatTextView fileSizeText = null;
    private AppCompatTextView fileCountText = null;

    /**
     * The notice as last read from MessengerDatabase, replaced on each bind. It stays null until
     * the database has it, and NoticeReadEvent may change its read flag from an event callback.
     */
    private OrganizationNode notice = null;
    /**
     * Taken from the NoticeKey extra, 0 when absent. The database lookups, server requests, file
     * list and HTTP body fetch all use it.
     */
    private long noticeKey = 0;

    private String headerText = "";
    /**
     * Written by LoadNoticeTask on its background thread and read in onPostExecute on the UI
     * thread.
     */
    private String contentHtml = "";

    private MotionEvent touchEvent = null;

    /**
     * When true, the next successful bind shows the swipe toast once and clears the flag. It
     * starts false.
     */
    private boolean showSwipeHint = false;

    @Override
    public void onPermissionResult ( final boolean wasGranted , final int requestCode ) {
    }

    @Override
    protected void onCreate ( final Bundle savedInstanceState ) {

        setContentView( R.layout.activity_notice_view );

        super.onCreate( savedInstanceState );

        setSupportActionBar( ( Toolbar ) findViewById( R.id.toolbar ) );

        ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null ) {
            actionBar.setDisplayShowCustomEnabled( true );
            actionBar.setDisplayShowTitleEnabled( false );

            View customView = LayoutInflater.from( this ).inflate( R.layout.actionbar_common , null );
            actionBar.setCustomView( customView );

            AppCompatImageButton backButton = ( AppCompatImageButton ) customView.findViewById( R.id.ibBack );
            backButton.setOnClickListener( this );

            AppCompatTextView titleText = ( AppCompatTextView ) customView.findViewById( R.id.tvTitle );
            titleText.setText( getString( R.string.Notice_View_Title ) );
        }

        //info view
        this.titleText = ( AppCompatTextView ) findViewById( R.id.tvInfoTitle );
        this.dateText = ( AppCompatTextView ) findViewById( R.id.tvDate );
        this.contentView = ( WebView ) findViewById( R.id.etWebContents );
        this.fileInfoLayout = ( LinearLayout ) findViewById( R.id.llFileInfo );
        this.fileInfoEmptyLayout = ( LinearLayout ) findViewById( R.id.llFileInfoEmpty );
        this.fileIcon = ( AppCompatImageView ) findViewById( R.id.ivFileIcon );
        this.fileNameText = ( AppCompatTextView ) findViewById( R.id.tvFileName );
        this.fileSizeText = ( AppCompatTextView ) findViewById( R.id.tvFileSize );
        this.fileCountText = ( AppCompatTextView ) findViewById( R.id.tvFileCount );

        AppCompatImageView fileListIcon = ( AppCompatImageView ) findViewById( R.id.ivFileList );
        fileListIcon.setOnClickListener( this );

        final Intent intent = getIntent();
        if ( intent != null ) {

            noticeKey = intent.getLongExtra( "NoticeKey" , 0 );
            intent.removeExtra( "NoticeKey" );
        }

        // The first display goes through the handler, the same path a ListUpdateEvent takes, so
        // the first bind and later refreshes share bindNotice.
        this.handler.sendEmptyMessage( 700 );
    }

    @Override
    public void onBackPressed () {

        if ( isLoadingShowing() ) {
            return;
        }

        finish();
    }

    @Override
    public void onClick ( View view ) {

        if ( view.getId() == R.id.ibBack ) {
            finish();
        }
        else if ( view.getId() == R.id.ivFileList ) {

            // ActivityFileList's type 6 lists files by their keys.
            ArrayList< Long > keys = new ArrayList<>();
            // The key list is built from MessengerDatabase at click time, so it includes files
            // stored after the screen was bound.
            for ( OrganizationMemberDetail file : MessengerDatabase.getNoticeFiles( noticeKey ) ) keys.add( file.getKey() );

            Intent intent = new Intent( this , ActivityFileList.class );
            intent.putExtra( "Type" , 6 );
            intent.putExtra( "FileList" , keys );
            startActivity( intent );
        }
    }

    @Override
    public void handleScreenMessage ( final Message msg ) {

        if ( msg.what == 700 ) {

            // False means an attachment is flagged but none is stored, so the screen closes. A
            // notice not yet stored returns true and keeps the screen open.
            if ( !bindNotice() ) {
                finish();
            }
        }
    }

    private boolean bindNotice () {

        this.notice = MessengerDatabase.getNotice( noticeKey );

        // Not stored yet: request the detail and return true with the views left empty. A later
        // ListUpdateEvent posts 700, and this method runs again.
        if ( this.notice == null ) {

            this.socketService.requestNoticeDetail( noticeKey );
            return true;
        }

        this.titleText.setText( this.notice.getName() );
        // sortOrder is formatted as the notice's timestamp; it is the same value ActivityNotice
        // sends as CreateDate.
        this.dateText.setText( AppUtils.formatTimestamp( this.notice.getSortOrder() ) );

        //attached file info
        if ( this.notice.isExpanded() ) {

            // isExpanded is read as the attachment flag, matching ActivityNotice's AttachFile
            // extra.
            ArrayList< OrganizationMemberDetail > files = MessengerDatabase.getNoticeFiles( this.notice.getKey() );

            // Returning false makes handleScreenMessage finish the activity. It also skips the
            // body load and the read marking below.
            if ( files.size() == 0 ) {

                return false;
            }

            // Only the first file is described; the count line gives the total. Its name picks the
            // icon, its subtitle is shown as the file name, and sortOrder is formatted as its
            // size.
            OrganizationMemberDetail file = files.get( 0 );

            this.fileIcon.setBackgroundResource( TextUtil.getFileIconSmall( file.getName() ) );
            this.fileNameText.setText( file.getSubtitle() );
            this.fileSizeText.setText( " (" + GalleryRepository.getInstance().formatFileSize( file.getSortOrder() ) + ")" );

            String mid = getString( R.string.Message_Receive_File_CountText1 ) + " ";
            String end = getString( R.string.Message_Receive_File_CountText2 );

            String count = String.valueOf( files.size() );
            String text = mid + count + end;

            // Only the count digits are colored: the span runs from mid.length() to mid.length() +
            // count.length(). Example: a 6-character mid with 12 files colors characters 6 and 7.
            SpannableStringBuilder formattedText = new SpannableStringBuilder( text );
            formattedText.setSpan( new ForegroundColorSpan( ContextCompat.getColor( this , R.color.Message_Receive_FileCount ) ) , mid.length() , mid.length() + count.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            this.fileCountText.setText( formattedText );
        }
        else {
            // No attachment: both file rows are hidden.
            this.fileInfoLayout.setVisibility( View.GONE );
            this.fileInfoEmptyLayout.setVisibility( View.GONE );
        }

        // Runs on every successful bind, so each ListUpdateEvent refetches the body. The empty
        // array only fills the varargs parameter, which doInBackground ignores.
        new LoadNoticeTask().execute( new Integer[ 0 ] );

        if ( this.showSwipeHint ) {

            //Toast
            android.widget.Toast.makeText( getApplicationContext() , R.string.Message_Swipe_Next_Text , Toast.LENGTH_SHORT ).show();

            this.showSwipeHint = false;
        }

        //reading hasn't been marked
        if ( !this.notice.isSelected() ) {

            // isSelected serves as the read flag, sent to the viewer as Read by ActivityNotice. An
            // unread notice is reported to the server each time it is bound.
            this.socketService.markNoticeRead( this.notice.getKey() );
        }

        return true;
    }

    /**
     * Any delete event closes this screen after a toast; the event's contents are not checked.
     */
    @Subscribe
    public void onEventBackgroundThread ( final DeleteNoticeEvent event ) {
        AppUtils.showToast( getString( R.string.Notice_Delete_Event_Alert_Text ) );

        finish();
    }

    @Subscribe
    public void onEventBackgroundThread ( final ListUpdateEvent event ) {

        // Every list update rebinds. This completes the first bind after requestNoticeDetail and
        // also refreshes a notice already on screen.
        this.handler.sendEmptyMessage( 700 );
    }

    //Read Notice
    @Subscribe
    public void onEventBackgroundThread ( final NoticeReadEvent event ) {

        // Copied to a local so the null check, the key comparison and setSelected all use the same
        // object, even if a rebind replaces notice meanwhile. Only an event for the notice on
        // screen changes its flag.
        final OrganizationNode current = notice;
        if ( current != null && event.getKey() == current.getKey() ) {

            current.setSelected( true );
        }
    }

    /**
     * As an inner class it reads noticeKey and writes contentHtml on the activity. onPreExecute
     * and onPostExecute run on the UI thread around doInBackground, so the loading indicator
     * covers the whole request.
     */
    class LoadNoticeTask extends AsyncTask< Integer , Integer , Integer > {

        @Override
        protected Integer doInBackground ( Integer... args ) {

            // Sends the company key, notice key, member key and password hash as form fields to
            // the notice endpoint on FilePaths.httpsBaseUrl. The response string becomes the page
            // HTML.
            String paramString = String.format( "CompanyKey=%d&NoticeKey=%d&MemberKey=%d&Password=%s" , SessionState.getCompanyKey() , noticeKey , SessionState.getMemberKey() , SessionState.getPasswordHash() );
            contentHtml = HttpClient.post( OMMan.getAppContext() , FilePaths.httpsBaseUrl , "/app/notice/get" , paramString );

            // The result is carried in contentHtml, so the return value is always null.
            return null;
        }

        @Override
        protected void onPreExecute () {

            showLoading();
        }

        @Override
        protected void onPostExecute ( Integer result ) {

            // Before Ice Cream Sandwich the encoding goes in its own argument. Later versions take
            // it inside the MIME type with a null encoding, so the body is decoded as UTF-8 either
            // way.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {

                contentView.loadData( contentHtml , "text/html" , "UTF-8" );
            }
            else {
                contentView.loadData( contentHtml , "text/html; charset=UTF-8" , null );
            }

            // The loading indicator is hidden only here, after the WebView load call, so each
            // task's showLoading is paired with one hideLoading.
            hideLoading();
        }
    }
}
