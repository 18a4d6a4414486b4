package com.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

public class SimpleTask
{
    private Thread thread           = null;
    private ITaskListener taskListener = null;
    private Object result           = null;
    private Exception exception     = null;
    private ProgressDialog dialog   = null;
    
    /**
     * Used to listen for the processing task
     * 
     * @param taskRunner listener for the task
     */
    public void setTaskRunner(ITaskListener taskRunner)
    {       
        this.taskListener = taskRunner;
    }
    
    /**
     * The defined task listener
     * 
     * @return defined task listener
     */
    public ITaskListener getTaskRunner()
    {
        return taskListener;
    }
    
    /**
     * Perform the task
     * 
     * @param dialogOwner container of the dialog
     * @param taskId id or number of the task
     * @param dialogMsg message of the dialog
     * @param param parameter passed to the task listener
     */
    public void runTask(Context dialogOwner, final int taskId, final String dialogMsg, final Object param)
    {       
        showProgressDialog(dialogOwner, dialogMsg);
        final ProgressDialog taskDialog = dialog;
        exception   = null;
        result      = null;
		
        thread = new Thread()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                try
                {                               
                    if(taskListener != null) 
                        result = taskListener.onRun(taskId, param);
                }       
                catch(Exception exception)
                {
                    SimpleTask.this.exception = exception;
                }       
                finally
                {                         
                    taskDialog.dismiss();
                    if(taskListener != null) 
                        taskListener.onFinished(taskId, param);
                }       
                Looper.loop();
            }       
        };      
        thread.start();
    }           
    
    /**
     * Show process dialog
     * 
     * @param dialogOwner container of the dialog
     * @param dialogMsg message to show in the dialog
     */
    public void showProgressDialog(Context dialogOwner, String dialogMsg)
    {       
        dialog = new ProgressDialog(dialogOwner);
        dialog.setMessage(dialogMsg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Object that has been returned
     * 
     * @return object of the result thru its processing
     */
    public Object getResult()
    {
        return result;
    }
    
    /**
     * Exception that has occurred during the processing
     * 
     * @return exception that has occurred
     */
    public Exception getException()
    {
        return exception;
    }
}
