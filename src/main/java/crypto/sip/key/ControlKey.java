package crypto.sip.key;

/** A function key: delete, capslock, switch, back, space, clear or close. */
public final class ControlKey extends KeyAction {

    ControlKey(int operation, int targetId, String[] descriptions) {
        super(operation, targetId, descriptions);
    }
}
