package com.pelvomex.officemessenger.ui.main.etc;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Every row type spans the full grid width except menu buttons, which take one column each.
 * spanCount must equal the grid's own count.
 */
class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final EtcFragment fragment;
    final int spanCount;
    HeaderSpanSizeLookup(EtcFragment fragment, int spanCount) {
        this.fragment = fragment;
        this.spanCount = spanCount;
    }
    @Override
    public int getSpanSize(int position) {
        // 헤더는 전체 너비 차지 (spanSize = spanCount)
        if (fragment.adapter.getItemViewType(position) == EtcAdapter.ViewType.HEADER.ordinal()) {
            return spanCount;
        } else if (fragment.adapter.getItemViewType(position) == EtcAdapter.ViewType.BUTTON.ordinal()) {
            // 일반 버튼 아이템은 1개의 열만 차지 (spanSize = 1)
            return 1;
        } else { // 링크 헤더와 링크 아이템은 전체 너비 차지
            return spanCount;
        }
    }
}
