/*
 * Binds the activity to the Play Store in-app billing service, since the object is passed as the
 * ServiceConnection. While connected it keeps the service interface, starts a purchase flow whose
 * result returns to the activity, consumes a bought item by its token and turns the returned
 * Intent into a response code. Each call checks the interface first, so calls made before the
 * connection or after a disconnect do nothing.
 */
package br.com.jalnerio.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import br.com.jalnerio.constant.Const;

import com.android.vending.billing.IInAppBillingService;

/*
 * Gerenciador das compras in-app: a conexão com o serviço de compras da Play Store que as telas ligam.
 */
public class GerenciadorCompras implements ServiceConnection
{
	private static final int VERSAO_API = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final int RESULTADO_ERRO = 6;

	private Activity activity = null;
	private IInAppBillingService servicoCompras = null;

	public GerenciadorCompras(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Set only here; until the system calls this after binding, purchase and consume calls
		// return without doing anything.
		servicoCompras = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		servicoCompras = null;
	}

	//Abre a compra do item; o resultado volta em onActivityResult com o código 1016
	public boolean efetuaCompraDeItem(String sCdItem) throws Exception
	{
		if (servicoCompras == null)
		{
			return(false);
		}

		// Asks for a one-time item of type inapp with an empty payload; a nonzero RESPONSE_CODE in
		// the bundle means the flow cannot start, and the caller gets false.
		Bundle bundle = servicoCompras.getBuyIntent(VERSAO_API, activity.getPackageName(), sCdItem, "inapp", "");

		if (bundle.getInt(RESPONSE_CODE) != 0)
		{
			return(false);
		}

		PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
		// The activity receives the outcome under Const.RETORNO_PAGAMENTO and can pass the
		// returned Intent to retornaCodigoResposta.
		activity.startIntentSenderForResult(pendingIntent.getIntentSender(), Const.RETORNO_PAGAMENTO, new Intent(), 0, 0, 0);

		return(true);
	}

	public void consomeItem(String sToken) throws Exception
	{
		if (servicoCompras != null)
		{
			servicoCompras.consumePurchase(VERSAO_API, activity.getPackageName(), sToken);
		}
	}

	public void anulaServico()
	{
		servicoCompras = null;
	}

	//Código de resposta da compra; sem o extra a compra foi concluída, sem dados houve erro
	public static int retornaCodigoResposta(Intent data)
	{
		if (data == null || data.getExtras() == null)
		{
			return(RESULTADO_ERRO);
		}

		Object objCodigo = data.getExtras().get(RESPONSE_CODE);

		// The Number cast accepts the code as Integer or Long; an extra absent from a non-empty
		// bundle counts as 0, success.
		return(objCodigo == null ? 0 : ((Number) objCodigo).intValue());
	}
}
