/*
 * A square gallery cell that overlays a numbered check badge on the content from its layout. The
 * badge is inflated once in onFinishInflate and starts scaled to zero, shifted 50 pixels up and
 * left. setChecked moves the content and badge between the checked and unchecked poses, either
 * directly or with a 200 ms animation. checkBox and numberText exist only after the view is
 * inflated from XML, and setChecked and setCheckNumber need them.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.solution.R;

public class GalleryViewItem extends FrameLayout {

    /**
     * A single instance is shared by every cell for all check and uncheck animations.
     */
    private static final ExponentialInterpolator sInterpolator = new ExponentialInterpolator(60, 0);

    private FrameLayout checkBox;

    private AppCompatTextView numberText;

    /**
     * The offset in pixels, up and left on both axes, where the badge rests while hidden.
     */
    private final float startTranslation = -50;

    private boolean inflated = false;

    private boolean checked = false;

    private void inflateCheckBox()
    {
        // Stops the badge from being added twice.
        if (inflated) return;

        inflated = true;

        LayoutInflater inflater = LayoutInflater.from( getContext() );

        checkBox = (FrameLayout) inflater.inflate(R.layout.layout_gallery_item_checkbox, this, false);

        numberText = checkBox.findViewById(R.id.textview);

        // Added after the XML children, so getChildAt(0) in setChecked stays the content view.
        addView(checkBox);

        checkBox.setScaleX(0);
        checkBox.setScaleY(0);
        checkBox.setTranslationY(startTranslation);
        checkBox.setTranslationX(startTranslation);
    }

    public boolean isChecked() { return checked; }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        inflateCheckBox();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setCheckNumber(int number)
    {
        numberText.setText(String.valueOf(number));
    }

    public void setChecked(boolean checked, boolean animated, int order)
    {
        View mainView = getChildAt(0);
        // Setting the state the cell already has returns early and leaves the views untouched.
        if (checked == this.checked) return;

        if (checked) {
            // Orders above 20 are refused. For example, order 21 returns before anything changes,
            // and the cell stays unchecked.
            if(20 < order) {
                return;
            }
            // A checked cell gets a background color and its content is scaled to 95%.
            mainView.setBackgroundColor(getResources().getColor(R.color.Message_Receive_Menu));
            if (animated) {
                mainView.animate()
                        .setInterpolator(sInterpolator)
                        .scaleY(0.95f)
                        .scaleX(0.95f)
                        .setDuration(200)
                        .start();

                checkBox.animate()
                        .scaleX(1.0f)
                        .setInterpolator(sInterpolator)
                        .setDuration(200)
                        .scaleY(1.0f)
                        .translationY(1)
                        .translationX(1)
                        .start();
            } else {
                mainView.setScaleX(0.95f);
                mainView.setScaleY(0.95f);

                checkBox.setScaleY(1.0f);
                checkBox.setScaleX(1.0f);

                checkBox.setTranslationY(1);
                checkBox.setTranslationX(1);
            }

            // Order 0 keeps the badge's previous number.
            if (order != 0) numberText.setText(String.valueOf(order));
        } else {
            // Resource 0 clears the background color set when checking.
            mainView.setBackgroundResource(0);
            if (animated) {
                mainView.animate()
                        .scaleY(1.0f)
                        .setInterpolator(sInterpolator)
                        .scaleX(1.0f)
                        .setDuration(200)
                        .start();

                checkBox.animate()
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setInterpolator(sInterpolator)
                        .setDuration(200)
                        .translationY(startTranslation)
                        .translationX(startTranslation)
                        .start();
            } else {
                mainView.setScaleX(1.0f);
                mainView.setScaleY(1.0f);

                checkBox.setScaleY(0.0f);
                checkBox.setScaleX(0.0f);

                checkBox.setTranslationY(startTranslation);
                checkBox.setTranslationX(startTranslation);
            }
        }

        // Recorded only after the views change, and never when an order above 20 was refused.
        this.checked = checked;
    }

    public GalleryViewItem(Context context) {super( context );}

    public GalleryViewItem(Context context, AttributeSet attrs) { super(context, attrs); }

    public GalleryViewItem(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
