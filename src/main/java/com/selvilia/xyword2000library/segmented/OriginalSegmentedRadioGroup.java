package com.selvilia.xyword2000library.segmented;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vocabulary course's segmented control. It is the shared library's segmented control, so a
 * layout used by both courses (setting_dialog) satisfies the casts of each.
 */
public class OriginalSegmentedRadioGroup extends com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup {

	public OriginalSegmentedRadioGroup(Context context) {
		super(context);
	}

	public OriginalSegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
