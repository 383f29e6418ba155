package secure.keyboard.view;

public interface KeyFilter {
    boolean acceptKey(SipEditText controlWrapper, String data);
}
