/*
 * A keyboard-area popup that shows emoticons in a pager with four tab buttons. Construction
 * inflates the layout, sets each tab's width to a quarter of the screen, and sorts all emoticons
 * into lists by type, with list 0 filled from the saved favorites string. setCallbacks must come
 * before show, because show builds the pager adapter from the activity and callbacks stored at
 * that moment. refresh reloads favorites and passes the change to that adapter, so it needs show
 * to have run first.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.Locale;

public class EmoticonPopup extends LinearLayout
{
    /**
     * Index is the emoticon type and list 0 holds favorites. Five lists exist, indexes 0 through
     * 4.
     */
    private final ArrayList<ArrayList<EmoticonData>> emoticons = new ArrayList<>();

    private FragmentActivity activity = null;
    private EmoticonGridAdapter.OnEmoticonSelectedListener callbacks = null;

    ViewPager viewPager = null;
    private int tabWidth = 0;

    private EmoticonPagerAdapter adapter = null;
    private ViewPager.OnPageChangeListener pageChangeListener = null;

    public EmoticonPopup(Context context)
    {
        super(context);
        initView();
        loadEmoticons();
    }

    public EmoticonPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        loadEmoticons();
    }

    public void refresh()
    {
        this.loadBookmarks();
        this.adapter.refresh();
    }

    /**
     * Resets all four tabs to the off image with no background, then highlights the chosen one. An
     * index outside 0 to 3 leaves every tab off.
     */
    final void selectTab(int tabIndex)
    {
        AppCompatImageView btnBookmarks = (AppCompatImageView)findViewById(R.id.emoji_tab0);
        AppCompatImageView btnEmoticon1 = (AppCompatImageView)findViewById(R.id.emoji_tab1);
        AppCompatImageView btnEmoticon2 = (AppCompatImageView)findViewById(R.id.emoji_tab2);
        AppCompatImageView btnEmoticon3 = (AppCompatImageView)findViewById(R.id.emoji_tab3);

        btnBookmarks.setImageResource(R.drawable.chat_btn_bookmark_normal);
        btnEmoticon1.setImageResource(R.drawable.emoji01_tab_off);
        btnEmoticon2.setImageResource(R.drawable.emoji02_tab_off);
        btnEmoticon3.setImageResource(R.drawable.emoji03_tab_off);
        btnBookmarks.setBackgroundResource(0);
        btnEmoticon1.setBackgroundResource(0);
        btnEmoticon2.setBackgroundResource(0);
        btnEmoticon3.setBackgroundResource(0);

        switch (tabIndex)
        {
            case 0:
                btnBookmarks.setImageResource(R.drawable.chat_btn_bookmark_on);
                btnBookmarks.setBackgroundColor(getResources().getColor(R.color.ListView_BG_Press));
                break;

            case 1:
                btnEmoticon1.setImageResource(R.drawable.emoji01_tab_on);
                btnEmoticon1.setBackgroundColor(getResources().getColor(R.color.ListView_BG_Press));
                break;

            case 2:
                btnEmoticon2.setImageResource(R.drawable.emoji02_tab_on);
                btnEmoticon2.setBackgroundColor(getResources().getColor(R.color.ListView_BG_Press));
                break;

            case 3:
                btnEmoticon3.setImageResource(R.drawable.emoji03_tab_on);
                btnEmoticon3.setBackgroundColor(getResources().getColor(R.color.ListView_BG_Press));
                break;
        }
    }

    private void loadEmoticons()
    {
        this.emoticons.clear();
        ArrayList<EmoticonData> all = EmoticonManager.getInstance(getContext()).getAllEmoticons();

        // getType must fall in 0 to 4, or the lookup below throws.
        for (int i = 0; i <= 4; i++)
        {
            this.emoticons.add(new ArrayList<EmoticonData>());
        }

        // Runs after the lists exist because it writes into list 0. Any emoticon whose type is 0
        // is appended after the favorites.
        this.loadBookmarks();

        for (int i = 0; i < all.size(); i++)
        {
            ArrayList<EmoticonData> list = this.emoticons.get(all.get(i).getType());
            list.add(all.get(i));
        }
    }

    // 0번 목록은 즐겨찾기 이모티콘
    private void loadBookmarks()
    {
        // Favorites are stored as ids joined by "|". For example, "12|34|" yields ids 12 and 34,
        // and the empty trailing part is skipped.
        String bookmarks = AppSettings.getFavoriteEmoticons();

        if (bookmarks != null && bookmarks.contains("|"))
        {
            String[] value = bookmarks.split("\\|");
            this.emoticons.get(0).clear();

            for (int i = 0; i < value.length; i++)
            {
                if (!TextUtils.isEmpty(value[i]))
                {
                    this.emoticons.get(0).add(EmoticonManager.getInstance(getContext()).getEmoticon(Long.parseLong(value[i])));
                }
            }
        }
        else
        {
            if (this.emoticons != null)
            {
                this.emoticons.get(0).clear();
            }
        }
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_popupview_emoticon, this, true);
        // The view is cast to InfiniteViewPager but stored as a plain ViewPager.
        this.viewPager = (InfiniteViewPager)findViewById(R.id.vp_emoticon);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080-pixel-wide display gives tabs 270 pixels wide.
        this.tabWidth = metrics.widthPixels / 4;
    }

    public void setCallbacks(FragmentActivity activity, EmoticonGridAdapter.OnEmoticonSelectedListener callbacks)
    {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void show(int height, boolean isPortrait)
    {
        this.adapter = new EmoticonPagerAdapter(this.activity, this.emoticons, this.callbacks, this.tabWidth);
        this.viewPager.setAdapter(adapter);
        // Removing the previous listener first keeps repeated show calls from stacking page
        // listeners on the same pager.
        this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
        this.pageChangeListener = new EmoticonPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);

        // Tab ids are looked up by name, emoji_tab0 to emoji_tab3, so the layout must define all
        // four.
        for (int i = 0; i <= 3; i++)
        {
            String tabName = String.format(Locale.US, "emoji_tab%d", i);
            int tabId = getResources().getIdentifier(tabName, "id", getContext().getPackageName());
            AppCompatImageView tabButton = (AppCompatImageView)findViewById(tabId);
            tabButton.setOnClickListener(new EmoticonTabClickListener(this, i));
        }

        this.selectTab(0);
    }
}
