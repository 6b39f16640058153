/*
 * Lets the user draw a new pattern, stores it through PatternLock in place of any earlier one, and
 * then closes.
 */
package me.galnetra.android.freezer.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import me.galnetra.android.freezer.BaseActivity;
import me.galnetra.android.freezer.R;

/**
 * Sets a new pattern: the one drawn is stored and the screen closes.
 */
public class PatternActivity extends BaseActivity {

    /**
     * Opened as a plain activity that returns no result; callers can check
     * PatternLock.isPatternSet afterwards.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PatternActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        setTitle(R.string.pattern_draw_new);
        PatternView patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                // The first pattern drawn is saved at once, with no confirmation step. PatternView
                // reports only non-empty patterns, so at least one cell is always stored.
                PatternLock.setPattern(PatternActivity.this, pattern);
                Toast.makeText(getApplicationContext(), R.string.pattern_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
