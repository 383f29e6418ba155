/*
 * Builds the strip shown above the secure keyboard: a top divider, a centered logo, and a
 * right-aligned separator followed by the done label. Every size is derived from
 * getDesignatedHeight, which is a fixed share of the edit text's key area height. The three
 * CloseButton listeners reach back into this class's package-private fields to recolor the label,
 * send announcements and close the keyboard. setTheme recolors the views, rebinds those listeners
 * with the new theme and reloads the logo.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secure.keyboard.view.SipEditText;
import crypto.sip.ThemeColor;
import app.icons.EncodedIcons;
import crypto.sip.view.BaseKeyboardView;

/** Top bar above the soft keyboard: logo in the center, "完成" (Done) label on the right, both
 *  colored to match the current theme. */
public final class KeyboardToolbar extends BaseKeyboardView {

    /**
     * Toolbar height as a share of the key area height; for example, a 540 px key area gives
     * (int)(540 × 0.2037) = 109 px.
     */
    private static final double TOOLBAR_SIZE_RATIO = 0.2037;

    private static void setAccessibilityImportant(View v, boolean important) {
        if(v == null) {
            return;
        }
        // setImportantForAccessibility exists from API 16, so on older versions the call is
        // skipped and the view keeps its default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setImportantForAccessibility(important ?
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES :
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    final AccessibilityManager accessibilityManager;
    Context context;
    SipEditText editText;
    private View topDivider;
    TextView doneButton;
    private String doneText = "完成";
    private ImageView logoView;
    private BitmapDrawable logoDrawable;
    private View separatorView;
    /**
     * While this is true, neither setTheme nor the touch listener changes the done label's text
     * color.
     */
    boolean colorLocked;
    /**
     * The hover listener checks this before announcing; change it through setAccessibilityEnabled
     * so that the label's accessibility importance follows.
     */
    boolean accessibilityEnabled = true;

    /**
     * editText must not be null here: the logo load below calls getDisplayMode() on it, although
     * getDesignatedHeight itself tolerates null.
     */
    public KeyboardToolbar(Context context, SipEditText editText) {
        super(context, null);
        this.context = context;
        this.editText = editText;
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        setBackgroundColor(0xFFFFFFFF);

        topDivider = new View(getContext());
        topDivider.setBackgroundColor(0xFFE8E8E8);
        RelativeLayout.LayoutParams topDividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPxInt(getContext(), 1));
        topDividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(topDivider, topDividerParams);

        // 品牌 logo,居中
        double logoScale = getDesignatedHeight() / 88.0;
        logoDrawable = (BitmapDrawable) EncodedIcons.getDrawable(getContext(), "logo_image",
                logoScale, logoScale, editText.getDisplayMode());
        logoView = new ImageView(getContext());
        logoView.setImageDrawable(logoDrawable);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(logoDrawable.getBounds().width(),
                logoDrawable.getBounds().height());
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(logoView, lparams);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER);

        // The right-side container fills the toolbar height, so its CENTER gravity centers the
        // separator and the label vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightLayout, params);

        int designatedHeight = getDesignatedHeight();
        double relativeSize = designatedHeight / 88.0;
        double rightPaddingDp;
        if (DisplayUtil.isTablet(getContext())) {
            rightPaddingDp = 16;
        } else {
            rightPaddingDp = 12;
        }
        separatorView = new View(getContext());
        separatorView.setBackgroundColor(0xFFAAAAAA);
        // The separator is 1 dp wide and 32 × relativeSize pixels tall; for example, 32 × 1.2386
        // gives 39 px.
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPxInt(getContext(), 1), (int)(32 * relativeSize));
        sepParams.rightMargin = DisplayUtil.dpToPx(getContext(), rightPaddingDp);
        rightLayout.addView(separatorView, sepParams);

        doneButton = new TextView(getContext());
        doneButton.setText(doneText);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(0xFF1953A2);
        doneButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        double density = getContext().getResources().getDisplayMetrics().density;
        // The label size is converted from pixels back to dp as relativeSize / density × 36 (40 on
        // tablets), truncated to an int; for example, 1.2386 / 3.0 × 36 = 14.86, which becomes 14
        // dp.
        int size = (int) (relativeSize / density * (DisplayUtil.isTablet(getContext()) ? 40 : 36));
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.rightMargin = DisplayUtil.dpToPx(getContext(), rightPaddingDp);
        rightLayout.addView(doneButton, btnParams);

        setAccessibilityImportant(doneButton, accessibilityEnabled);
        // The listeners start with LIGHT to match the light colors set above, and setTheme
        // replaces them.
        bindListeners(ThemeColor.LIGHT);
    }

    private void bindListeners(ThemeColor style) {
        doneButton.setOnTouchListener(new CloseButtonTouchListener(this, style));
        doneButton.setOnHoverListener(new CloseButtonHoverListener(this));
        doneButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    @Override
    public final void setTheme(ThemeColor style) {
        // Any style other than LIGHT gets the dark colors, and the top divider becomes
        // transparent.
        if(style == ThemeColor.LIGHT) {
            setBackgroundColor(0xFFFFFFFF);
            if(!colorLocked) {
                doneButton.setTextColor(0xFF1953A2);
            }
            topDivider.setBackgroundColor(0xFFE8E8E8);
        }
        else{
            setBackgroundColor(0xFF141414);
            if(!colorLocked) {
                doneButton.setTextColor(0xFFFFFFFF);
            }
            topDivider.setBackgroundColor(0x00000000);
        }
        // Rebinding is needed because the touch listener keeps the theme it was built with and
        // uses it to choose the pressed color.
        bindListeners(style);
        // 跟随主题重取 logo。
        double logoScale = getDesignatedHeight() / 88.0;
        // The logo is reloaded with the theme style instead of the edit text's display mode. This
        // replaces any logo set through setLogo but leaves the view's visibility unchanged.
        BitmapDrawable d = (BitmapDrawable) EncodedIcons.getDrawable(
                getContext(), "logo_image", logoScale, logoScale, style);
        logoDrawable = d;
        logoView.setImageDrawable(d);
    }

    public final TextView getDoneButton() {
        return doneButton;
    }

    /** Replace the bundled logo; pass {@code null} to hide it. */
    public final void setLogo(BitmapDrawable logo) {
        // GONE frees the logo's space in the layout; the view keeps its old image until a non-null
        // logo is passed.
        if(logo == null) {
            logoDrawable = null;
            logoView.setVisibility(View.GONE);
        }
        else{
            logoDrawable = logo;
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(logo);
        }
    }


    @Override
    public final int getDesignatedHeight() {
        // Without an edit text the height is 0.
        if(this.editText != null) {
            return (int) (this.editText.getKeyAreaHeight() * TOOLBAR_SIZE_RATIO);
        }
        return 0;
    }

    public final void setDoneText(String doneText) {
        this.doneText = doneText;
        doneButton.setText(doneText);
    }


    /**
     * Also switches the done label's accessibility importance, so screen readers skip the label
     * while this is disabled.
     */
    public final void setAccessibilityEnabled(boolean enabled) {
        accessibilityEnabled = enabled;
        setAccessibilityImportant(doneButton, accessibilityEnabled);
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Events raised by the toolbar carry its own class and package names, the same ones the
        // hover listener sets.
        super.onInitializeAccessibilityEvent(event);
        event.setEnabled(true);
        event.setClassName(KeyboardToolbar.class.getName());
        event.setPackageName(getContext().getPackageName());
    }

}
