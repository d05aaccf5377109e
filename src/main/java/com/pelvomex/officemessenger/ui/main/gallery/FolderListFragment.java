/*
 * Shows image folders in a list built by loadFolders from a flat list of gallery images, and
 * reports a tapped folder to an OnFolderClickListener. loadFolders groups images by parent
 * directory and marks folders under the public Pictures, Downloads and DCIM directories or the
 * app's directory as favorites. It orders favorites, then the header, then ordinary folders, and
 * puts an "all" entry first. getInstance hands out one shared instance, which onDestroy clears.
 * The adapter reads the folders list object directly, so later loads refill that object in place.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.ListFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * 폴더 리스트 Fragment
 */

public class FolderListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ArrayList<FolderItem> folders;
    private FolderListAdapter adapter;
    private OnFolderClickListener folderListener;
    /**
     * Shared across getInstance calls; onDestroy clears it only when the destroyed fragment is
     * this one, so a newer instance stays registered.
     */
    private static FolderListFragment instance;

    public static FolderListFragment getInstance() {
        if (instance == null) {
            instance = new FolderListFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The adapter takes whatever folders refers to right now, so loadFolders must have run at
        // least once before the view is created for the adapter to see its list.
        adapter = new FolderListAdapter(getActivity(), folders);
        setListAdapter(adapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row is not a folder and is ignored. The "all" entry reports folder path "/".
        if (folders.get(position).getType() != FolderItem.FolderItemType.header) {
            if (folderListener != null) {
                folderListener.onFolderSelected(folders.get(position).getFolderPath(), folders.get(position).getDisplayName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This setup is done in onResume because getListView needs the view that onCreateView
        // produced.
        getListView().setDividerHeight(0);
        getListView().setOnItemClickListener(this);
        getView().setBackgroundColor(Color.WHITE);
    }

    /**
     * 폴더 선택 리스너 지정
     * @param listener 폴더 선택 리스너
     */
    public void setOnFolderClickListener(OnFolderClickListener listener) {
        folderListener = listener;
    }

    /**
     * 폴더 리스트 구성
     * @param context 실행 환경
     * @param items 이미지 리스트
     */
    public void loadFolders(Context context, ArrayList<GalleryItem> items) {

        // An image's folder counts as a favorite when its path contains any of these directories,
        // so subfolders such as DCIM/Camera count too.
        String[] favoriteFolders = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                Environment.getExternalStorageDirectory().getPath() + File.separator + OMMan.getAppName()};

        ArrayList<FolderItem> folderList = new ArrayList<>();

        // 갤러리 처음 추가는 폴더 헤더 삽입하기(Gallery First adding Folder Header)
        if (items != null && items.size() > 0)
            folderList.add(new FolderItem(FolderItem.FolderItemType.header));

        if (items != null) {
            // Each image's folder is its path up to the last File.separator. A path without a
            // separator makes substring(0, -1) throw.
            for (GalleryItem data : Objects.requireNonNull(items)) {
                String folderPath = data.getPath().substring(0, data.getPath().lastIndexOf(File.separator));

                boolean isContinue = false;
                // Searches from the end, so recently added folders are checked first. A match only
                // bumps the count, so a folder's path and thumbnail come from its first image in
                // the list.
                for (int i = folderList.size() - 1; i >= 0; i--) {
                    if (folderList.get(i).getFolderPath() != null && folderList.get(i).getFolderPath().equals(folderPath)) {
                        FolderItem init = folderList.get(i);
                        init.setCount(init.getCount() + 1);
                        folderList.set(i, init);
                        isContinue = true;
                        break;
                    }
                }

                if (!isContinue) {
                    FolderItem.FolderItemType type = FolderItem.FolderItemType.content;
                    for (String folder : favoriteFolders) {
                        if (folderPath.contains(folder)) {
                            type = FolderItem.FolderItemType.content_favorite;
                            break;
                        }
                    }

                    // The display name is the last path segment; for example,
                    // /storage/emulated/0/DCIM/Camera gives Camera.
                    String displayName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                    folderList.add(new FolderItem(data.getPath(), folderPath, displayName, data.getThumbnailPath(), type, 1));
                }
            }
        }

        if (folderList.size() > 0) {
            // Exchange sort by FolderItemType ordinal: content_favorite (0), header (1), content
            // (2). It is not stable: [c1, c2, fav] becomes [fav, c2, c1], so folders of the same
            // type can change order.
            for (int i = 0; i < folderList.size() - 1; i++) {
                for (int j = i; j < folderList.size(); j++) {

                    if (folderList.get(i).getType().ordinal() > folderList.get(j).getType().ordinal()) {
                        FolderItem saved = folderList.get(i);
                        folderList.set(i, folderList.get(j));
                        folderList.set(j, saved);
                    }

                }
            }

            // The "all" entry copies its path and thumbnail from the first item after sorting.
            // When there are no favorite folders, that item is the header, so the entry has no
            // path and shows no thumbnail.
            FolderItem firstItem = new FolderItem(FolderItem.FolderItemType.content_favorite);
            firstItem.setDisplayName(context.getResources().getString(R.string.gallery_all));
            firstItem.setFolderPath(folderList.get(0).getFolderPath());
            firstItem.setPath(folderList.get(0).getPath());
            firstItem.setThumbnailPath(folderList.get(0).getThumbnailPath());
            // The count is the total number of images. items is non-null here because folderList
            // only has entries when items is non-empty.
            firstItem.setCount(items.size());
            // Setting the folder path to "/" overrides the value copied above, so onItemClick
            // reports "/" for this entry.
            firstItem.setFolderPath("/");

            folderList.add(0, firstItem);

            // After the first load the list is refilled in place, so the adapter, which holds this
            // same object, sees the new content.
            if (folders == null) {
                folders = folderList;
            } else {
                folders.clear();
                folders.addAll(folderList);
            }
        }

        // When items is null or empty, nothing above changes folders, so the earlier folder list
        // stays as it was.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
