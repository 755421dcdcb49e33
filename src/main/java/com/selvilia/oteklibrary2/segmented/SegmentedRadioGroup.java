/*
 * Adds no behaviour to RadioGroup: both constructors pass straight through, and layout inflation
 * calls the two-argument one.
 */
package com.selvilia.oteklibrary2.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** A row of RadioButtons shown as one segmented control. */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
