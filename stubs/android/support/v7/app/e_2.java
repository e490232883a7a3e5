package android.support.v7.app;

/**
 * Stand-in for an activity base the code names e_2 in the support library's appcompat package
 * (an obfuscated name appcompat-v7 28.0.0 does not hold); the meeting SettingActivity extends it.
 * It is an AppCompatActivity with nothing added.
 */
public class e_2 extends AppCompatActivity {
}
