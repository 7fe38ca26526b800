/*
 * Base list entry that holds one JSONObject; subclasses pass it up through the constructor and may
 * override show to display it.
 */
package com.example.buaahelper.Tools;

import android.content.Context;

import org.json.JSONObject;

public class ListItem {
	protected JSONObject jsonObject;
	/**
	 * Matches when both JSON objects serialize to identical text; o and both stored objects must
	 * be non-null, or this throws NullPointerException.
	 */
	public boolean equals(ListItem o)
	{
		return jsonObject.toString().equals(o.jsonObject.toString());
	}
	
	public void show(Context context)
	{
		
	}
	
	public ListItem(JSONObject jo)
	{
		jsonObject=jo;
	}
	
	public JSONObject getJsonObject()
	{
		return jsonObject;
	}
	
}
