/*
 * Opens FrmMinhaContaDadosBasicos for logged user 2 as FrmMinhaConta does, then tests two things.
 * The first is a CEP lookup that fills the address and a save whose values the server keeps. The
 * second is the order in which the screen refuses its fields. The @Before sets conta, pedido and
 * tela, and the save test uses pedido to hand the result back with devolve. recusa clicks save and
 * reads the message, so each step in regrasDosCampos fixes one field and expects the next refusal.
 */
package br.com.jalnerio.telas;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.Usuarios;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static br.com.jalnerio.telas.FrmLoginTest.dadosServidor;
import static br.com.jalnerio.telas.FrmLoginTest.devolve;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20 against the server stand-in: the personal data of adopter 2 (CPF 529.982.247-25, CEP
 * 20040-020), opened from FrmMinhaConta, with the address looked up by CEP, and the rules of its fields.
 */
public class FrmMinhaContaDadosBasicosTest extends TesteApp {

	private FrmMinhaConta conta;
	private ShadowActivity.IntentForResult pedido;
	private FrmMinhaContaDadosBasicos tela;

	@Before
	public void abreDadosDaConta() {
		loga(2);
		conta = abre(FrmMinhaConta.class, null);
		// Waits for the account to load, so the button opens the data of user 2.
		espera(() -> texto(conta, R.id.lblNome).equals("Maria Adotante"));
		clica(conta.findViewById(R.id.cmdDadosBasicos));
		pedido = shadowOf(conta).getNextStartedActivityForResult();
		tela = abre(FrmMinhaContaDadosBasicos.class, pedido.intent);
	}

	@Test
	public void buscaEnderecoPeloCepEGrava() {
		// The stored address is shown when the screen opens.
		assertEquals("Avenida Rio Branco", texto(tela, R.id.txtLogradouro));

		// A complete new CEP fills the address in from the CEP service.
		escreve(R.id.txtCEP, "01001000");
		espera(() -> texto(tela, R.id.txtLogradouro).equals("Praça da Sé"));
		assertEquals("Sé", texto(tela, R.id.txtBairro));
		assertEquals("São Paulo", texto(tela, R.id.txtCidade));
		escreve(R.id.txtNumero, "200");
		clica(tela.findViewById(R.id.cmdAlterar));
		// The screen finishes only after the save is accepted.
		espera(tela::isFinishing);
		devolve(conta, pedido, tela);

		Usuarios usuario = dadosServidor(conta, 2);
		assertEquals("01001000", usuario.sDsCep);
		assertEquals("Praça da Sé", usuario.sDsLogradouro);
		assertEquals("200", usuario.sDsNumLogradouro);
		// The state comes from the CEP lookup; it is never typed in.
		assertEquals("SP", usuario.sDsUf);
		// The CPF is kept as digits only.
		assertEquals("52998224725", usuario.sDsCpfCnpj);
	}

	@Test
	public void regrasDosCampos() {
		// The fields are checked in the screen's order: each one, emptied or wrong, is refused first.
		for (int iId : new int[] {R.id.txtNomeCompleto, R.id.txtCPF, R.id.txtCelular, R.id.txtCEP, R.id.txtLogradouro, R.id.txtNumero, R.id.txtBairro, R.id.txtCidade})
			escreve(iId, "");
		((Spinner) tela.findViewById(R.id.cboEstado)).setSelection(0);

		recusa(R.string.cadastro_msg_nome_branco);
		// A name that contains a digit is refused.
		escreve(R.id.txtNomeCompleto, "Maria2");
		recusa(R.string.campo_nome_valido);
		escreve(R.id.txtNomeCompleto, "Maria Souza");
		recusa(R.string.cadastro_msg_cpf_branco);
		// Eleven digits that are still refused as an invalid CPF.
		escreve(R.id.txtCPF, "52998224700");
		recusa(R.string.cadastro_cpf_invalido);
		// Switching to CNPJ makes the CNPJ field the one that is checked, in place of the CPF.
		clica(tela.findViewById(R.id.lnlCNPJ));
		recusa(R.string.cadastro_msg_cnpj_branco);
		escreve(R.id.txtCNPJ, "11222333000100");
		recusa(R.string.cadastro_cnpj_invalido);
		// A valid CNPJ passes, so the next refusal concerns the birth date.
		escreve(R.id.txtCNPJ, "11222333000181");
		// Day 31 of month 02 does not exist, which gives one message; the year 2090 below gives
		// another.
		escreve(R.id.txtDataNascimento, "31021990");
		recusa(R.string.cadastro_msg_data_invalida);
		escreve(R.id.txtDataNascimento, "01012090");
		recusa(R.string.cadastro_msg_data_invalido);
		// Once the birth date is emptied it passes, so it is optional; the phone below is optional
		// the same way.
		escreve(R.id.txtDataNascimento, "");
		escreve(R.id.txtTelefone, "11123");
		recusa(R.string.cadastro_msg_telefone_invalido);
		escreve(R.id.txtTelefone, "");
		recusa(R.string.cadastro_msg_celular_branco);
		escreve(R.id.txtCelular, "2198765");
		recusa(R.string.cadastro_msg_celular_invalido);
		escreve(R.id.txtCelular, "21987654321");
		recusa(R.string.cadastro_msg_cep_branco);
		escreve(R.id.txtCEP, "2004");
		recusa(R.string.cadastro_msg_cep_invalido);
		// This CEP has the right length, so the blank street is the next thing refused.
		escreve(R.id.txtCEP, "99999999");
		recusa(R.string.cadastro_msg_endereco_branco);
		escreve(R.id.txtLogradouro, "Rua Nova");
		recusa(R.string.cadastro_msg_numero_branco);
		((CheckBox) tela.findViewById(R.id.chkSemNumero)).setChecked(true);
		recusa(R.string.cadastro_msg_bairro_branco);
		escreve(R.id.txtBairro, "Centro");
		recusa(R.string.cadastro_msg_cidade_branco);
		escreve(R.id.txtCidade, "Niterói");
		recusa(R.string.cadastro_msg_selecionar_um_estado);
		// After every refusal the screen is still open.
		assertFalse(tela.isFinishing());
	}

	private void escreve(int iId, String sTexto) {
		((EditText) tela.findViewById(iId)).setText(sTexto);
	}

	private void recusa(int iMensagem) {
		clica(tela.findViewById(R.id.cmdAlterar));
		// The shown message must be the resource text for this step's refusal.
		assertEquals(tela.getString(iMensagem), mensagem());
	}
}
