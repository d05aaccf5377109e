/*
 * Keeps the format buttons in line with the editor's styles. Every change first resets the bold,
 * italic, strikethrough and underline icons to normal. It then turns on each icon whose style is
 * in the list. Finally, it reads a text color out of the heading type string when that string
 * holds an RGB value.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.graphics.Color;

import com.pelvomex.officemessenger.solution.R;

import richtext.editor.core.DecorationChangeListener;
import richtext.editor.core.StyleType;

import java.util.List;

class RichEditorStyleListener implements DecorationChangeListener {
    final ActivityMessageSend activity;

    RichEditorStyleListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onDecorationChange(String headingType, List<StyleType> styleList) {
        activity.boldButton.setImageResource(R.drawable.mes_edit_icon_bold_normal);
        activity.italicButton.setImageResource(R.drawable.mes_edit_icon_italic_normal);
        activity.strikethroughButton.setImageResource(R.drawable.mes_edit_icon_str_normal);
        activity.underlineButton.setImageResource(R.drawable.mes_edit_icon_under_normal);

        for (int i=0; i < styleList.size(); i++) {
            // Styles are matched by their toString names, and any other style leaves the icons as
            // reset.
            String styleName = styleList.get(i).toString();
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

        // The color part runs from "RGB" to the end of the string. For "RGB(12, 34, 56)", dropping
        // the first four characters and the last one gives "12, 34, 56", which splits and trims to
        // 12, 34 and 56 for Color.rgb. Without "RGB", textColor keeps its value.
        if (headingType.indexOf("RGB") > -1) {
            String rgb = headingType.substring(headingType.indexOf("RGB"), headingType.length());
            String[] rgbArray = rgb.substring(4, rgb.length() -1).split(",");
            for(int i=0; i<rgbArray.length; i++) {
                rgbArray[i] = rgbArray[i].trim();
            }
            activity.textColor = Color.rgb(
                Integer.parseInt(rgbArray[0]), Integer.parseInt(rgbArray[1]), Integer.parseInt(rgbArray[2]));
            activity.textColorButton.setColorFilter(activity.textColor);
        }
    }
}
