/*
 * Builds the "about us" page, with a title, a back button and seven rows that each show one team
 * member's name, school and role. Each row's arrow image is hidden, and no click listener is set
 * on the rows. A click on the back button is passed to the host activity through
 * OnAboutusSelectedListener. onAttach casts the host to that interface, so the host must implement
 * it. Because onAttach runs before onCreateView, mCallback is set before any click can arrive.
 */
package com.example.buaahelper.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.R;

public class aboutUsFragment extends Fragment implements OnClickListener{
	private TextView textViewOfLeft;
	private View buttonOfBack;
	/**
	 * The host activity, stored in onAttach and called when the back button is clicked.
	 */
	private OnAboutusSelectedListener mCallback;
	/**
	 * The host activity implements this to decide what happens when the page is left.
	 */
	public interface OnAboutusSelectedListener {
		public void onAboutusSelected();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to container to the fragment framework.
		View view = inflater.inflate(R.layout.fragment_of_aboutus, container, false);
		textViewOfLeft = (TextView) view.findViewById(R.id.id_text_left);
		textViewOfLeft.setText("关于我们");
		textViewOfLeft.setVisibility(View.VISIBLE);
		// The back image sits inside the included title bar, so it is found through the title
		// bar's id.
		buttonOfBack = view.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		buttonOfBack.setOnClickListener(this);
		
		// Every row uses the same inner ids, so each lookup first selects the row by its own id.
		TextView text1 = (TextView)view.findViewById(R.id.id_row1).findViewById(R.id.id_text_left);
		text1.setText("李明博士 计算机学院 产品负责人");
		ImageView imageOfRow1 = (ImageView)view.findViewById(R.id.id_row1).findViewById(R.id.id_image_nextActivity);
		// Hidden with INVISIBLE rather than GONE, so the row keeps its layout space.
		imageOfRow1.setVisibility(View.INVISIBLE);
		TextView text2 = (TextView)view.findViewById(R.id.id_row2).findViewById(R.id.id_text_left);
		text2.setText("周华 吴静 计算机学院 技术负责人");
		ImageView imageOfRow2 = (ImageView)view.findViewById(R.id.id_row2).findViewById(R.id.id_image_nextActivity);
		imageOfRow2.setVisibility(View.INVISIBLE);
		TextView text3 = (TextView)view.findViewById(R.id.id_row3).findViewById(R.id.id_text_left);
		text3.setText("陈光 软件学院 后台工程师");
		ImageView imageOfRow3 = (ImageView)view.findViewById(R.id.id_row3).findViewById(R.id.id_image_nextActivity);
		imageOfRow3.setVisibility(View.INVISIBLE);
		TextView text4 = (TextView)view.findViewById(R.id.id_row4).findViewById(R.id.id_text_left);
		text4.setText("刘洋 计算机学院 android工程师");
		ImageView imageOfRow4 = (ImageView)view.findViewById(R.id.id_row4).findViewById(R.id.id_image_nextActivity);
		imageOfRow4.setVisibility(View.INVISIBLE);
		TextView text5 = (TextView)view.findViewById(R.id.id_row5).findViewById(R.id.id_text_left);
		text5.setText("何平 计算机学院 android工程师");
		ImageView imageOfRow5 = (ImageView)view.findViewById(R.id.id_row5).findViewById(R.id.id_image_nextActivity);
		imageOfRow5.setVisibility(View.INVISIBLE);
		TextView text6 = (TextView)view.findViewById(R.id.id_row6).findViewById(R.id.id_text_left);
		text6.setText("许晴 计算机学院 android工程师");
		ImageView imageOfRow6 = (ImageView)view.findViewById(R.id.id_row6).findViewById(R.id.id_image_nextActivity);
		imageOfRow6.setVisibility(View.INVISIBLE);
		TextView text7 = (TextView)view.findViewById(R.id.id_row7).findViewById(R.id.id_text_left);
		text7.setText("杨帆 新媒体艺术与设计学院 UI设计师");
		ImageView imageOfRow7 = (ImageView)view.findViewById(R.id.id_row7).findViewById(R.id.id_image_nextActivity);
		imageOfRow7.setVisibility(View.INVISIBLE);
		
		return view;

	}
	
	@Override
	public void onClick(View view){
		// Only the back button has this listener, so every click here means leave the page.
		mCallback.onAboutusSelected();
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
            mCallback = (OnAboutusSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host that lacks the interface fails at attach
            // time.
            throw new ClassCastException(activity.toString() + " must implement OnAboutusSelectedListener");
        }
	}

}
