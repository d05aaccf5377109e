/*
 * A LinearLayout that inflates its content layout into itself, wires the button to a
 * MarketLinkClickListener and picks its text from mode: 0 shows one string resource, any other
 * value another.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.solution.R;

public class AbsenceLayout extends LinearLayout {
    /**
     * Taken from index 0 of the AbsenceLayout styleable with default 0; the code-only constructor
     * never sets it, so that path always shows Chat_None_Message.
     */
    private int mode;

    public AbsenceLayout(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_chat_none_content, this, true);
        AppCompatTextView appCompatTextView = findViewById(R.id.tv_layout_chat_none);
        findViewById(R.id.btn_layout_chat_none).setOnClickListener(new MarketLinkClickListener(this));
        if (this.mode == 0) {
            appCompatTextView.setText(getResources().getString(R.string.Chat_None_Message));
        } else {
            appCompatTextView.setText(getResources().getString(R.string.Chat_None_Emoticon));
        }
    }

    public AbsenceLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AbsenceLayout);
        // mode must be assigned before setupView, which reads it once; changing it afterwards
        // would not update the text.
        this.mode = typedArray.getInt(0, 0);
        typedArray.recycle();
        setupView();
    }
}
