/*
 * Hosts a single map fragment, placing it in the id_contentofmap container with one replace
 * transaction when the activity is created.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.example.buaahelper.Fragment.mapFragment;
import com.example.buaahelper.R;

public class campusMapActivity extends Activity {

	/**
	 * A new instance is built for each activity instance and is swapped in by the replace below.
	 */
	private mapFragment contentOfCampusMap = new mapFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_of_campusmap);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.id_contentofmap, contentOfCampusMap);
		transaction.commit();
		
	}
	

}
