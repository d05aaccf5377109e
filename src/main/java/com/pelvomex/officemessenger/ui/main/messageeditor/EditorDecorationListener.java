/*
 * Keeps the editor's toolbar in step with the formatting at the cursor. Each callback first resets
 * the bold, italic, strikethrough and underline buttons to their normal icons. It then turns on
 * those whose style names appear in the list. Finally, when the decoration text contains an RGB
 * colour, it stores that colour as the activity's text colour and tints the colour button.
 */
package com.pelvomex.officemessenger.ui.main.messageeditor;

import android.graphics.Color;

import com.pelvomex.officemessenger.solution.R;

import richtext.editor.core.DecorationChangeListener;
import richtext.editor.core.StyleType;

import java.util.List;

class EditorDecorationListener implements DecorationChangeListener
{
    final ActivityMessageEditor activity;

    EditorDecorationListener(ActivityMessageEditor theActivity)
    {
        activity = theActivity;
    }

    @Override
    public void onDecorationChange(String text, List<StyleType> typeList)
    {
        int i = 0;

        String styleName = "";
        String value = "";
        String[] colors;
        String[] digits = {"0","0","0"};

        // Resetting first is what turns a button off when its style leaves the list.
        activity.boldButton.setImageResource(R.drawable.mes_edit_icon_bold_normal);
        activity.italicButton.setImageResource(R.drawable.mes_edit_icon_italic_normal);
        activity.strikethroughButton.setImageResource(R.drawable.mes_edit_icon_str_normal);
        activity.underlineButton.setImageResource(R.drawable.mes_edit_icon_under_normal);

        for (i = 0; i < typeList.size(); i++) {
            styleName = typeList.get(i).toString();
            if (styleName.equals("BOLD")) {
                activity.boldButton.setImageResource(R.drawable.mes_edit_icon_bold_on);
            } else if (styleName.equals("ITALIC")) {
                activity.italicButton.setImageResource(R.drawable.mes_edit_icon_italic_on);
            } else if (styleName.equals("STRIKETHROUGH")) {
                activity.strikethroughButton.setImageResource(R.drawable.mes_edit_icon_str_on);
            } else if (styleName.equals("UNDERLINE")) {
                activity.underlineButton.setImageResource(R.drawable.mes_edit_icon_under_on);
            }
        }

        if (text.indexOf("RGB") > -1) {
            styleName = text.substring(text.indexOf("RGB"));
            // Skips the four characters "RGB(" and drops the last character. For text ending in
            // "RGB(255, 0, 0)" this leaves "255, 0, 0", which the split and trim turn into 255, 0
            // and 0 for Color.rgb.
            value = styleName.substring(4, styleName.length() - 1);
            colors = value.split(",");
            for (i = 0; i < colors.length; i++) {
                colors[i] = colors[i].trim();
            }
            digits[0] = colors[0];
            digits[1] = colors[1];
            digits[2] = colors[2];
            activity.textColor = Color.rgb(Integer.parseInt(digits[0]), Integer.parseInt(digits[1]), Integer.parseInt(digits[2]));
            activity.txtColorButton.setColorFilter(activity.textColor);
        }

    }
}
