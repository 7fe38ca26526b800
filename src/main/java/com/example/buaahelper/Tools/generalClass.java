/*
 * Defines plain data holders for course and grade entries, and for responses that carry a state, a
 * message and an array of those entries. combineClass folds course entries that share name,
 * classroom, day and teacher into one entry when their jie and se ranges touch.
 */
package com.example.buaahelper.Tools;

import java.util.ArrayList;
import java.util.List;

public class generalClass {

	public class data_vector
	{
		public String name;
		public String classroom;
		public String day;
		public String jie;
		public String se;
		public String time;
		public String teacher;
	}
	
	public class data_grade
	{
		public String time;
		public String name;
		public String score;
		public String credit;
		public String zl;
	}
	
	public class classOfReturn
	{
		public String state;
		public String message;
		public data_vector[] data;
	}
	
	public class gradeOfReturn
	{
		public String state;
		public String message;
		public data_grade[] data;
	}
	
	/**
	 * data_array must be non-empty, and every jie and se must parse as an integer. Merges edit the
	 * input objects in place, because the list holds the same references. Example: a kept entry
	 * with jie 1, se 2 and a new entry with jie 3, se 2 give 1+2=3, so se becomes 4. A new entry
	 * with jie 5, se 1 placed before a kept entry with jie 6, se 1 makes the kept one jie 5, se 2.
	 */
	public List<data_vector> combineClass(data_vector[] data_array)
	{
		List<data_vector> list=new ArrayList<data_vector>();
		list.add(data_array[0]);
		for(int i=1;i<data_array.length;i++)
		{
			int j;
			for(j=0;j<list.size();j++)
			{
				// time and se are not compared; entries that match on these four fields but do not
				// touch fall through and can be appended separately.
				if(list.get(j).name.equals(data_array[i].name)&&list.get(j).classroom.equals(data_array[i].classroom)
					&&list.get(j).day.equals(data_array[i].day)&&list.get(j).teacher.equals(data_array[i].teacher))
					{
						if(Integer.valueOf(list.get(j).jie).intValue()+Integer.valueOf(list.get(j).se).intValue()==Integer.valueOf(data_array[i].jie).intValue())
						{
							list.get(j).se=Integer.toString(Integer.valueOf(list.get(j).se).intValue()+Integer.valueOf(data_array[i].se).intValue());
							break;
						}
						else if(Integer.valueOf(data_array[i].jie).intValue()+Integer.valueOf(data_array[i].se).intValue()==Integer.valueOf(list.get(j).jie).intValue())
						{
							list.get(j).jie=data_array[i].jie;
							list.get(j).se=Integer.toString(Integer.valueOf(list.get(j).se).intValue()+Integer.valueOf(data_array[i].se).intValue());
							break;
						}
					}
			}
			// j reaches list.size() only when no entry merged, because each merge breaks out
			// early; the entry is then appended as its own block.
			if(j==list.size())
			{
				list.add(data_array[i]);
			}
		}
		return list;
	}
}
