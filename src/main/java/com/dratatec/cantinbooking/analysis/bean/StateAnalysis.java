/*
 * Base result holding an int state and a message; other result classes extend it.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class StateAnalysis {

	public int state;
	public String message;

}
