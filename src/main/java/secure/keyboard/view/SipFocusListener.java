/*
 * Ties the secure keyboard to focus: gaining focus requests the keyboard and losing focus
 * dismisses it.
 */
package secure.keyboard.view;

import android.view.View;

@SuppressWarnings("ALL")
final class SipFocusListener implements View.OnFocusChangeListener {
    private SipEditText owner;
    SipFocusListener(SipEditText owner) {
        this.owner = owner;
    }
    //焦点变化时显示或隐藏键盘
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        //如果控件获得焦点，显示键盘
        if(hasFocus){
            owner.requestKeyboard();
        }else{
            owner.dismissKeyboard();
        }
    }
}
