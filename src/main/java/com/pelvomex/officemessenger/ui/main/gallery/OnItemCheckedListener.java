package com.pelvomex.officemessenger.ui.main.gallery;

/**
 * 이미지가 선택됐을 때 호출하는 리스너 인터페이스
 */
interface OnItemCheckedListener {
    /**
     * 선택 리스너
     * @param item 선택 이미지
     * @param position 이미지의 리스트 상의 위치
     */
    void onItemChecked(GalleryItem item, int position);
}
