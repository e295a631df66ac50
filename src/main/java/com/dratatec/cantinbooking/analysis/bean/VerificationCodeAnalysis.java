/*
 * Result that adds a code string to the inherited state and message.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class VerificationCodeAnalysis extends StateAnalysis {

	public String code;

}
