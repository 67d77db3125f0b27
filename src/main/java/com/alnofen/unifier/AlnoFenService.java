package com.alnofen.unifier;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerInfo;
import com.alnofen.gcs.api.IGTController;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AlnoFenService {
	//
	// Implement these 3 class methods to handle events:
	//
	protected abstract void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes action, boolean state) ;
	protected abstract void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes commonCodes, float x, float y) ;
	protected abstract void ControllerAction(ControllerPlayer player, boolean connected) ;
	
	/**
	 * Override this to know when the service comes ready. This does not mean you can get data,
	 * but lets you know that your call to start autoconnect will work.
	 * @param isUp: true means service is up, false means it just went down.
	 */
	protected abstract void ServiceStatus(boolean isUp);

	
	boolean mIsBound = false;
	boolean m_serviceIsConnected = false;
    IGTController mService = null;

    /**
     * Maps a controller's bt address to the player bound to it
     */
    public Map<String,ControllerPlayer> m_boundPlayerControllers = new HashMap<String, ControllerPlayer>();
    
    /**
     *  map used to remap controls, this one is set up for 'simple games', which maps analog input to dpads
     *  in the following code, we remap left analog to DPADs, and we remap right analog to ABXY diamond.
     */
    private Map<ControllerEvent.CommonCodes, ControllerEvent.CommonCodes> simpleCodeRemap = new ConcurrentHashMap<ControllerEvent.CommonCodes, ControllerEvent.CommonCodes>();
    

	/**
	 * Call this to bind to the service you want.
	 * @param bindToService
	 */
	public void BindService(Activity bindToService) {
	    if (!mIsBound) {
	    	// The intent is made explicit with the package of the installed controller service.
	    	// With none installed nothing is bound, and a later call retries.
	    	Intent intent = new Intent(IGTController.class.getName());
	    	ResolveInfo controllerService = bindToService.getPackageManager().resolveService(intent, 0);
	    	if (controllerService == null) return;
	    	intent.setPackage(controllerService.serviceInfo.packageName);
	    	// mIsBound keeps bindService()'s result. On false, a later call retries the bind.
	    	mIsBound = bindToService.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	    }
	}

	/**
	 * This should be called when the activity is finished.
	 * @param unbindFromService
	 */
	public void UnbindService(Activity unbindFromService) {
		if (mIsBound) {
	        if (mService != null) {
	            try {
	                // The callback is unregistered before unbinding, so the service stops calling
	                // into mCallback for this client.
	                mService.unregisterCallback(mCallback);
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service has crashed.
	            }
	        }
	        unbindFromService.unbindService(mConnection);
			// The flag is reset only here. After an unexpected disconnect it stays true, so this
			// method still unbinds.
			mIsBound = false;
		}
	}
	
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // this gets an instance of the AIDL interface, which we can use to call on the service
            mService = IGTController.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                // Here, you can do whatever is appropriate to handle the service crashing, such
                // as showing an error message, or enabling button/menu item when it's crashed.
            	e.printStackTrace();
            } 
            // This is set even when registerCallback() failed. In that case no events will arrive
            // although the service reports as up.
            m_serviceIsConnected = true;
            ServiceStatus(true);
            // Both calls need mIsBound and mService. mService is set above, and mIsBound is
            // already true because this callback only comes after bindService() returned true.
            doStartAutoconnect();
            queryCurrentBindings();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // The bound-player map is kept as it is. Players get no disconnect callback when the
            // service itself goes down.
            mService = null;
            m_serviceIsConnected = false;
            ServiceStatus(false);
        }
    };
    
    /**
     * Calls from the service process arrive on a binder thread, not the UI thread. The abstract
     * event methods therefore run on that thread too.
     */
    private IGTControllerCallback mCallback = new IGTControllerCallback.Stub() {
		@Override
		public void controllerEvent(ControllerEvent e) throws RemoteException {
			handleControllerEvent(e);
		}

		@Override
		public void serviceStatusUpdateEvent(ServiceStatusEvent e)
				throws RemoteException {
			handleServiceStatusEvent(e);
		}

		@Override
		public void commandAck(String commandMessage, String extended_data)
				throws RemoteException {
			// Command acknowledgements are ignored whatever their content.
		}

		@Override
		public void controllerInfo(ControllerInfo[] controllerInfos)
				throws RemoteException {
			handleControllerInfoMessage(controllerInfos);
		}
    };
    
	/**
	 * This is a util function to hide the system buttons on the device.
	 * @param activityToHideUI
	 */
	public void hideSystemUI(Activity activityToHideUI) {
		try {
			View mainLayout = activityToHideUI.getWindow().getDecorView().getRootView() ;
			mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} catch (NoSuchMethodError ex) { // this is thrown if we are NOT ICS or higher
			Log.i("AlnoFenService", "We are not ICS"); // only 4.0+ support this
		}
	}
	
    
    /**
     * calling queryCurrentBindings() will cause a 'callback' with the binding info returned late - of the 
     * event type QUERY_BOUND_CONTROLLERS_VALUE
     * @see #m_boundPlayerControllers for the resulting bindings
     */
    public void queryCurrentBindings() {
        if (mIsBound && mService != null) {
            try {
            	mService.queryCurrentBindings();
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
    }
	
	
	/**
	 * Remap the LEFT ANALOG control to DPAD, this allows the analog controller to appear as a DPAD to the game engine
	 */
    public void addLeftRemap() {
        // Only the DOWN key is checked, because the four entries are always added and removed
        // together. A repeated add is a no-op.
        if (!simpleCodeRemap.containsKey(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN)) {
        	// add the remap from left ANALOG as DPADS to DPAD
        	// these directions will NOT get remapped, so we use DPAD_* buttons
            simpleCodeRemap.put(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN, ControllerEvent.CommonCodes.DPAD_DOWN);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_LEFT, ControllerEvent.CommonCodes.DPAD_LEFT);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_UP, ControllerEvent.CommonCodes.DPAD_UP);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT, ControllerEvent.CommonCodes.DPAD_RIGHT);
        }
    }
	
	/**
	 * Remove the remap of the LEFT ANALOG control to DPAD
	 */
    public void removeLeftRemap() {
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_LEFT);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_UP);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT);
    }
    
	/**
	 * Remap the RIGHT ANALOG control to BUTTON_A,B,X,Y
	 */
    public void addRightRemap() {
        if (!simpleCodeRemap.containsKey(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN)) {
        	// add the remap from right ANALOG as DPADS to ABXY
            simpleCodeRemap.put(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN, ControllerEvent.CommonCodes.A_BUTTON);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, ControllerEvent.CommonCodes.X_BUTTON);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_UP, ControllerEvent.CommonCodes.Y_BUTTON);
            simpleCodeRemap.put(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT, ControllerEvent.CommonCodes.B_BUTTON);
        }
    }
	
	/**
	 * Remove the remap of the RIGHT ANALOG control to BUTTON_A,B,X,Y
	 */
    public void removeRightRemap() {
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_UP);
        simpleCodeRemap.remove(ControllerEvent.CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT);
    }
    
 
    private void doStartAutoconnect() {
        if (mIsBound && mService != null) {
            try {
            	mService.startAutoconnect();
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
    }
    
	// fires from outside the normal event flow as they relate to changes to the service and controllers
	private void handleServiceStatusEvent(ServiceStatusEvent e) {
		if (e == null) return;
		
		switch(e.code()) {
		case CONTROLLER_CONNECTED:
		// Replies to queryCurrentBindings() take the connect path too. A query therefore reports
		// every bound controller through ControllerAction(..., true) again, even ones already
		// known.
		case QUERY_BOUND_CONTROLLERS_VALUE:
			Log.i("AlnoFenService", "mapping received: " + 
					(e.encodedData()==null?"(null)":e.encodedData()));
        	controllerConnected(e.encodedData());
			break;
		case CONTROLLER_DISCONNECTED:
        	controllerDisconnected(e.encodedData());
			break;
		default:
			break;
		}
	}
    
	private void controllerConnected(String sdata) {
		ControllerPlayer ctrlp;
		// The data is expected as "address=name_N". For example "X=P_2" binds key "X" to player 2.
		// Null data, or data without "=", is dropped, so neither map nor ControllerAction changes.
		if (sdata == null || !sdata.contains("=")) return;  
		String[] list = sdata.split("=");
		// list 0 is the mapping btaddress, list 1 is the player name (this gets
		// used to create a ControllerPlayer object)
		sdata = list[0];
		String player = list[1];
		list = player.split("_");
		int playerNumberAssigned = Integer.parseInt(list[1]);

		ctrlp = new ControllerPlayer(playerNumberAssigned);
		// put() replaces any player already bound to this address. The old player gets no
		// ControllerAction(false); only the new one is reported as connected.
		m_boundPlayerControllers.put(sdata, ctrlp.bindControllerToMe(sdata));
		ControllerAction(ctrlp, true);
	}

	private void controllerDisconnected(String sdata) {
		ControllerPlayer ctrlp = m_boundPlayerControllers.remove(sdata);
		if (ctrlp != null) {
			ControllerAction(ctrlp, false);
		}
	}

	/**
	 * Controller info is only logged. It never changes the bindings or reaches the abstract
	 * methods.
	 */
	private void handleControllerInfoMessage(ControllerInfo[] controllerInfos) {
		Log.i("AlnoFenService", "message received from service...controller info data follows:");
		if (controllerInfos == null) {
			Log.w("AlnoFenService", "ControllerInfo array is null!");
			return;
		}
		if (controllerInfos.length == 0) {
			Log.w("AlnoFenService", "ControllerInfo array length is 0");
			return;
		}
		for(ControllerInfo ctrlInfo : controllerInfos) {
			Log.i("AlnoFenService", "controller bt address = "  + ctrlInfo.btAddress() +
											" controller name = " + (ctrlInfo.name()==null?"(null)":ctrlInfo.name()) + 
											" controller cname = " + (ctrlInfo.sysCName()==null?"(null)":ctrlInfo.sysCName()) +
											" status = " + ctrlInfo.state().toString()
											);
		}
		Log.i("AlnoFenService","(no more controller info objects in message)");
	}


	// fires from the normal event flow of controller events (button up, button down, analog, etc..)
	private void handleControllerEvent(ControllerEvent e) {
		if (e == null) return;
    	// The remap must happen before the range checks below. A remapped analog-as-dpad code
    	// becomes a DPAD or button code and is routed by its new value. remap() changes e itself
    	// rather than returning a copy.
    	e = remap(e);
    	int code = e.cCode().v();
        // Analog-as-dpad codes are treated as buttons here, whether or not they were remapped.
        // Codes outside all four ranges are dropped without any callback.
        if (       ( code >= ControllerEvent.CommonCodes.__DPAD_BEGIN__.v() && code <= ControllerEvent.CommonCodes.__DPAD_END__.v() )
                || ( code >= ControllerEvent.CommonCodes.__BUTTONS_BEGIN__.v() && code <= ControllerEvent.CommonCodes.__BUTTONS_END__.v() )
                || ( code >= ControllerEvent.CommonCodes.__ANALOG_DPAD_BEGIN__.v() && code <= ControllerEvent.CommonCodes.__ANALOG_DPAD_END__.v() )
            ) {
        	controllerButtonEvent(e);	
        } else if (code >= ControllerEvent.CommonCodes.__ANALOG_BEGIN__.v() && code <= ControllerEvent.CommonCodes.__ANALOG_END__.v()) {
        	controllerAnalogEvent(e);
        }
	}
	
    private ControllerEvent remap(ControllerEvent e) {
    	// this function first thing, remaps any passed ControllerEvent object to our interpreted codes. (this might change the cCode() function)
    	// we use this at start of normal events for controller buttons, dpads, and analogs

    	if (e.cCode() == null) return e;
    	// The lookup is done once, so remaps do not chain. A target such as DPAD_DOWN is delivered
    	// even if it is also a key.
    	ControllerEvent.CommonCodes em = simpleCodeRemap.get(e.cCode());
    	
    	if (em != null) e.changeCommonCode(em);
    	return e;
    }

	private void controllerAnalogEvent(ControllerEvent e) {
    	// Events are matched to players by e.id(), which must equal the address key stored in
    	// controllerConnected(). Events from unbound controllers are dropped.
    	ControllerPlayer player = m_boundPlayerControllers.get(e.id());
    	if (player == null) { 
    		Log.i("AlnoFenService","no player for this event");
    		return;
    	}
    	float x=0.0F,y=0.0F;

    	HashMap<ControllerEvent.AnalogDataType, Double> aValues = e.analogData();
    	
    	switch(e.cCode()) {
    	case LEFT_ANALOG:
    	case RIGHT_ANALOG:
        	x = aValues.get(ControllerEvent.AnalogDataType.X_DATA).floatValue();
        	y = aValues.get(ControllerEvent.AnalogDataType.Y_DATA).floatValue();
    		break;
    	case L2_ANALOG:
    	case R2_ANALOG:
        	// Triggers carry only X data, so y is passed on as 0.
        	x = aValues.get(ControllerEvent.AnalogDataType.X_DATA).floatValue();
        	// y always remains 0!
    		break;
    	// Other analog codes are reported with x and y both 0.
    	default:
    		break;
    	}
    	AnalogEvent(player, e.cCode(), x, y);
    }

    private void controllerButtonEvent(ControllerEvent e) {
    	ControllerPlayer player = m_boundPlayerControllers.get(e.id());
    	if (player == null) { 
    		Log.i("AlnoFenService","no player for this event");
    		return;
    	}
    	// Only down and up actions reach ButtonAction. All other actions are ignored.
    	if (e.action().equals(ControllerEvent.Action.ACTION_DOWN) || e.action().equals(ControllerEvent.Action.ACTION_UP)) {
    		boolean isDown = e.action().equals(ControllerEvent.Action.ACTION_DOWN);
    		ButtonAction(player, e.cCode(), isDown);
    	}
	}
    
}
