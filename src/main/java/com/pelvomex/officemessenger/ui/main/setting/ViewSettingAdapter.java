/*
 * Backs the view settings list, made of two groups of mutually exclusive checks: one for the
 * member view type saved in SessionState and one for the organization menu type from AppSettings.
 * The constructor builds eight fixed rows, and the overridden notifyDataSetChanged re-reads both
 * settings and moves the checks before the list redraws. getView inflates a title or check layout
 * by the row's mode, caches a ViewSettingHolder in the view tag and binds it.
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

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.draft.MenuType;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchFilter;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

class ViewSettingAdapter extends BaseAdapter {

    @Override
    public int getViewTypeCount() {
        return 5; // 0:Title, 1:on/off, 2:하위메뉴 3:체크박스설정 4:로그아웃
    }

    @Override
    public int getItemViewType(int position) {
        // Mode doubles as the view type, and ListView recycles views only among rows of the same
        // type.
        return items.get(position).getMode();
    }

    private class ViewSettingHolder {
        private View rootView = null;

        private LinearLayout listItemLayout = null;
        private AppCompatTextView titleView = null;
        private AppCompatCheckBox checkBox = null;

        ViewSettingHolder(View rootView) {
            this.rootView = rootView;
            listItemLayout = rootView.findViewById(R.id.llListItem);
            titleView = rootView.findViewById(R.id.tvTitle);
            checkBox = rootView.findViewById(R.id.ivCheck);
        }

        /**
         * Title rows get only text. Check rows get text and a check from isIncluded; when excluded
         * they are also disabled and given a flat background without a ripple. Other modes leave
         * the view unchanged.
         */
        public void bind(OrganizationSearchFilter item) {
            switch (item.getMode()) {
                case 0:
                    titleView.setText(item.getKeyword());
                    break;
                case 3:
                    titleView.setText(item.getKeyword());
                    checkBox.setChecked(item.isIncluded());
                    checkBox.setEnabled(!item.isExcluded());

                    if(listItemLayout!=null) {
                        if (item.isExcluded()) {
                            listItemLayout.setBackgroundColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.ListView_BG_Normal));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                listItemLayout.setForeground(null);
                            }
                        } else {
                            // Below API 23 listview_bg remains; from API 23 it is replaced by the
                            // theme's selectableItemBackground, as a drawable when resourceId is
                            // non-zero, otherwise as the raw colour in data.
                            listItemLayout.setBackgroundResource(R.drawable.listview_bg);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                TypedValue outValue = new TypedValue();
                                OMMan.getAppContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                                int bg = outValue.resourceId;
                                if (bg != 0) {
                                    listItemLayout.setBackgroundResource(bg);
                                } else {
                                    listItemLayout.setBackgroundColor(outValue.data);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fixed layout: 0 member header, 1 to 4 member types, 5 organization header, 6 drawer, 7
     * expandable list; notifyDataSetChanged depends on these indices. items is set by its field
     * initializer before this body runs.
     */
    ViewSettingAdapter() {
        //이전에 설정된 항목을 초기화한다.
        int nSavedCheckCount = SessionState.getMemberViewType();
        MenuType menuType = AppSettings.getOrganizationType();

        OrganizationSearchFilter cMemberType = new OrganizationSearchFilter();
        cMemberType.setKeyword(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type));
        items.add(cMemberType);

        OrganizationSearchFilter cMemberType1 = new OrganizationSearchFilter();
        // Member type N is checked when the saved value equals N minus 1, the same rule
        // notifyDataSetChanged applies.
        cMemberType1.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type1), nSavedCheckCount == 0);
        items.add(cMemberType1);

        OrganizationSearchFilter cMemberType2 = new OrganizationSearchFilter();
        cMemberType2.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type2), nSavedCheckCount == 1);
        items.add(cMemberType2);

        OrganizationSearchFilter cMemberType3 = new OrganizationSearchFilter();
        cMemberType3.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type3), nSavedCheckCount == 2);
        items.add(cMemberType3);

        OrganizationSearchFilter cMemberType4 = new OrganizationSearchFilter();
        cMemberType4.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type4), nSavedCheckCount == 3);
        items.add(cMemberType4);

        OrganizationSearchFilter cOrginType = new OrganizationSearchFilter();
        cOrginType.setKeyword(OMMan.getAppContext().getString(R.string.Setting_View_Organization));
        items.add(cOrginType);

        OrganizationSearchFilter cOrginType0 = new OrganizationSearchFilter();
        // Only a DRAWER or EXPENDABLE_LIST menu type checks a row; any other value leaves both
        // unchecked.
        cOrginType0.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Organization_Drawer), menuType == MenuType.DRAWER);
        items.add(cOrginType0);

        OrganizationSearchFilter cOrginType1 = new OrganizationSearchFilter();
        cOrginType1.searchKeywordFiltered(OMMan.getAppContext().getString(R.string.Setting_View_Organization_Expandable_List), menuType == MenuType.EXPENDABLE_LIST);
        items.add(cOrginType1);

        // Calls the override below, which re-applies the same checks from the stored settings.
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
        ViewSettingHolder holder;

        // Only a fresh view is inflated and tagged; a recycled view already holds the layout and
        // holder for this row's type.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.layout_setting_title, parent, false);
            } else if (getItemViewType(position) == 3) { //checked list
                convertView = inflater.inflate(R.layout.layout_setting_menu_check, parent, false);
            }

            holder = new ViewSettingHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewSettingHolder) convertView.getTag();
        }
        OrganizationSearchFilter sf = (OrganizationSearchFilter) getItem(position);
        holder.bind(sf);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; the row list is built once in the constructor and never reordered, so
        // they stay stable.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads both stored settings on every call, so after changing SessionState or
        // AppSettings a caller only needs to call this to move the checks. A member view type of 1
        // checks only position 2.
        if(items.size()>=4) {
            int nMemberViewType = SessionState.getMemberViewType();
            // Rows 1 to 4 map to member view types 0 to 3; a value outside 0 to 3 unchecks all
            // four.
            for (int i = 1; i <= 4; i++) {
                items.get(i).setIncluded(nMemberViewType == i - 1);
            }
        }
        // Rows 6 and 7 are the organization options; row 5 is their header and is left alone.
        if(items.size()>=8) {
            MenuType menuType = AppSettings.getOrganizationType();
            items.get(6).setIncluded(menuType==MenuType.DRAWER);
            items.get(7).setIncluded(menuType==MenuType.EXPENDABLE_LIST);
        }
        // The super call comes last so the list redraws with the updated checks.
        super.notifyDataSetChanged();
    }
}
