package de.welreren.lib.util.gui;

/**
 * Progress manager for some main activity reporting progress in percent values.
 */
interface IParentActivity {

    /**
     * Sets the current progress of the parent activity in percent (normalized).
     * 
     * @param percentage
     *            a normalized value in the range [0,1]
     */
    public void setProgress(float percentage);
}
