/*
 * Fills a list of course grades from userInformation.getGrade. Each record becomes a map, and a
 * SimpleAdapter binds two fields of it to the list item layout. When there are no grades, a blank
 * placeholder layout is shown instead and the list gets no adapter.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.generalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class gradeActivity extends Activity {

	private ImageView imageOfBack;
	private ListView mListView;
	private RelativeLayout relativelayout_blank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_grade);
		
		mListView = (ListView)this.findViewById(R.id.id_listview_grade);
		
		relativelayout_blank = (RelativeLayout)this.findViewById(R.id.id_relativelayout_blank);
		
		this.imageOfBack = (ImageView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		this.imageOfBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		new userInformation();
		generalClass.data_grade[] mData = userInformation.getGrade();
		
		mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					}
				});
		
		// A null array and an empty array are treated the same way and both show the placeholder.
		if(mData==null||mData.length==0){
			relativelayout_blank.setVisibility(View.VISIBLE);
		}else {
			// Each map also carries credit and time, but only name and score are bound by the
			// adapter below.
			ArrayList<HashMap<String, Object>> listItem 
				= new ArrayList<HashMap<String, Object>>();
			for(int i = 0; i < mData.length; i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", mData[i].name);
				map.put("score", mData[i].score);
				map.put("credit",mData[i].credit);
				map.put("time", mData[i].time);
				listItem.add(map);
			}
			
			// The from and to arrays pair up by position: name goes to id_text_left and score to
			// id_text_right_single.
			SimpleAdapter listItemAdapter = new SimpleAdapter(
					this,
					listItem,
					R.layout.listitem_of_grade,
					new String[]{
							"name","score"
					},
					new int[]{
							R.id.id_text_left, R.id.id_text_right_single
					}
			);
			mListView.setAdapter(listItemAdapter);
		}
	}

}
