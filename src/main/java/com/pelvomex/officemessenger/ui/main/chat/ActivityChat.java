/*
 * Runs the screen for one chat room, or for a room that does not exist yet and is created by the
 * first send (or right away for a new secret room). Event subscribers and several click paths post
 * numbered codes to handler, and handleScreenMessage acts on each code, so those numbers are the
 * contract between the two halves. On start, code 8 requests history, and ChatProgressEvent keeps
 * requesting until an empty batch arrives; only then are live messages saved directly instead of
 * being queued in pendingMessages. roomKey, room, memberKeys, newRoom and roomType are shared by
 * almost every method and are reset together in applyIntent. Secret rooms encrypt text with an AES
 * key and IV derived from the company key, the room key and the stored member count.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.event.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatProgressEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.LongChatEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatReadEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageReceivedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageSendEvent;
import com.pelvomex.officemessenger.projectlib.event.NoteSentEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomUpdatedEvent;
import com.pelvomex.officemessenger.projectlib.event.SendResultEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadFinishedEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.chat.chatview.ChatItemView;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;
import com.pelvomex.officemessenger.ui.main.gallery.ActivityGallery;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;

import app.draft.ShareMode;
import app.util.AppUtils;
import app.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * 채팅 방 화면 (Chat Room Activity)
 * <p>
 * 1:1 및 그룹 메시지를 표시하고 전송합니다.
 * 사이드 메뉴(DrawerLayout)에서 파일 목록, 알림 설정, 멤버 관리 등을 제공합니다.
 * <p>
 * 주요 기능:
 * - 메시지 수신/전송/삭제
 * - 파일 업로드/다운로드
 * - 이모티콘 선택
 * - 멤버 초대/관리
 * - 비밀 대화방 전환
 * - 채팅 내 검색
 *
 * @see ChatMessageAdapter
 * @see AlertDialogs
 */
public class ActivityChat extends BaseActivity implements View.OnClickListener, ChatItemView.ChatItemListener, AlertDialogs.StringCallback, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, EmoticonGridAdapter.OnEmoticonSelectedListener {

    /** 임시 저장된 메시지를 담는 내부 클래스 */
    private class PendingChatMessage {

        /** 메시지 상세 정보 */
        final OrganizationDetail message;

        /** 메시지 타입 */
        final int type;

        /** 멤버 추가 정보 */
        final OrganizationMemberDetail extra;

        /**
         * 생성자
         *
         * @param message 메시지 상세 정보
         * @param type 메시지 타입
         * @param extra 멤버 추가 정보
         */
        PendingChatMessage(OrganizationDetail message, int type, OrganizationMemberDetail extra) {
            // Keeps the three arguments of a MessageReceivedEvent exactly as received, so the
            // sync-complete branch of the ChatProgressEvent handler can pass them to
            // MessengerDatabase.saveChatMessage in the same order later.
            this.message = message;
            this.type = type;
            this.extra = extra;
        }
    }

    /** 팝업 키보드 리시버 (화면 동작 모드) */
    public class PopupDismissReceiver extends ResultReceiver {

        /** 동작 모드 (1: 키보드 표시 시 팝업 닫기) */
        private int mode = 0;

        /**
         * 생성자
         *
         * @param handler 핸들러
         * @param mode 동작 모드
         */
        PopupDismissReceiver(Handler handler, int mode) {
            // The handler given to ResultReceiver decides which thread onReceiveResult runs on.
            // The only caller, the input-field branch of onClick, passes a new Handler() created
            // on the calling thread together with mode 1.
            super(handler);
            this.mode = mode;
        }

        /**
         * 결과 수신 처리
         *
         * @param resultCode 결과 코드
         * @param resultData 결과 데이터
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only mode 1 acts. When the input method reports the keyboard as shown or already
            // shown while the option popup is open, the popup and its placeholder background are
            // closed, so the keyboard and the emoticon or file panel never occupy the bottom of
            // the screen at the same time. Any other mode ignores the result.
            if (this.mode == 1) {
                if ((InputMethodManager.RESULT_SHOWN == resultCode || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupBackground.setVisibility(View.GONE);
                }
            }
        }
    }

    /** 콘텍스트 (Activity TAG) */
    private final String TAG = ActivityChat.class.getSimpleName();

    /** 요청 Key (SocketService 응답 구분)*/
    private final int requestKey = AppUtils.getRandomNumber();

    /** 대기해야하는 메시지 저장소 (DB 저장 전)*/
    private ArrayList<PendingChatMessage> pendingMessages;

    /** 바 액션 (ActionBar)*/
    private Toolbar toolbar = null;

    /** 바 액션 타이틀 (ActionBar Title)*/
    private AppCompatTextView titleView = null;

    /** 비밀 대화방 표시 아이콘 (ActionBar)*/
    private AppCompatImageButton secretRoomButton = null;

    /** 채팅 목록 (Chat list)*/
    ListView chatList = null;

    /** 채팅 목록 어댑터 (Chat list Adapter)*/
    ChatMessageAdapter chatAdapter = null;

    /** 입력창 영역 (Input area)*/
    private LinearLayout inputLayout = null;

    /** 신규 메시지 영역 (New Chat info area)*/
    LinearLayout newChatInfoLayout = null;

    /** 이모티콘 버튼(inputLayout 영역) (Emoticon button(input area))*/
    AppCompatImageButton emoticonButton = null;

    /** 즐겨 찾기 여부 버튼 (Emoticon)*/
    private AppCompatImageView bookmarkButton = null;

    /** 입력창 에디트 (Input edit)*/
    AppCompatEditText inputEdit = null;

    /** 전송 버튼 (Send button)*/
    AppCompatTextView sendButton = null;

    /** 입력창 부가 팝업 창 (Option popup window(input area))*/
    private PopupWindow popupWindow = null;

    /** 키보드 영역 배경체 (Option popup background(input area))*/
    private LinearLayout popupBackground = null;

    /** 파일추가 레이아웃 (Add file layout)*/
    private LinearLayout addFileLayout = null;

    /** 이모티콘 레이아웃 (Emoticon layout)*/
    private EmoticonPopup emoticonPopup = null;

    /** 이모티콘 미리보기 기능 (Emoticon preview)*/
    private LinearLayout emoticonPreviewLayout = null;

    /** 이모티콘 미리보기 뷰 (Emoticon preview)*/
    private AppCompatImageView emoticonPreviewView = null;

    /** 키보드 높이 (Keyboard height)*/
    private int keyboardHeight = AppSettings.getKeyboardHeight();

    /** 내부 카메라 파일 경로 (camera file path)*/
    private String cameraPhotoPath = "";

    /** 200자 초과 전송 대기 텍스트*/
    private String pendingShareText = "";

    /** 검색 버튼 (Search button - ActionBar)*/
    private AppCompatImageView searchButton = null;

    /** 검색 레이이웃 (Search layout)*/
    private LinearLayout searchLayout = null;

    /** 검색단어 입력 에디트 (Search edittext)*/
    private AppCompatEditText searchEdit = null;

    /** 위로 검색 버튼 (Search up button)*/
    private AppCompatImageButton searchUpButton = null;

    /** 아래로 검색 버튼 (Search down button)*/
    private AppCompatImageButton searchDownButton = null;

    /** 검색 닫기 버튼 (Search close button)*/
    private AppCompatImageView searchCloseButton = null;

    /** 사이드 메뉴 (Side menu)*/
    private DrawerLayout drawerLayout = null;

    /** 파일함 버튼 (사이드 메뉴)*/
    private AppCompatImageView fileboxButton = null;

    /** 알림 버튼 (사이드 메뉴)*/
    private AppCompatImageView notiButton = null;

    /** 설정 버튼 (사이드 메뉴)*/
    private AppCompatImageView settingButton = null;

    /** 멤버수 표시 영역 (사이드 메뉴)*/
    private AppCompatTextView memberCountView = null;

    /** 멤버초대 영역 (사이드 메뉴)*/
    private LinearLayout addMemberLayout = null;

    /** 비밀 대화방 영역 (사이드 메뉴)*/
    private LinearLayout secretRoomLayout = null;

    /** 멤버 목록 (Member list)*/
    private ListView memberListView = null;

    /** 멤버 목록 어댑터 (Member list Adapter)*/
    private ChatMemberAdapter memberAdapter = null;

    /** 방 나가기 (사이드 메뉴)*/
    private LinearLayout outLayout = null;

    /** 키보드 메니져*/
    private InputMethodManager inputMethodManager = null;

    /** 키보드 노출 유무*/
    private boolean keyboardVisible = false;

    /** 마지막 키보드 높이*/
    private int lastKeyboardHeight = 0;

    /** 채팅 방 구분 키 */
    long roomKey = 0;

    /** 채팅 방 */
    ChatRoom room = null;

    /** 채팅 방 멤버 키 리스트*/
    private ArrayList<Long> memberKeys = new ArrayList<Long>();

    /** 선택된 이모티콘 키 */
    long selectedChatKey = 0;

    /** 신규 채팅 방 생성 여부 */
    private boolean newRoom = false;

    /** 선택된 메시지 */
    private ChatMessage selectedMessage = null;

    /** 더 불러올 이전 메시지 없음*/
    boolean searchAtEnd = false;

    /** 신규 메시지 도착 여부*/
    boolean newChatInfoPending = false;

    /** 신규 채팅 사용자 프로필 아이콘(New Chat Control)*/
    private AppCompatImageView newChatProfileView = null;

    /** 신규 채팅 이모티콘 아이콘(New Chat Control)*/
    private AppCompatImageView newChatEmoticonView = null;

    /** 신규 채팅 파일 아이콘(New Chat Control)*/
    private AppCompatImageView newChatFileView = null;

    /** 신규 채팅 텍스트(New Chat Control)*/
    private AppCompatTextView chatDataView = null;

    /** 신규 채팅 멤버 이름(New Chat Control)*/
    private AppCompatTextView newChatSenderView = null;

    /** 채팅 방 타입 (1: 일반, 2: 비밀)*/
    private int roomType = 1;

    /** AES 암호화 키 */
    private SecretKeySpec aesKey = null;

    /** AES 암호화 벡터 */
    private IvParameterSpec aesIv = null;

    /** 임시 보류 메세지 */
    private ChatMessage pendingMessage = null;

    /** 수신 도착 카운트 */
    private long receivedCount = 0;

    /** 수신 동기화 카운트 */
    private long lowSyncCount = 0;

    /** 마지막 동기화 카운트 */
    private long lastSyncCount = 0;

    /**
     * 방 동기화 화면 (Sync screen)
     */
    private LinearLayout loadingSyncLayout = null;

    /** 진행 바 애니메이션*/
    private AnimationDrawable loadingAnimation2 = null;

    /** 로딩문구 동기화(Not Sync Text) */
    private AppCompatTextView loadingSyncText = null;

    /** 상태 플래그--------------------------------------------------------------------------*/

    /** 메세지 삭제 가능 여부*/
    private boolean canDeleteMessages = false;

    /** 수신 준비 상태*/
    private boolean realtimeReady = false;

    /** Hide sync layout */
    private void hideLoadingSync() {
        // Does nothing unless onCreate found both the overlay layout and its animation.
        // isLoadingSync and showLoadingSync use the same guard, so all three treat a missing
        // animation as "no sync overlay".
        if (loadingSyncLayout != null && loadingAnimation2 != null) {
            String counted = "(" + "100" + " / 100%)";
            // The text is "(100 / 100%)", and the span covers indexes 1 up to 4, which are exactly
            // the three digits "100". The 100% text is written just before the overlay is hidden,
            // so a later showLoadingSync starts from that text until code 212 replaces it.
            CharSequence str = new SpannableStringBuilder(counted);
            ((SpannableStringBuilder) str).setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)), 1, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            loadingSyncText.setText(str);
            loadingSyncLayout.setVisibility(View.GONE);
            loadingAnimation2.stop();
        }
    }

    /** 동작 : 개제 및 최상위 자식의 Activity의 결과값 전달 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Restored to true on every result, whether or not it succeeded. The picker launches in
        // onClick and onConfirm set it to false before leaving the screen.
        keepSocketOnPause = true;

        // Cancelled or failed results are ignored entirely. The request codes below match the ones
        // passed to startActivityForResult in this class: 80 member selection, 83 file explorer,
        // 87 gallery, 82 video chooser, 84 photo capture and 85 video capture.
        if (resultCode == RESULT_OK) {
            if (requestCode == 80) {
                // 멤버 선택
                ArrayList<String> members = intent.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString());
                // An empty selection returns without changing the member list or contacting the
                // server.
                if (members.size() == 0)
                    return;
                // While the room does not exist yet, the picked keys are only appended locally,
                // with no duplicate check, and the member count and drawer list are redrawn. They
                // reach the server with the first message through createRoomWithChat or with an
                // upload's member list.
                if (newRoom) {
                    long key;
                    for (int i = 0; i < members.size(); i++) {
                        key = Long.valueOf(members.get(i));
                        memberKeys.add(key);
                    }
                    memberCountView.setText(String.valueOf(memberKeys.size()));
                    memberAdapter.setMembers(memberKeys);
                } else {
                    // An existing group room asks the server to invite the picked members, and the
                    // local list is not touched here. A direct room instead appends its own
                    // members to the picked ones and opens a new-room screen, so adding people to
                    // a one-to-one chat starts a separate room rather than changing this one.
                    if (room.isGroup()) {
                        ArrayList<Long> keys = new ArrayList<Long>();

                        for (int i = 0; i < members.size(); i++)
                            keys.add(Long.valueOf(Long.valueOf(members.get(i))));
                        socketService.inviteRoomMembers(roomKey, keys);
                    } else {
                        for (int i = 0; i < memberKeys.size(); i++)
                            members.add(String.valueOf(memberKeys.get(i)));
                        Intent inc = new Intent(this, ActivityChat.class);
                        inc.putExtra("New", true);
                        inc.putExtra("MemberKey", members);
                        startActivity(inc);
                    }
                }
            } else if (requestCode == 87) {
                // 여러파일보내기 선택 시 (Send multi files)
                ArrayList<GalleryItem> galleryItems = intent.getParcelableArrayListExtra("data");
                // Each gallery item is handled on its own. Empty paths are skipped, and an
                // oversize file shows a toast with the formatted limit and is skipped while the
                // remaining items still upload.
                for (int i = 0; i < galleryItems.size(); i++) {
                    String selectedPath = galleryItems.get(i).getPath();
                    if (selectedPath.isEmpty())
                        continue;

                    if (!TextUtil.isFileSizeValid(selectedPath)) {
                        AppUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), GalleryRepository.getInstance().formatFileSize(SessionState.getFileTransferLimitBytes())));
                        continue;
                    }
                    // The random tag ties the upload to the placeholder row that addPendingFile
                    // adds. MessageSendEvent and UploadFinishedEvent carry the same tag back for
                    // progress, completion and failure. The member list is passed only while
                    // newRoom is true, and null otherwise.
                    int fileTag = AppUtils.getRandomNumber();
                    socketService.uploadChatFile(roomKey, selectedPath, fileTag, newRoom ? memberKeys : null);
                    chatAdapter.addPendingFile(fileTag, selectedPath);
                }
            } else if (requestCode == 83) {
                // 개인 파일 공유 선택 시
                ArrayList<String> files = intent.getStringArrayListExtra("FileList");
                String path = null;

                // Empty or missing paths are skipped. The first oversize file shows the limit
                // dialog and returns, so files listed after it are not uploaded, while earlier
                // ones have already started.
                for (int i = 0; i < files.size(); i++) {
                    if (!new File(files.get(i)).exists() || files.get(i).isEmpty())
                        continue;
                    path = files.get(i);
                    if (!TextUtil.isFileSizeValid(path)) {
                        AlertDialogs.showFileLimit(this, SessionState.getFileTransferLimitBytes());
                        return;
                    }
                    int fileTag = AppUtils.getRandomNumber();
                    socketService.uploadChatFile(roomKey, path, fileTag, newRoom ? memberKeys : null);
                    chatAdapter.addPendingFile(fileTag, path);
                }
            } else if (requestCode == 81) {
                // 단일파일보내기 선택 시
                String path = AppUtils.getPathFromUri(this, intent.getData());
                // An empty path from AppUtils.getPathFromUri ends the handling without any message
                // to the user.
                if (path.isEmpty())
                    return;

                if (!TextUtil.isFileSizeValid(path)) {
                    AlertDialogs.showFileLimit(this, SessionState.getFileTransferLimitBytes());
                    return;
                }
                int fileTag = AppUtils.getRandomNumber();

                socketService.uploadChatFile(roomKey, path, fileTag, newRoom ? memberKeys : null);
                chatAdapter.addPendingFile(fileTag, path);
            } else if (requestCode == 84) {
                // 사진찍기 선택 시
                if (!TextUtil.isFileSizeValid(cameraPhotoPath)) {
                    AlertDialogs.showFileLimit(this, SessionState.getFileTransferLimitBytes());
                    return;
                }
                int fileTag = AppUtils.getRandomNumber();
                socketService.uploadChatFile(roomKey, cameraPhotoPath, fileTag, newRoom ? memberKeys : null);
                chatAdapter.addPendingFile(fileTag, cameraPhotoPath);
            } else if (requestCode == 82) {
                // 동영상 선택 시
                String path = AppUtils.getPathFromUri(this, intent.getData());
                if (path.isEmpty())
                    return;

                if (!TextUtil.isFileSizeValid(path)) {
                    AlertDialogs.showFileLimit(this, SessionState.getFileTransferLimitBytes());
                    return;
                }
                int fileTag = AppUtils.getRandomNumber();
                socketService.uploadChatFile(roomKey, path, fileTag, newRoom ? memberKeys : null);
                chatAdapter.addPendingFile(fileTag, path);
            } else if (requestCode == 85) {
                // 비디오찍기 선택 시
                String path = AppUtils.getPathFromUri(this, intent.getData());
                if (path.isEmpty())
                    return;

                if (!TextUtil.isFileSizeValid(path)) {
                    AlertDialogs.showFileLimit(this, SessionState.getFileTransferLimitBytes());
                    return;
                }
                int fileTag = AppUtils.getRandomNumber();

                socketService.uploadChatFile(roomKey, path, fileTag, newRoom ? memberKeys : null);
                chatAdapter.addPendingFile(fileTag, path);
            }
        }
    }

    /** 동작 : 백키 선택 */
    @Override
    public void onBackPressed() {
        // Back does nothing while either loading overlay is visible. Otherwise it closes the
        // topmost layer, in this order: option popup, side drawer, search bar. It finishes the
        // activity only when none of them is open.
        if (isLoadingShowing())
            return;

        if (isLoadingSync())
            return;

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupBackground.setVisibility(View.GONE);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (searchLayout.getVisibility() == View.VISIBLE) {
            // performClick goes through the search-close branch of onClick, so the search state is
            // reset exactly as when the close icon is tapped.
            searchCloseButton.performClick();
        } else {
            finish();
        }
    }

    /** 동작 : 공통 컨트롤 선택 */
    @Override
    public void onClick(View view) {
        // Most branches return early while the sync overlay is visible. The emoticon preview
        // close, member invite, secret room, leave room and bookmark branches do not check it.
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (isLoadingSync())
                return;

            hideKeyboard(); // 키보드 중복 레이아웃 방지
            finish();
        }
        // 대화내용 검색(툴바)
        else if (id == R.id.ivSearch) {
            if (isLoadingSync())
                return;

            // The room is read again from the database so that isJoined is current. When the user
            // is not joined, the sync confirmation dialog is shown with this activity as callback,
            // and onConfirm handles the result "SyncOk" by starting the history sync. The search
            // bar opens either way.
            room = MessengerDatabase.getRoomInfo(roomKey);
            if (!room.isJoined()) {
                AlertDialogs.showSyncConfirm(this, this);
            }

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupBackground.setVisibility(View.GONE);
            }
            // The up and down arrows stay hidden until searchMessages finds at least one match.
            searchUpButton.setVisibility(View.GONE);
            searchDownButton.setVisibility(View.GONE);
            searchEdit.setText("");
            searchLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            searchEdit.requestFocus();
            inputMethodManager.showSoftInput(searchEdit, 0);
        }
        // 대화내용 상위검색
        else if (id == R.id.ibSearchUp) {
            if (isLoadingSync())
                return;

            scrollSearchResult(true);
        }
        // 대화내용 하위검색
        else if (id == R.id.ibSearchDown) {
            if (isLoadingSync())
                return;

            scrollSearchResult(false);
        }
        //  대화내용 검색 취소
        else if (id == R.id.ivSearchClose) {
            if (isLoadingSync())
                return;

            // Closing search clears the keyword and the adapter's highlights. The input bar
            // returns only when the room has at least two members, the same rule applyIntent and
            // code 201 use.
            searchEdit.setText("");
            hideKeyboard();
            searchLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(memberKeys.size() >= 2 ? View.VISIBLE : View.GONE);
            chatAdapter.setSearchResults("", new ArrayList<Long>());
        }
        // 메뉴버튼(네비게이션 뷰)
        else if (id == R.id.ivMenu) {
            if (isLoadingSync())
                return;

            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawer(Gravity.END);
            else
                drawerLayout.openDrawer(Gravity.END);
        }
        // 일반대화 메시지 보내기
        else if (id == R.id.tvSend) {
            if (isLoadingSync())
                return;

            // Leading and trailing whitespace is removed before both the length check and the
            // send.
            String str = inputEdit.getText().toString().trim();

            // 비밀 대화방의 키가 아직 없으면 전송 전에 생성
            if (roomType == 2 && aesKey == null) {
                deriveRoomKey();
            }

            // 200자 초과 내용 보내기 ----------------------------------------
            if (str.length() > 200) {
                // Text over 200 characters is not sent here. It is kept in pendingShareText and
                // uploaded whole under requestKey, and the input stays filled. SendResultEvent
                // with the same key then sends the first 200 characters as a kind 2 chat that
                // carries the uploaded file's key, and code 208 clears the input.
                pendingShareText = str;
                socketService.uploadLongChat(requestKey, str);
                return;
            }
            // ----------------------------------------------------------

            // 비밀 대화방일 경우 전송 전 암호화
            if (roomType == 2) {
                // Encryption happens after the length check, so the 200-character limit counts
                // plain characters. The head of a long text is encrypted separately in the
                // SendResultEvent handler.
                str = CryptoHelper.encryptAes(aesKey, aesIv, str);
            }
            // Before the room exists there is no roomKey, so the message goes through
            // createRoomWithChat with the member list and this screen's requestKey. The
            // RoomUpdatedEvent carrying that key later supplies the new roomKey. selectedChatKey
            // carries the chosen emoticon and is 0 when none is chosen.
            if (newRoom)
                socketService.createRoomWithChat(requestKey, 1, memberKeys, 1, str, selectedChatKey, 0L);
            else
                socketService.sendChat(roomKey, str, 1, selectedChatKey, 0L);

            // One send uses up the chosen emoticon. The preview is closed, the input is cleared,
            // and the list is moved to its last position.
            selectedChatKey = 0;

            emoticonPreviewLayout.setVisibility(View.GONE);
            inputEdit.setText("");

            chatAdapter.notifyDataSetChanged();
            chatList.setSelection(chatAdapter.getCount());
        }
        // 파일 추가 팝업
        else if (id == R.id.llAddFile) {
            if (isLoadingSync())
                return;

            showAddFilePopup();
        }
        // 파일 전송 - 파일 보내기
        else if (id == R.id.llAddFile_File) {
            if (isLoadingSync())
                return;

            // Cleared before leaving for an external picker. onActivityResult sets it back to true
            // when the result arrives. The explorer gets Mode false and an empty folder name, and
            // its result returns under code 83 with a "FileList" extra.
            keepSocketOnPause = false;
            Intent inc = new Intent(this, ActivityFileExplorer.class);
            inc.putExtra("Mode", false);
            inc.putExtra("FolderName", "");
            startActivityForResult(inc, 83);
            hideKeyboard();
        }
        // 파일 전송 - 사진,동영상 한꺼번에 보내기
        else if (id == R.id.llAddFile_Photo) {
            if (isLoadingSync())
                return;

            keepSocketOnPause = false;
            // The gallery returns its picks as a parcelable "data" list under code 87, and they
            // are handled one by one in onActivityResult.
            Intent inc = new Intent(this, ActivityGallery.class);
            startActivityForResult(inc, 87);
            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
            hideKeyboard();
        }
        // 카메라 (사진/동영상 선택)
        else if (id == R.id.llAddFile_Camera) {
            if (isLoadingSync())
                return;

            // The dialog answers through onConfirm with one of the two labels given here, and
            // onConfirm then starts photo or video capture.
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Chat_AddFile_Camera_Photo), getString(R.string.Chat_Chat_AddFile_Camera_Video)});
            hideKeyboard();
        }
        // 비디오 선택
        else if (id == R.id.llAddFile_Video) {
            if (isLoadingSync())
                return;

            keepSocketOnPause = false;
            // ACTION_GET_CONTENT with a video MIME filter, wrapped in a chooser that has no title.
            // The returned URI is handled under code 82.
            Intent inc = new Intent();
            inc.setAction(Intent.ACTION_GET_CONTENT);
            inc.setType("video/*");
            startActivityForResult(Intent.createChooser(inc, null), 82);
            hideKeyboard();
        }
        // 이모티콘 선택
        else if (id == R.id.ibEmoticon) {
            if (isLoadingSync())
                return;

            showEmoticonPopup();
        }
        // 이모티콘 선택적용 중단
        else if (id == R.id.ivEmoticonPreviewClose) {
            // onResult enables send for an emoticon alone, so removing the emoticon re-checks
            // whether any non-blank text remains.
            selectedChatKey = 0;
            emoticonPreviewLayout.setVisibility(View.GONE);
            sendButton.setEnabled(inputEdit.getText().toString().trim().length() > 0 ? true : false);
        }
        // 입력창 선택
        else if (id == R.id.etInputText) {
            if (isLoadingSync())
                return;

            // Forces the keyboard up and passes a mode 1 PopupDismissReceiver. Once the input
            // method reports the keyboard as shown, the receiver closes any open emoticon or file
            // popup.
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED, new PopupDismissReceiver(new Handler(), 1));
        }
        // 파일함 버튼 클릭
        else if (id == R.id.ibFilebox) {
            if (isLoadingSync())
                return;

            Intent inc = new Intent(this, ActivityFileList.class);
            inc.putExtra("Key", roomKey);
            inc.putExtra("Type", 1);
            startActivity(inc);
        }
        // 알림 설정 전환
        else if (id == R.id.ibNoti) {
            if (isLoadingSync())
                return;

            // Sends the opposite of the cached room's notify flag. The cached room is not changed
            // here. Code 202 reads it again and redraws the bell icon.
            socketService.setRoomNotification(roomKey, !room.isNotifyOn());
        }
        // 채팅방 설정 화면
        else if (id == R.id.ibSetting) {
            if (isLoadingSync())
                return;

            // The title computed by getRoomTitle goes to the settings screen as a name hint.
            Intent inc = new Intent(this, ActivityRoomInfoSetting.class);
            inc.putExtra("RoomKey", roomKey);
            inc.putExtra("RoomNameHint", getRoomTitle());
            startActivity(inc);
        }
        // 멤버 초대
        else if (id == R.id.llAddMember) {
            // The current member keys, as strings, are passed as the hidden-member list. The
            // selection comes back under code 80.
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int i = 0; i < memberKeys.size(); i++) {
                arrayList.add(String.valueOf(memberKeys.get(i).longValue()));
            }
            Intent inc = new Intent(this, ActivitySelectMember.class);
            inc.putExtra("Title", getString(R.string.Chat_Menu_AddMember));
            inc.putStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), arrayList);

            startActivityForResult(inc, 80);
        }
        // 비밀 대화방
        else if (id == R.id.llSecretRoom) {
            // 자동 타입 감지 동작 --------------------------------------------------
            // 나 자신 이외의 멤버가 1명이고 기존 비밀 대화방이 있으면 그 방을 연다
            if (memberKeys.size() <= 2) {
                // Reuses an existing secret direct room. With at most two members, including the
                // current user, the first other member whose type 2 direct room exists opens that
                // room, and the method returns. findDirectRoomKey returning 0 means no such room.
                for (Long key : memberKeys) {
                    long memberKey = key.longValue();

                    if (memberKey != SessionState.getMemberKey()) { // 자신
                        long secret_room_key = MessengerDatabase.findDirectRoomKey(2, memberKey);

                        if (secret_room_key != 0) {
                            Intent inc = new Intent(this, ActivityChat.class);
                            inc.putExtra("RoomKey", secret_room_key);
                            inc.putExtra("RoomType", 2);
                            startActivity(inc);
                            return;
                        }
                    }
                }
            }
            // --------------------------------------------------------------------

            ArrayList<String> members = new ArrayList<String>();
            // Otherwise a new-room screen starts with every current member, including the current
            // user. applyIntent adds the user first and drops the duplicate, and RoomType 2 makes
            // it post code 210 to create the secret room.
            for (int i = 0; i < memberKeys.size(); i++) {
                members.add(String.format("%d", memberKeys.get(i)));
            }
            Intent inc = new Intent(this, ActivityChat.class);
            inc.putExtra("New", true);
            inc.putExtra("MemberKey", members);

            // 비밀 대화방 타입 구분 값
            inc.putExtra("RoomType", 2);
            startActivity(inc);
        }
        // 방 나가기 확인
        else if (id == R.id.llOut) {
            // The positive button hands the leave action to LeaveRoomDialogListener. The negative
            // button only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.dialog_custom);
            builder.setMessage(getString(R.string.Chat_Menu_Out_Message));
            builder.setNegativeButton(R.string.FileList_Download_Close, null);
            builder.setPositiveButton(R.string.Chat_Room_Menu_Out, new LeaveRoomDialogListener(this));
            builder.show();
        }
        // 새채팅 채팅화면 이동 클릭
        else if (id == R.id.llNewChatInfo) {
            if (isLoadingSync())
                return;

            // Hides the new-message banner and scrolls smoothly toward the end of the list, offset
            // by half the list height from the top.
            newChatInfoLayout.setVisibility(View.GONE);
            chatList.smoothScrollToPositionFromTop(chatAdapter.getCount(), chatList.getHeight() / 2);
            chatAdapter.notifyDataSetChanged();
        }
        // 즐겨 찾기 선택
        else if (id == R.id.ivEmoticonBookmark) {
            // 즐겨찾기 선택 상태
            if (AppSettings.isFavoriteEmoticon(selectedChatKey)) {
                // Removing a favourite sets btn_bookmark_on and adding one sets btn_bookmark_off,
                // the same mapping onResult uses when an emoticon is picked. The emoticon popup is
                // then refreshed.
                AppSettings.removeFavoriteEmoticon(selectedChatKey);
                bookmarkButton.setImageResource(R.drawable.btn_bookmark_on);
            } else {
                AppSettings.addFavoriteEmoticon(selectedChatKey);
                bookmarkButton.setImageResource(R.drawable.btn_bookmark_off);
            }
            emoticonPopup.refresh();
        }
    }

    /** 화면 방향 전환 시 팝업 은닉 처리 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations do the same thing. An open popup is closed with its background, any
        // chosen emoticon is dropped, and the send button re-checks the text. The popup height
        // depends on orientation, so it gets its new size only when it is opened again.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로보기 모드일 경우
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupBackground.setVisibility(View.GONE);
                selectedChatKey = 0;
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                sendButton.setEnabled(inputEdit.getText().toString().trim().length() > 0 ? true : false);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로보기 모드일 경우
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupBackground.setVisibility(View.GONE);
                selectedChatKey = 0;
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                sendButton.setEnabled(inputEdit.getText().toString().trim().length() > 0 ? true : false);
            }
        }
    }

    /** 동작 : [최초 구동] 생성자 과정과 동일 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // 액션바 설계 (ActionBar Layout)
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Without an action bar the custom title view cannot be installed, so the screen closes
        // before any other view is set up.
        if (actionBar == null) {
            finish();
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The custom bar view holds the title, back, secret-room marker, search and menu. Back,
        // search and menu clicks all go to onClick.
        View v = inflater.inflate(R.layout.actionbar_chat, null);

        actionBar.setCustomView(v);

        titleView = v.findViewById(R.id.tvTitle);
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        secretRoomButton = v.findViewById(R.id.ivSecretRoom);
        searchButton = v.findViewById(R.id.ivSearch);
        searchButton.setOnClickListener(this);
        v.findViewById(R.id.ivMenu).setOnClickListener(this);

        // 채팅 리스트 화면 설계 (ChatList Layout)
        searchLayout = findViewById(R.id.llChatSearch);
        searchLayout.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.edSearchText);
        searchUpButton = findViewById(R.id.ibSearchUp);
        searchUpButton.setOnClickListener(this);
        searchDownButton = findViewById(R.id.ibSearchDown);
        searchDownButton.setOnClickListener(this);
        searchCloseButton = findViewById(R.id.ivSearchClose);
        searchCloseButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new EditorSendListener(this));

        chatList = (ListView) findViewById(R.id.lvChatList);
        // In normal transcript mode the list scrolls to new rows only when its last row is already
        // visible. This matches the isAtBottom checks in codes 3 and 204.
        chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        chatAdapter = new ChatMessageAdapter(this, this);
        chatList.setAdapter(chatAdapter);
        chatList.setOnTouchListener(new ChatTouchListener(this));
        chatList.setOnScrollListener(new ChatScrollListener(this));

        // 이모티콘 화면 설계 (Emoticon Layout)
        inputLayout = findViewById(R.id.llInput);
        newChatInfoLayout = findViewById(R.id.llNewChatInfo);
        newChatInfoLayout.setOnClickListener(this);
        findViewById(R.id.llAddFile).setOnClickListener(this);

        emoticonButton = findViewById(R.id.ibEmoticon);
        emoticonButton.setOnClickListener(this);
        bookmarkButton = findViewById(R.id.ivEmoticonBookmark);
        bookmarkButton.setOnClickListener(this);

        inputEdit = findViewById(R.id.etInputText);
        inputEdit.requestFocus();

        // A session font size of 9 is raised to 12 for the input field. Any other value is used as
        // is.
        float textSize = SessionState.getFontSize();
        if (textSize == 9)
            textSize = 12;
        inputEdit.setTextSize(textSize);

        inputEdit.setOnClickListener(this);
        sendButton = (AppCompatTextView) findViewById(R.id.tvSend);
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(new InputTextWatcher(this));
        inputEdit.setOnEditorActionListener(new SendEditorActionListener(this));

        emoticonPreviewLayout = findViewById(R.id.llEmoticonPreview);
        emoticonPreviewView = findViewById(R.id.ivEmoticonPreview);

        findViewById(R.id.ivEmoticonPreviewClose).setOnClickListener(this);

        popupBackground = findViewById(R.id.llPopupWindowBG);
        // The placeholder under the input is as tall as the last known keyboard. It reserves that
        // space while a popup is shown without the keyboard, and the show methods resize it to the
        // popup's height.
        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));

        View popup = View.inflate(this, R.layout.layout_chat_popupwindow, null);
        addFileLayout = popup.findViewById(R.id.llItemAddFile);
        popup.findViewById(R.id.llAddFile_File).setOnClickListener(this);
        popup.findViewById(R.id.llAddFile_Photo).setOnClickListener(this);
        popup.findViewById(R.id.llAddFile_Camera).setOnClickListener(this);
        popup.findViewById(R.id.llAddFile_Video).setOnClickListener(this);
        emoticonPopup = popup.findViewById(R.id.llItemEmoticon);
        emoticonPopup.setCallbacks(this, this);
        // One PopupWindow holds both the file options and the emoticon grid. showAddFilePopup and
        // showEmoticonPopup choose which child is visible. Passing false as focusable leaves focus
        // with the activity window.
        popupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        // onGlobalLayout on the content view runs after every layout pass. It is where the
        // keyboard height is measured and where the popup is closed when the keyboard goes down.
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 사이드 메뉴 탭 설계 (Side menu)
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerListener(this));
        fileboxButton = findViewById(R.id.ibFilebox);
        fileboxButton.setOnClickListener(this);
        notiButton = (AppCompatImageView) findViewById(R.id.ibNoti);
        notiButton.setOnClickListener(this);
        settingButton = (AppCompatImageView) findViewById(R.id.ibSetting);
        settingButton.setOnClickListener(this);
        memberCountView = findViewById(R.id.tvMemberCount);
        addMemberLayout = findViewById(R.id.llAddMember);
        addMemberLayout.setOnClickListener(this);
        secretRoomLayout = findViewById(R.id.llSecretRoom);
        secretRoomLayout.setOnClickListener(this);
        memberListView = (ListView) findViewById(R.id.lvMemberList);
        outLayout = (LinearLayout) findViewById(R.id.llOut);
        outLayout.setOnClickListener(this);
        memberAdapter = new ChatMemberAdapter();
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(this);

        // 새채팅 컨트롤 설정 (New chat Control)
        newChatProfileView = findViewById(R.id.ivNewChatMemberProfile);
        newChatEmoticonView = findViewById(R.id.NewChatEmoticonView);
        newChatFileView = findViewById(R.id.NewChatFileView);
        chatDataView = findViewById(R.id.tvChatData);
        newChatSenderView = findViewById(R.id.tvNewChatSendMember);

        // 동기화 화면 로드 (불러오는 배경 추가)
        loadingSyncLayout = findViewById(R.id.llLoadingSync);
        // The overlay's animation is the image's background drawable. If the image is missing, the
        // animation stays null, and every sync-overlay method does nothing.
        AppCompatImageView aniImageView = (AppCompatImageView) findViewById(R.id.ivLoadingSync);
        if (aniImageView != null) {
            loadingAnimation2 = (AnimationDrawable) aniImageView.getBackground();
        }
        // Sync 로드 Text 설정 (0%)
        String counted = "(" + "0" + " / 100%)";

        // The starting text is "(0 / 100%)", and the span covers index 1 to 2, the single digit 0.
        // Code 212 rebuilds the text with the real percentage.
        CharSequence str = new SpannableStringBuilder(counted);
        ((SpannableStringBuilder) str).setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadingSyncText = (AppCompatTextView) findViewById(R.id.tvLoadingSyncData);
        loadingSyncText.setText(str);

        // applyIntent sets roomKey, room, members and control states before the first sync request
        // below, which needs roomKey.
        applyIntent(getIntent());

        // Code 8 asks the server for chats newer than the newest stored key, or for the whole list
        // when none is stored. ChatProgressEvent then drives the rest of the sync.
        handler.sendEmptyMessage(8); // 화면 Log Refresh

        // 공유 전달 메시지 받아서 Edit View 표시
        if (getIntent() != null) {
            // Runs after applyIntent because applyIntent clears the input. Shared text is placed
            // only when it is non-empty.
            String value = getIntent().getStringExtra("Intent_Share_text");
            if (!TextUtils.isEmpty(value)) {
                inputEdit.setText(value);
            }
        }
    }

    /** 이벤트 : 데이터 수신 동작(Inner Event) */
    @Subscribe
    public void onEventBackgroundThread(final MessageReceivedEvent event) {
        LogUtils.logDebug("메시지 수신 :: " + realtimeReady);
        // Events for other rooms are dropped, but a room key of 0 is accepted too. Until the first
        // sync ends (realtimeReady), messages are queued instead of saved, and the sync-complete
        // branch of the ChatProgressEvent handler saves them in arrival order. After that, each
        // message is saved immediately and code 3 refreshes the list.
        if (event.getDetail().getRoomKey() == roomKey || event.getDetail().getRoomKey() == 0) {
            if (realtimeReady) {
                MessengerDatabase.saveChatMessage(event.getDetail(), event.getType(), event.getExtra());
                handler.sendEmptyMessage(3);
            } else {
                if (pendingMessages == null)
                    pendingMessages = new ArrayList<>();
                pendingMessages.add(new PendingChatMessage(event.getDetail(), event.getType(), event.getExtra()));
            }
        }
    }

    /** 이벤트 : 키보드 리스너 등록 (키보드 리스너  및 뷰 업데이트 관련 구성 )*/
    @Override
    public void onGlobalLayout() {
        // Keyboard height is the display height minus the bottom of the visible window frame.
        // Example: a 2000-pixel display whose visible frame ends at 1200 gives 800. With no
        // keyboard the frame reaches 2000 and the result is 0.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        int currentKeyboardHeight = size.y - r.bottom;

        // A positive delta means the keyboard shrank or closed since the previous pass. Example:
        // 800 then 0 gives 800, so any open popup is closed together with the keyboard.
        int deltaHeight = lastKeyboardHeight - currentKeyboardHeight;
        if (deltaHeight > 0) {
            popupWindow.dismiss();
            popupBackground.setVisibility(View.GONE);
        }

        lastKeyboardHeight = currentKeyboardHeight;

        if (currentKeyboardHeight > 0) {
            // 키보드가 올라온 상태
            keyboardVisible = true;

            // A changed nonzero height is saved to AppSettings. Later screens initialise
            // keyboardHeight from it and can size popups before the keyboard has opened.
            if (keyboardHeight != currentKeyboardHeight) {
                AppSettings.setKeyboardHeight(currentKeyboardHeight);
                keyboardHeight = currentKeyboardHeight;
            }
        } else {
            // 키보드가 내려간 상태
            keyboardVisible = false;
        }
    }

    /** 인터페이스(Interface) : ListAdapter의 리스너 */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The member adapter's item is a member key. It goes through the same profile handler as
        // avatar taps in chat rows.
        long memberKey = (long) memberAdapter.getItem(i);

        onProfileClick(memberKey);
    }

    /** 동작 : 새 Intent 수신 시 화면 갱신 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused screen applies the new intent and refreshes with code 3. Unlike onCreate, it
        // does not post code 8, so no new sync request starts here.
        applyIntent(intent);
        handler.sendEmptyMessage(3); // 화면 Log Refresh
    }

    /** 동작 : 액티비티 활성화 시 현재 채팅방 등록 */
    @Override
    protected void onResume() {
        super.onResume();
        // Tells NotificationHelper which room is on screen. onStop resets it to 0, and applyIntent
        // and RoomUpdatedEvent also update it when the room key changes.
        NotificationHelper.setCurrentRoomKey(roomKey);
    }

    /** 동작 : 액티비티 정지 이벤트 */
    @Override
    protected void onStop() {
        super.onStop();
        NotificationHelper.setCurrentRoomKey(0L);
    }

    /** 동작 : 홈 버튼 등으로 화면을 벗어날 때 키보드 내리기 */
    @Override
    protected void onUserLeaveHint() {
        hideKeyboard();

        super.onUserLeaveHint();
    }

    /** 동작 : 로컬(내부)  - 메시지 Search */
    final void searchMessages(String keyword) {
        // A blank keyword shows an error toast and resets the search field, arrows and highlights
        // without querying the database.
        String s = keyword.trim();
        if (s.isEmpty()) {
            AppUtils.showToast(getString(R.string.Chat_Chat_Search_TextError));

            this.searchEdit.setText("");
            this.searchUpButton.setVisibility(View.GONE);
            this.searchDownButton.setVisibility(View.GONE);
            this.chatAdapter.setSearchResults("", new ArrayList<Long>());
            return;
        }

        // The code treats the last key in the result as the oldest match and the first as the
        // newest. An empty result shows "no data" and clears the highlights.
        ArrayList<Long> chatKeys = MessengerDatabase.searchChatKeys(roomKey, s);
        if (chatKeys.size() == 0) {
            AppUtils.showToast(getString(R.string.Chat_Chat_Search_NoData));

            this.searchUpButton.setVisibility(View.GONE);
            this.searchDownButton.setVisibility(View.GONE);
            this.chatAdapter.setSearchResults("", new ArrayList<Long>());
            return;
        }

        // 마지막 검색 결과 키
        long oldestKey = chatKeys.get(chatKeys.size() - 1);

        // 1. 마지막 결과가 포함되도록 DB에서 충분한 양을 로드
        long loadCount = MessengerDatabase.getLoadableChatCount(roomKey, oldestKey);
        chatAdapter.reloadMessages(loadCount);

        // 2. 첫 번째 검색 결과로 스크롤
        long newestKey = chatKeys.get(0);
        // The scroll is posted 100 ms later so the list can lay out the reloaded rows before the
        // target row's position is looked up.
        chatList.postDelayed(new ScrollToMessageRunnable(this, newestKey), 100);

        this.searchUpButton.setVisibility(View.VISIBLE);
        this.searchDownButton.setVisibility(View.VISIBLE);
        this.chatAdapter.setSearchResults(s, chatKeys);
        hideKeyboard();
    }

    /** 그룹 타이틀 명칭 얻기 */
    private String getRoomTitle() {
        // A stored title wins. Otherwise the title is the display names of all members except the
        // current user, joined with ", ". Example: self, B and C give "B, C". A list containing
        // only the current user gives an empty string.
        if (!this.room.getTitle().isEmpty()) {
            return room.getTitle();
        }

        String str = "";
        for (int i = 0; i < memberKeys.size(); ++i) {
            long memberKey = memberKeys.get(i);
            if (memberKey == SessionState.getMemberKey())
                continue;

            if (!str.isEmpty())
                str += ", ";
            String name = OrganizationCache.getMember(memberKey).getDisplayName();
            str += name;
        }

        return str;
    }

    /** 이벤트 : 복수 선택 등의 행위로 키보드가 내려갈 경우의 키보드 내리기 메서드*/
    final void hideKeyboard() {
        // Nothing happens while no view has focus, not even closing the popup. Any exception is
        // printed and swallowed, so the caller always continues.
        try {
            if (getCurrentFocus() != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupBackground.setVisibility(View.GONE);

                    selectedChatKey = 0;

                    emoticonPreviewLayout.setVisibility(View.GONE);
                    emoticonButton.setSelected(false);
                    sendButton.setEnabled(inputEdit.getText().toString().trim().length() > 0 ? true : false);
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Loading Sync Layout TRUE or FALSE, After checking null */
    private boolean isLoadingSync() {
        // True only while the overlay is visible. onClick and onBackPressed use it to block input
        // during the history sync started by "SyncOk".
        if (loadingSyncLayout == null || loadingAnimation2 == null)
            return false;

        if (loadingSyncLayout.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /** 타이틀명 표시 (인원수 또는 전부, 그룹 명칭, people) */
    private void updateTitle() {
        // Title rules. With no room yet, more than two members gives the group label and the
        // count, e.g. four members give "label 4"; otherwise the other member's name. For an
        // existing room a stored title wins. A group containing only the user shows the empty-room
        // label, a group of two shows the other name, and a larger group shows the label and the
        // count. A direct room shows the other member's name.
        String title = "";

        if (room == null) {
            int size = memberKeys.size();
            if (size > 2) {
                title = getString(R.string.Chat_Chat_Title_Group) + " " + String.valueOf(size);
            } else {
                for (int i = 0; i < memberKeys.size(); ++i) {
                    long key = memberKeys.get(i);
                    if (key != SessionState.getMemberKey())
                        title = OrganizationCache.getMember(key).getDisplayName();
                }
            }
        } else if (!room.getTitle().isEmpty()) {
            title = room.getTitle();
        } else {
            if (room.isGroup() && memberKeys.size() == 1) {
                title = OMMan.getAppContext().getString(R.string.Chat_Room_MemberNone);
            } else if (room.isGroup()) {
                if (memberKeys.size() == 2) {
                    for (int i = 0; i < memberKeys.size(); ++i) {
                        long key = memberKeys.get(i);
                        if (key != SessionState.getMemberKey())
                            title = OrganizationCache.getMember(key).getDisplayName();
                    }
                } else {
                    title = getString(R.string.Chat_Chat_Title_Group) + " " + String.valueOf(memberKeys.size());
                }
            } else {
                for (int i = 0; i < memberKeys.size(); ++i) {
                    long key = memberKeys.get(i);
                    if (key != SessionState.getMemberKey())
                        title = OrganizationCache.getMember(key).getDisplayName();
                }
            }
        }

        titleView.setText(title);
    }

    /** 동작 : 파일 업로드 PopupView 호출 */
    private void showAddFilePopup() {
        // Returns if the file panel is already showing, so a second tap does not close it.
        if (popupWindow.isShowing() && addFileLayout.getVisibility() == View.VISIBLE)
            return;

        emoticonButton.setSelected(false);
        addFileLayout.setVisibility(View.VISIBLE);
        emoticonPopup.setVisibility(View.GONE);

        // In landscape the popup is half the stored keyboard height, e.g. 800 becomes 400. The
        // emoticon view is told the same height and orientation even while it is hidden.
        int height = keyboardHeight;
        boolean isPortrait = true;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
            height /= 2;
        }

        emoticonPopup.show(height, isPortrait);
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(chatList, 80, 0, 0);

        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // The placeholder is shown only when no keyboard is up. With the keyboard open, the popup
        // covers the keyboard's area, and onGlobalLayout closes it when the keyboard goes down.
        popupBackground.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
    }

    /** 동작 : 이모티콘 PopupView 호출 */
    private void showEmoticonPopup() {
        // Mirrors showAddFilePopup with the emoticon panel visible and the emoticon button marked
        // as selected, so the two panels always swap inside the same popup.
        if (popupWindow.isShowing() && emoticonPopup.getVisibility() == View.VISIBLE)
            return;

        emoticonButton.setSelected(true);
        emoticonPopup.setVisibility(View.VISIBLE);
        addFileLayout.setVisibility(View.GONE);

        int height = keyboardHeight;
        boolean isPortrait = true;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
            height /= 2;
        }

        emoticonPopup.show(height, isPortrait);
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(chatList, 80, 0, 0);

        popupBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        popupBackground.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
    }

    /** Show Loading Sync 값으로 Animation 처리*/
    private void showLoadingSync() {
        if (loadingSyncLayout == null || loadingAnimation2 == null)
            return;

        loadingSyncLayout.setVisibility(View.VISIBLE);
        loadingAnimation2.start();
    }

    /** 동작 : Adapter - Select Action연결(ChatItemView > CallbackAdapter) */
    @Override
    public void onItemLongAction(int type, ChatMessage item) {
        // SessionState.getChatDeletePolicy() picks the deletion rule. 0 always allows deletion. 1 allows
        // it until every other member counted by countRoomMembers has read the message. 2 allows
        // it while at most one member has read it. 3 never allows it. For any other value
        // canDeleteMessages keeps the value from the previous long press.
        this.selectedMessage = item;

        // 삭제 허용 설정에 따라 삭제 가능 여부 판단
        if (SessionState.getChatDeletePolicy() == 0) {
            canDeleteMessages = true;
        }
        // 자신 외 읽은 인원과 비교
        else if (SessionState.getChatDeletePolicy() == 1) {
            ArrayList<TransferProgress> members = MessengerDatabase.getRoomMembers(roomKey);

            int readCount = 0;
            // Example for policy 1: three other members, two of whose ranges include the chat key,
            // give readCount 2. If countRoomMembers returns 3, deletion stays allowed. Once all
            // three have read the message the counts match and deletion is refused.
            for (int i = 0; i < members.size(); ++i) {
                TransferProgress progress = members.get(i);
                if (progress.getMemberKey() == SessionState.getMemberKey()) { // 자기 자신 구분
                    continue;
                }
                // A member counts as having read the message when getFirstChatKey() <= chatKey <=
                // getLastChatKey() on its progress row. The row whose getMemberKey() equals
                // SessionState.getMemberKey() is the current user's and is skipped here.
                if (progress.getFirstChatKey() <= item.getChatKey() && item.getChatKey() <= progress.getLastChatKey()) {
                    ++readCount;
                }
            }

            int count = MessengerDatabase.countRoomMembers(roomKey, item.getChatKey(), SessionState.getMemberKey());
            if (count == readCount) {
                canDeleteMessages = false;
            } else {
                canDeleteMessages = true;
            }
        }
        // 읽은 인원이 1명 이하일 때만 삭제 가능
        else if (SessionState.getChatDeletePolicy() == 2) {
            ArrayList<TransferProgress> members = MessengerDatabase.getRoomMembers(roomKey);

            // Unlike policy 1, the current user's row is not skipped here. If that row's range
            // covers the message, a single other reader already brings readCount to 2 and deletion
            // is refused.
            int readCount = 0;
            for (int i = 0; i < members.size(); ++i) {
                TransferProgress progress = members.get(i);
                if (progress.getFirstChatKey() <= item.getChatKey() && item.getChatKey() <= progress.getLastChatKey())
                    ++readCount;
            }

            if (readCount > 1) {
                canDeleteMessages = false;
            } else {
                canDeleteMessages = true;
            }
        }
        // 삭제 불가
        else if (SessionState.getChatDeletePolicy() == 3) {
            canDeleteMessages = false;
        }

        // type is the row's view kind from ChatItemView. The labels shown are matched back as
        // strings in onConfirm, so a label's text alone decides the action taken there. Kind 5
        // offers Copy and My Note only when the message has text.
        if (type == 5) {
            AlertDialogs.showSequenceChoice(this, this, !item.getText().isEmpty() ? canDeleteMessages ?
                    new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)} :
                    new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)}
                    : canDeleteMessages ?
                    new CharSequence[]{getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read)} :
                    new CharSequence[]{getString(R.string.Chat_Menu_Read)}
            );
        } else if (type == 6) {
            AlertDialogs.showSequenceChoice(this, this, !item.getText().isEmpty() ?
                    new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)} :
                    new CharSequence[]{getString(R.string.Chat_Menu_Read)}
            );
        } else if (type == 7) {
            // Kinds 5, 7, 9, 11 and 13 include Delete only when canDeleteMessages is set. Kinds 6,
            // 8, 10, 12 and 14 never offer it, and any other kind shows no menu.
            if (canDeleteMessages) {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)});
            } else {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)});
            }
        } else if (type == 8) {
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Copy), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)});
        } else if (type == 9) {
            if (canDeleteMessages) {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read)});
            } else {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
            }
        } else if (type == 10) {
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
        } else if (type == 11) {
            if (canDeleteMessages) {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read)});
            } else {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
            }
        } else if (type == 12) {
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
        } else if (type == 13) {
            if (canDeleteMessages) {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Delete), getString(R.string.Chat_Menu_Read)});
            } else {
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
            }
        } else if (type == 14) {
            AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Menu_Read)});
        }
    }

    /** 동작 : Intent 처리 */
    private void applyIntent(Intent intent) {
        // An activity with no intent has no room to show, so it closes at once.
        if (intent == null) {
            finish();
            return;
        }
        newRoom = intent.getBooleanExtra("New", false);
        // Gets extra data
        roomType = intent.getIntExtra("RoomType", 1);
        // Each extra is removed once it has been read, so reading the same intent object again
        // through getIntent no longer sees it. RoomType falls back to 1 when it is missing.
        intent.removeExtra("RoomType");

        if (newRoom) {
            intent.removeExtra("New");
            // A new room has no key and no stored room. The current user is placed first, then
            // each parsed key that is not already present, so duplicates in the extra are dropped.
            roomKey = 0;
            room = null;
            memberKeys.clear();
            memberKeys.add(SessionState.getMemberKey());
            ArrayList<String> keyStrings = intent.getStringArrayListExtra("MemberKey");
            for (String keyString : keyStrings) {
                Long key = Long.parseLong(keyString);
                if (!memberKeys.contains(key)) {
                    memberKeys.add(key);
                }
            }
            intent.removeExtra("MemberKey");
        } else {
            // Group rooms use the current member list and direct rooms the full member list.
            // roomType is replaced by the stored room's type, so the intent's RoomType matters
            // only for new rooms.
            roomKey = intent.getLongExtra("RoomKey", 0);
            intent.removeExtra("RoomKey");
            room = MessengerDatabase.getRoomInfo(roomKey);
            if (room.isGroup())
                memberKeys = MessengerDatabase.getCurrentRoomMemberKeys(roomKey);
            else
                memberKeys = MessengerDatabase.getRoomMemberKeys(roomKey);

            roomType = room.getRoomType(); // Update roomType to match the actual room
        }

        // A missing RoomKey leaves 0 for an existing room, and the screen closes before any
        // controls are touched.
        if (roomKey == 0 && !newRoom) {
            finish();
            return;
        }

        updateTitle();

        // Room-dependent controls stay disabled until the room exists. Code 205 enables them after
        // RoomUpdatedEvent confirms creation.
        searchButton.setEnabled(!newRoom);
        fileboxButton.setEnabled(!newRoom);
        notiButton.setEnabled(!newRoom);
        settingButton.setEnabled(!newRoom);

        if (!newRoom) {
            settingButton.setEnabled(memberKeys.size() < 2 ? false : true);
            inputLayout.setVisibility(memberKeys.size() >= 2 ? View.VISIBLE : View.GONE);
        }
        // Emoticon, input, drawer and search state from the previous room is cleared, because
        // onNewIntent can reuse this screen for another room.
        selectedChatKey = 0;
        emoticonPreviewLayout.setVisibility(View.GONE);
        inputEdit.setText("");
        emoticonButton.setSelected(false);
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);

        memberCountView.setText(String.valueOf(memberKeys.size()));
        memberAdapter.setMembers(memberKeys);
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(memberKeys.size() >= 2 ? View.VISIBLE : View.GONE);
        chatAdapter.setSearchResults("", new ArrayList<Long>());

        // Toggle add-member/secret-room options based on room type
        if (roomType == 2) {
            addMemberLayout.setVisibility(View.GONE);
            secretRoomLayout.setVisibility(View.GONE);
            secretRoomButton.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setVisibility(View.VISIBLE);
            // The secret-room entry appears only when both SessionState.isSecretChatAllowed() and
            // SessionState.isRoomCreateAllowed() are true.
            if (SessionState.isSecretChatAllowed() && SessionState.isRoomCreateAllowed()) {
                secretRoomLayout.setVisibility(View.VISIBLE);
            } else {
                secretRoomLayout.setVisibility(View.GONE);
            }
            secretRoomButton.setVisibility(View.GONE);
        }

        // In an existing direct room with a bot member, the input and the invite and secret
        // entries are hidden. This runs after the visibility settings above, so it overrides them.
        if (!newRoom && !room.isGroup()) {
            // 1:1 채팅 : Bot 이 존재할 경우(입력창 및 메뉴 창 비활성화 상태)
            for (int i = 0; i < memberKeys.size(); ++i) {
                long key = memberKeys.get(i);
                OrganizationMember member = OrganizationCache.getMember(key);
                if (member.isBot()) {
                    inputLayout.setVisibility(View.GONE);
                    addMemberLayout.setVisibility(View.GONE);
                    secretRoomLayout.setVisibility(View.GONE);
                }
            }
        }

        // 신규 비밀 대화방 생성 요청 -------------
        if (roomType == 2 && newRoom) {
            // Code 210 asks the server to create a type 2 room for memberKeys under requestKey.
            // The matching RoomUpdatedEvent then supplies the room key.
            handler.sendEmptyMessage(210);
        }
        // --------------------------------

        NotificationHelper.setCurrentRoomKey(roomKey);

        // The keyboard is closed after each room switch, and an open popup is dismissed with it.
        hideKeyboard();
    }

    /** 이벤트 : 룸 업데이트(SocketService) */
    @Subscribe
    public void onEventBackgroundThread(final RoomUpdatedEvent event) {
        // Only responses carrying this screen's requestKey are taken, so a room created from
        // another screen does not switch this one. Key and type are stored first, then code 205
        // reads the room, enables the controls and refreshes.
        if (event.getRequestKey() == requestKey) { // 신규 초대방 첫 채팅
            newRoom = false;
            roomKey = event.getRoomKey();

            NotificationHelper.setCurrentRoomKey(roomKey);

            roomType = event.getRoomType();
            handler.sendEmptyMessage(205);
        }
    }

    /** 이벤트 : 방 업데이트(SocketService) */
    @Subscribe
    public void onEventBackgroundThread(final RoomListChangedEvent event) {
        // A change to this room's list entry goes to code 202, which reads the room again, redraws
        // the bell and members, and closes the screen if the user is no longer a member.
        if (event.getRoomKey() == roomKey) { // 자신 키가 일치할 때
            handler.sendEmptyMessage(202);
        }
    }

    /** 이벤트 : 멤버 업데이트  */
    @Subscribe
    public void onEventBackgroundThread(final MemberChangedEvent event) {
        // A member change for this room, or one with room key 0, starts a new sync request through
        // code 8 rather than a direct redraw.
        if (event.getRoomKey() == roomKey || event.getRoomKey() == 0) {
            handler.sendEmptyMessage(8);
        }
    }

    /** 이벤트 : 진행 상황 *MESSAGE SYNC (Handler 저장) */
    @Subscribe
    public void onEventBackgroundThread(final ChatProgressEvent event) {
        if (event.getRoomKey() == roomKey) {
            // "Low" batches add to lowSyncCount, and code 9 loads older rows and resets the
            // counter. "Last" batches add to receivedCount and keep their own size in
            // lastSyncCount, which code 10 uses to decide whether to page further down.
            if (event.getDirection().equals("Low")) {
                lowSyncCount += event.getChatCount();
                handler.sendEmptyMessage(9);
            } else if (event.getDirection().equals("Last")) {
                receivedCount += event.getChatCount();
                lastSyncCount = event.getChatCount();
                handler.sendEmptyMessage(10);
            } else {
                receivedCount += event.getChatCount();
                // A positive chat count triggers another sync request through handler 8, so
                // syncing repeats until a batch comes back empty.
                if (event.getChatCount() > 0)
                    handler.sendEmptyMessage(8);
                else {
                    // A progress event with neither "Low" nor "Last" direction and zero chats ends
                    // the initial sync. From here on, received messages are saved directly.
                    // Everything queued meanwhile is saved in arrival order and the queue is
                    // emptied before handler 3 reloads the list.
                    realtimeReady = true;
                    if (pendingMessages != null && pendingMessages.size() > 0) {
                        for (int i = 0; i < pendingMessages.size(); i++) {
                            MessengerDatabase.saveChatMessage(pendingMessages.get(i).message, pendingMessages.get(i).type, pendingMessages.get(i).extra);

                        }
                        LogUtils.logDebug("수신됨 메시지 복구 사이즈 :  " + pendingMessages.size());
                        pendingMessages.clear();
                    }
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    /** 이벤트 : 채팅 업데이트(SocketService) */
    @Subscribe
    public void onEventBackgroundThread(final ChatUpdateEvent event) {
        handler.sendEmptyMessage(204);
    }

    /** 이벤트 : 방 멤버 변경  */
    @Subscribe
    public void onEventBackgroundThread(final RoomIdEvent event) {
        if (event.getRoomKey() == roomKey) {
            handler.sendEmptyMessage(201);
        }
    }

    /** 이벤트 : 파일 전송 성공 , 전송중 */
    @Subscribe
    public void onEventBackgroundThread(final MessageSendEvent event) {
        // While in progress, the adapter records the percentage, and code 211 writes it into the
        // cached row view. Completion posts code 206 with the tag in arg1, which removes the
        // placeholder row.
        if (!event.isCompleted()) {
            chatAdapter.updateUploadProgress(event.getTag(), event.getPercent());
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();

            bundle.putLong("nFileKey", event.getFileKey());
            bundle.putInt("nTag", event.getTag());
            bundle.putInt("nPercent", event.getPercent());

            msg.setData(bundle);
            msg.what = 211;
            handler.sendMessage(msg);
        } else {
            handler.sendMessage(handler.obtainMessage(206, event.getTag(), 0));
        }
    }

    /** 이벤트 : 전송 성공 결과 반환  */
    @Subscribe
    public void onEventBackgroundThread(final SendResultEvent event) {
        if (event.getRequestKey() == requestKey) {
            // onClick stores text here only when it is longer than 200 characters, and the first
            // 200 become the visible head. Secret rooms encrypt the head the same way a short
            // message is encrypted.
            String head = pendingShareText.substring(0, 200);
            if (roomType == 2)
                head = CryptoHelper.encryptAes(aesKey, aesIv, head);
            // Kind 2 carries the uploaded file's key, while plain sends use kind 1 with file key
            // 0. New rooms still go through createRoomWithChat under requestKey.
            if (newRoom)
                socketService.createRoomWithChat(requestKey, 1, memberKeys, 2, head, selectedChatKey, event.getFileKey());
            else
                socketService.sendChat(roomKey, head, 2, selectedChatKey, event.getFileKey());
            handler.sendEmptyMessage(208);
        }
    }

    /** 이벤트 : 채팅 항목 정보 갱신 */
    @Subscribe
    public void onEventBackgroundThread(final ChatReadEvent event) {
        if (event.getRoomKey() == roomKey) {
            // The adapter records the member's read position first, and code 209 then redraws the
            // list.
            chatAdapter.updateMemberReadTime(event.getRoomKey(), event.getMemberKey(), event.getChatKey());
            handler.sendEmptyMessage(209);
        }
    }

    /** 이벤트 : 내 노트 전송 완료 */
    @Subscribe
    public void onEventBackgroundThread(final NoteSentEvent event) {
        AppUtils.showToast(getString(R.string.MyNote_Send_Success_Toast_Text));
    }

    /** 이벤트 : 동기화 카운트 업데이트 (Handler 저장) */
    @Subscribe
    public void onEventBackgroundThread(final ChatCountEvent event) {
        // A positive count updates the overlay percentage through code 212. Zero means the history
        // sync has finished, and code 213 hides the overlay and opens the search bar.
        if (event.getCount() > 0L)
            handler.sendEmptyMessage(212);
        else
            handler.sendEmptyMessage(213);
    }

    /** 이벤트 : 긴 대화 파일 준비 완료 시 내 노트로 전송 */
    @Subscribe
    public void onEventBackgroundThread(final LongChatEvent event) {
        // Acts only for the message chosen from the long-press menu, whose body onConfirm
        // requested with downloadLongChat. The file at the long-chat path plus the chat key is
        // read line by line, with a newline after each line.
        if (event.getChatKey() == selectedMessage.getChatKey()) {
            File file = new File(FilePaths.getLongChatPath() + event.getChatKey());
            // If the file is missing, or reading it fails (the file is then deleted), the whole
            // screen closes instead of sending the note.
            if (!file.exists()) {
                finish();
                return;
            }


            StringBuilder stringBuffer = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = in.readLine()) != null) {
                    stringBuffer.append(line);
                    stringBuffer.append("\n"); // 줄바꿈 추가
                }
                in.close();
            } catch (IOException ex) {
                file.delete();
                finish();
                return;
            }

            // The note title uses the sent or received format depending on whether the current
            // user wrote the message, filled with its formatted timestamp. An empty member list
            // goes to sendNote, as in onConfirm.
            String title = "";
            if (selectedMessage.getSenderKey() == SessionState.getMemberKey()) {
                title = String.format(Locale.getDefault(), getString(R.string.MyNote_Chat_Send_Title_Text), AppUtils.formatDate(selectedMessage.getTimestamp()));
            } else {
                title = String.format(Locale.getDefault(), getString(R.string.MyNote_Chat_Receive_Title_Text), AppUtils.formatDate(selectedMessage.getTimestamp()));
            }
            ArrayList<Long> memberKeys = new ArrayList<Long>();
            String content = TextUtil.compressBase64(stringBuffer.toString());
            socketService.sendNote(title, content, memberKeys, 0);
        }
    }

    /** 이벤트 : 채팅 수신 반환 등 반응처리 (Handler)*/
    @Override
    public void handleScreenMessage(Message msg) {
        // Codes: 8 requests a sync; 9 and 10 follow "Low" and "Last" batches; 3 refreshes and
        // marks read; 204 and 209 redraw; 205 finishes room creation; 202 and 201 apply room or
        // member changes; 206 removes a finished upload; 208 clears a sent long text; 210 creates
        // a secret room; 211 shows upload percent; 212 and 213 track the history sync; 402 and 403
        // report a deleted download and a failed upload.
        if (msg.what == 8) {
            // Sync 요청
            long synckey = MessengerDatabase.getMaxChatKey(roomKey);
            if (socketService == null)
                return;
            if (!socketService.isChatConnected())
                return;

            if (synckey == 0)
                socketService.requestChatList(roomKey);
            else
                socketService.requestChatPage(roomKey, synckey, "High"); // 기본 High로만 요청
        } else if (msg.what == 9) {
            // SYNC OPTION [LOW]
            if (lowSyncCount > 0) {
                // Loads 20 older rows. If the count does not change there is nothing older, and
                // searchAtEnd is set. Otherwise the selection moves by the number of added rows so
                // the same message stays in view, e.g. 40 rows becoming 60 selects position 20.
                // With no pending Low count the room is marked synced.
                lowSyncCount = 0;
                int prevCount = chatAdapter.getCount();
                chatAdapter.loadOlderMessages(20L);
                int nextCount = chatAdapter.getCount();

                if (prevCount == nextCount) {
                    searchAtEnd = true;
                } else {
                    searchAtEnd = false;
                    chatList.setSelection(nextCount - prevCount);
                }
            } else {
                MessengerDatabase.setRoomSync(roomKey, true);
            }
        } else if (msg.what == 10) {
            // SYNC OPTION [LAST]
            ArrayList<TransferProgress> members = MessengerDatabase.getRoomMembers(roomKey);

            // The current user's in-member row gives the key up to which the room is synced. If
            // the oldest local message is still above that key and the last batch was not empty,
            // more history is requested downward from the oldest key with "Low". Otherwise the
            // list is refreshed.
            long syncedKey = 0;
            // Example: synced up to key 500, the oldest stored key is 800, and the last batch had
            // 30 chats, so the page below 800 is requested. With the oldest key at 400, or an
            // empty last batch, the list only refreshes through code 3.
            for (int i = 0; i < members.size(); ++i) {
                TransferProgress progress = members.get(i);
                if (progress.getMemberKey() == SessionState.getMemberKey() && progress.isInMember()) {
                    syncedKey = progress.getLastChatKey();
                }
            }

            long minKey = MessengerDatabase.getMinChatKey(roomKey);
            if (minKey > syncedKey && lastSyncCount != 0) {
                if (socketService == null)
                    return;
                if (!socketService.isChatConnected())
                    return;

                SessionState.setReady(true);
                socketService.requestChatPage(roomKey, minKey, "Low");
            } else {
                handler.sendEmptyMessage(3);
            }
        } else if (msg.what == 3) {
            // SYNC OPTION [MESSAGE REFRESH]
            long lastKey = 0;
            // 1. 목록 맨 아래에 있는지 판단
            boolean isAtBottom = chatList.getLastVisiblePosition() >= (chatAdapter.getCount() - 1);

            // At the bottom, lists over 50 rows reload from count minus one (60 rows pass 59).
            // Shorter lists load around 20 plus the chats received since the last refresh, and
            // receivedCount resets. While notify mode is set, the selection lands getSortMode()
            // plus 2 rows above the end and the flag is cleared.
            if (isAtBottom) {

                if (chatAdapter.getCount() > 50) {
                    long start = chatAdapter.getCount() - 1;
                    chatAdapter.loadMessages(roomKey, start);
                } else {
                    chatAdapter.loadMessagesAround(roomKey, 20L, receivedCount);
                }

                receivedCount = 0;
                if (SessionState.isNotifyEnabled()) {
                    chatList.setSelection(chatAdapter.getCount() - SessionState.getSortMode() - 2);
                    SessionState.setNotifyEnabled(false);
                } else {
                    chatList.setSelection(chatList.getCount());
                }
                lastKey = chatAdapter.getLastMessageId(); // 이동한 후 마지막 키로 갱신
            } else {
                // Scrolled up, the newest stored chat is compared with the adapter's last id. With
                // nothing stored, or nothing newer, the list reloads, the selection steps back 5
                // or 10 rows, and the method returns before the read mark and key refresh below.
                ArrayList<ChatMessage> messages = MessengerDatabase.getLatestChats(roomKey);
                if (messages.size() == 0) {

                    if (chatAdapter.getCount() > 50) {
                        long start = chatAdapter.getCount() - 1;
                        chatAdapter.loadMessages(roomKey, start);
                    } else {
                        chatAdapter.loadMessages(roomKey, 20L);
                    }


                    int lastVisible = chatList.getLastVisiblePosition();
                    chatList.setSelection(lastVisible - 5);
                    return;
                }

                long senderKey = messages.get(0).getSenderKey();
                long emoticonKey = messages.get(0).getEmoticonKey();
                long logType = messages.get(0).getLogType();
                String text = messages.get(0).getText();
                lastKey = messages.get(0).getChatKey();

                if (lastKey <= chatAdapter.getLastMessageId()) {
                    if (chatAdapter.getCount() > 50) {
                        long start = chatAdapter.getCount() - 1;
                        chatAdapter.loadMessages(roomKey, start);
                    } else {
                        chatAdapter.loadMessages(roomKey, 20L);
                    }
                    int lastVisible = chatList.getLastVisiblePosition();
                    chatList.setSelection(lastVisible - 10);
                    return;
                }

                // A newer chat fills the banner instead of scrolling: the sender's thumbnail or
                // default photo, the sender's name, the text, and a file or emoticon icon.
                OrganizationMember member = OrganizationCache.getMember(senderKey);
                String memberName = member.getDisplayName();

                if (member.isProfile()) {
                    TextUtil.loadMemberProfileThumbnail(newChatProfileView, senderKey, member.getThumbnailUrl());
                } else {
                    newChatProfileView.setImageResource(R.drawable.newchat_bg_photo_default);
                }

                newChatInfoLayout.setVisibility(View.VISIBLE);
                // getLogType() 20 marks a file message. Its file is read from the database when
                // the message carries none, and it is then kept on the message.
                if (logType == 20L) {
                    FileView filecontrol = messages.get(0).getFile();
                    if (filecontrol == null) {
                        filecontrol = MessengerDatabase.getChatFile(messages.get(0).getChatKey());
                        messages.get(0).setFile(filecontrol);
                    }
                    // Folder entries, where isFile is false, use the folder icon. Files use the
                    // large icon for their extension.
                    newChatFileView.setImageResource(filecontrol.isFile() ? TextUtil.getFileIconLarge(filecontrol.getExtension()) : R.drawable.b_file_folder);
                    newChatFileView.setVisibility(View.VISIBLE);
                    newChatFileView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    newChatEmoticonView.setVisibility(View.GONE);
                } else if (emoticonKey > 0L) {
                    EmoticonManager mgr = EmoticonManager.getInstance(OMMan.getAppContext());
                    newChatEmoticonView.setImageResource(mgr.getEmoticon(emoticonKey).getResourceNum());
                    newChatEmoticonView.setVisibility(View.VISIBLE);
                    newChatEmoticonView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    newChatFileView.setVisibility(View.GONE);
                } else {
                    newChatEmoticonView.setVisibility(View.GONE);
                    newChatFileView.setVisibility(View.GONE);
                }

                chatDataView.setText(text);
                newChatSenderView.setText(memberName);
                newChatInfoPending = false;
            }
            ArrayList<TransferProgress> members = MessengerDatabase.getRoomMembers(roomKey);
            for (int i = 0; i < members.size(); ++i) {
                TransferProgress progress = members.get(i);
                // If the newest key shown is past the lastChatKey of the current user's in-member row, a range
                // sync up to that key is requested.
                if (progress.getMemberKey() == SessionState.getMemberKey() // 자신 완료 시
                        && progress.isInMember()
                        && lastKey > progress.getLastChatKey()) {
                    // Sent only for the current user's in-member row and only when lastKey is past
                    // that row's last chat key, so repeated refreshes without new chats send
                    // nothing.
                    socketService.markChatsRead(roomKey, lastKey);
                }
            }
            // 알림 버튼 상태 갱신
            if (room != null) {
                notiButton.setImageResource(room.isNotifyOn() ? R.drawable.btn_chat_menu_noti_on : R.drawable.btn_chat_menu_noti_off);
            }
            // AES 키/IV 갱신 (멤버 수 기준)
            deriveRoomKey();
            // 채팅 메시지 업데이트
            chatAdapter.notifyDataSetChanged();
        } else if (msg.what == 204) {
            // 채팅 업데이트
            boolean isAtBottom = chatList.getLastVisiblePosition() >= (chatAdapter.getCount() - 1);
            chatAdapter.notifyDataSetChanged();
            if (isAtBottom) {
                chatList.setSelection(chatList.getCount());
            }
        } else if (msg.what == 205) {
            // 방 업데이트
            room = MessengerDatabase.getRoomInfo(roomKey);
            searchButton.setEnabled(true);
            fileboxButton.setEnabled(true);
            notiButton.setEnabled(true);
            settingButton.setEnabled(true);
            outLayout.setEnabled(true);
            inputLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(3);
        } else if (msg.what == 202) {
            // 방 정보 업데이트
            room = MessengerDatabase.getRoomInfo(roomKey);
            notiButton.setImageResource(room.isNotifyOn() ? R.drawable.btn_chat_menu_noti_on : R.drawable.btn_chat_menu_noti_off);
            if (room.isGroup()) // 초대 방
                memberKeys = MessengerDatabase.getCurrentRoomMemberKeys(roomKey);
            else // 일반 방
                memberKeys = MessengerDatabase.getRoomMemberKeys(roomKey);
            // If the current user is no longer among the members, the screen closes. Otherwise the
            // title, count and member list are redrawn, and the AES key is derived again from the
            // new member count.
            if (!memberKeys.contains(SessionState.getMemberKey())) {
                finish();
                return;
            }
            updateTitle();
            memberCountView.setText(String.valueOf(memberKeys.size()));
            memberAdapter.setMembers(memberKeys);
            deriveRoomKey();
        } else if (msg.what == 201) {
            // 채팅방 업데이트(멤버정보)
            if (room.isGroup())
                memberKeys = MessengerDatabase.getCurrentRoomMemberKeys(roomKey);
            else
                memberKeys = MessengerDatabase.getRoomMemberKeys(roomKey);
            // Same membership check as code 202. This one also toggles the settings button and the
            // input bar by the two-member rule, then refreshes through code 3.
            if (!memberKeys.contains(SessionState.getMemberKey())) {
                finish();
                return;
            }
            updateTitle();
            memberCountView.setText(String.valueOf(memberKeys.size()));
            memberAdapter.setMembers(memberKeys);
            settingButton.setEnabled(memberKeys.size() < 2 ? false : true);
            inputLayout.setVisibility(memberKeys.size() >= 2 ? View.VISIBLE : View.GONE);
            handler.sendEmptyMessage(3);
        } else if (msg.what == 206) {
            // arg1 carries the upload tag set in the MessageSendEvent handler, and it matches the
            // placeholder added by addPendingFile.
            chatAdapter.removePendingMessage(msg.arg1);
        } else if (msg.what == 208) {
            // 200자 초과 내용 전송 후 입력 초기화
            pendingShareText = "";
            selectedChatKey = 0;
            emoticonPreviewLayout.setVisibility(View.GONE);
            inputEdit.setText("");
        } else if (msg.what == 209) {
            chatAdapter.notifyDataSetChanged();
        } else if (msg.what == 210) {
            // 신규 비밀 대화방 생성 요청
            socketService.createRoom(requestKey, 2, memberKeys);
        } else if (msg.what == 211) {
            // 업로드 진행률 표시
            msg.getData().getLong("nFileKey");
            int nTag = msg.getData().getInt("nTag");
            int percent = msg.getData().getInt("nPercent");
            // The adapter caches row views by upload tag. When no view is cached for the tag, the
            // percentage is not drawn.
            View view = (View) chatAdapter.getViewCache().get(nTag);
            if (view != null) {
                AppCompatTextView percentView = view.findViewById(R.id.tvPercent);
                percentView.setText(String.format(Locale.getDefault(), "%d%%", percent));
            }
        } else if (msg.what == 212) {
            // 방 동기화 진행률 표시
            double others = SessionState.getRoomHistorySyncedCount();
            double total = SessionState.getRoomHistorySyncTotal();
            // The percentage is the synced count over the total, cut to an int: 37 of 120 is 30.8
            // and shows as 30. The span covers index 1 up to the digit count plus 1, e.g. "30"
            // spans 1 to 3.
            String percentText = String.valueOf((int) ((others / total) * 100));

            String counted = "(" + percentText + " / 100%)";

            CharSequence count_str = new SpannableStringBuilder(counted);
            ((SpannableStringBuilder) count_str).setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.Loading_Sync_Count)), 1, percentText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            loadingSyncText.setText(count_str);
        } else if (msg.what == 213) {
            // 동기화 완료 후 검색 화면 표시
            hideLoadingSync();

            // Once the history sync ends, the room is marked active and the search bar opens with
            // the same steps as the search button's branch. The join prompt is shown again if the
            // room is still not joined.
            room.setActive(true);

            if (!room.isJoined()) {
                AlertDialogs.showSyncConfirm(this, this);
            }

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupBackground.setVisibility(View.GONE);
            }
            searchUpButton.setVisibility(View.GONE);
            searchDownButton.setVisibility(View.GONE);
            searchEdit.setText("");
            searchLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            searchEdit.requestFocus();
            inputMethodManager.showSoftInput(searchEdit, 0);
        } else if (msg.what == 402) {
            // A RefreshEvent ends here and shows the deleted-download dialog.
            AlertDialogs.showDownloadDeleted(this);
        } else if (msg.what == 403) {
            // A failed upload turns the cached row's stop control into resend. The adapter message
            // with the same local id is marked failed and rebound. The expired-upload dialog
            // appears only when the frozen flag was not yet set, and the flag is set first so
            // later failures skip the dialog.
            int tag = msg.getData().getInt("nTag");
            View view = (View) chatAdapter.getViewCache().get(tag);

            if (view != null) {
                LinearLayout stopLayout = view.findViewById(R.id.llStop);
                LinearLayout reSendLayout = view.findViewById(R.id.llMenuFileReSend);
                stopLayout.setVisibility(View.GONE);
                reSendLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < chatAdapter.getCount(); ++i) {
                    ChatMessage message = (ChatMessage) chatAdapter.getItem(i);
                    // 아이템 목록 조사( Local Item ID )
                    if (message.getLocalId() == tag) {
                        message.setFailed(true);
                        ChatItemView itemView = (ChatItemView) view.getTag();
                        itemView.bind(message, "", false, null, false);
                    }
                }
            }
            if (!SessionState.isFrozen()) {
                SessionState.setFrozen(true);
                AlertDialogs.showUploadExpired(this);
            }
        }
    }

    /** 이벤트 : 로컬 풀 리셋 (Inner Event)*/
    @Subscribe
    public void onEventBackgroundThread(RefreshEvent event) {
        handler.sendEmptyMessage(402);
    }

    /** 이벤트 : 업로드 실패 처리 */
    @Subscribe
    public void onEventBackgroundThread(final UploadFinishedEvent event) {
        // The failed upload's tag travels in the bundle as "nTag", which code 403 reads back.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();

        bundle.putInt("nTag", event.getTag());

        msg.setData(bundle);
        msg.what = 403;
        handler.sendMessage(msg);
    }

    /** 동작 이벤트 : 항목 선택 처리 - Action options*/
    @Override
    public void onItemAction(int type, ChatMessage item) {
        // Kinds 5 and 6 do nothing on tap, 7 and 8 open the long chat, and 15 handles uploads in
        // progress or failed. Every other kind is a file row and must first pass the
        // mobile-download and expiry checks.
        if (type == 5) {
            // 텍스트 메시지: 동작 없음
        } else if (type == 6) {
            // 텍스트 메시지: 동작 없음
        } else if (type == 7) {
            // 긴 대화 보기
            Intent inc = new Intent(this, ActivityLongChat.class);
            inc.putExtra("RoomKey", item.getRoomKey());
            inc.putExtra("ChatKey", item.getChatKey());
            inc.putExtra("Title", OrganizationCache.getMember(item.getSenderKey()).getDisplayName());
            startActivity(inc);
        } else if (type == 8) {
            // 긴 대화 보기
            Intent inc = new Intent(this, ActivityLongChat.class);
            inc.putExtra("RoomKey", item.getRoomKey());
            inc.putExtra("ChatKey", item.getChatKey());
            inc.putExtra("Title", OrganizationCache.getMember(item.getSenderKey()).getDisplayName());
            startActivity(inc);
        } else if (type == 15) {
            // 전송 중이거나 실패한 파일
            int tag = item.getLocalId();
            // Tapping an upload in progress adds its local id to SessionState's blocked ids. A
            // failed upload is remembered in pendingMessage, and the resend or cancel choice is
            // answered in onConfirm.
            if (item.isPending())
                SessionState.addBlockedId(tag);
            if (item.isFailed()) {
                pendingMessage = item;
                AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{getString(R.string.Chat_Chat_SendFile_Re_Send), getString(R.string.Chat_Chat_SendFile_Cancel)});
            }
        } else {
            // 연결 처리(Text만 적용) 이외 는 파일 구간 이므로 접속 판단
            if (!SessionState.isMobileFileDownload()) {
                AlertDialogs.showDownloadBlocked(this);
                return;
            }
            // File keys at or below getFileDeleteVersion are refused with the expired-download
            // dialog. Example: with version 1000, file key 990 is refused and 1001 continues.
            if (item.getFile().getFileKey() <= SessionState.getFileDeleteVersion()) {
                AlertDialogs.showDownloadExpired(this);
                return;
            }
            if (type == 9 || type == 10) {
                // 문서 열기
                // URL 예외처리 ---------------------------
                if (item.getFile().getFileName().toLowerCase().endsWith(".url") && AppType.OFFICE_MESSENGER_SOLUTION.ordinal() == 2) {
                    Intent inc = new Intent(this, DocToImageConvert1.class);
                    inc.putExtra("nFilekey", item.getFile().getFileKey());
                    inc.putExtra("filename", item.getFile().getFileName());
                    inc.putExtra("isNoti", false);
                    startActivity(inc);
                    return;
                }
                // ----------------------------------------
                AlertDialogs.showFileDownload(this, item.getFile().getFileKey(), item.getFile().getFileName(), item.getFile().getFileSize(), !item.getFile().isFile());
            } else if (type == 11) {
                // 이미지 보기
                Intent inc = new Intent(this, ActivityChatImagePager.class);
                inc.putExtra("RoomKey", item.getRoomKey());
                inc.putExtra("ChatKey", item.getChatKey());
                startActivity(inc);
            } else if (type == 12) {
                // 이미지 보기
                Intent inc = new Intent(this, ActivityChatImagePager.class);
                inc.putExtra("RoomKey", item.getRoomKey());
                inc.putExtra("ChatKey", item.getChatKey());
                startActivity(inc);
            } else if (type == 13) {
                // 파일 다운로드
                AlertDialogs.showFileDownload(this, item.getFile().getFileKey(), item.getFile().getFileName(), item.getFile().getFileSize(), !item.getFile().isFile());
            } else if (type == 14) {
                // 파일 다운로드
                AlertDialogs.showFileDownload(this, item.getFile().getFileKey(), item.getFile().getFileName(), item.getFile().getFileSize(), !item.getFile().isFile());
            }
        }
    }

    /** 인터페이스(Interface) : ChatItemView의 리스너 */
    @Override
    public void onProfileClick(long memberKey) {
        // Members for whom isInOffice is false get no profile screen, and the tap is ignored.
        if (!OrganizationCache.getMember(memberKey).isInOffice())
            return;
        Intent inc = new Intent(this, ActivityMemberProfile.class);
        inc.putExtra("MemberKey", memberKey);
        startActivity(inc);
        overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
    }

    /** 인터페이스(Interface) : DialogSelect의 Listener */
    @Override
    public void onConfirm(String result) {
        // Dispatch compares the chosen text with localized labels in this order. Two actions whose
        // labels had the same text would always run the first matching branch.
        if (result.equals(getString(R.string.Chat_Chat_AddFile_Camera_Photo))) {
            // 사진 촬영
            keepSocketOnPause = false;
            // A temp file name built from the current time is shared with the camera through
            // FileProvider. onActivityResult reads the same path under code 84.
            cameraPhotoPath = FilePaths.getTempPath() + "camera_" + System.currentTimeMillis() + ".jpg";
            Intent inc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoFile = FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", new File(cameraPhotoPath));
            inc.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
            inc.putExtra("scale", true);
            // On Lollipop and lower, the output URI is also attached as ClipData with read and
            // write grant flags so the camera app can write to it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                ClipData clip = ClipData.newRawUri("", FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.solution.provider", new File(cameraPhotoPath)));
                inc.setClipData(clip);
                inc.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(inc, 84);
        } else if (result.equals(getString(R.string.Chat_Chat_AddFile_Camera_Video))) {
            // 동영상 촬영
            keepSocketOnPause = false;
            Intent inc = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The recording limit is given in bytes. The result is still checked with
            // TextUtil.isFileSizeValid under code 85.
            inc.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 52428800L);
            startActivityForResult(inc, 85);
        } else if (result.equals(getString(R.string.Chat_Menu_Copy))) {
            // 복사 기능
            ClipboardManager clipboard = (ClipboardManager) OMMan.getAppContext().getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied text", selectedMessage.getText());
            clipboard.setPrimaryClip(clip);
            AppUtils.showToast(getString(R.string.Chat_Menu_Copy_Clipbard));
        } else if (result.equals(getString(R.string.Chat_Menu_Delete))) {
            // 삭제 기능
            if (selectedMessage.getFile() == null)
                socketService.deleteChat(roomKey, selectedMessage.getChatKey(), false);
            else
                socketService.deleteChat(roomKey, selectedMessage.getChatKey(), true);
        } else if (result.equals(getString(R.string.Chat_Menu_Read))) {
            // 읽음 기능
            ArrayList<CharSequence> reads = new ArrayList<CharSequence>();

            // The sender never appears in the list: when the current user sent the message their
            // own row is skipped, otherwise the sender's row is. A member is listed when the
            // message key lies within their first and last chat keys.
            ArrayList<TransferProgress> members = MessengerDatabase.getRoomMembers(roomKey);
            for (int i = 0; i < members.size(); ++i) {
                long memberKey;
                TransferProgress progress = members.get(i);

                // 보낸 사람은 제외
                if (selectedMessage.getSenderKey() == SessionState.getMemberKey()) {
                    if (progress.getMemberKey() == SessionState.getMemberKey()) { // 자신
                        continue;
                    }
                } else {
                    if (progress.getMemberKey() == selectedMessage.getSenderKey()) {
                        continue;
                    }
                }

                if (progress.getFirstChatKey() <= selectedMessage.getChatKey() && selectedMessage.getChatKey() <= progress.getLastChatKey()) {
                    memberKey = progress.getMemberKey();
                } else {
                    continue;
                }

                String chunk = "";
                String initialChunk = "";
                String groupName = OrganizationCache.getMember(memberKey).getDisplayName();

                // getMemberViewType() selects the label format. 0 gives "Name / Group[Initial]", or
                // "Name / Initial" when there is no group label. 1 gives "Name / Group". 2 gives
                // "Name / Initial". Any other value gives the name alone.
                if (SessionState.getMemberViewType() == 0) {
                    // Example for view type 0: group label "Sales" and initial "M" give chunk " /
                    // Sales" and initialChunk "[M]", so the entry reads "Name / Sales[M]". With no
                    // group label it reads "Name / M".
                    String groupLabel = OrganizationCache.getRankName(OrganizationCache.getMainRelation(memberKey).getGroupKey());
                    if (!groupLabel.isEmpty())
                        chunk = " / " + groupLabel;

                    String initial = OrganizationCache.getRoleName(OrganizationCache.getMainRelation(memberKey).getOrderKey());
                    if (!initial.isEmpty()) {
                        if (!chunk.isEmpty())
                            initialChunk = "[" + initial + "]";
                        else
                            chunk = " / " + initial;
                    }
                } else if (SessionState.getMemberViewType() == 1) {
                    String groupLabel = OrganizationCache.getRankName(OrganizationCache.getMainRelation(memberKey).getGroupKey());
                    if (!groupLabel.isEmpty())
                        chunk = " / " + groupLabel;
                } else if (SessionState.getMemberViewType() == 2) {
                    String initial = OrganizationCache.getRoleName(OrganizationCache.getMainRelation(memberKey).getOrderKey());
                    if (!initial.isEmpty())
                        chunk = " / " + initial;
                }

                reads.add(groupName + chunk + initialChunk);
            }

            // With nobody else in range, a toast replaces the list dialog.
            if (reads.size() > 0)
                AlertDialogs.showChoiceList(this, reads.toArray(new CharSequence[reads.size()]));
            else
                AppUtils.showToast(getString(R.string.Chat_Chat_Read_NoMember));
        } else if (result.equals(getString(R.string.Chat_Chat_SendFile_Re_Send))) {
            // 파일 재전송
            int localId = pendingMessage.getLocalId();
            chatAdapter.removePendingMessage(localId);
            handler.sendEmptyMessage(3);
            int nRequestKey = AppUtils.getRandomNumber();
            socketService.uploadChatFile(roomKey, pendingMessage.getFile().getFilePath(), nRequestKey, newRoom ? memberKeys : null);
            chatAdapter.addPendingFile(nRequestKey, pendingMessage.getFile().getFilePath());
        } else if (result.equals(getString(R.string.Chat_Chat_SendFile_Cancel))) {
            // 파일 전송 취소
            int localId = pendingMessage.getLocalId();
            // Cancel only removes the failed placeholder and refreshes the list. Nothing is sent
            // to the server.
            chatAdapter.removePendingMessage(localId);
            handler.sendEmptyMessage(3);
        } else if (result.equals(getString(R.string.Chat_Menu_Send_Mynote))) {
            // 내 노트로 보내기
            String content = TextUtil.compressBase64(selectedMessage.getText());

            // Kinds 7 and 8 are long chats kept as a file. For these the request goes through
            // downloadLongChat, and LongChatEvent later reads the file and sends it as the note.
            // Other kinds send the compressed message text at once.
            if (selectedMessage.getViewType() == 7 || selectedMessage.getViewType() == 8) {
                // The note is not sent here. LongChatEvent reads the downloaded file once it
                // arrives and sends it then.
                socketService.downloadLongChat(selectedMessage.getChatKey());
            } else {
                String title = "";

                // Both branches send the compressed text with an empty member list. They differ
                // only in the title format.
                if (selectedMessage.getSenderKey() == SessionState.getMemberKey()) {
                    title = String.format(Locale.getDefault(), getString(R.string.MyNote_Chat_Send_Title_Text), AppUtils.formatDate(selectedMessage.getTimestamp()));

                    ArrayList<Long> memberKeys = new ArrayList<>();
                    socketService.sendNote(title, content, memberKeys, 0);
                } else {
                    title = String.format(Locale.getDefault(), getString(R.string.MyNote_Chat_Receive_Title_Text), AppUtils.formatDate(selectedMessage.getTimestamp()));

                    ArrayList<Long> memberKeys = new ArrayList<>();
                    socketService.sendNote(title, content, memberKeys, 0);
                }
            }
        } else if (result.equals("SyncOk")) {
            // Closes the keyboard, shows the blocking overlay, and asks the server how many chats
            // exist below the oldest stored key. ChatCountEvent answers with code 212 while the
            // count is positive and code 213 at zero.
            hideKeyboard();
            showLoadingSync();
            long minKey = MessengerDatabase.getMinChatKey(roomKey);
            socketService.requestLoadableChatCount(roomKey, minKey);
        }
    }

    /** 이벤트 : 검색 위/아래 이동구현 */
    private void scrollSearchResult(boolean scrollUp) {
        // moveSearchCursor returning false means no further match in that direction. Otherwise the
        // cursor's chat id is scrolled to after 100 ms, as in searchMessages.
        if (!chatAdapter.moveSearchCursor(scrollUp)) {
            AppUtils.showToast(getString(R.string.Chat_Chat_Search_NoData));
            return;
        }

        long targetKey = chatAdapter.getCurrentSearchId();
        chatList.postDelayed(new ScrollToMessageTask(this, targetKey), 100);
    }

    /** 이벤트 : 이모티콘 선택 시*/
    @Override
    public void onResult(EmoticonData result) {
        // Picking the same emoticon again while its preview is open sends it through the send
        // button. Any other pick replaces the selection and shows its preview and bookmark state.
        // In both cases send is enabled, since an emoticon can be sent without text.
        if (result.getKey() == selectedChatKey && emoticonPreviewLayout.getVisibility() == View.VISIBLE) {
            sendButton.performClick();
        } else {
            selectedChatKey = result.getKey();
            bookmarkButton.setImageResource(AppSettings.isFavoriteEmoticon(selectedChatKey) ? R.drawable.btn_bookmark_off : R.drawable.btn_bookmark_on);
            emoticonPreviewView.setImageResource(EmoticonManager.getInstance(this).getEmoticon(selectedChatKey).getResourceNum());
            emoticonPreviewLayout.setVisibility(View.VISIBLE);
        }
        sendButton.setEnabled(true);
    }

    @Override
    public void onPermissionResult(boolean perm, int nParam) {

    }

    /** Derives the room's AES key and IV from the company key, the room key and its member count. */
    private void deriveRoomKey() {
        // Uses the stored member list rather than memberKeys, so the key follows database
        // membership. Codes 3 and 202 call this again, which changes the key whenever the stored
        // member count changes.
        int memberCount = MessengerDatabase.getRoomMemberKeys(roomKey).size();
        aesKey = CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, memberCount);
        aesIv = CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, memberCount);
    }
}
