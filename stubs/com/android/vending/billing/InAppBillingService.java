// Stand-in for the Google Play billing service that GerenciadorCompras binds (action
// "com.android.vending.billing.InAppBillingService.BIND", declared in the manifest). Its buy intent holds
// the result that the purchase screen gives back: unpaid, RESPONSE_CODE 1 (user cancelled). Only a test's
// own call to setPago(true) makes that result carry a purchase (INAPP_PURCHASE_DATA with a purchaseToken).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService extends Service
{
	private static boolean bFlPago = false;

	private final Set<String> tokensComprados = new HashSet<>();

	public static void setPago(boolean bPago)
	{
		bFlPago = bPago;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return(new IInAppBillingService.Stub()
		{
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			{
				Bundle bundle = new Bundle();
				Intent resultado = new Intent().putExtra("RESPONSE_CODE", 1);

				try
				{
					if (bFlPago)
					{
						String sToken = UUID.randomUUID().toString();
						JSONObject compra = new JSONObject().put("packageName", packageName).put("productId", sku)
								.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
								.put("developerPayload", developerPayload).put("purchaseToken", sToken);
						resultado = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", compra.toString());
						tokensComprados.add(sToken);
					}
					bundle.putInt("RESPONSE_CODE", 0);
					bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, resultado, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				}
				catch (Exception e)
				{
					bundle.putInt("RESPONSE_CODE", 6);
				}

				return(bundle);
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			{
				return(tokensComprados.remove(purchaseToken) ? 0 : 8);
			}
		});
	}
}
