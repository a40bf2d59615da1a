package com.belvebex.jsb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** The time as part of a photo's file name: 20150325143000123. */
	public static String getTime2SaveImage() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
