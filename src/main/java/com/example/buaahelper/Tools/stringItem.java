/*
 * Holds a time with start and end points and prints them as one Chinese sentence.
 */
package com.example.buaahelper.Tools;

public class stringItem {
	public String time;
	public String start;
	public String end;
	
	@Override
	public String toString()
	{
		return time+" 从 "+start+" 开往 "+end;
	}
}
