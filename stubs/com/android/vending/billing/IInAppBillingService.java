// Stand-in for the Google Play in-app billing service interface (the real one is Google's AIDL, not served
// by Maven Central): only the members GerenciadorCompras calls, plus Stub.asInterface for its binder.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService
{
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static IInAppBillingService asInterface(IBinder binder)
		{
			return(binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null);
		}
	}
}
