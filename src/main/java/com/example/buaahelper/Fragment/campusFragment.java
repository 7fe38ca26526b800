/*
 * Shows the campus tab: a header title and five rows, each with a text label and a click that
 * opens its own activity. Every row includes the same row layout, so the shared ids id_row and
 * id_text_left are looked up inside each row's own container to reach the right view. A single
 * helper turns each click into an explicit intent for the target activity class.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.buaahelper.Activity.appealActivity;
import com.example.buaahelper.Activity.campusMapActivity;
import com.example.buaahelper.Activity.gradeActivity;
import com.example.buaahelper.Activity.informActivity;
import com.example.buaahelper.Activity.schoolBusActivity;
import com.example.buaahelper.R;

public class campusFragment extends Fragment{
	
	private TextView textViewOfMiddle;
	private RelativeLayout relativelayoutOfAppeal;
	private RelativeLayout relativelayoutOfInform;
	private RelativeLayout relativelayoutOfGrade;
	private RelativeLayout relativelayoutOfMap;
	private RelativeLayout relativelayoutOfSchoolBus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_of_campus, container,false);
		
		//get views
		textViewOfMiddle=(TextView) view.findViewById(R.id.id_text_middle);
		// The header text view is shared by the tab layouts, so the campus title is set here in
		// code.
		textViewOfMiddle.setText("校园");
		
		// findViewById on the whole view would return the first row with id_row, so each lookup
		// starts from the row's container id to get that row's own layout.
		relativelayoutOfAppeal=(RelativeLayout) view.findViewById(R.id.id_row_appeal).findViewById(R.id.id_row);
		relativelayoutOfInform=(RelativeLayout) view.findViewById(R.id.id_row_inform).findViewById(R.id.id_row);
		relativelayoutOfGrade=(RelativeLayout) view.findViewById(R.id.id_row_grade).findViewById(R.id.id_row);
		relativelayoutOfMap=(RelativeLayout) view.findViewById(R.id.id_row_map).findViewById(R.id.id_row);
		relativelayoutOfSchoolBus=(RelativeLayout) view.findViewById(R.id.id_row_schoolbus).findViewById(R.id.id_row);
		
		//add click listeners
		relativelayoutOfAppeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each listener passes only its target class, and the helper builds and starts the
				// intent.
				setActivitySkip(appealActivity.class);
			}
		});
		
		relativelayoutOfInform.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setActivitySkip(informActivity.class);
			}
		});
		
		relativelayoutOfGrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setActivitySkip(gradeActivity.class);
			}
		});
		
		relativelayoutOfMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setActivitySkip(campusMapActivity.class);
			}
		});
		
		relativelayoutOfSchoolBus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setActivitySkip(schoolBusActivity.class);
			}
		});
		
		((TextView) view.findViewById(R.id.id_row_appeal).findViewById(R.id.id_text_left)).setText("ihome诉求");
		((TextView) view.findViewById(R.id.id_row_inform).findViewById(R.id.id_text_left)).setText("新闻");
		((TextView) view.findViewById(R.id.id_row_grade).findViewById(R.id.id_text_left)).setText("成绩");
		((TextView) view.findViewById(R.id.id_row_map).findViewById(R.id.id_text_left)).setText("地图");
		((TextView) view.findViewById(R.id.id_row_schoolbus).findViewById(R.id.id_text_left)).setText("校车时间");
		
		return view;
	}
	
	//跳转activity
	private void setActivitySkip(Class activity){
		// The intent is built from the host activity; it is only called from clicks, while the
		// fragment is attached and getActivity is not null.
		Intent intent =new Intent(getActivity(), activity);
		// The new activity is started on top of the host, so pressing back returns to this tab.
		startActivity(intent);
	}

		
}
