/*
 * Edits one profile field and saves it to the host activity's preferences. newInstance stores a
 * view id in the arguments. onCreateView reads it back to choose the hint, stored value and input
 * type for the single EditText, and onClick reads it again to pick the preference key to write.
 * Both the back button and the save text hide the keyboard and then call onModifySelected on the
 * host, which onAttach requires to implement OnModifySelectedListener; only save writes first.
 */
package com.example.buaahelper.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.buaahelper.R;

public class modifyFragment extends Fragment implements OnClickListener{
	/**
	 * Called when the user leaves the page, whether or not the field was saved.
	 */
	public interface OnModifySelectedListener {
	    public void onModifySelected();
	    }
	
	/**
	 * Argument key holding the view id of the field being edited.
	 */
	private static final String NUM = "num";
	
	private OnModifySelectedListener mCallback;
	private TextView textViewOfLeft;
	private TextView textViewOfRight;
	private View buttonOfBack;
	
	private EditText editText;
	
	/**
	 * num must be id_name, id_autograph, id_timeofenrollment or id_college for a field to be shown
	 * and saved; any other value leaves the EditText unbound.
	 */
	public static Fragment newInstance(int num) {
		Fragment fragment = new modifyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(NUM, num);
		fragment.setArguments(bundle);
		return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_modify,
				container,false);
		textViewOfLeft = (TextView) view.findViewById(R.id.id_text_left);
		textViewOfLeft.setText("Back");
		
		textViewOfRight = (TextView) view.findViewById(R.id.id_text_right);
		textViewOfRight.setVisibility(View.VISIBLE);
		textViewOfRight.setText("保存");
		textViewOfRight.setOnClickListener(this);
		
		buttonOfBack = view.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		buttonOfBack.setOnClickListener(this);
		
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		// Empty default, so a field that was never saved opens with an empty box and its hint
		// visible.
		String defaultString = "";
		int Num = 0;
		Bundle bundle = this.getArguments();
		// getArguments is only filled when the fragment was built through newInstance.
		Num = bundle.getInt(NUM);
		
		switch (Num) {
		case R.id.id_name:
			editText = (EditText) view.findViewById(R.id.id_editText_modify);
			editText.setHint("姓名");
			editText.setText(sharedPref.getString("NAME", defaultString));
			break;
			
		case R.id.id_autograph:
			editText = (EditText) view.findViewById(R.id.id_editText_modify);
			editText.setHint("个性签名");
			editText.setText(sharedPref.getString("AUTOGRAPH", defaultString));
			break;
		case R.id.id_timeofenrollment:
			editText = (EditText) view.findViewById(R.id.id_editText_modify);
			editText.setHint("入学时间");
			editText.setText(sharedPref.getString("TIMEOFENROLLMENT", defaultString));
			// Enrollment time is entered with the numeric keyboard.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case R.id.id_college:
			editText = (EditText) view.findViewById(R.id.id_editText_modify);
			editText.setHint("学院");
			editText.setText(sharedPref.getString("COLLEGE", defaultString));
			break;

		default:
			break;
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		try{
			mCallback = (OnModifySelectedListener) activity;
		}catch (ClassCastException e){
			throw new ClassCastException(activity.toString() + 
					" must implement OnModifySelectedListener");
		}
	}
	
	@Override
	public void onClick(View view) {
		InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before leaving the page, using the clicked view's window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		// Back leaves without writing anything.
		if (view.getId() == R.id.id_image_backButton) {
			mCallback.onModifySelected();
		}else{
			
			SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			int Num=0;
			Bundle bundle = this.getArguments();
			Num = bundle.getInt(NUM);
			
			// Uses the same argument as onCreateView, so the value is written under the key it was
			// loaded from.
			switch (Num) {
			case R.id.id_name:
				editor.putString("NAME", editText.getText().toString());
				break;
				
			case R.id.id_autograph:
				editor.putString("AUTOGRAPH", editText.getText().toString());
				break;
			
			case R.id.id_timeofenrollment:
				editor.putString("TIMEOFENROLLMENT", editText.getText().toString());
				break;
			
			case R.id.id_college:
				editor.putString("COLLEGE", editText.getText().toString());
				break;
			default:
				break;
			}
			
			// commit writes synchronously before the callback runs, so a page the host shows next
			// reads the new value.
			editor.commit();
			mCallback.onModifySelected();
		}
	}
}
