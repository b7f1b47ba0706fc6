/*
 * Stand-in for the arcade emulator, which is not rebuilt here: a plain Activity that shows the
 * jsonData extra it was started with (ROM path, start mode, user and room settings).
 */
package com.calrarex.arc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("jsonData"));
		setContentView(text);
	}
}
