/*
 * Shows the details of one class taken from the launching intent's extras: the name goes in the
 * title bar, and room, teacher and time go in three rows. The three rows share one row layout, so
 * each child view is found through its row container. The forward-arrow images of the rows are
 * hidden.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.R;

public class classDetailsActivity extends Activity {

	private ImageView imageOfBack;
	private TextView textViewOfTitle;
	private TextView textViewOfRoom;
	private TextView textViewOfTeacher;
	private TextView textViewOfTime;
	private TextView textViewOfRoomContent;
	private TextView textViewOfTeacherContent;
	private TextView textViewOfTimeContent;
	private ImageView imageViewOfRoom;
	private ImageView imageViewOfTeacher;
	private ImageView imageViewOfTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_of_classdetails);
		
		// getExtras returns null when the intent carries no extras, so the caller must supply the
		// name, room, weekday, long and teacher keys.
		Bundle bundle = getIntent().getExtras();
		
		imageOfBack = (ImageView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		imageOfBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		textViewOfTitle = (TextView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_text_left);
		textViewOfTitle.setText(bundle.getString("name"));
		
		// Each row includes the same child ids, so the lookup has to go through the row's own id
		// to reach the right text view.
		textViewOfRoom = (TextView)this.findViewById(R.id.id_row_room).findViewById(R.id.id_text_left);
		textViewOfTeacher = (TextView) this.findViewById(R.id.id_row_teacher).findViewById(R.id.id_text_left);
		textViewOfTime = (TextView) this.findViewById(R.id.id_row_time).findViewById(R.id.id_text_left);
		
		textViewOfRoom.setText("上课地点");
		textViewOfTeacher.setText("教师");
		textViewOfTime.setText("上课时间");
		
		textViewOfRoomContent = (TextView)this.findViewById(R.id.id_row_room).findViewById(R.id.id_text_right_single);
		textViewOfTeacherContent = (TextView)this.findViewById(R.id.id_row_teacher).findViewById(R.id.id_text_right_single);
		textViewOfTimeContent = (TextView)this.findViewById(R.id.id_row_time).findViewById(R.id.id_text_right_single);
		
		//show text_view
		textViewOfRoomContent.setVisibility(View.VISIBLE);
		textViewOfTeacherContent.setVisibility(View.VISIBLE);
		textViewOfTimeContent.setVisibility(View.VISIBLE);
		
		textViewOfRoomContent.setText(bundle.getString("room"));
		
		// A weekday of 1 to 7 picks a label starting with Monday. Any other value leaves temp
		// empty, so the time shows a leading space followed by the "long" string.
		String temp="";
		switch(bundle.getInt("weekday")) {
			case 1: temp="周一"; break;
			case 2: temp="周二"; break;
			case 3: temp="周三"; break;
			case 4: temp="周四"; break;
			case 5: temp="周五"; break;
			case 6: temp="周六"; break;
			case 7: temp="周日"; break;
		}
		textViewOfTimeContent.setText(temp+" "+bundle.getString("long"));
		
		//cut text if text too long
		String teacherString = bundle.getString("teacher");
		// A teacher string longer than 11 characters is cut just before its third space, and a
		// marker is added. For "Zhang Li Wang Zhao" (18 chars) the spaces are at 5, 8 and 13, and
		// num goes 1, 0, -1, so the cut at 13 gives "Zhang Li Wang 等". With fewer than three
		// spaces the string is left whole. The teacher extra must not be null.
		if(teacherString.length()>11) {
			int num = 2;
			for (int i=0;i<teacherString.length();i++) {
				if (teacherString.charAt(i)==' ')
					if (--num==-1) {
						teacherString = teacherString.substring(0,i)+" 等";
						break;
					}
			}
		}
		textViewOfTeacherContent.setText(teacherString);
		
		imageViewOfRoom = (ImageView)this.findViewById(R.id.id_row_room).findViewById(R.id.id_image_nextActivity);
		imageViewOfTeacher = (ImageView) this.findViewById(R.id.id_row_teacher).findViewById(R.id.id_image_nextActivity);
		imageViewOfTime = (ImageView) this.findViewById(R.id.id_row_time).findViewById(R.id.id_image_nextActivity);
		// Hides the arrow that the shared row layout carries.
		imageViewOfRoom.setVisibility(View.GONE);
		imageViewOfTeacher.setVisibility(View.GONE);
		imageViewOfTime.setVisibility(View.GONE);
	}
	
}
