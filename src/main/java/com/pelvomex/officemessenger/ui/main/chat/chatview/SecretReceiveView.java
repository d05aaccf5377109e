/*
 * Builds a row with fixed content. The constructor inflates layout_secret_re_in from the
 * application context and looks up tvText, and bind ignores every argument, so each bound message
 * shows the layout unchanged.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

public class SecretReceiveView implements ChatItemView {

    private final View rootView;


    public SecretReceiveView() {


        // The layout is inflated with no parent attached; getView returns this detached root.
        rootView = ((LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_secret_re_in, null, false);


        AppCompatTextView textView = rootView.findViewById(R.id.tvText); // 내용


    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bind(final ChatMessage chatMessage, String highlight, boolean isCurrentMatch, ArrayList<TransferProgress> readProgress, boolean showLargeGroup) {




    }


}
