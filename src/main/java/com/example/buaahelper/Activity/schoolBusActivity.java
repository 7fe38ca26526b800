/*
 * Shows the campus bus timetable screen, where two title-bar tabs switch the content area between
 * a workday fragment and a holiday fragment. On creation, today's day of week picks the
 * highlighted tab through resetState and the shown fragment through setDefaultFragment.
 * presentIndex holds the id of the tab whose fragment is showing, so clicking that tab again does
 * not replace it. Each fragment is created only when first needed and is kept in a field for
 * reuse.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.example.buaahelper.Fragment.holidayFragment;
import com.example.buaahelper.Fragment.workdayFragment;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.tabButton;

import java.util.Calendar;

public class schoolBusActivity extends Activity implements OnClickListener{
	private tabButton buttonOfWorkday;
	private tabButton buttonOfHoliday;
	private ImageView imageOfBack;
	private workdayFragment contentOfWorkday;
	private holidayFragment contentOfHoliday;
	/**
	 * Holds the button view id of the tab whose fragment is currently in the content area. It is 0
	 * until setDefaultFragment sets it.
	 */
	private int presentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_schoolbus);
		//titlebar部分的设置
		imageOfBack = (ImageView)findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		// The back arrow ends this activity and returns to the previous screen.
		imageOfBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		buttonOfWorkday = (tabButton)findViewById(R.id.id_titlebar).findViewById(R.id.id_button_leftHalf);
		buttonOfHoliday = (tabButton)findViewById(R.id.id_titlebar).findViewById(R.id.id_button_rightHalf);
		buttonOfWorkday.setText(R.string.weekday);
		buttonOfHoliday.setText(R.string.holiday);
		// Both tabs share this activity's onClick, which tells them apart by view id.
		buttonOfWorkday.setOnClickListener(this);
		buttonOfHoliday.setOnClickListener(this);
		
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. For example, a Saturday gives 7, which
		// highlights the holiday tab.
		Calendar c = Calendar.getInstance();
		int wday = c.get(Calendar.DAY_OF_WEEK);
		//周一至周五为工作日，其他为假日
		if(wday==Calendar.SUNDAY||wday==Calendar.SATURDAY)
			//是假日
			resetState(R.id.id_button_rightHalf);
		else
			//是工作日
			resetState(R.id.id_button_leftHalf);
		// Reads the weekday again and shows the matching fragment. It also sets presentIndex, so a
		// later click on the same tab is ignored.
		setDefaultFragment();
	}
	
	/**
     * 设置默认的Fragment
     */
    private void setDefaultFragment() {
        FragmentManager fm_content = getFragmentManager();
        FragmentTransaction transaction_content = fm_content.beginTransaction();
        Calendar c = Calendar.getInstance();
		// MONDAY..FRIDAY are the values 2..6, so this test agrees with the Saturday/Sunday test in
		// onCreate. For example, Wednesday (4) shows the workday fragment.
		int wday = c.get(Calendar.DAY_OF_WEEK);
		//周一至周五为工作日，其他为假日
		if(wday>=Calendar.MONDAY&&wday<=Calendar.FRIDAY){
			//是工作日
			contentOfWorkday = new workdayFragment();
			transaction_content.replace(R.id.id_content,contentOfWorkday);
			presentIndex = R.id.id_button_leftHalf;
		}else{
			//是假日
			contentOfHoliday = new holidayFragment();
			transaction_content.replace(R.id.id_content,contentOfHoliday);
			presentIndex = R.id.id_button_rightHalf;
		}
        transaction_content.commit();
    }
	/**
	 * 实现titlebar的交互效果，交互需要更改Fragment
	 * 该函数只实现字体和其他色彩变化，不实现Fragment更改
	 */
	private void resetState(int id){
		// Both tabs are cleared first, so at most one stays selected. An id that matches neither
		// tab leaves both unselected.
		buttonOfHoliday.setSelected(false);
		buttonOfWorkday.setSelected(false);
		switch(id){
		case R.id.id_button_leftHalf:
			buttonOfWorkday.setSelected(true);
			break;
		case R.id.id_button_rightHalf:
			buttonOfHoliday.setSelected(true);
			break;
		default:
			break;
		}
	}
	/**
	 * titlebar的点击事件，更新选中状态并切换对应的fragment
	 */
	@Override
	public void onClick(View v) {
		// The highlight changes on every click, even when the fragment is already shown.
		resetState(v.getId());
		FragmentManager fm_content = getFragmentManager();
		FragmentTransaction transaction_content = fm_content.beginTransaction();
		switch(v.getId()){
		case R.id.id_button_leftHalf:
			//选中的为‘工作日’
			if(presentIndex!=R.id.id_button_leftHalf){
				presentIndex = R.id.id_button_leftHalf;
				// A fragment made earlier, either here or by setDefaultFragment, is reused rather
				// than rebuilt.
				if(contentOfWorkday==null)
					contentOfWorkday = new workdayFragment();
				transaction_content.replace(R.id.id_content,contentOfWorkday);
			}
			break;
		case R.id.id_button_rightHalf:
			//选中的为‘假日’
			if(presentIndex!=R.id.id_button_rightHalf){
				presentIndex = R.id.id_button_rightHalf;
				if(contentOfHoliday==null)
					contentOfHoliday = new holidayFragment();
				transaction_content.replace(R.id.id_content,contentOfHoliday);
			}
			break;
		}
		// When the tapped tab was already showing, this commits a transaction with no operations.
		transaction_content.commit();
	}
}
