// Stand-in for appcompat-v7's AppCompatActivity, served only as an AAR that Maven puts on no
// class path: a plain Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty here, unlike the library class, which adds getSupportActionBar and a compat delegate.
 */
public class AppCompatActivity extends Activity {
}
