/*
 * Handles messages on the activity's thread; message 0x101 shows the signal-fault text in the
 * location field and clears the altitude field.
 */
package com.galravex.pacecount;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

	final MainActivity activity;
	
	MainHandler(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 0x101:
			activity.locationText.setText(R.string.signalfault);
			activity.altitudeText.setText("");
			break;
		}
		super.handleMessage(msg);
	}

}
