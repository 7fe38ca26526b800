/*
 * A Button that swaps its background and text color when setSelected is called. The two background
 * drawables are read from the TabButton styleable attributes when the button is inflated from XML.
 */
package com.example.buaahelper.Tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.example.buaahelper.R;

public class tabButton extends Button {

	/**
	 * Both ids stay 0 when the attribute is absent or the one-argument constructor is used;
	 * setBackgroundResource(0) then removes the background.
	 */
	private int normal_bg_res;
	private int selected_bg_res;

	public tabButton(Context context) {
		super(context);
	}

	public tabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.TabButton);
		normal_bg_res=ta.getResourceId(R.styleable.TabButton_bg_normal, 0);
		selected_bg_res=ta.getResourceId(R.styleable.TabButton_bg_selected, 0);
		// Releases the TypedArray only after both ids have been read.
		ta.recycle();
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			this.setBackgroundResource(selected_bg_res);
			this.setTextColor(Color.WHITE);
		} else {
			this.setBackgroundResource(normal_bg_res);
			this.setTextColor(Color.argb(255,69,157,177));
		}
	}


}
