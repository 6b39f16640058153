package me.galnetra.android.freezer.support;

import android.app.Activity;
import android.os.Bundle;

/**
 * The main screen leaves through this screen, which shows nothing and finishes at once.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
