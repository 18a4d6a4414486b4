package com.android.util;

public interface ITaskListener
{
    /**
     * Called when the task needs to run something
     * 
     * @param taskId identification number for the task
     * @param param optional parameter that can be used
     * @return any object that will be returned to the main activity
     */
    public Object onRun(int taskId, Object param);

    /**
     * Called when the task finished running its assigned task
     * 
     * @param taskId identification number for the task
     * @param param parameter that was given to the task
     */
    public void onFinished(int taskId, Object param);
}
