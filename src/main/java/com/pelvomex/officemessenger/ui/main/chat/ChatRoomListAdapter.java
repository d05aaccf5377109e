package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class ChatRoomListAdapter extends BaseAdapter {

	private final boolean selectMode;

	public ChatRoomListAdapter(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	private ArrayList<ChatRoom> rooms = new ArrayList<>();
	private String keyword = "";

	private int selectedPosition = -1;
	
	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RoomViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_chat_room_list, parent, false);
			viewHolder = new RoomViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (RoomViewHolder) view.getTag();
		}

		viewHolder.bind((ChatRoom) getItem(position), position);

		return view;
	}

	/**
	 * 멤버가 없는 방, 혼자 남은 그룹방, 봇이 참여한 방은 거른다.
	 * @param room 체크할 방
	 * @return 선택 목록에 표시할 수 있는 방인지
	 */
	private boolean isValidRoom(ChatRoom room) {
		ArrayList<Long> roomMembers = getMembers(room.getRoomKey(), room.isGroup());
		if (roomMembers.size() == 0) {
			return false;
		}
		if (room.isGroup() && roomMembers.size() == 1) {
			return false;
		}

		long employeeKey;
		OrganizationMember member;
		for (int i = 0; i < roomMembers.size(); i++) {
			employeeKey = roomMembers.get(i);
			if (employeeKey != SessionState.getMemberKey()) {
				member = OrganizationCache.getMember(employeeKey);
				if (member.isBot()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 대화방 리스트를 테이블에서 가져와 Item을 생성한다
	 */
	public void loadRooms(long userKey) {
		memberCache.clear();
        if (Strings.isNullOrEmpty(keyword)) {
			rooms = MessengerDatabase.searchRooms("", userKey);
        } else {
			rooms = MessengerDatabase.searchRooms(keyword, userKey);
        }
		
		if (selectMode) {
			for (int i = rooms.size() - 1; i >= 0; i--) {
				if (!isValidRoom(rooms.get(i))) {
					rooms.remove(i);
				}
			}
		}
		
        notifyDataSetChanged();
	}

	public void search(String keyword) {
		this.keyword = keyword;
		loadRooms(20);
	}

	private final Object lock = new Object();
	private final HashMap<Long, ArrayList<Long>> memberCache = new HashMap<>();
	private ArrayList<Long> getMembers(long roomKey, boolean isAlternate) {
		synchronized (lock) {
			if (memberCache.containsKey(roomKey)) {
				return memberCache.get(roomKey);
			} else {
				ArrayList<Long> members;
				if (isAlternate) {
					members = MessengerDatabase.getCurrentRoomMemberKeys(roomKey);
				} else {
					members = MessengerDatabase.getRoomMemberKeys(roomKey);
				}
				memberCache.put(roomKey, members);
				return members;
			}
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void clearSelection() {
		this.selectedPosition = -1;
		notifyDataSetChanged();
	}

	public String getRoomTitle(ChatRoom room) {
		ArrayList<Long> roomMembers = getMembers(room.getRoomKey(), room.isGroup());
		String title = "";

		if (!room.getRoomName().isEmpty()) {
			title = room.getRoomName();
		} else {
			if (room.isGroup() && roomMembers.size() == 1) {
				title = OMMan.getAppContext().getString(R.string.Chat_Room_MemberNone);
			} else {
				OrganizationMember member;
				long employeeKey;

				for (int i = 0; i < roomMembers.size(); i++) {
					employeeKey = roomMembers.get(i);
					if (employeeKey != SessionState.getMemberKey()) {
						member = OrganizationCache.getMember(employeeKey);
						if (!title.isEmpty()) {
							title += ", ";
						}
						title += member.getDisplayName();
					}
				}
			}
		}

		return title;
	}
	
	private class RoomViewHolder {
		// UI controls
		private final AppCompatImageView photo;
		private final AppCompatImageView secretPhoto;
		private final AppCompatTextView name;
		private final AppCompatTextView memberCount;
		private final AppCompatImageView emoticon;
		private final AppCompatTextView lastChat;
		private final AppCompatImageView alarm;
		private final AppCompatTextView date;
		private final AppCompatTextView unread;
		private final AppCompatCheckBox check;

		RoomViewHolder(View rootView) {
			photo = rootView.findViewById(R.id.ivProfile);
			secretPhoto = rootView.findViewById(R.id.ivProfileSecret);
			this.name = rootView.findViewById(R.id.tvName);
			this.memberCount = rootView.findViewById(R.id.tvMemberCount);
			this.emoticon = rootView.findViewById(R.id.ivEmoticon);
			this.lastChat = rootView.findViewById(R.id.tvChat);
			this.alarm = rootView.findViewById(R.id.ivAlarm);
			this.date = rootView.findViewById(R.id.tvDate);
			this.unread = rootView.findViewById(R.id.tvUnread);
			this.check = rootView.findViewById(R.id.ivCheck);
		}

		void bind(ChatRoom room, int position) {
			ArrayList<Long> roomMembers = getMembers(room.getRoomKey(), room.isGroup());
			if (roomMembers.isEmpty()) return;

			if (room.isGroup()) {
				photo.setImageResource(R.drawable.chat_list_photo_group_default);
			} else {
				photo.setImageResource(R.drawable.chat_list_photo_default);
			}

			if (selectMode) {
				check.setVisibility(View.VISIBLE);
				check.setChecked(selectedPosition == position);
			}

			// Photo
			if (room.hasPhoto()) {
				TextUtil.loadRoomImage(
						photo,
						room.getRoomKey(),
						FilePaths.getRoomProfilePath() + room.getRoomKey(),
						0
				);
			} else if (!room.isGroup()) {
				OrganizationMember member = OrganizationCache.getMember(roomMembers.get(0));
				if (member.getMemberKey() == SessionState.getMemberKey()) {
					if (roomMembers.size() < 2) {
						TextUtil.uploadLogInBackground(String.format(
								"RoomListAdapter -> SetData() -> arrRoomMember.size() < 2 (RoomKey = %d, RoomMemberSize = %d)",
								room.getRoomKey(),
								roomMembers.size()
						));
					} else {
						member = OrganizationCache.getMember(roomMembers.get(1));
					}
				}

				if (member.isProfile()) {
					TextUtil.loadMemberProfileThumbnail(
							photo,
							member.getMemberKey(),
							member.getThumbnailUrl()
					);
				}
			}

			// 대화방명
			name.setText(getRoomTitle(room));

			// 멤버수
			if (room.isGroup()) {
				memberCount.setVisibility(View.VISIBLE);
				memberCount.setText(String.valueOf(roomMembers.size()));
			} else {
				memberCount.setVisibility(View.GONE);
			}

			// 최신대화
			if (room.getType() == 1) {
				lastChat.setText(room.getLastChat());
			}
			else if (room.getType() == 2) {
				lastChat.setText(room.getLastChat());
			}
			else if (room.getType() == 10) {
				ArrayList<Long> tempGroupMembers = MessengerDatabase.getRoomMemberKeys(
						room.getRoomKey(),
						room.getRefKey()
				);
				String inviters = "";
				long inviterKey;
				for (int i = 0; i < tempGroupMembers.size(); i++) {
					inviterKey = tempGroupMembers.get(i);
					if (SessionState.getMemberKey() == inviterKey) {
						continue;
					}

					OrganizationMember inviterMember = OrganizationCache.getMember(inviterKey);

					if (!inviters.isEmpty()) {
						inviters += ", ";
					}
					inviters += inviterMember.getDisplayName();
				}

				String inviteText = String.format(
						Locale.getDefault(),
						OMMan.getAppContext().getString(R.string.Chat_Chat_In),
						OrganizationCache.getMember(room.getSenderKey()).getDisplayName(),
						inviters
				);

				SpannableStringBuilder spannable = new SpannableStringBuilder(inviteText);
				spannable.setSpan(
						new ForegroundColorSpan(ContextCompat.getColor(OMMan.getAppContext(), R.color.DefaultFontColor)),
						0,
						inviteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				lastChat.setText(spannable);
			}
			else if (room.getType() == 11) {
				String inviteText = String.format(
						Locale.getDefault(),
						OMMan.getAppContext().getString(R.string.Chat_Chat_Out),
						OrganizationCache.getMember(room.getSenderKey()).getDisplayName()
				);

				SpannableStringBuilder spannable = new SpannableStringBuilder(inviteText);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
						OMMan.getAppContext(),
						R.color.DefaultFontColor)
				), 0, inviteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				lastChat.setText(spannable);
			}
			else if (room.getType() == 20) {
				lastChat.setText(room.getLastChat());
			}
			else if (room.getType() == 21) {
				lastChat.setText(room.getLastChat());
			}
			else if (room.getType() == 22) {
				lastChat.setText(room.getLastChat());
			}
			else if (room.getType() == 12) {
				lastChat.setText(room.getLastChat());
			}
			
			// 이모티콘
			if (room.getRoomType() == 1) {
				if (room.getEmoticonKey() > 0) {
					if (room.getEmoticonKey() > 56) {
						emoticon.setVisibility(View.GONE);
					} else {
						emoticon.setVisibility(View.VISIBLE);
						emoticon.setBackgroundResource(EmoticonManager.getInstance(OMMan.getAppContext()).getEmoticon(room.getEmoticonKey()).getResourceNum());
					}
				} else {
					emoticon.setVisibility(View.GONE);
				}
			} else {
				emoticon.setVisibility(View.GONE);
			}
			
			// 알람
			if (room.isAlarmOff()) {
				alarm.setVisibility(View.INVISIBLE);
			} else {
				alarm.setVisibility(View.VISIBLE);
			}
			
			// 날짜
			if (selectMode) {
				date.setVisibility(View.GONE);
			}
			date.setText(app.util.AppUtils.formatDateOrTime(room.getLastChatTime()));
			
			// 읽지않은 대화
			if (room.getUnreadCount() > 0 && !selectMode) {
				unread.setVisibility(View.VISIBLE);
				unread.setText(String.valueOf(room.getUnreadCount()));
			} else {
				unread.setVisibility(View.INVISIBLE);
			}
			
			// 비밀방은 구분
			if (room.getRoomType() == 2) {
				secretPhoto.setVisibility(View.VISIBLE);

				SpannableStringBuilder contents = new SpannableStringBuilder(OMMan.getAppContext().getString(R.string.Chat_Room_List_Contents));
				contents.setSpan(new ForegroundColorSpan(ContextCompat.getColor(OMMan.getAppContext(), R.color.DefaultFontColor)), 0, OMMan.getAppContext().getString(R.string.Chat_Room_List_Contents).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				lastChat.setText(contents);
			} else {
				secretPhoto.setVisibility(View.GONE);
			}
		}
	}
}
