/*
 * Backs the notification settings list. reloadItems reads the stored notification settings and the
 * custom message alarms, rebuilds the rows as OrganizationSearchFilter entries, and notifies the
 * list. getView inflates a layout chosen by each row's mode, caches a NotiSettingHolder in the
 * view tag, and binds the row's text, check state and enabled look. Rows change only when
 * reloadItems is called, so a caller that changes a setting must call it to refresh the checks.
 * Strings, colours and the inflater all come from the application context.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchFilter;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

class NotiSettingAdapter extends BaseAdapter {
    @Override
    public int getViewTypeCount() {
        return 5; // 0:Title, 1:on/off, 2:하위메뉴 3:체크박스설정 4:로그아웃
    }

    @Override
    public int getItemViewType(int position) {
        // The row's mode is its view type, so it must stay within 0 to 4 to match
        // getViewTypeCount, and ListView recycles a view only into a position of the same type.
        return items.get(position).getMode();
    }

    /**
     * Caches the row's views so a recycled row skips findViewById; any of them may be null when
     * the inflated layout has no view with that id.
     */
    private class NotiSettingHolder {
        private final LinearLayout listItemLayout;
        private final AppCompatTextView titleView;
        private final AppCompatCheckBox checkBox;

        NotiSettingHolder(View rootView) {
            listItemLayout = rootView.findViewById(R.id.llListItem);
            titleView = rootView.findViewById(R.id.tvTitle);
            checkBox = rootView.findViewById(R.id.ivCheck);
        }

        /**
         * Writes into the holder passed in, which getView passes as this same holder. Text is set
         * for modes 0 to 3, and only mode 3 also drives the checkbox: checked from isIncluded,
         * disabled when excluded. Mode 4 rows get only the colour and background steps below.
         */
        void bind(NotiSettingHolder holder, OrganizationSearchFilter item) {
            switch (item.getMode()) {
                case 0:
                    holder.titleView.setText(item.getKeyword());
                    break;
                case 1:
                    holder.titleView.setText(item.getKeyword());
                    break;
                case 2:
                    holder.titleView.setText(item.getKeyword());
                    break;
                case 3:
                    holder.titleView.setText(item.getKeyword());
                    holder.checkBox.setChecked(item.isIncluded());
                    holder.checkBox.setEnabled(!item.isExcluded());
                    break;
            }

            // Runs for every mode: excluded rows get the disabled title colour and others the
            // normal one, so a reused view never keeps the colour of its previous row.
            if(holder.titleView!=null) {
                holder.titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), item.isExcluded() ? R.color.Setting_Title_Menu_Disable : R.color.Setting_Title_Menu));
            }

            if(holder.listItemLayout!=null) {
                // Excluded rows get a flat background with no ripple foreground, so they show no
                // touch feedback.
                if (item.isExcluded()) {
                    holder.listItemLayout.setBackgroundColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.ListView_BG_Normal));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.listItemLayout.setForeground(null);
                    }
                } else {
                    // listview_bg stays as the background below API 23; from API 23 it is replaced
                    // just after by the theme's selectableItemBackground.
                    holder.listItemLayout.setBackgroundResource(R.drawable.listview_bg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TypedValue outValue = new TypedValue();
                        OMMan.getAppContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        int bg = outValue.resourceId;
                        // The attribute resolves either to a drawable resource (non-zero
                        // resourceId) or to a raw colour in data; the colour is used only when no
                        // resource id came back.
                        if (bg != 0) {
                            holder.listItemLayout.setBackgroundResource(bg);
                        } else {
                            holder.listItemLayout.setBackgroundColor(outValue.data);
                        }
                    }
                }
            }
        }
    }

    /**
     * items is set by its field initializer before this body runs, so reloadItems can fill it here
     * even though the field is declared further down.
     */
    NotiSettingAdapter() {
        reloadItems();
    }

    /**
     * Rebuilds every row from scratch. The fixed part is ten rows: type header, four type toggles,
     * method header, sound, vibrate, popup header and popup row. The custom-alarm section adds a
     * header plus one row per alarm, so two alarms with message notify on give 10 + 1 + 2 = 13
     * rows.
     */
    public void reloadItems() {
        NotificationSettings notificationSettings = NotificationHelper.getSettings();

        boolean bNotiChat = notificationSettings.isChatNotifyEnabled();
        boolean bNotiMessage = notificationSettings.isMessageNotifyEnabled();
        boolean bNotiNotice = notificationSettings.isNoticeNotifyEnabled();
        boolean bNotiMessageRead = notificationSettings.isMessageReadNotifyEnabled();

        boolean bSoundSet = notificationSettings.isSoundEnabled();
        boolean bVibrateSet = notificationSettings.isVibrateEnabled();
        int popupType = notificationSettings.getPopupType();
        // A popup type of 0 selects the Type1 popup text; any other type selects Type2.
        String strPopupSet = OMMan.getAppContext().getString(popupType == 0 ? R.string.NotiInfo_Method_Popup_Type1 : R.string.NotiInfo_Method_Popup_Type2);
        boolean bDisableNoti = !bNotiChat && !bNotiMessage && !bNotiNotice && !bNotiMessageRead; //모든 설정이 false이면 의미없음.

        // Clearing first keeps repeated reloads from appending duplicate rows.
        items.clear();
        OrganizationSearchFilter cType = new OrganizationSearchFilter();
        cType.setKeyword(OMMan.getAppContext().getString(R.string.NotiInfo_Type));
        items.add(cType);

        OrganizationSearchFilter CType1 = new OrganizationSearchFilter();
        CType1.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Type_Chat), bNotiChat);
        items.add(CType1);

        OrganizationSearchFilter CType2 = new OrganizationSearchFilter();
        CType2.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Type_Message), bNotiMessage);
        items.add(CType2);

        OrganizationSearchFilter CType3 = new OrganizationSearchFilter();
        CType3.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Type_Notice), bNotiNotice);
        items.add(CType3);

        OrganizationSearchFilter CType5 = new OrganizationSearchFilter();
        CType5.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Type_MessageRead), bNotiMessageRead);
        items.add(CType5);

        // 메세지 알림 설정
        ArrayList<OrganizationBadge> alarms = MessengerDatabase.getCustomMessageAlarms();
        // The alarm section appears only when the alarm list is non-null, non-empty and message
        // notification is on; otherwise the method header follows the read-notify row directly.
        if(alarms!=null) {
            if (alarms.size() > 0) {
                if(bNotiMessage) {
                    OrganizationSearchFilter cType6 = new OrganizationSearchFilter();
                    cType6.setKeyword(OMMan.getAppContext().getString(R.string.NotiInfo_Type_Message_Alram_Receive));
                    items.add(cType6);
                    for (OrganizationBadge item : alarms) {
                        OrganizationSearchFilter od = new OrganizationSearchFilter();
                        // Each alarm row carries the alarm's text, key and enabled flag.
                        od.searchKeywordRange(item.getText(), item.getKey(), item.isEnabled());
                        items.add(od);
                    }
                }
            }
        }

        OrganizationSearchFilter CType8 = new OrganizationSearchFilter();
        CType8.setKeyword(OMMan.getAppContext().getString(R.string.NotiInfo_Method));
        items.add(CType8);

        OrganizationSearchFilter CType9 = new OrganizationSearchFilter();
        CType9.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Method_Sound), bSoundSet);
        // Sound, vibrate and the popup row are marked excluded when all four notification types
        // are off, so bind greys them out.
        CType9.setExcluded(bDisableNoti);
        items.add(CType9);

        OrganizationSearchFilter CType10 = new OrganizationSearchFilter();
        CType10.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.NotiInfo_Method_Vibrate), bVibrateSet);
        CType10.setExcluded(bDisableNoti);
        items.add(CType10);

        OrganizationSearchFilter CType11 = new OrganizationSearchFilter();
        CType11.setKeyword(OMMan.getAppContext().getString(R.string.NotiInfo_Method_Popup_Title));
        items.add(CType11);

        OrganizationSearchFilter CType12 = new OrganizationSearchFilter();
        CType12.searchKeyword(strPopupSet);
        CType12.setExcluded(bDisableNoti);
        items.add(CType12);
        // Tells the attached list to re-query the count and rows; ids are positions, so they shift
        // when the alarm section appears or goes.
        notifyDataSetChanged();
    }

    private ArrayList<OrganizationSearchFilter> items = new ArrayList<OrganizationSearchFilter>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotiSettingHolder holder;

        // Only a fresh view is inflated and tagged; a recycled one already has the layout for this
        // row's type and its holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.layout_setting_title, parent, false);
            } else if (getItemViewType(position) == 1) {  //on/off 설정
                convertView = inflater.inflate(R.layout.layout_setting_menu_onoff, parent, false);
            } else if (getItemViewType(position) == 2) { //하위 설정
                convertView = inflater.inflate(R.layout.layout_setting_menu_next, parent, false);
            } else if (getItemViewType(position) == 3) { //checked list
                convertView = inflater.inflate(R.layout.layout_setting_menu_check, parent, false);
            } else if (getItemViewType(position) == 4) { //logout
                convertView = inflater.inflate(R.layout.layout_setting_menu_logout, parent, false);
            }
            holder = new NotiSettingHolder(convertView);

            // parent must be a ListView for this cast; the initial check taken from its checked
            // state is then overwritten by bind, which sets it from isIncluded.
            if (getItemViewType(position) == 3) { //checked list
                holder.checkBox.setChecked(((ListView)parent).isItemChecked(position));
            }
            convertView.setTag(holder);
        } else {
            holder = (NotiSettingHolder) convertView.getTag();
        }

        OrganizationSearchFilter sf = (OrganizationSearchFilter) getItem(position);
        holder.bind(holder, sf);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable across reloadItems.
        return position;
    }
}
