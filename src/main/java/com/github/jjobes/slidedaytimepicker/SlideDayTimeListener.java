package com.github.jjobes.slidedaytimepicker;

/**
 * Subclasses must implement onDayTimeSet; overriding onDayTimeCancel is optional because it does
 * nothing by default.
 */
public abstract class SlideDayTimeListener {
    /**
     * This method is called when the user presses the OK button in the picker.
     * Override this to easily fetch the chosen date and time from the picker.
     */
    public abstract void onDayTimeSet(int day, int hour, int minute);

    /**
     * This method is called when the user presses the Cancel button in the
     * picker.
     */
    public void onDayTimeCancel() {
        // Do nothing
    }
}
