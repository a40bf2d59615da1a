package com.belvebex.jsb.util;

import com.belvebex.jsb.model.WebGoPageInfo;

/**
 * App-wide run state.
 */
public class Contexts {

	/** A page waiting to be opened when MainActivity starts (e.g. from a notification). */
	public static WebGoPageInfo goPageInfo;
	/** Whether MainActivity runs. */
	public static boolean appRun = false;
}
