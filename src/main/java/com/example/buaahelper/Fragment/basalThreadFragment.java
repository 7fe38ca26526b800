/*
 * Declares an empty class with no fields or methods.
 */
package com.example.buaahelper.Fragment;

public class basalThreadFragment {
}
