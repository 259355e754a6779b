/*
 * Sends accessory commands to a system service registered under the name
 * "com.pos.service.accessory", reached through the single instance from getInstance. Each public
 * method looks the service up again by name, makes one remote call, and catches RemoteException by
 * printing its stack trace. Callers therefore see no sign of a remote failure, except that
 * getVersion then returns null.
 */
package com.renletro.accessory2;

import android.os.RemoteException;
import android.os.ServiceManager;
import com.renletro.config.SysConfig;

public class AccessoryManager {

	private static final boolean debug = SysConfig.debugEnabled;
    
	/**
	 * Created eagerly when the class loads; the private constructor makes this the only instance.
	 */
	private static AccessoryManager instance = new AccessoryManager();
	
	private AccessoryManager(){
		
	}
	
	public static AccessoryManager getInstance(){
		return instance;
	}
	
	/**
	 * Not cached: every public method does a fresh lookup by name before its remote call.
	 */
	private PosAccessory getAccessoryService(){
		return PosAccessoryStub.asInterface(ServiceManager.getService("com.pos.service.accessory"));
	}
	
	public void sendCommand(int arg0,int arg1,int arg2){
		try {
			getAccessoryService().setValue(arg0,arg1,arg2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setEnabled(int arg0,boolean arg1){
		try {
			getAccessoryService().setFlag(arg0,arg1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setMode(boolean arg0,int arg1,int arg2){
		try {
			getAccessoryService().setState(arg0,arg1,arg2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public String getVersion(){
		String s = null;
		try {
			s = getAccessoryService().getModel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Stays null when the remote call throws, so a null result can mean either a failure or a
		// null model from the service.
		return s;
	}
	
	public void sendRequest(int arg0,int arg1,int arg2){
		try {
			getAccessoryService().configure(arg0,arg1,arg2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
}
