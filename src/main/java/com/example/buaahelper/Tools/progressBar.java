/*
 * Declares the public class progressBar, which has no fields or methods.
 */
package com.example.buaahelper.Tools;

public class progressBar {
	
}
