/*
 * Keeps a copy of one of three SessionState file lists (sent, received or search results) and
 * draws each entry as a file row in a ListView. Each load method replaces the whole copy. Nothing
 * here notifies the list, so the caller must call notifyDataSetChanged after a load for the rows
 * to redraw. getView inflates a row binding only when no recycled view is offered; otherwise it
 * reuses the ItemHolder stored in the view's tag. ItemHolder.bind then fills in the icon, name,
 * size line, member name and date from the FileView.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.databinding2.FileBoxBinding;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * ファイル一覧を表示するアダプタ
 */
class FileBoxAdapter extends BaseAdapter {

    /**
     * 表示するファイルリスト
     */
    private final ArrayList<FileView> items = new ArrayList<>();

    /**
     * コンストラクタ
     */
    public FileBoxAdapter() {
        super();
    }

    /**
     * 送信ファイルリストを読み込む
     */
    public void loadSent() {
        // Clearing first makes the adapter mirror the session list exactly, so repeated loads
        // never stack entries left from earlier calls.
        items.clear();
        items.addAll(SessionState.getSelectedItems());
    }

    /**
     * 受信ファイルリストを読み込む
     */
    public void loadReceived() {
        items.clear();
        // Received files come from SessionState's recent items.
        items.addAll(SessionState.getRecentItems());
    }

    /**
     * 検索結果リストを読み込む
     */
    public void loadSearchResults() {
        items.clear();
        // Search and filter results are read from SessionState's pinned items, which
        // FilterSelectListener empties before it starts a new search.
        items.addAll(SessionState.getPinnedItems());
    }

    /**
     * 項目数を返す
     *
     * @return 項目数
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 項目のビューを生成または再利用して内容を設定する
     *
     * @param position 項目の位置
     * @param convertView 再利用するビュー
     * @param parent 親ビュー
     * @return 項目のビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself. The holder is stored
            // in the root view's tag so that recycled rows skip inflation.
            FileBoxBinding binding = FileBoxBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = new ItemHolder(binding);
            convertView = binding.getRoot();
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The position here is relative to this adapter; the ListView wraps it so that the header
        // row added by the fragment never reaches this method.
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * 指定位置の項目を返す
     *
     * @param position 項目の位置
     * @return 項目
     */
    @Override
    public FileView getItem(int position) {
        // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    /**
     * 項目IDは使わないため常に0を返す
     *
     * @param position 項目の位置
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 項目ビューのホルダー
     */
    private class ItemHolder {
        /**
         * バインディングオブジェクト
         */
        private FileBoxBinding binding;

        /**
         * コンストラクタ
         *
         * @param binding バインディングオブジェクト
         */
        ItemHolder(FileBoxBinding binding) {
            this.binding = binding;
        }

        /**
         * 項目の内容をビューに設定する
         *
         * @param item 表示する項目
         */
        void bind(FileView item) {
            // File entries get an icon chosen by their extension; entries where isFile() is false
            // show the folder drawable instead.
            binding.icon.setBackgroundResource(item.isFile() ? TextUtil.getFileIconLarge(item.getExtension()) : R.drawable.b_file_folder);
            binding.fileName.setText(item.getFileName());

            StringBuilder sb = new StringBuilder();
            // The size line reads "extension | size" when an extension exists, for example "pdf |
            // " followed by the formatted size, and is just the formatted size otherwise.
            if (!TextUtils.isEmpty(item.getExtension())) {
                sb.append(item.getExtension());
                sb.append(" | ");
            }
            sb.append(GalleryRepository.getInstance().formatFileSize(item.getFileSize()));
            binding.fileSize.setText(sb.toString());
            // The sender's name is set first and replaced when child keys exist. The first child
            // key's member name is then shown. With more than one key, the More_People string,
            // formatted with the remaining count, is appended; three keys therefore show the first
            // name and a count of 2.
            binding.memberName.setText(OrganizationCache.getMember(item.getMemberKey()).getDisplayName());
            if (item.getChildKeys() != null && item.getChildKeys().size() > 0) {
                binding.memberName.setText(OrganizationCache.getMember(item.getChildKeys().get(0)).getDisplayName());
                if (item.getChildKeys().size() > 1) {
                    binding.memberName.append(String.format(OMMan.getAppContext().getString(R.string.FileBox_More_People), item.getChildKeys().size() - 1));
                }
            }
            binding.date.setText(AppUtils.formatDate(item.getSendDate()));
        }
    }
}
