/*
 * Checked exception with a message and a public error code starting at 0.
 */
package br.com.jalnerio.util;

public class ExceptionServidor extends Exception
{
	public int iCodigoErro = 0;
	
	public ExceptionServidor(String sMsg)
	{
		super(sMsg);
	}
}
