/*
 * Checked exception that carries only a message text.
 */
package br.com.jalnerio.util;

public class ExceptionConexaoInternet extends Exception
{
	public ExceptionConexaoInternet(String sMsg)
	{
		super(sMsg);
	}
}
