/*
 * Switches between two login forms, bachelor and master, through two tabs in the title bar. Both
 * forms share the id_framelayout_login container. The bachelor form is placed first. presentIndex
 * stops a click on the tab already showing from replacing the fragment. resetState marks the
 * matching tab as selected on every click.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.buaahelper.Fragment.bachelorLoginFragment;
import com.example.buaahelper.Fragment.masterLoginFragment;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.tabButton;

public class jiaoWuLoginActivity extends Activity {

	private ImageView imageOfBack;
	private tabButton buttonOfBachelorLogin;
	private tabButton buttonOfMasterLogin;
	/**
	 * Holds the view id of the tab whose form is showing, and starts on the bachelor tab.
	 */
	private int presentIndex = R.id.id_button_leftHalf;
	private bachelorLoginFragment contentOfBachelorLogin;
	private masterLoginFragment contentOfMasterLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_of_jiaowulogin);
		
		imageOfBack = (ImageView) this.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		imageOfBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});	
		
		// Runs before the tab buttons are looked up. This order works because it touches only
		// fragments, whereas resetState further down needs the buttons.
		setDefaultFragment();
		
		buttonOfBachelorLogin = (tabButton)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_button_leftHalf);
		buttonOfMasterLogin = (tabButton)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_button_rightHalf);
		
		buttonOfBachelorLogin.setText("本科生");
		buttonOfBachelorLogin.setOnClickListener(new changeLoginFragmentOnclickListener());
		buttonOfMasterLogin.setText("研究生");
		buttonOfMasterLogin.setOnClickListener(new changeLoginFragmentOnclickListener());
		
		this.resetState(R.id.id_button_leftHalf);

	}
	
	/**
	 * Clears both buttons and then selects the one matching id. An id that matches neither tab
	 * leaves both unselected.
	 */
	private void resetState(int id){
		buttonOfBachelorLogin.setSelected(false);
		buttonOfMasterLogin.setSelected(false);
		switch(id){
		case R.id.id_button_leftHalf:
			buttonOfBachelorLogin.setSelected(true);
			break;
		case R.id.id_button_rightHalf:
			buttonOfMasterLogin.setSelected(true);
			break;
		}
	}
	
	/*
	 *define the changeLoginFragmentOnclickListener
	 */
	class changeLoginFragmentOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The highlight follows every click, while the fragment swap below happens only on a
			// real tab change.
			resetState(v.getId());
			FragmentManager fm_content = getFragmentManager();
			FragmentTransaction transaction_content = fm_content
					.beginTransaction();
			switch (v.getId()) {
			case R.id.id_button_leftHalf:
				// A repeat click on the showing tab adds nothing, so the commit below is of an
				// empty transaction.
				if (presentIndex != R.id.id_button_leftHalf) {
					presentIndex = R.id.id_button_leftHalf;
					// After setDefaultFragment has run this field is already set, so the existing
					// bachelor form is reused.
					if (contentOfBachelorLogin == null) {
						contentOfBachelorLogin = new bachelorLoginFragment();
					}
					transaction_content.replace(R.id.id_framelayout_login,
							contentOfBachelorLogin);
				}
				break;
			case R.id.id_button_rightHalf:
				if (presentIndex != R.id.id_button_rightHalf) {
					presentIndex = R.id.id_button_rightHalf;
					if (contentOfMasterLogin == null) {
						// The master form is built on the first switch to its tab and reused on
						// later switches.
						contentOfMasterLogin = new masterLoginFragment();
					}
					transaction_content.replace(R.id.id_framelayout_login,
							contentOfMasterLogin);
				}
				break;
			}
			transaction_content.commit();
		}
	}
	
	/*
	 *default content is bachelor login
	 */
	private void setDefaultFragment() {
		FragmentManager fm_content = getFragmentManager();
		FragmentTransaction transaction_content = fm_content.beginTransaction();
		// Unlike the listener, this always builds a new bachelor form, which is then kept in the
		// field for reuse.
		contentOfBachelorLogin = new bachelorLoginFragment();
		transaction_content.replace(R.id.id_framelayout_login, contentOfBachelorLogin);
		presentIndex = R.id.id_button_leftHalf;
		transaction_content.commit();
	}
}
