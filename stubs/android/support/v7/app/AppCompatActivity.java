// Stand-in for appcompat-v7's AppCompatActivity: that library is served only as an AAR,
// which Maven puts on no class path. It is a plain Activity and adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
