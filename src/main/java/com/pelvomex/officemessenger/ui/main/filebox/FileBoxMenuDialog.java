/*
 * Bottom sheet that shows one FileView: its size, date and icon, the members linked to it, and
 * open, download and forward buttons. bindView fills the layout and sets which buttons are visible
 * in a fixed order: item type first, then the mobile-download setting, then expiry, with later
 * steps overriding earlier ones. openFile, shareFile and openMessageComposer are the actions the
 * button listeners reach. Several of them hand the item to other screens through
 * SessionState.setCurrentItem rather than through the intent.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import app.databinding2.FileDetailBinding;
import app.util.DateFormats;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

public class FileBoxMenuDialog extends BottomSheetDialogFragment {

    private FileDetailBinding binding;
    private FileView item;

    /**
     * Package-private. The item is kept only in this field, not in the arguments, which is why a
     * recreated sheet has no item.
     */
    FileBoxMenuDialog(FileView item) {
        this.item = item;
    }

    /** For the fragment manager, which recreates a shown sheet without its item. */
    public FileBoxMenuDialog() {
    }

    /**
     * The item reaches ActivityMessageSend through SessionState; the intent carries only the Type
     * extra 10.
     */
    final void openMessageComposer() {
        SessionState.setCurrentItem(item);
        Intent intent = new Intent(getActivity(), ActivityMessageSend.class);
        intent.putExtra("Type", 10);
        startActivity(intent);
    }

    /**
     * A name ending in ".url", in any letter case, goes to DocToImageConvert1 only when that enum
     * constant's ordinal is 2. Every other item is stored in SessionState and then opened as a
     * file or a folder.
     */
    final void openFile() {
        // openUrl
        if (AppType.OFFICE_MESSENGER_SOLUTION.ordinal() == 2 && item.getFileName().toLowerCase().endsWith(".url")) {
            Intent intent = new Intent(getActivity(), DocToImageConvert1.class);
            intent.putExtra("nFilekey", item.getFileKey());
            intent.putExtra("filename", item.getFileName());
            intent.putExtra("isNoti", false);
            startActivity(intent);

        } else {
            SessionState.setCurrentItem(item);
            if (item.isFile()) {
                // This path is built by plain string joining, while the folder branch and bindView
                // use File(parent, child).
                String path = FilePaths.getDownloadPath() + item.getFileName();
                TextUtil.openFile(getContext(), path);
            } else {
                File file = new File(FilePaths.getDownloadPath(), item.getFileName());
                // A folder opens in ActivityFileExplorer only if a folder of that name already
                // exists in the download directory. Otherwise the call does nothing.
                if (file.exists()) {
                    Intent intent = new Intent(OMMan.getAppContext(), ActivityFileExplorer.class);
                    intent.putExtra("Mode", true);
                    intent.putExtra("FolderName", item.getFileName());
                    startActivity(intent);
                }
            }
        }
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (item == null) { // recreated: the item is gone, so the sheet closes
            dismiss();
            return null;
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_box_menu, container, false);
        binding.setItem(this.item);
        bindView();
        return binding.getRoot();
    }

    private void bindView() {
        // A null child-key list gives a single row for the item's own member key and sets the
        // adapter's sender flag. Otherwise each child key becomes a row and the receiver title is
        // used.
        List<Long> memberList = item.getChildKeys() == null
                ? Collections.singletonList(item.getMemberKey())
                : item.getChildKeys();
        FileBoxMenuAdapter adapter = new FileBoxMenuAdapter(getContext(), memberList, item.getChildKeys() == null);
        binding.recycleUser.setAdapter(adapter);

        // The group pattern turns 1234567 into "1,234,567" (the separator follows the default
        // locale), so the line reads like "<formatted size> (1,234,567 Bytes)".
        DecimalFormat df = new DecimalFormat("###,###");
        String formattedStringComma = df.format(item.getFileSize());
        String sizeStr = GalleryRepository.getInstance().formatFileSize(item.getFileSize()) + " (" + formattedStringComma + " Bytes)";
        binding.tvFileSize.setText(sizeStr);
        binding.tvDate.setText(DateFormats.getInstance().getDottedDateTimeFormat().format(item.getSendDate()));
        binding.ivIcon.setBackgroundResource(item.isFile() ? TextUtil.getFileIconLarge(item.getExtension()) : R.drawable.b_file_folder);
        // Keyed on the same null check as the member list, so the date label and the member header
        // always switch together.
        String headerStr = item.getChildKeys() == null
                ? getString(R.string.FileBox_Explorer_Header_ReceiveDate)
                : getString(R.string.FileBox_Explorer_Header_SendDate);
        binding.tvDateTitle.setText(headerStr);

        // openUrl
        if (AppType.OFFICE_MESSENGER_SOLUTION.ordinal() == 2 && item.getFileName().toLowerCase().endsWith(".url")) {
            // A ".url" item can only be opened. The later blocks may still show an error text, but
            // the buttons they hide are already gone.
            binding.btnOpen.setVisibility(View.VISIBLE);
            binding.btnDown.setVisibility(View.GONE);
            binding.btnForward.setVisibility(View.GONE);
        } else {
            //파일 다운로드 존재 여부 판단
            File file = new File(FilePaths.getDownloadPath(), item.getFileName());
            // Open appears only when a file of this name is already in the download directory.
            // btnDown is not changed here and keeps its layout value until the checks below.
            binding.btnOpen.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
            binding.btnForward.setVisibility(View.VISIBLE);
        }

        //네트워크 상태 불량일 경우 다운로드 버튼 block
        if (!SessionState.isMobileFileDownload()) {
            // This runs after the type checks and overrides their download and forward visibility
            // when mobile file download is off.
            binding.tvError.setText(getString(R.string.FileList_Download_Message_Block));
            binding.tvError.setVisibility(View.VISIBLE);
            binding.btnDown.setVisibility(View.GONE);
            binding.btnForward.setVisibility(View.GONE);
        }

        //만료된 파일은 다운로드 및 전달 불가
        if (item.getFileKey() <= SessionState.getFileDeleteVersion()) {
            // A file key at or below SessionState.getFileDeleteVersion() counts as expired. This runs
            // last, so its message replaces the offline one when both apply.
            binding.tvError.setText(getString(R.string.Notification_File_Download_Content_Expire));
            binding.tvError.setVisibility(View.VISIBLE);
            binding.btnDown.setVisibility(View.GONE);
            binding.btnForward.setVisibility(View.GONE);
        }

        binding.btnOpen.setOnClickListener(new OpenButtonListener(this));
        binding.btnDown.setOnClickListener(new ShareButtonListener(this));
        binding.btnForward.setOnClickListener(new ForwardButtonListener(this));
    }

    final void shareFile() {
        // The last argument is true when the item is not a file, so folders and files reach the
        // download dialog with the same key, name and size.
        AlertDialogs.showFileDownload(getActivity(),
                item.getFileKey(),
                item.getFileName(),
                item.getFileSize(),
                !item.isFile());
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
