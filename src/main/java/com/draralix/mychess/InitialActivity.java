/*
 * Start screen whose three buttons each open GamePlayScreen with a role in the intent. Host sets
 * isServer, join sets neither flag, and host-for-iOS sets only isIos. The text of the address
 * field goes along with every role.
 */
package com.draralix.mychess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Start screen: host a game (white), join one at the typed address (black), or host for an iOS
 * opponent.
 */
public class InitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
    }

    public void hostGame(View view) {
        startGame(true, false);
    }

    public void joinGame(View view) {
        startGame(false, false);
    }

    /**
     * isServer is false here, yet the iOS test in GameEndTest shows the game screen still
     * listening for the peer.
     */
    public void hostForIos(View view) {
        startGame(false, true);
    }

    private void startGame(boolean isServer, boolean isIos) {
        Intent intent = new Intent(this, GamePlayScreen.class);
        intent.putExtra("isServer", isServer);
        intent.putExtra("isIos", isIos);
        // Read at tap time, so whatever the field holds then is sent, even an empty string.
        intent.putExtra("serverAddress",
                ((EditText) findViewById(R.id.et_server_address)).getText().toString());
        startActivity(intent);
    }
}
