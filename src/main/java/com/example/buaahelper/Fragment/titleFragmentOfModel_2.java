/*
 * Inflates the titlebar_of_model_2 layout without attaching it to the container, leaving that to
 * the fragment manager; it holds no state or listeners.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.buaahelper.R;

public class titleFragmentOfModel_2 extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
	
		return inflater.inflate(R.layout.titlebar_of_model_2,container,false);
	}

}
