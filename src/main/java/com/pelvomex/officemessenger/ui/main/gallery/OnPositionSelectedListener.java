package com.pelvomex.officemessenger.ui.main.gallery;

/**
 * 이미지 선택시 위치값을 제공해주는 리스너 인터페이스
 */
interface OnPositionSelectedListener {
    /**
     * 선택 이미지 리스트 상의 위치
     * @param position 선택 이미지 위치
     */
    void onPositionSelected(int position);
}
