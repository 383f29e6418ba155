// Stand-in for Flutter's io.flutter.embedding.android.FlutterFragmentActivity: the activity that
// hosts a FlutterEngine. onCreate creates the engine, lets the subclass configure it, and shows
// the view that platform views are placed in.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        flutterEngine = new FlutterEngine(this, container);
        configureFlutterEngine(flutterEngine);
        setContentView(container);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
