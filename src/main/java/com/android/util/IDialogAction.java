package com.android.util;

/**
 * Customizable Dialog Interface
 * 
 */
public interface IDialogAction
{
    /**
     * Perform the operation when the dialog runs this run call is use to process something in the background
     * 
     * @param message if processing needs to provide a message
     */
    public void onRun(String message);

    /**
     * Called when the dialog is done running to process what the dialog needs to do when it is done
     * 
     * @param resultValue result value indicator
     */
    public void onDone(int resultValue, Object object, Object object1);

    /**
     * Called when the dialog is cancelled to process what the dialog needs to do after it is canceled
     * 
     * @param resultValue result value indicator
     */
    public void onCancel(int resultValue);
}
