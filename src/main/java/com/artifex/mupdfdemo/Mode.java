/*
 * Integer constants naming three display modes: normal, sepia and negative.
 */
package com.artifex.mupdfdemo;

public class Mode {
	public static final int NORMAL=0;
	public static final int SEPIA=1;		
	public static final int NEGATIVE=2;		
}
