/*
 * Holds one thread reference and two Handler references shared by all instances; the class
 * declares no methods.
 */
package com.example.buaahelper.Message;

import android.os.Handler;

public class threadAndHandler {

	private Thread msgthread;
	private static Handler msgHandler;  //在主线程用此Handler接受消息，由于是在主线程内进行的循环，故可以直接更新UI
	private static Handler sontomainHandler;//UI线程内的子线程,将获取到的消息传递给主线程：sontomainHandle

}
