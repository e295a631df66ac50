package com.dratatec.net.api;

public class GlabAffairConfig {
	
	public GlabAffairConfig() {}
	public static boolean DEBUG=false;

	public static String HOST = "http://sj.booking.example/";
	/**
	 * Built once when the class loads, so reassigning HOST afterwards does not change PICHOST.
	 */
	public static final String PICHOST = HOST+"upload/images/dish/";
	
}
