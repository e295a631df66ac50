package com.dratatec.net.api;

public class GlabAffairConfig {
	
	public GlabAffairConfig() {}
	public static boolean DEBUG=false;

	/** The server address; the system property "cantinbooking.host" points it elsewhere. */
	public static String HOST = System.getProperty("cantinbooking.host", "http://sj.booking.example/");
	/**
	 * Built once when the class loads, so reassigning HOST afterwards does not change PICHOST.
	 */
	public static final String PICHOST = HOST+"upload/images/dish/";
	
}
