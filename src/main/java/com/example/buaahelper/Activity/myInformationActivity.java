/*
 * Inflates the personal-information layout and calls setDefaultInformation, which does nothing, so
 * the screen shows only what the layout defines.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.buaahelper.R;

public class myInformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_of_myinformation);
		
		setDefaultInformation();
	}

	private void setDefaultInformation() {
		
		
		
	}
	
	
}
