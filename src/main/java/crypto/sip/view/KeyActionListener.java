package crypto.sip.view;

import crypto.sip.key.KeyAction;

/** What a KeyPanel reports of the touches on its keys. */
public interface KeyActionListener {

    /** A finger went down on a key. */
    void onKeyPress(KeyAction action);

    /** The finger was lifted from a key: the key takes effect. */
    void onKeyRelease(KeyAction action);

    /** The gesture was cancelled on a key. */
    void onKeyCancel(KeyAction action);

    /** A held key repeats (the delete key). */
    void onKeyRepeat(KeyAction action);

    /** The finger slid from one key to another. */
    void onKeyChanged(KeyAction oldAction, KeyAction newAction);
}
