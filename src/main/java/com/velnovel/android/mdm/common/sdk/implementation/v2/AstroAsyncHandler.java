package com.velnovel.android.mdm.common.sdk.implementation.v2;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.mdm.common.sdk.interfaces.IBasePhoenixServiceController;
import com.velnovel.android.mdm.common.sdk.interfaces.v2.IDebugController;
import com.velnovel.android.mdm.common.sdk.interfaces.v2.IFeedbackServiceController;

import java.util.HashMap;
import java.util.Map;

import unnamed.TbirdLogger;

/**
 * Handler that dispatches async message codes to registered service controllers by name, so
 * callbacks run on the looper this singleton is bound to.
 */
public class AstroAsyncHandler extends Handler
{
	private static final String TAG = "BaseAsyncHandler";
	
	/** Singleton instance. */
    private static volatile AstroAsyncHandler mInstance = null;
	/** Map of service controllers. */
    private Map<String, IBasePhoenixServiceController> mControllerMap = new HashMap<String, IBasePhoenixServiceController>();
    /** If the handler should be paused. */
    private boolean mPaused = true;
    
    /**
     * Empty private constructor.
     */
    private AstroAsyncHandler()
    {

    }
    
    /**
     * Retrieve the Singleton instance. Creates if not yet created.
     * @return  The Singleton instance.
     */
    public static AstroAsyncHandler getInstance()
    {
        // Double-checked locking; correct only because mInstance is volatile, which keeps other
        // threads from seeing a partly built instance.
        if (null == mInstance)
        {
            synchronized (AstroAsyncHandler.class)
            {
                if (null == mInstance)
                {
                    TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
                    // The no-arg Handler constructor binds to the looper of the first calling
                    // thread, so getInstance must first be called from a thread that has a looper.
                    mInstance = new AstroAsyncHandler();
                }
            }
        }
        
        return mInstance;
    }
    
    /**
     * Add a service controller to the map.
     * @param   controller  Instance of the IBasePhoenixServiceController to add.
     * @param   name        The name of the controller.
     */
    public void addServiceController(IBasePhoenixServiceController controller, String name)
    {
    	// A second controller under the same name replaces the first; keys are ControllerEnum
    	// names in handleMessage.
    	mControllerMap.put(name, controller);
    }
    
    /**
     * Get the IBasePhoenixServiceController from the map.
     * @param   name    The name of the controller to fetch.
     * @return  The controller for the specified name (null if doesn't exist).
     */
    public IBasePhoenixServiceController getServiceController(String name)
    {
    	return mControllerMap.get(name);
    }
    
    /**
     * Remove the service controller from the map.
     * @param   name    The name of the controller to remove.
     */
    public void removeServiceController(String name)
    {
    	mControllerMap.remove(name);
    }
    
    /**
     * Set the paused flag.
     * @param paused    Paused flag.
     */
    public void setPaused (boolean paused)
    {
        // The handler starts paused, so nothing but arg1 == 1 messages is dispatched until this is
        // set to false.
        mPaused = paused;
    }

    /**
     * Checks the paused flag.
     * @return  The paused flag.
     */
    public boolean getIsPaused()
    {
        return mPaused;
    }

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		// Skip messages while paused, unless arg1 is 1 (process regardless of the paused state).
        if (mPaused && 1 != msg.arg1)
            return;
        
        // Each case looks up its controller at dispatch time, so a controller removed after the
        // message was posted is not called.
        switch (AsyncMessageEnum.fromMessageCode(msg.what))
        {
        	case CheckedDatabaseConnection:
	            IBasePhoenixServiceController controller = getServiceController(ControllerEnum.BaseController.name());
	            if (null != controller)
	            {
	                // Goes through toString, so msg.obj may be a Boolean or a String; anything but
	                // "true" (case-insensitive) gives false, and a null obj throws.
	                controller.onCheckedDatabaseConnection(Boolean.valueOf(msg.obj.toString()));
	            }
	        	break;
        	case AutomationHelper:
	            // Cast fails with ClassCastException unless obj is an AutomationTaskEnum.
	            AutomationTaskEnum automationTaskEnum = (AutomationTaskEnum) msg.obj;
				try
				{
					// The dead throw only keeps the RemoteException catch legal, since the called
					// method declares no checked exception.
					if (false)
					{
						throw (RemoteException) null;
					}
					// As in the CheckedDatabaseConnection case, a missing BaseController is
					// skipped.
					controller = getServiceController(ControllerEnum.BaseController.name());
					if (null != controller)
					{
						controller.onAutomationHelper(automationTaskEnum);
					}
				}
				catch (RemoteException e)
				{
					TbirdLogger.logError(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
				}
	        	break;
        	case FetchedDebugPackage:
        		// The cast assumes whatever was registered under FeedbackController implements
        		// IFeedbackServiceController.
        		IFeedbackServiceController feedbackController = (IFeedbackServiceController)getServiceController(ControllerEnum.FeedbackController.name());
        		if (null!=feedbackController){
        			feedbackController.onFetchedDebugPackage((String) msg.obj);
        		}
        		break;
        	case DataGenerationComplete:
        		IDebugController debugController = null;
        		AutomationTaskEnum debugAutomationTaskEnum = (AutomationTaskEnum) msg.obj;
				try
				{
					if (false)
					{
						throw (RemoteException) null;
					}
					// The type is not checked; a missing DebugController is skipped.
					debugController = (IDebugController) getServiceController(ControllerEnum.DebugController.name());
					if (null != debugController)
					{
						debugController.onDebugGenerateDataComplete(debugAutomationTaskEnum);
					}
				}
				catch (RemoteException e)
				{
					TbirdLogger.logError(TAG, "Caught RemoteException on DataGenerationComplete. e: " + e.getMessage());
				}
        		break;
            case PersistentStoreReady:
            	try
            	{
            		if (false)
            		{
            			throw (RemoteException) null;
            		}
            		// A missing BaseController is skipped.
            		controller = getServiceController(ControllerEnum.BaseController.name());
            		if (null != controller)
            		{
            			controller.onPersistentStoreReady();
            		}
            	}
            	catch (RemoteException e)
            	{
            		TbirdLogger.logError(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
            	}
            	break;
            case CheckVersionUpdateNotification:
            	try
            	{
            		if (false)
            		{
            			throw (RemoteException) null;
            		}
            		controller = getServiceController(ControllerEnum.BaseController.name());
            		if (null != controller)
            		{
            			// Unboxing a null obj throws a NullPointerException.
            			controller.onShouldShowNewVersionNotification((Boolean)msg.obj);
            		}
            	}
            	catch (RemoteException e)
            	{
            		TbirdLogger.logError(TAG, "Caught RemoteException on CheckVersionUpdateNotification. e: " + e.getMessage());
            	}
            	break;
            case UsageAccessPermissionGranted:
            	try
            	{
            		if (false)
            		{
            			throw (RemoteException) null;
            		}
            		IBasePhoenixServiceController baseController = getServiceController(ControllerEnum.BaseController.name());
                    if (null != baseController)
                    {
                        baseController.onUsageAccessPermissionGranted((String) msg.obj);
                    }
	            }
	            catch (RemoteException e)
	            {
	                TbirdLogger.logError(TAG, "Caught RemoteException on UsageAccessPermissionGranted. e: " + e.getMessage());
	            }
            	break;
            default:
                // Codes that map to no handled case are logged and dropped.
                TbirdLogger.logWarning(TAG, "Unknown message [" + msg.what + "]");
            	break;
        }
	}
}
