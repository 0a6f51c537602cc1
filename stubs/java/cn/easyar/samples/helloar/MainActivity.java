package cn.easyar.samples.helloar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the AR SDK's sample screen, which the app starts from its AR button. The real screen is a
 * native camera renderer that can't be had here; this one only shows that the AR screen is open.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("AR");
        setContentView(text);
    }
}
