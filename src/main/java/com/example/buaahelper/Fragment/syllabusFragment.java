/*
 * Shows the class timetable. onCreateView wires the title bar and a ScheduleView, and both
 * onCreateView and onResume pass the class data held by userInformation to getClassDataAndUpdate.
 * That method merges the raw entries with generalClass.combineClass, turns each entry that has a
 * start period into a ClassInfo, and hands the list to the ScheduleView. Tapping a class opens
 * classDetailsActivity with its details in a Bundle; tapping the left title text opens
 * jiaoWuLoginActivity.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.buaahelper.Activity.classDetailsActivity;
import com.example.buaahelper.Activity.jiaoWuLoginActivity;
import com.example.buaahelper.Information.ClassInfo;
import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.generalClass;
import com.example.buaahelper.Tools.generalClass.data_vector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class syllabusFragment extends Fragment{
	private ScheduleView scheduleView;
	private TextView textViewOfLeft;
	private TextView textViewOfMiddle;
	private TextView textViewOfRight;
	
	/**
	 * -1 marks the week number as not yet computed; getClassDataAndUpdate fills it once.
	 */
	private int presentWeekNum=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_syllabus,
				container,false);
		
		textViewOfMiddle = (TextView) view.findViewById(R.id.id_titlebar).findViewById(R.id.id_text_middle);
		textViewOfMiddle.setText("课程表");
		
		textViewOfRight = (TextView) view.findViewById(R.id.id_titlebar).findViewById(R.id.id_text_right);
		textViewOfRight.setVisibility(View.GONE);
		
		textViewOfLeft = (TextView) view.findViewById(R.id.id_titlebar).findViewById(R.id.id_text_left);
		textViewOfLeft.setVisibility(View.VISIBLE);
		// Opens the login page; onResume reloads the timetable when the user returns from it.
		textViewOfLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),jiaoWuLoginActivity.class);
				startActivity(intent);
			}
		});
		
		scheduleView = (ScheduleView) view.findViewById(R.id.scheduleView);
		scheduleView.setOnItemClassClickListener(new ScheduleView.OnItemClassClickListener() {

			@Override
			public void onClick(ClassInfo classInfo) {
				Bundle bundle = new Bundle();
				bundle.putString("room", classInfo.getClassRoom());
				bundle.putString("name", classInfo.getClassname());
				bundle.putString("teacher", classInfo.getTeacher());
				bundle.putInt("weekday", classInfo.getWeekday());
				// Builds the period range from the start and length; for example, start 3 and
				// length 2 gives "3-4" followed by the period suffix.
				bundle.putString("long",Integer.toString(classInfo.getFromClassNum()) + "-" + Integer.toString(classInfo.getClassNumLen() + classInfo.getFromClassNum() - 1) + "节");
				Intent intent = new Intent(getActivity(),classDetailsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		
		userInformation userInformation = new userInformation();
		// With no class data, the ScheduleView is left as laid out.
		if(userInformation.getTempOfClass() != null){
    		getClassDataAndUpdate(userInformation.getTempOfClass());
    	}
		
		return view;
	}
	
	private void getClassDataAndUpdate(data_vector[] data_in){
		// Null or empty input returns before anything is computed, leaving the current list in
		// place.
		if(data_in == null || data_in.length == 0){
			return;
		}
		
    	int i;
    	
    	if(presentWeekNum == -1) getPresentWeekNum();
    	
    	generalClass tempgeneralClass = new generalClass();
		
		// The merged entries, not the raw array, become the classes shown.
		List<data_vector> list = tempgeneralClass.combineClass(data_in);
		
		ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
		for(i=0;i<list.size();++i){
			// Entries whose start period parses to -1 are skipped. jie, se and day must be integer
			// text, since Integer.valueOf throws on anything else.
			if(Double.valueOf(list.get(i).jie) != -1){
				ClassInfo tempclass = new ClassInfo();
    			tempclass.setClassname(list.get(i).name);
    			// se is the number of periods, so the class ends at jie + se - 1.
    			tempclass.setFromClassNum(Integer.valueOf(list.get(i).jie));
    			tempclass.setClassNumLen(Integer.valueOf(list.get(i).se));
    			tempclass.setClassRoom(list.get(i).classroom);
    			tempclass.setWeekday(Integer.valueOf(list.get(i).day));
                tempclass.setTeacher(list.get(i).teacher);
                classList.add(tempclass);
			}
		}
		
	    // Replaces the whole list the view shows.
	    scheduleView.setClassList(classList);
	}
	
	@Override
	public void onResume(){
		// Runs each time the fragment resumes, including right after onCreateView on first
		// display, so the list is built twice then.
		userInformation userInformation = new userInformation();
		if(userInformation.getTempOfClass() != null){
    		getClassDataAndUpdate(userInformation.getTempOfClass());
    	}
		super.onResume();
	}
	
	private boolean isInThisWeek(String time) {
		  boolean isWeekInThisWeek = true;
		  if (!time.isEmpty()) {
		   int startWeek = Integer.valueOf(time.substring(0, time.indexOf("-")));
		   int endWeek = Integer.valueOf(time.substring(time.indexOf("-") + 1,
		     time.indexOf("周")));

		   if (startWeek > this.presentWeekNum || this.presentWeekNum > endWeek) {
			   isWeekInThisWeek = false;
		   }
		  }
		  return isWeekInThisWeek;
	}
	
	private void getPresentWeekNum(){
    	Calendar c = Calendar.getInstance();
    	c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	//year
    	String year = String.valueOf(c.get(Calendar.YEAR)); 
    	//month
    	String month = String.valueOf(c.get(Calendar.MONTH)+ 1); 
    	//date
    	String day = String.valueOf(c.get(Calendar.DATE));
    	//week
    	String weekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
    	
    	presentWeekNum = 5;
    }
}
