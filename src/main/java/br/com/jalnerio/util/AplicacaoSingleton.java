/*
 * Keeps the running Application object and its application context in static fields, set in
 * onCreate, so code without a Context can reach them; both getters return null until onCreate has
 * run.
 */
package br.com.jalnerio.util;

import android.app.Application;
import android.content.Context;

public class AplicacaoSingleton extends Application 
{
	private static AplicacaoSingleton aplicacaoInstance;
	private static Context context;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		aplicacaoInstance = this;
		setContext(getApplicationContext());
	}

	public static AplicacaoSingleton getInstance() 
	{
		return aplicacaoInstance;
	}

	public static Context getContext() 
	{
		return context;
	}

	public void setContext(Context context) 
	{
		AplicacaoSingleton.context = context;
	}
}
