/*
 * Supplies the campus map screen by inflating its layout, passing false so the fragment system
 * attaches the view to the container itself.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.buaahelper.R;

/**
 * 校园地图
 */
public class mapFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_of_map, container, false);
	}
}
