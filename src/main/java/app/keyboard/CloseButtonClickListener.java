/*
 * Click handler for the toolbar's done label that dismisses the keyboard through the toolbar's
 * shared edit text and then reports the hide to that edit text's delegator.
 */
package app.keyboard;

import android.view.View;

/** Closes the keyboard when the done label is clicked. */
final class CloseButtonClickListener implements View.OnClickListener {

    private KeyboardToolbar toolbar;

    CloseButtonClickListener(KeyboardToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View v) {
        if(toolbar.editText != null) {
            toolbar.editText.dismissKeyboard();
            // With no delegator the keyboard still closes, but no onHide callback goes out.
            if(toolbar.editText.getSipDelegator() != null) {
                toolbar.editText.getSipDelegator().onHide(toolbar.editText);
            }
        }
    }

}
