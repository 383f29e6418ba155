/*
 * Holds an encrypted value and its key; the package-private setters let code in the same package
 * fill an instance that was built empty.
 */
package crypto.sip;

public class EncryptResult {

    private String data;
    private String key;

    public EncryptResult() {
    }

    public EncryptResult(String data, String key) {
        this.data = data;
        this.key = key;
    }

    final void setKey(String key) {
        this.key = key;
    }

    final void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getKey() {
        return key;
    }
}
