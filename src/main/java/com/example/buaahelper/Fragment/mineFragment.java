/*
 * Shows the "me" page. onCreateView inflates the layout, labels the rows, and fills the name and
 * signature lines from the host activity's own preferences, shortening long values. Clicks on the
 * avatar, about-us and feedback rows are passed by view id to the host activity, which onAttach
 * requires to implement OnMineSelectedListener. onAttach runs before any click can arrive, so
 * mCallback is set by the time onClick uses it.
 */
package com.example.buaahelper.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.buaahelper.R;

public class mineFragment extends Fragment implements OnClickListener{
	/**
	 * Callback the host activity implements; buttonID is the view id of the clicked row:
	 * id_row_me, id_aboutus or id_feedback.
	 */
	public interface OnMineSelectedListener {
    public void onMineSelected(int buttonID);
    }
	
	private LinearLayout linearLayoutOfFeedback;
	private LinearLayout linearLayoutOfAboutus;
	private RelativeLayout relativeLayoutOfAvatar;
	
	private OnMineSelectedListener mCallback;
	private TextView textViewOfMiddle;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_mine,
				container,false);
		
		textViewOfMiddle = (TextView) view.findViewById(R.id.id_text_middle);
		textViewOfMiddle.setText("我");
		
		relativeLayoutOfAvatar = (RelativeLayout) view.findViewById(R.id.id_row_me);
		relativeLayoutOfAvatar.setOnClickListener(this);
		
		linearLayoutOfAboutus = (LinearLayout) view.findViewById(R.id.id_aboutus);
		linearLayoutOfAboutus.setOnClickListener(this);
		// Each row includes the same id_text_left, so the lookup starts from the row to reach that
		// row's own label.
		TextView textViewOfAboutus=(TextView) view.findViewById(R.id.id_aboutus).findViewById(R.id.id_text_left);
		textViewOfAboutus.setText("关于我们");
		
		linearLayoutOfFeedback = (LinearLayout) view.findViewById(R.id.id_feedback);
		linearLayoutOfFeedback.setOnClickListener(this);
		TextView textViewOfFeedback=(TextView) view.findViewById(R.id.id_feedback).findViewById(R.id.id_text_left);
		textViewOfFeedback.setText("问题反馈");
		
		// getPreferences gives a file private to the host activity, so values saved by
		// modifyFragment appear here only when both fragments are hosted by the same activity
		// class.
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		String defaultString = "未填写";
		String information = sharedPref.getString("NAME", defaultString);
		// A missing key already gets the default from getString; this line also replaces a stored
		// empty string, so the row never shows blank.
		if (information.isEmpty()) information = defaultString;
		TextView text_name = (TextView) view.findViewById(R.id.id_row_me).findViewById(R.id.id_text_name);
		// Names up to 10 characters show whole; for example, a 12-character name shows its first
		// 10 characters plus "...".
		if (information.length() <= 10) text_name.setText(information.substring(0, information.length()));
		else text_name.setText(information.substring(0, 10) + "...");
		
		// A stored empty signature leaves only the prefix, which then gets the placeholder.
		information = "个性签名：" + sharedPref.getString("AUTOGRAPH", defaultString);
		if (information.equals("个性签名：")) information = information + defaultString;
		text_name = (TextView) view.findViewById(R.id.id_row_me).findViewById(R.id.id_text_autograph);
		// Texts up to 15 characters show whole; longer ones become the first 15 plus "...".
		if (information.length() <= 15) text_name.setText(information.substring(0, information.length()));
		else text_name.setText(information.substring(0, 15) + "...");
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		// Ids not listed fall to default and are ignored.
		switch (view.getId()) {
		case R.id.id_row_me:
			mCallback.onMineSelected(R.id.id_row_me);
			break;
		case R.id.id_aboutus:
			mCallback.onMineSelected(R.id.id_aboutus);
			break;
		case R.id.id_feedback:
			mCallback.onMineSelected(R.id.id_feedback);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		try{
			mCallback = (OnMineSelectedListener) activity;
		}catch (ClassCastException e){
			// Rethrows with a message naming the activity, so a host that lacks the interface
			// fails at attach time instead of on the first click.
			throw new ClassCastException(activity.toString() + 
					" must implement OnMineSelectedListener");
		}
	}
}
