/*
 * Handler that doubles as its own Runnable: run calls setaPermissoesAplicacao on the FrmSplash
 * passed in, which must not be null.
 */
package br.com.jalnerio.util;

import android.os.Handler;

import br.com.jalnerio.telas.FrmSplash;

public class HandlerSplash extends Handler implements Runnable
{
	private FrmSplash frmSplash = null;
	
	public HandlerSplash(FrmSplash refSplash)
	{
		super();
		
		this.frmSplash = refSplash;
	}
	
	@Override
    public void run() 
    {
		frmSplash.setaPermissoesAplicacao();
    }
}
