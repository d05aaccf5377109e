/*
 * Keeps the note editor's toolbar in step with each decoration change the editor reports. All four
 * style buttons are reset to their normal icons, then switched on for each style in the applied
 * list. If the text contains an RGB color, it is parsed into the activity's textColor and tints
 * the color button.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import android.graphics.Color;

import com.pelvomex.officemessenger.solution.R;

import richtext.editor.core.DecorationChangeListener;
import richtext.editor.core.StyleType;

import java.util.List;

class StyleStateListener implements DecorationChangeListener {

    final ActivityMyNoteSend activity;

    StyleStateListener ( ActivityMyNoteSend activity ) {
        this.activity = activity;
    }

    @Override
    public void onDecorationChange ( String text , List< StyleType > appliedTextStyles ) {

        //init
        activity.boldButton.setImageResource( R.drawable.mes_edit_icon_bold_normal );
        // Resetting first is what turns a button off. The loop below only ever switches buttons
        // on.
        activity.italicButton.setImageResource( R.drawable.mes_edit_icon_italic_normal );
        activity.strikeButton.setImageResource( R.drawable.mes_edit_icon_str_normal );
        activity.underlineButton.setImageResource( R.drawable.mes_edit_icon_under_normal );

        // Styles are matched by each StyleType's toString. Any type other than these four is
        // ignored.
        for ( int i = 0; i < appliedTextStyles.size(); i++ ) {
            String styleName = appliedTextStyles.get( i ).toString();
            if ( styleName.equals( "BOLD" ) ) {
                activity.boldButton.setImageResource( R.drawable.mes_edit_icon_bold_on );
            }
            else if ( styleName.equals( "ITALIC" ) ) {
                activity.italicButton.setImageResource( R.drawable.mes_edit_icon_italic_on );
            }
            else if ( styleName.equals( "STRIKETHROUGH" ) ) {
                activity.strikeButton.setImageResource( R.drawable.mes_edit_icon_str_on );
            }
            else if ( styleName.equals( "UNDERLINE" ) ) {
                activity.underlineButton.setImageResource( R.drawable.mes_edit_icon_under_on );
            }
        }
        // Example: text ending in RGB(12, 34, 56) is cut from "RGB" to the end. Keeping index 4 up
        // to the last character leaves "12, 34, 56", which is split on commas and trimmed into
        // Color.rgb(12, 34, 56).
        if ( text.indexOf( "RGB" ) > -1 ) {
            String colorValue = text.substring( text.indexOf( "RGB" ) );
            colorValue = colorValue.substring( 4 , colorValue.length() - 1 );

            String[] rgb = colorValue.split( "," );
            for ( int i = 0; i < rgb.length; i++ ) {
                rgb[ i ] = rgb[ i ].trim();
            }
            activity.textColor = Color.rgb( Integer.parseInt( rgb[ 0 ] ) , Integer.parseInt( rgb[ 1 ] ) , Integer.parseInt( rgb[ 2 ] ) );
            activity.colorButton.setColorFilter( activity.textColor );
        }
    }
}
