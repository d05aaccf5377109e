/*
 * Shows the user's received or sent file box as a list with a search field and a file-type filter,
 * and two buttons switch between the boxes. The chosen box is held in the buttons' selected state,
 * the search word in searchText, and the filter type in the sort icon's tag. The adapter,
 * ListScrollListener, FilterSelectListener and MessageHandler all read these three to choose
 * between the plain cached list and the search results. EventBus callbacks are turned into
 * messages for MessageHandler on the main looper, which reloads the adapter from SessionState or
 * asks the bound SocketService to search. The service is bound when the view is created and
 * unbound in onDestroyView, and getInstance hands out one shared instance.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import app.draft.FileType;
import app.draft.FileTypeItem;
import app.draft.NamedCount;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;

/**
 * 파일 목록 화면을 보여주는 Fragment
 */
public class FileBoxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * ルートビュー
     */
    private View rootView = null;

    /**
     * ソケットサービス
     */
    SocketService socketService = null;

    /**
     * ファイル一覧アダプタ
     */
    FileBoxAdapter adapter = null;

    /**
     * 送信ファイルが無い時に表示するビュー
     */
    private View emptySendView = null;

    /**
     * 受信ファイルが無い時に表示するビュー
     */
    private View emptyReceiveView = null;

    /**
     * 検索結果が無い時に表示するビュー
     */
    private View emptySearchView = null;

    /**
     * 検索入力欄
     */
    AppCompatEditText searchEditText = null;

    /**
     * 検索語
     */
    String searchText = "";

    /**
     * 検索語削除アイコン
     */
    AppCompatImageView searchDeleteIcon = null;

    /**
     * フィルタアイコン（選択中のファイル種類をタグに持つ）
     */
    private AppCompatImageView sortIcon = null;

    /**
     * 受信ファイル箱ボタン
     */
    AppCompatButton receiveButton = null;

    /**
     * 送信ファイル箱ボタン
     */
    private AppCompatButton sendButton = null;

    /**
     * 追加読み込み中かどうか
     */
    boolean loading = false;

    /**
     * サービスにバインド済みかどうか
     */
    boolean bound = false;

    /**
     * サービス接続オブジェクト
     */
    private final ServiceConnection serviceConnection = new FileBoxServiceConnection(this);

    /**
     * ファイル一覧
     */
    ListView listView = null;

    /**
     * メッセージ処理用のハンドラ
     */
    final MessageHandler handler;

    /**
     * コンストラクタ
     */
    public FileBoxFragment() {
        super();
        // The handler runs on the main looper so that EventBus callbacks arriving on a background
        // thread can post list and view updates to the UI thread as messages.
        handler = new MessageHandler(Looper.getMainLooper());
    }

    /**
     * Handles the receive and send buttons and the filter icon. The two box branches mirror each
     * other: mark the button, reset the search and filter, reload from the matching SessionState
     * list, scroll to the top and hide the keyboard.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnFileReceive) {
            receiveButton.setSelected(true);
            sendButton.setSelected(false);
            searchEditText.setHint(getString(R.string.FileBox_Search_Hint_Receive));

            // 텍스트 Reset
            searchText = "";
            // searchText is cleared before updateEmptyView because the posted message 303 reads it
            // later; a leftover word would make it pick the search empty view instead of the box's
            // own.
            searchEditText.setText("");
            updateEmptyView();

            // 필터 아이콘 원복
            setFilterIcon(FileType.All);

            // Resetting the filter to All above, together with the empty search word, makes this
            // plain load match what MessageHandler and ListScrollListener treat as the default,
            // non-search mode.
            adapter.loadReceived();
            adapter.notifyDataSetChanged();
            // Jumps back to the first row so that the newly loaded box does not open at the old
            // scroll offset.
            listView.setSelection(0);
            TextUtil.hideKeyboard(getActivity());
        } else if (id == R.id.btnFileSend) {
            receiveButton.setSelected(false);
            sendButton.setSelected(true);
            searchEditText.setHint(getString(R.string.FileBox_Search_Hint_Send));

            // 텍스트 Reset
            searchText = "";
            searchEditText.setText("");
            updateEmptyView();

            // 필터 아이콘 원복
            setFilterIcon(FileType.All);

            adapter.loadSent();
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            TextUtil.hideKeyboard(getActivity());
        } else if (id == R.id.fl_searchview_sort) {
            // The labels built here are matched back by string equality in
            // FilterSelectListener.onConfirm, so adding or renaming an entry needs the same change
            // there; any label that matches none of its checks falls through to ETC.
            List<NamedCount> filters = new ArrayList<>();
            filters.add(new NamedCount(getResources().getString(R.string.filter_all), R.drawable.mes_ic_filter_all));
            filters.add(new NamedCount(getResources().getString(R.string.filter_ppt), R.drawable.s_file_ppt));
            filters.add(new NamedCount(getResources().getString(R.string.filter_doc), R.drawable.s_file_word));
            filters.add(new NamedCount(getResources().getString(R.string.filter_xls), R.drawable.s_file_xls));
            filters.add(new NamedCount(getResources().getString(R.string.filter_hwp), R.drawable.s_file_han));
            filters.add(new NamedCount(getResources().getString(R.string.filter_pdf), R.drawable.s_file_pdf));
            filters.add(new NamedCount(getResources().getString(R.string.filter_txt), R.drawable.s_file_txt));
            filters.add(new NamedCount(getResources().getString(R.string.filter_img), R.drawable.s_file_img));
            filters.add(new NamedCount(getResources().getString(R.string.filter_etc), R.drawable.s_file_etc));
            // 필터를 선택한다.
            AlertDialogs.showListChoice(new FilterSelectListener(this), getActivity(), filters);
        }
    }

    /**
     * 初回はビューを生成し、既にある場合は一覧を読み直して既存のビューを返す。
     *
     * @param inflater レイアウトインフレータ
     * @param container 親ビュー
     * @param savedInstanceState 保存された状態
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment is handed out as one shared instance and can outlive its view, so an
        // existing rootView and adapter are reused instead of inflating again.
        if (this.rootView == null || this.adapter == null) {
            rootView = inflater.inflate(R.layout.fragment_filebox, container, false);

            // 검색바
            searchEditText = (AppCompatEditText) rootView.findViewById(R.id.etSearchText);
            // SearchTextWatcher and ClearSearchListener receive this fragment so that they can
            // reach searchEditText and searchText directly.
            searchEditText.addTextChangedListener(new SearchTextWatcher(this));

            // 검색바 Delete
            searchDeleteIcon = (AppCompatImageView) rootView.findViewById(R.id.ivSearchDelete);
            searchDeleteIcon.setOnClickListener(new ClearSearchListener(this));

            // 받은 파일함
            receiveButton = (AppCompatButton) rootView.findViewById(R.id.btnFileReceive);
            receiveButton.setOnClickListener(this);

            // 보낸 파일함
            sendButton = (AppCompatButton) rootView.findViewById(R.id.btnFileSend);
            sendButton.setOnClickListener(this);

            // 확장자 필터 선택 아이콘!
            rootView.findViewById(R.id.fl_searchview_sort).setOnClickListener(this);
            rootView.findViewById(R.id.fl_searchview_sort).setVisibility(View.VISIBLE);
            sortIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_searchview_sort);
            // The sort icon's tag starts as All; getFilterType casts this tag, so it must be set
            // before any handler, click or scroll code reads it.
            sortIcon.setTag(FileType.All);
            searchEditText.setHint(getString(R.string.FileBox_Search_Hint_Receive));

            // ListView
            listView = (ListView) rootView.findViewById(R.id.lvFileList);

            // Add header view.
            View header = (View) inflater.inflate(R.layout.layout_filebox_header, null, false);
            // The header occupies list position 0, so positions passed to onItemClick are one
            // higher than the adapter's, and totalItemCount in the scroll listener counts the
            // header too.
            listView.addHeaderView(header);
            listView.setOnItemClickListener(this);

            // 받은 파일함 빈 자료 화면
            emptyReceiveView = rootView.findViewById(R.id.vEmptyFileReceive);

            // 보낸 파일함 빈 자료 화면
            emptySendView = rootView.findViewById(R.id.vEmptyFileSend);

            // 검색한 자료 빈 자료 화면
            emptySearchView = rootView.findViewById(R.id.vEmptySearch);

            // The adapter and scroll listener must be installed before performClick, because the
            // receive branch of onClick loads the adapter and scrolls listView.
            this.adapter = new FileBoxAdapter();
            listView.setAdapter(this.adapter);
            listView.setOnScrollListener(new ListScrollListener(this));

            // Simulating a tap on the receive button sets the opening state: receive box selected,
            // receive hint, empty search, filter All and the received list loaded.
            receiveButton.performClick();

            bindSocketService();
        } else {
            // When the view is reused, the list is reloaded for the box currently selected. A null
            // or selected receive button reloads received files. An unselected receive button
            // reloads sent files only if the send button is selected; otherwise nothing is
            // reloaded.
            if (receiveButton != null && !receiveButton.isSelected()) {
                if (sendButton.isSelected()) adapter.loadSent();
            } else {
                adapter.loadReceived();
            }
            Handler mHandler = new Handler(Looper.getMainLooper());
            // The adapter notification is posted 10 ms later instead of being called directly
            // here; RefreshRunnable skips it if the adapter is null by then.
            mHandler.postDelayed(new RefreshRunnable(this), 10L);
        }
        return rootView;
    }

    /**
     * イベント登録とサービスのバインドを解除する。
     */
    @Override
    public void onDestroyView() {
        // Unregistering only when registered mirrors the guard in onViewCreated, so that repeated
        // view creation and destruction never registers twice or unregisters an absent subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Unbinding here pairs with the binding done when the view is created, so the service
        // connection does not outlive the view.
        unbindSocketService();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points to this fragment, so the next
        // getInstance call builds a fresh fragment rather than returning a destroyed one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * ファイル一覧の変更通知を受け、結果に応じてハンドラへメッセージを送る。
     *
     * @param event 変更イベント
     */
    @Subscribe
    public void onEventBackgroundThread(ChatListChangedEvent event) {
        // Each case is passed to the main-thread handler as a message code, because this callback
        // may run off the UI thread. A positive count posts 400 (reload the list). A count of -1
        // posts 7 (reload and jump to the top). A count of 0 posts 6.
        if (event.getCount() > 0) { // 데이터가 추가되었을 때
            handler.sendEmptyMessage(400);
        } else if (event.getCount() == 0L) {
            handler.sendEmptyMessage(6);
        } else if (event.getCount() == -1L) {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * 選択したファイルのメニューダイアログを表示する。
     *
     * @param parent     リストビュー
     * @param view       クリックされたビュー
     * @param position   項目の位置
     * @param id         行のID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the header row returns null here because the header was added without data, so
        // it opens no menu.
        FileView fileView = (FileView) listView.getItemAtPosition(position);
        if (fileView == null) {
            return;
        }
        DialogFragment fragment = new FileBoxMenuDialog(fileView);
        // The menu dialog is shown only while a fragment manager is present; once the fragment is
        // detached, the tap is ignored.
        if (getFragmentManager() != null) {
            fragment.show(getFragmentManager(), "Modal");
        }
    }

    /**
     * イベントを登録し、サービスにバインドする。
     *
     * @param v 生成されたビュー
     * @param savedInstanceState 保存された状態
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // Registration is guarded because onViewCreated can run again for a reused instance, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        bindSocketService();

        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Creates the shared fragment on first use and returns the same object until onDestroy clears
     * it.
     */
    public static FileBoxFragment getInstance() {
        if (instance == null) {
            instance = new FileBoxFragment();
        }
        return instance;
    }

    private static FileBoxFragment instance = null;

    private void bindSocketService() {
        // The bound flag is set true only in FileBoxServiceConnection.onServiceConnected. Until
        // that callback arrives, another call still issues bindService.
        if (!isBound()) {
            try {
                // Binding goes through the host activity's context; with no activity attached, no
                // bind happens, and an exception from the bind is printed rather than thrown.
                Intent intent = new Intent(getContext(), SocketService.class);
                if (getActivity() != null) {
                    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isBound() {
        return bound;
    }

    /**
     * Resets loading so the scroll listener may request the next page again, and hides all three
     * empty views. The message 303 then lets the handler pick which view the ListView shows when
     * the list is empty.
     */
    final void updateEmptyView() {
        this.loading = false;

        this.emptySearchView.setVisibility(View.GONE);
        this.emptyReceiveView.setVisibility(View.GONE);
        this.emptySendView.setVisibility(View.GONE);
        // The choice is sent as a message rather than made inline, so it runs after the current
        // click or callback has finished updating searchText and the button states.
        handler.sendEmptyMessage(303);
    }

    private void unbindSocketService() {
        if (isBound()) {
            try {
                if (getActivity() != null) {
                    getActivity().unbindService(serviceConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared even if unbindService threw, so the next view creation tries to
            // bind again.
            bound = false;
        }
    }

    /**
     * Returns the FileType last stored on the sort icon's tag by onCreateView or setFilterIcon; it
     * throws if called before onCreateView has set sortIcon.
     */
    final FileType getFilterType() {
        return (FileType) this.sortIcon.getTag();
    }

    /**
     * 条件を満たす場合に検索語を消去する。
     */
    public void clearSearchText() {
        if (this.searchEditText == null) return;

        // The search field and word are cleared only when SessionState.isAudioEnabled() is true;
        // otherwise both stay as they are.
        if (SessionState.isAudioEnabled()) {
            this.searchEditText.setText("");
            this.searchText = "";
        }
    }

    /**
     * 選択したファイル種類に合わせてフィルタアイコンを変更する。
     *
     * @param filterType 選択したファイル種類
     */
    final void setFilterIcon(FileType filterType) {
        // Each filter type shows the same drawable used for it in the filter dialog list in
        // onClick. Any type without its own case, such as ETC, shows the generic file icon.
        switch (filterType) {
            case All:
                this.sortIcon.setImageResource(R.drawable.mes_ic_filter_all);
                break;
            case PPT:
                this.sortIcon.setImageResource(R.drawable.s_file_ppt);
                break;
            case DOC:
                this.sortIcon.setImageResource(R.drawable.s_file_word);
                break;
            case XLS:
                this.sortIcon.setImageResource(R.drawable.s_file_xls);
                break;
            case HWP:
                this.sortIcon.setImageResource(R.drawable.s_file_han);
                break;
            case PDF:
                this.sortIcon.setImageResource(R.drawable.s_file_pdf);
                break;
            case TXT:
                this.sortIcon.setImageResource(R.drawable.s_file_txt);
                break;
            case IMG:
                this.sortIcon.setImageResource(R.drawable.s_file_img);
                break;
            default:
                this.sortIcon.setImageResource(R.drawable.s_file_etc);
                break;
        }
        // Storing the type as the tag is what getFilterType reads later, so the icon and the
        // active filter always change together.
        sortIcon.setTag(filterType);
    }

    /**
     * 更新イベントを受けてハンドラへメッセージを送る。
     *
     * @param event 更新イベント
     */
    @Subscribe
    public void onEventBackgroundThread(RefreshEvent event) {
        // Only forwards the event to the main thread as message 402, where a dialog is shown if
        // SessionState reports a locked state.
        handler.sendEmptyMessage(402);
    }

    /**
     * Turns message codes from events and UI actions into list updates on the main thread. It
     * reads the current box, search word and filter type at handling time, not when the message
     * was sent.
     */
    class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * メッセージに応じてファイル一覧の画面を更新する。
         *
         * @param msg メッセージ
         */
        @Override
        public void handleMessage(Message msg) {
            // With no search word and filter All, the box's own cached list is reloaded; otherwise
            // the pinned search results are shown. loading is then cleared so the scroll listener
            // can ask for another page.
            if (msg.what == 400) {
                if (receiveButton.isSelected()) {
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadReceived();
                    } else {
                        adapter.loadSearchResults();
                    }
                } else {
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadSent();
                    } else {
                        adapter.loadSearchResults();
                    }
                }

                adapter.notifyDataSetChanged();
                loading = false;
            } else if (msg.what == 7) {
                // Same source choice as for 400, but the list is also scrolled back to the top,
                // because the results are treated as a new list rather than another page.
                if (receiveButton.isSelected()) {
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadReceived();
                    } else {
                        adapter.loadSearchResults();
                    }
                } else {
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadSent();
                    } else {
                        adapter.loadSearchResults();
                    }
                }

                loading = false;
                listView.setSelection(0);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                // In plain mode the cached list is reloaded directly. In search mode a request
                // with cursor 0 (the first page) is sent to the service for the current filter and
                // word.
                if (receiveButton.isSelected()) {
                    // on receive (기본 쿼리).
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadReceived();
                    } else {
                        // Search file box items.
                        if (socketService == null || !socketService.isChatConnected()) {
                            // Without a connected service, the handler returns before scrolling or
                            // updating the empty view, so the screen keeps its previous state.
                            return;
                        }

                        FileTypeItem fti = new FileTypeItem(getFilterType(), 0, searchText);
                        socketService.searchReceivedFiles(fti);
                    }
                } else {
                    // send and not search (기본 쿼리).
                    if ((searchText.length() == 0) && (getFilterType() == FileType.All)) {
                        adapter.loadSent();
                    } else {
                        // 검색 시처리
                        if (socketService == null || !socketService.isChatConnected()) {
                            return;
                        }

                        FileTypeItem fti = new FileTypeItem(getFilterType(), 0, searchText);
                        socketService.searchSentFiles(fti);
                    }
                }
                // Scrolls to the first row, picks the empty view and redraws, whether the list was
                // reloaded here or a search request was sent to the service.
                listView.setSelection(0);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            } else if (msg.what == 402) {
                // The deleted-download dialog is shown only when SessionState reports a locked
                // state.
                if (SessionState.isLocked()) {
                    AlertDialogs.showDownloadDeleted(getActivity());
                }
            } else if (msg.what == 303) {
                // A non-empty search word selects the search empty view. Otherwise the receive or
                // send empty view is chosen by which box button is selected.
                if (!Strings.isNullOrEmpty(searchText)) {
                    listView.setEmptyView(emptySearchView);
                } else {
                    if (receiveButton.isSelected()) {
                        listView.setEmptyView(emptyReceiveView);
                    } else {
                        listView.setEmptyView(emptySendView);
                    }
                }
            }
        }
    }
}
