/*
 * Wraps one JSON record as a list item, storing it through ListItem.
 */
package com.example.buaahelper.Tools;

import android.content.Context;

import org.json.JSONObject;

public class ApealItem extends ListItem {

	public ApealItem(JSONObject jo)
	{
		super(jo);
	}
	
	public void show(Context context)
	{
		
	}
}
