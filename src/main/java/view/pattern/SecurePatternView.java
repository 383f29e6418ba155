/*
 * Pattern view that reads an optional public key from the app manifest meta-data, fixes its
 * keyboard's output, crypt and random modes, and returns encrypted input wrapped in a small JSON
 * string. getEncryptData refuses input shorter than the configured minimum length and otherwise
 * adds the library version and a hash flag to the encrypted value.
 */
package view.pattern;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import crypto.sip.EncryptResult;
import app.keyboard.DisplayUtil;
import secure.keyboard.view.GridPasswordView;
import secure.keyboard.view.SipEditText;

public class SecurePatternView extends GridPasswordView {

    public SecurePatternView(Context context) {
        super(context);
        configureKeyboard();
    }

    private void configureKeyboard() {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled; without it the bundle would be
            // null.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null) {
                // A missing pub_key entry gives null, which is passed on like any other value.
                loadPublicKey(data.getString("pub_key"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No manifest key: the key has to be set through loadPublicKey
        }
        // Output mode 0, crypt mode 0 and random type 1 are set on this view's own keyboard each
        // time a view is constructed.
        keyboard.getSettings().setOutputMode(0);
        keyboard.setCryptMode(0);
        keyboard.getSettings().setRandomType(1);
    }

    @Deprecated
    public boolean inputEquals(SecurePatternView other) {
        return super.hasSameInputAs(other);
    }

    public boolean loadPublicKey(String publicKey) {
        return keyboard.loadKey(publicKey, 0);
    }

    @Override
    public EncryptResult getEncryptData() throws com.lorvatix.mobile.log.CodeException {
        // Fewer counted characters than the minimum raise a CodeException whose message is looked
        // up in the configured error language.
        if(keyboard.getCount() < keyboard.getSettings().getPasswordMinLength()) {
            throw new com.lorvatix.mobile.log.CodeException(537071617,
                    DisplayUtil.getErrorMessage(537071617, keyboard.getSettings().getErrorLanguage()));
        }
        EncryptResult data = keyboard.buildEncryptData();
        String value = data.getData();
        if(value != null) {
            StringBuilder sb = new StringBuilder();
            // Example: value abc, version v and hash mode 0 give
            // {"pwd":"abc","ver":"v","hash":false}; hash mode 1 drops the hash field.
            sb.append("{\"pwd\":\"").append(value).append("\"");
            sb.append(",\"ver\":\"").append(SipEditText.getVersion()).append("\"");
            if(keyboard.getSettings().getHashMode() == 1) {
                sb.append("}");
            } else {
                sb.append(",\"hash\":false}");
            }
            value = sb.toString();
        }
        // A null encrypted value is returned as null, with the key kept.
        return new EncryptResult(value, data.getKey());
    }
}
