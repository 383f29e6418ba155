/*
 * Filters accessibility events for a SipEditText. Text-selection-change and text-change events
 * reach the accessibility framework only when the owner's keyboard exists and reports
 * accessibility as enabled; all other event types pass through unchanged. The checked and
 * unchecked send paths apply the same rule.
 */
package secure.keyboard.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

@SuppressWarnings("ALL")
final class SipAccessibilityDelegate extends View.AccessibilityDelegate {

    //所属的输入框
    private SipEditText owner;
    SipAccessibilityDelegate(SipEditText owner) {
        super();
        this.owner = owner;
    }

    //仅在启用无障碍时发送文本选择变化事件
    @Override
    public final void sendAccessibilityEvent(View host, int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
            // A keyboard that is still null suppresses these events as well.
            if (owner.keyboard != null && owner.keyboard.isAccessibilityEnabled()) {
                super.sendAccessibilityEvent(host, eventType);
            }
        } else {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

    //仅在启用无障碍时发送文本变化事件
    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            if (owner.keyboard != null && owner.keyboard.isAccessibilityEnabled()) {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        } else {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }
}
