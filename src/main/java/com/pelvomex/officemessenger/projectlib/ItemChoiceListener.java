package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the items of a choice dialog. It reports the text of the chosen item, taken from the display strings supplied by the caller, through its callback.
 */
final class ItemChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Must be the same array, in the same order, that the dialog displays, because the clicked
     * index is used directly.
     */
    final String[] items;
    final AlertDialogs.LinkModeCallback choiceCallback;

    /**
     * Constructs a new ItemChoiceListener that reports the chosen item to the given callback.
     */
    ItemChoiceListener(final String[] items, final AlertDialogs.LinkModeCallback choiceCallback) {
        this.items = items;
        this.choiceCallback = choiceCallback;
    }

    /**
     * Called when the user picks an item. This method initiates a callback which transmits the item's text to the caller.
     *
     * @param whichWasClicked OS supplied index into the array of display strings of the picked item.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // An index outside items throws, and items with equal text cannot be told apart by the
        // callback.
        String currentText = items[whichWasClicked];
        choiceCallback.onModeSelected(currentText);
    }
}
