// Stand-in for androidx.fragment.app.FragmentActivity, which no reachable registry serves: the
// project only needs it as the activity type that the biometric prompt is shown over.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
