package android.support.v7.app;

// Stand-in for the Android support library's AppCompatActivity (not on Maven Central): a plain Activity,
// since its subclasses use nothing beyond android.app.Activity.

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
