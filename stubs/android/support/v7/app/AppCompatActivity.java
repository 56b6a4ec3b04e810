// Stand-in for appcompat-v7's AppCompatActivity (not served by any registry): a plain Activity.
package android.support.v7.app;

/**
 * Unlike appcompat's class, which extends FragmentActivity and adds getSupportActionBar, this has
 * no members of its own.
 */
public class AppCompatActivity extends android.app.Activity {
}
