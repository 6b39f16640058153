/*
 * Collects the licence key typed by the user, stores it through AppPreferences, and hands over to
 * MainActivity, finishing itself on the way out.
 */
package me.galnetra.android.freezer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.util.AppPreferences;

/**
 * Asks for the Knox licence key: the key entered is stored and the main screen opens, which
 * activates it.
 */
public class EnterKeyActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EnterKeyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_key);
        setTitle(R.string.enter_key_title);
        final EditText keyInput = (EditText) findViewById(R.id.key_input);
        findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed before the key is stored, so a key pasted with
                // a trailing space or newline is saved without it. An empty field stores an empty
                // string.
                AppPreferences.setKnoxKey(EnterKeyActivity.this, keyInput.getText().toString().trim());
                MainActivity.start(EnterKeyActivity.this);
                // finish() comes after MainActivity is started, so Back from the main screen does
                // not return to this key screen.
                finish();
            }
        });
    }
}
