/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.example.buaahelper.Information;

public class settingInformation {

}
