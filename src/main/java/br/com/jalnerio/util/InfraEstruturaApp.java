/*
 * Extends the base infrastructure setup so it also creates the database-backup and image-cache
 * directories, each restricted to the owner; the three other hooks do nothing here.
 */
package br.com.jalnerio.util;

import android.content.Context;

import br.com.jalnerio.R;

import java.io.File;

import oblevex.android.ApoioAndroid;
import oblevex.android.DialogAlerta;
import oblevex.android.InfraEstruturaAppAndroid;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class InfraEstruturaApp extends InfraEstruturaAppAndroid
{
	public InfraEstruturaApp()
	{
		
	}
	
	public boolean criaDiretorios(Context ctx, Class classRef, String sPathLog, String sArqLog) 
	{
		File arquivo=null;
		boolean bFlRet=true;
		
		try
		{
			// Base directories, including the log path, are made first. An exception there or
			// later skips all remaining steps.
			super.criaDiretorios(ctx, classRef, sPathLog, sArqLog);
			
			//Cria o diretório para armazenar o backup da base de dados
			arquivo = new File(Apoio.getPathBackupDatabase(ctx));
			
			//Cria o diretório
			arquivo.mkdirs();
			
			// 0700 gives the owner read, write and search rights and gives everyone else no
			// access. mkdirs just returns false for an existing directory, so a repeat call only
			// reapplies the mode.
			ApoioAndroid.chmod(arquivo, 0700);
			
			//Cria o diretório para armazenar o cache de imagens
 		    arquivo = new File(Apoio.getPathCacheImagens(ctx));
			
			//Cria o diretório
			arquivo.mkdirs();
			
			ApoioAndroid.chmod(arquivo, 0700);
		}
		catch(Exception e)
		{
			// Failures are logged and shown in a dialog, and the method reports false instead of
			// throwing.
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(ctx), Apoio.getArqErr());
			DialogAlerta.show(ctx, Apoio.getMsgErr(getClass(), e), ctx.getString(R.string.atencao), ctx.getString(R.string.ok));
			bFlRet=false;
		}
		
	    return(bFlRet);
	}
	
	public void alimentaVariaveisGlobais(Context ctx)
	{
	}
	
	public void processaArqCnf(Context ctx)
	{
	}
	
	public void iniciaAplicacao(Context ctx)
	{
	}
}
