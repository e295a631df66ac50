/*
 * Adds nothing: the constructor passes the list to ObjectTypeAdapter, which does all the work.
 */
package com.dratatec.ui.adapter;

import java.util.ArrayList;

/**
 * The name the period wheel and the table manager use for ObjectTypeAdapter.
 */
public class TimePeriodAdapter extends ObjectTypeAdapter {

	public TimePeriodAdapter(ArrayList<String> items) {
		super(items);
	}
}
