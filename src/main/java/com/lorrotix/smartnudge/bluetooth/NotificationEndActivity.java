/*
 * Screen for ending notifications. On creation it clears every notification this app has posted,
 * then wires a button that closes the screen.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class NotificationEndActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notiend);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll runs before the button is wired, so the notifications disappear even if the
		// user never taps it.
		notificationManager.cancelAll();

		Button endButton = (Button) findViewById(R.id.end);
		endButton.setOnClickListener(new NotificationEndClickListener(this));
	}

}
