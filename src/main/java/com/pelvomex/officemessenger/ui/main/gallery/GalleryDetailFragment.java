package com.pelvomex.officemessenger.ui.main.gallery;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

/**
 * 갤러리 이미지를 상세보기 형태로 보여주는 Fragment
 */
public class GalleryDetailFragment extends Fragment {

    //상세보기 Fragment 에 전달할 이미지 리스트
    static List<GalleryItem> items;
    //이미지 데이터 중 이미지의 위치
    int position = 0;
    //선택한 이미지 개수
    int checkedCount = 0;
    //타이틀 표시
    TextView titleView;
    //파일 사이즈 표시
    TextView sizeView;
    //선택 아이콘
    ImageView checkView;
    //선택 이벤트 리스너
    OnItemCheckedListener listener;
    //로딩한 이미지 뷰 리스트
    private ArrayList<ImageView> loadedViews;

    /**
     * Needs the "data" and "position" arguments from newInstance, and position must be a valid
     * index into that list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_detail_gallery, container, false);
        position = getArguments().getInt("position", 0);
        // The list goes into a static field, so all GalleryDetailFragment instances and the
        // listener classes share the list from the most recently created view.
        items = getArguments().getParcelableArrayList("data");
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        titleView = view.findViewById(R.id.tv_detail_gallery_title);
        sizeView = view.findViewById(R.id.tv_detail_gallery_size);
        checkView = view.findViewById(R.id.iv_detail_gallery_check);
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);
        loadedViews = new ArrayList<>();
        ViewPager pager = view.findViewById(R.id.pager_detail_gallery);
        pager.setPageTransformer(true, new FadeScalePageTransformer());
        pager.setAdapter(adapter);
        // The page change listener is added only after this call, so the title, size and check
        // icon for the starting page are filled in by hand below.
        pager.setCurrentItem(position);
        titleView.setText(items.get(position).getDisplayName());
        sizeView.setText(GalleryRepository.getInstance().formatFileSize(items.get(position).getSize()));
        checkView.setImageResource(items.get(position).isChecked() ? R.drawable.mes_check_checked : R.drawable.mes_check_none);
        pager.addOnPageChangeListener(new GalleryPageListener(this));
        view.findViewById(R.id.iv_layout_gallery_item_back).setOnClickListener(new BackButtonListener(this));
        checkView.setOnClickListener(new CheckClickListener(this));
        return view;
    }

    @Override
    public void onDetach() {
        // Each view is cleared in its own try, so one failure does not skip the rest.
        try {
            // Still null if no view was ever created.
            if (loadedViews != null) {
                Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
                for (ImageView view : loadedViews) {
                    try {
                        Glide.clear(view);    // 이미지 Clear 함
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        super.onDetach();
    }

    /**
     * 상세보기 Fragment 생성
     * @param images 이미지 리스트
     * @param position 선택 이미지의 리스트 상에서 위치
     * @return 생성한 Fragment
     */
    public static GalleryDetailFragment newInstance(ArrayList<GalleryItem> images, int position) {
        GalleryDetailFragment detailFragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateView.
        args.putParcelableArrayList("data", images);
        args.putInt("position", position);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    /**
     * 이미지 선택 리스너 지정
     * @param listener 이미지가 선택됐을 때 호출되는 리스너
     */
    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * 이미지 선택한 갯수 지정
     * @param checkedCount 선택한 갯수
     */
    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    /**
     * Pages to the left slide normally, while the page to the right fades and shrinks in place.
     * Example: at position 0.5, alpha is 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875, and translationX
     * is minus half the page width.
     */
    class FadeScalePageTransformer implements ViewPager.PageTransformer{
        private static final float MIN_SCALE = 0.75f;
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                page.setAlpha(1 - position);
                // Counteract the default slide transition
                page.setTranslationX(pageWidth * -position);
                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }
    class ImagePagerAdapter extends PagerAdapter {

            /**
             * Built when the adapter is created in onCreateView, so getActivity() must be non-null
             * at that point.
             */
            final RequestManager requestManager = Glide.with(GalleryDetailFragment.this.getActivity());
        // Returns the number of pages
        @Override
        public int getCount() {
            // Shows no pages when the arguments held no list.
            return items != null ? items.size() : 0;
        }

        // Returns true if a particular object (page) is from a particular page
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        // This method should create the page for the given position passed to it as an argument.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate the layout resource that'll be returned
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.layout_detail_gallery_item, container, false);
            ImageView imageView = itemView.findViewById(R.id.iv_detail_gallery_content);
            ProgressBar progressBar = itemView.findViewById(R.id.progress_wheel);
            DrawableTypeRequest<String> builder =  requestManager.load(items.get(position).getPath());
            builder.error(R.drawable.none_img_search);
            builder.thumbnail(0.5f);
            builder.override(400,400);
            // The string passed here is built from the file's last-modified time, so it changes
            // whenever the file is rewritten.
            builder.signature(new StringSignature(String.valueOf(new File(items.get(position).getPath()).lastModified())));
            builder.dontAnimate();
            builder.fitCenter();
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.listener(new ImageLoadListener(this, progressBar));
            builder.into(imageView);
            // Each page view is kept until destroyItem removes it or onDetach clears it.
            loadedViews.add(imageView);
            container.addView(itemView);
            return itemView;
        }
// Removes a page for a given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the page image and drops its ImageView from loadedViews.
            ImageView imageView = ((View) object).findViewById(R.id.iv_detail_gallery_content);
            Glide.clear(imageView);
            loadedViews.remove(imageView);
            container.removeView((View) object);
        }
    }
}
