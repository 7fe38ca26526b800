/*
 * Plain holder for one course entry with getters, setters and no checks; ScheduleView reads
 * weekday as a column from 1 to 7 and the start period and length as rows.
 */
package com.example.buaahelper.Information;

/**
 * 一节课在课程表中的信息：课程名、开始节次、持续节数、教室、星期、教师
 */
public class ClassInfo {
	private String classname;
	/**
	 * 1-based first period; with classNumLen 2 a course starting at 3 covers periods 3 and 4.
	 */
	private int fromClassNum;
	private int classNumLen;
	private String classRoom;
	private int weekday;
	private String teacher;

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public int getFromClassNum() {
		return fromClassNum;
	}

	public void setFromClassNum(int fromClassNum) {
		this.fromClassNum = fromClassNum;
	}

	public int getClassNumLen() {
		return classNumLen;
	}

	public void setClassNumLen(int classNumLen) {
		this.classNumLen = classNumLen;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
}
