/*
 * A retry panel: it inflates a layout with a message label and a button, is inserted at the top of
 * a caller's LinearLayout, and on click hands control back to the caller through
 * IComunicacaoGeral. mostrarViewErro must run before the button is pressed, because it stores the
 * callback and the class that onClick passes back. escondeViewErro removes the panel from the
 * container again.
 */
package br.com.jalnerio.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.base.OblevexClick;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class LnlTentarNovamente extends LinearLayout implements View.OnClickListener 
{
	private Button cmdTentarNovamente   = null;
	private Context context             = null;
	private TextView lblMensagem        = null;
	private OblevexClick oblevexClick       = null;
	
	private IComunicacaoGeral comunicacaoGeral = null;
	private Class classeComunicacaoAtual       = null;
	
	public LnlTentarNovamente(Context ctx) 
	{
		super(ctx);

		try 
		{
			context = ctx;
			// Inflation errors are logged and shown rather than thrown out of the constructor,
			// which leaves the controls null.
			iniciaControles();
		} 
		catch (Exception e) 
		{
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(ctx, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	public void iniciaControles() throws Exception 
	{
		//Inflate
		inflate(context, R.layout.lnl_tentar_novamente, this);
		
		//Inicializa variaveis
		cmdTentarNovamente = (Button)findViewById(R.id.cmdTentarNovamente);
		lblMensagem        = (TextView)findViewById(R.id.lblMensagem);
		
		//Seta Listeners
		oblevexClick = new OblevexClick(this);
		// Clicks reach onClick through an OblevexClick wrapper around this listener.
		cmdTentarNovamente.setOnClickListener(oblevexClick);
	}
	
	public void mostrarViewErro(IComunicacaoGeral comunicacaoGeralAtual, LinearLayout lnlTentarNovamente_A, String sMensagem, String sLabelBotao, Class classeComunicacaoAtual) throws Exception 
	{
		// Removes any panel already in the container first, so repeated calls leave at most one.
		escondeViewErro(lnlTentarNovamente_A);
		
		this.comunicacaoGeral = comunicacaoGeralAtual;
		this.classeComunicacaoAtual = classeComunicacaoAtual;
		
		lblMensagem.setText(sMensagem);
		cmdTentarNovamente.setText(sLabelBotao);
		
		// Index 0 places the panel before the container's other children, and it fills both width
		// and height.
		lnlTentarNovamente_A.addView(this, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public static void escondeViewErro(LinearLayout lnlTentarNovamente_A) throws Exception 
	{
		View view_A  = null;
		// Searches for the inflated root by id anywhere under the container. Its parent is the
		// panel added by mostrarViewErro, so removing that parent removes the whole panel; when no
		// panel is present, nothing happens.
		LinearLayout lnlTentarNovamenteAux_A = (LinearLayout)lnlTentarNovamente_A.findViewById(R.id.lnlTentarNovamente);

		if (lnlTentarNovamenteAux_A != null) 
		{
			//Recupera a view que foi addionada ao linearlayout
		    view_A = (LinearLayout) lnlTentarNovamenteAux_A.getParent();

			//Remove a view do linearlayout
		    lnlTentarNovamente_A.removeView(view_A);
		}
	}
	
	public void escondeBotaoTentarNovamente() throws Exception
	{
		cmdTentarNovamente.setVisibility(View.GONE);
	}
	

	@Override
	public void onClick(View v) 
	{
		try
		{
			if (v == cmdTentarNovamente)
			{
				// Passes this class, 0, true and the stored class back to the caller, which
				// decides what to retry.
				comunicacaoGeral.comunicaGeral(getClass(), 0, true, classeComunicacaoAtual);
			}
		} 
		catch (Exception e) 
		{
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}
}
