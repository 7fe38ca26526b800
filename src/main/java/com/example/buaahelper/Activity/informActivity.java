/*
 * Shows the news screen: it sets the title text, makes the back image finish the activity, and
 * puts a news list fragment into id_content.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.Fragment.listFragment;
import com.example.buaahelper.Fragment.newsListFragment;
import com.example.buaahelper.R;

public class informActivity extends Activity {

	private ImageView imageOfBack;
	private TextView textView;
	private listFragment informFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_of_inform);
		
		imageOfBack = (ImageView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		
		textView = (TextView)this.findViewById(R.id.id_titlebar).findViewById(R.id.id_text_left);
		textView.setText("新闻");
		
		imageOfBack.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		FragmentManager fm_content = getFragmentManager();
		FragmentTransaction transaction_content = fm_content.beginTransaction();
		// The field is always null in a fresh onCreate, so a new news list fragment is created
		// here every time. It is held through its listFragment base type.
		if(informFragment == null){
			informFragment = new newsListFragment();
		}
		transaction_content.replace(R.id.id_content, informFragment);
		transaction_content.commit();
	
		
	}

}
