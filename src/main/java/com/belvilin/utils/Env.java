/*
 * Holds one compile-time flag, DEBUG, which is set to true.
 */
package com.belvilin.utils;

public class Env {
	public static final boolean DEBUG = true;
}
