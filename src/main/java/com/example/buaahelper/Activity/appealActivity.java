/*
 * Shows a two-tab appeal screen whose tabs sit in the title bar and swap the list fragment held in
 * id_content. presentIndex records which tab's fragment is on screen, so clicking the current tab
 * only refreshes the highlight and does not reload the list. Each list fragment is created once
 * and reused, and its source and setEnabled flags are set again every time it is shown. The
 * left-hand list is the default. It is placed by setDefaultFragment after resetState has
 * highlighted the left tab.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.buaahelper.Fragment.appealListFragment;
import com.example.buaahelper.Fragment.listFragment;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.tabButton;

public class appealActivity extends Activity {

	private ImageView imageOfBack;
	private tabButton buttonOfAll;
	private tabButton buttonOfMine;
	/**
	 * Holds the view id of the tab whose fragment is showing. It starts at the left tab so that it
	 * matches the default fragment.
	 */
	private int presentIndex = R.id.id_button_leftHalf;
	private listFragment allAppealFragment;
	private listFragment myAppealFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_of_appeal);
		
		this.imageOfBack=(ImageView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		this.imageOfBack.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		buttonOfAll = (tabButton)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_button_leftHalf);
		buttonOfAll.setText("所有诉求");
		buttonOfMine = (tabButton)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_button_rightHalf);
		buttonOfMine.setText("我的诉求");
		
		this.buttonOfAll.setOnClickListener(new changeStateOnclickListener());
		this.buttonOfMine.setOnClickListener(new changeStateOnclickListener());
		
		// resetState dereferences both tab buttons, so it has to run after they are looked up
		// above.
		this.resetState(R.id.id_button_leftHalf);
		setDefaultFragment(); 
	}
	
	
	/*
	 *define the changeStateOnclickListener
	 */
	class changeStateOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The highlight is updated on every click, even on the tab that is already showing.
			// Only the fragment swap is guarded by presentIndex.
			resetState(v.getId());
			FragmentManager fm_content = getFragmentManager();
			FragmentTransaction transaction_content = fm_content.beginTransaction();
			switch(v.getId()){
			case R.id.id_button_leftHalf:
				// On a repeat click of the showing tab nothing is added to the transaction, and
				// the empty transaction is still committed below.
				if(presentIndex != R.id.id_button_leftHalf){
					presentIndex = R.id.id_button_leftHalf;
					// The fragment is created only on first use, so its state carries over between
					// tab switches.
					if(allAppealFragment == null){
						allAppealFragment = new appealListFragment();
					}
					allAppealFragment.setFile("http://10.2.14.138:25612/getsulist");
					// The first setEnabled argument is true for this list and false for the other
					// one. The remaining two arguments are the same for both.
					allAppealFragment.setEnabled(true, true, false);
					transaction_content.replace(R.id.id_content, allAppealFragment);
				}
				break;
			case R.id.id_button_rightHalf:
				if(presentIndex != R.id.id_button_rightHalf){
					presentIndex = R.id.id_button_rightHalf;
					if(myAppealFragment == null){
						myAppealFragment = new appealListFragment();
					}
					myAppealFragment.setFile("http://10.2.14.138:25612/getsu");
					myAppealFragment.setEnabled(false, true, false);
					transaction_content.replace(R.id.id_content, myAppealFragment);
				}
				break;
			}
			transaction_content.commit();
		}
	}
	
	/*
	 *default content is the list of all appeals
	 */
	private void setDefaultFragment() {
		FragmentManager fm_content = getFragmentManager();
		FragmentTransaction transaction_content = fm_content.beginTransaction();
		// In onCreate the field is still null, so this always creates the fragment that the
		// left-tab branch later reuses.
		if(allAppealFragment == null){
			allAppealFragment = new appealListFragment();
		}
		allAppealFragment.setFile("http://10.2.14.138:25612/getsulist");
		allAppealFragment.setEnabled(true, true, false);
		transaction_content.replace(R.id.id_content, allAppealFragment);
		// Keeps presentIndex in step with the fragment just placed, so a later left-tab click does
		// not replace it again.
		presentIndex = R.id.id_button_leftHalf;
		transaction_content.commit();
	}
	
	/*
	 *set state of tab button
	 */
	private void resetState(int id){
		this.buttonOfAll.setSelected(false);
		this.buttonOfMine.setSelected(false);
		switch(id){
		case R.id.id_button_leftHalf:
			this.buttonOfAll.setSelected(true);
			break;
		case R.id.id_button_rightHalf:
			this.buttonOfMine.setSelected(true);
			break;
		}
	}
	
	
}
