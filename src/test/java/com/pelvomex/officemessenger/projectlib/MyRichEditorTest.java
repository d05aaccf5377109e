package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import richtext.editor.core.StyleType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRichEditorTest {

    @Test
    public void stateCallbackReportsActiveStylesToDecorationListener() {
        MyRichEditor editor = new MyRichEditor(ApplicationProvider.getApplicationContext());
        List<String> texts = new ArrayList<>();
        List<StyleType> styles = new ArrayList<>();
        editor.setOnDecorationChangeListener((text, types) -> {
            texts.add(text);
            styles.addAll(types);
        });

        // True means the client consumed the URL instead of letting the WebView load it.
        assertTrue(Shadows.shadowOf(editor).getWebViewClient()
                .shouldOverrideUrlLoading(editor, "re-state://underline,bold,strikeThrough,RGB(255,%200,%20128)"));

        // The listener gets the URL body upper-cased, with each %20 decoded to a space.
        assertEquals(List.of("UNDERLINE,BOLD,STRIKETHROUGH,RGB(255, 0, 128)"), texts);
        // This order differs from the URL's, and the RGB entry yields no StyleType.
        assertEquals(List.of(StyleType.BOLD, StyleType.STRIKETHROUGH, StyleType.UNDERLINE), styles);
    }
}
