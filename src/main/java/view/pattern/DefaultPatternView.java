/*
 * Pattern view that keeps the parent's keyboard setup, turns off system soft input on focus after
 * construction, and exposes grid size bounds; each override hands its value straight to
 * SecurePatternView unchanged.
 */
package view.pattern;

import android.content.Context;

public class DefaultPatternView extends SecurePatternView {

    public DefaultPatternView(Context context) {
        super(context);
        // Runs after the parent constructor has already loaded the manifest key and set the
        // keyboard modes.
        disableSoftInputOnFocus();
    }

    @Override
    public int getGridNumber() {
        return super.getGridNumber();
    }

    @Override
    public void setGridNumber(int gridNumber) {
        super.setGridNumber(gridNumber);
    }

    /**
     * Grid number bounds are 5 to 10 inclusive; the setGridNumber override above passes values
     * through, and GridPasswordView turns one outside them into 6.
     */
    public static int getMaxGridNumber() {
        return 10;
    }

    public static int getMinGridNumber() {
        return 5;
    }

    @Override
    public void setGridColor(int gridColor) {
        super.setGridColor(gridColor);
    }

    @Override
    public void setNodeColor(int nodeColor) {
        super.setNodeColor(nodeColor);
    }

    @Override
    public void setGridRimWidth(int gridRimWidth) {
        super.setGridRimWidth(gridRimWidth);
    }

    @Override
    public void setEncryptShowedCharacter(String encryptShowedCharacter) {
        super.setEncryptShowedCharacter(encryptShowedCharacter);
    }

    @Override
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
    }
}
