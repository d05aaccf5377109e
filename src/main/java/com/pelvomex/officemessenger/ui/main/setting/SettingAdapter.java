/*
 * Backs a settings ListView with a fixed sequence of rows, built from the current session,
 * fingerprint and notification state: section headers, on/off toggles, rows that lead elsewhere,
 * and a row showing the mobile file download status beside a logout button. Each row's mode picks
 * both its layout and how ViewHolder binds it, so recycled views always match their row. User
 * actions go back to the SettingListener as string tags: toggles go through onSwitchChanged, and
 * taps go through onButtonClick. Calling buildItems again re-reads that state and redraws the
 * list.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.fingerprint.Fingerprint;

import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchOptions;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

/**
 * Serves as the click and checked-change listener for every row control it inflates, so each event
 * passes through here before reaching the SettingListener given to the constructor.
 */
class SettingAdapter extends BaseAdapter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Row order in this list is display order; buildItems replaces the whole list rather than
	 * editing single entries.
	 */
	private ArrayList<OrganizationSearchOptions> items = new ArrayList<OrganizationSearchOptions>();
	private final SettingListener listener;

	public SettingAdapter(SettingListener listener) {
		super();
		this.listener = listener;
		// Fills the rows right away, so getCount is correct before the ListView first asks for it.
		buildItems();
	}

	/**
	 * Reads every setting again (orientation, lock password, fingerprint, notifications) into a
	 * fresh local list, then swaps it in at the end, so the adapter never exposes a half-built
	 * list.
	 */
	public void buildItems() {
		ArrayList<OrganizationSearchOptions> items = new ArrayList<OrganizationSearchOptions>();
		OrganizationSearchOptions item;

		item = new OrganizationSearchOptions();
		item.resetToName(OMMan.getAppContext().getString(
				R.string.Setting_General));
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(
				R.string.Setting_Chat_Size_Info), false);
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByPrefix(OMMan.getAppContext().getString(
				R.string.Setting_Screen_Orientation_Info),
				SessionState.isScreenPortrait());
		items.add(item);

		item = new OrganizationSearchOptions();
		item.resetToName(OMMan.getAppContext().getString(
				R.string.Setting_Security));
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByPrefix(OMMan.getAppContext().getString(
				R.string.Setting_Security_PasswordUse),
				SessionState.hasLockPassword());
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(
				R.string.Setting_Security_PasswordModify), false);
		// Changing the password is greyed out whenever SessionState.hasLockPassword() is false.
		item.setArchived(!SessionState.hasLockPassword());
		items.add(item);


		Boolean hardareSupport = Fingerprint.isHardwareDetected();
		Boolean hasEnroll = Fingerprint.hasEnrolledFingerprints();

		// The fingerprint row is added in both branches so the row count and positions stay the
		// same. It is only archived when the hardware is missing, nothing is enrolled, or there is
		// no lock password.
		if (hardareSupport && hasEnroll && SessionState.hasLockPassword()) {
			item = new OrganizationSearchOptions();
			item.searchByPrefix(OMMan.getAppContext().getString(R.string.Setting_Security_PasswordFinger), SessionState.isFingerPrintUse());
			item.setArchived(false);
			items.add(item);
		} else {
			item = new OrganizationSearchOptions();
			item.searchByPrefix(OMMan.getAppContext().getString(R.string.Setting_Security_PasswordFinger), SessionState.isFingerPrintUse());
			item.setArchived(true);
			items.add(item);
		}


		item = new OrganizationSearchOptions();
		item.resetToName(OMMan.getAppContext().getString(R.string.Setting_Noti));
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByPrefix(OMMan.getAppContext().getString(R.string.Setting_Noti_Use), NotificationHelper.getSettings().isNotificationsEnabled());
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(R.string.Setting_Noti_Info), false);
		// Follows the same rule as the password row: the notification info row is shown disabled
		// while notifications are switched off.
		item.setArchived(!NotificationHelper.getSettings().isNotificationsEnabled());
		items.add(item);

		item = new OrganizationSearchOptions();
		item.resetToName(OMMan.getAppContext().getString(R.string.Setting_View));
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(R.string.Setting_View_Member_Type), false);
		items.add(item);

		//System Info
		item = new OrganizationSearchOptions();
		item.resetToName(OMMan.getAppContext().getString(R.string.Setting_Info));
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(R.string.Setting_Info_Version), false);
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByName(OMMan.getAppContext().getString(R.string.Setting_Info_Privacy_Protect_Policy), false);
		items.add(item);

		item = new OrganizationSearchOptions();
		item.searchByTitle(OMMan.getAppContext().getString(R.string.Setting_MobileFileDownload));
		items.add(item);

		// Empties the old list before swapping in the new one; notifyDataSetChanged then makes the
		// ListView call getCount and getView again with the new rows.
		this.items.clear();
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable across a rebuild that adds or
		// removes rows.
		return arg0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Five view types give modes 0 to 4 separate recycling pools; any mode returned by
		// getItemViewType must stay below this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Using the mode as the view type means the ListView only hands back a recycled view
		// inflated from the same layout as this row.
		return items.get(position).getMode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			// The list's own (activity) context: its theme styles the rows' SwitchCompat.
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			if (getItemViewType(position) == 0)
				view = layoutInflater.inflate(R.layout.layout_setting_title, parent, false);
			else if(getItemViewType(position) == 1)
				view = layoutInflater.inflate(R.layout.layout_setting_menu_onoff, parent, false);
			else if(getItemViewType(position) == 2)
				view = layoutInflater.inflate(R.layout.layout_setting_menu_next, parent, false);
			else if(getItemViewType(position) == 4)
				view = layoutInflater.inflate(R.layout.layout_setting_menu_logout, parent ,false);
				
			holder = new ViewHolder(view, this);
			
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		// Binding runs on every call, not just on inflation, because a recycled view still shows
		// the previous row's text, colours and switch state.
		holder.bind((OrganizationSearchOptions) getItem(position));
		
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the row switch is handled here; its tag, set in bind, is the row's displayed name,
		// which the listener uses to tell the settings apart.
		switch(buttonView.getId()) {
			case R.id.switch1:
				final String tagTxt = (String) buttonView.getTag();
				listener.onSwitchChanged(tagTxt, isChecked);
				break;
		}
	}
	
	/**
	 * Caches the row's child views once per inflated view. Lookups that a layout lacks leave a
	 * field null, which is why each control is null-checked before a listener is attached.
	 */
	private class ViewHolder {
		private final LinearLayout itemLayout;
		private final AppCompatTextView titleView;
        private final SwitchCompat switchView;
		private final AppCompatButton logoutButton;
		private AppCompatTextView onOffText = null;
		
		ViewHolder(View view, SettingAdapter callback) {
			itemLayout = (LinearLayout) view.findViewById(R.id.llListItem);
			titleView = (AppCompatTextView) view.findViewById(R.id.tvTitle);

			// Before Lollipop the switch is hidden, and a tappable on/off text takes its place;
			// taps on it reach onClick and become onButtonClick with the row's name.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				onOffText = (AppCompatTextView) view.findViewById(R.id.tvOnOff);
				if(onOffText != null) {
					onOffText.setVisibility(View.VISIBLE);
					onOffText.setOnClickListener(callback);
				}
				switchView = (SwitchCompat) view.findViewById(R.id.switch1);
				if(switchView != null)
					switchView.setVisibility(View.GONE);
			} else {
				switchView = (SwitchCompat) view.findViewById(R.id.switch1);
				if(switchView != null)
					switchView.setOnCheckedChangeListener(callback);
			}

			// Only a layout that contains btnLogout gets the click listener; for other layouts the
			// field stays null.
			logoutButton = (AppCompatButton)view.findViewById(R.id.btnLogout);
			if(logoutButton != null) {
				logoutButton.setOnClickListener(callback);
			}
		}
		
		/**
		 * Chooses what to draw from the item's mode. The item's archived flag means disabled, and
		 * its descending flag is shown as the on/off state.
		 */
		void bind(OrganizationSearchOptions item) {
			switch(item.getMode()) {
				case 0:
					titleView.setText(item.getName());
					break;
				case 1:
					titleView.setText(item.getName());
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						// A disabled toggle always reads Off in the grey colour, whatever its
						// stored value.
						if(item.isArchived()) {
							onOffText.setText(OMMan.getAppContext().getString(R.string.Setting_Off));
							onOffText.setTag(item.getName());
							titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu_Disable));
							onOffText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu_Disable));
						}
						else {
							onOffText.setText(item.isDescending()? OMMan.getAppContext().getString(R.string.Setting_On) :  OMMan.getAppContext().getString(R.string.Setting_Off));
							onOffText.setTag(item.getName());
							titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu));
							onOffText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu));
						}
					} else {//Version >= LOLLIPOP
						// The listener is detached first, because setChecked on a recycled switch
						// would otherwise fire onSwitchChanged for a change the user never made;
						// it is attached again at the end of this branch.
						switchView.setOnCheckedChangeListener(null);
						if (item.isArchived()) {
							switchView.setChecked(false);
							switchView.setTag(item.getName());
							titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu_Disable));
							// A disabled switch is forced unchecked and made unclickable, so the
							// user cannot toggle it.
							switchView.setClickable(false);
						} else {
							switchView.setChecked(item.isDescending());
							switchView.setTag(item.getName());
							titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu));
							switchView.setClickable(true);
						}
						switchView.setOnCheckedChangeListener(SettingAdapter.this);
					}

					break;
				case 2:
					titleView.setText(item.getName());
					if(item.isArchived()) {
						titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu_Disable));
						// Disabled rows get a plain background colour in place of the listview_bg
						// drawable, so they lose that drawable's look.
						itemLayout.setBackgroundColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.ListView_BG_Normal));
					}
					else {
						titleView.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu));
						itemLayout.setBackgroundResource(R.drawable.listview_bg);
					}
					break;
					case 4:
						int idx= 0;
						SpannableStringBuilder str = null;
						String strMobileFileDownLoad = item.getName();
						String strMobileFileStatus;
						int changedColorFileStatus;
						if(SessionState.isMobileFileDownload()) {
							strMobileFileStatus = OMMan.getAppContext().getString(R.string.Setting_MobileFileDownload_On);
							changedColorFileStatus = R.color.Setting_Title_MobileFileDownload_On;

						}else {
							strMobileFileStatus = OMMan.getAppContext().getString(R.string.Setting_MobileFileDownload_Off);
							changedColorFileStatus = R.color.Setting_Title_MobileFileDownload_Off;
						}
						
						// The label and the status are joined with one space and coloured
						// separately. For example, an 8-character label and a 2-character status
						// make an 11-character string; the first span covers indices 0 to 7, the
						// space at index 8 is in neither span, and the status span covers 9 to 10.
						String strMobileFileDownLoadStatus = strMobileFileDownLoad + " " + strMobileFileStatus;
						str = new SpannableStringBuilder(strMobileFileDownLoadStatus);
						idx =  strMobileFileDownLoad.length();
						str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(OMMan.getAppContext(), R.color.Setting_Title_Menu)), 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(OMMan.getAppContext(), changedColorFileStatus)), idx+1, strMobileFileDownLoadStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						titleView.setText(str);
						// The logout button's tag is what onButtonClick receives when it is tapped.
						logoutButton.setTag(OMMan.getAppContext().getString(R.string.Setting_Logout));
						break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// All three branches forward the view's tag as it is, so the tag set in bind decides what
		// the listener receives.
		final int id = view.getId();
		if (( id == R.id.switch1) ) {
			final String tag = (String)view.getTag();
			listener.onButtonClick(tag);
		}
		else if (( id == R.id.tvOnOff) ) {
			final String tag = (String)view.getTag();
			listener.onButtonClick(tag);
		}
		else if (( id == R.id.btnLogout)) {
			final String tag = (String)view.getTag();
			listener.onButtonClick(tag);
		}
	}

	/**
	 * Receives each row action identified by its tag string, not by its position, so reordering
	 * rows in buildItems does not change what the listener receives.
	 */
	public interface SettingListener {
		void onSwitchChanged(String tag, boolean value);
		void onButtonClick(String tag);
	}
}
