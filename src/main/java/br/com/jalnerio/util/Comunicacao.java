/*
 * Sends one HTTP request to a server service and turns its reply into an ObjetoResposta. The class
 * holds the server addresses, the service file names, the HTTP method and content-type strings and
 * the timeouts, and chamaServico is the single entry point. A request body is encoded as UTF-8 and
 * passed through Apoio.protegeDados. A successful reply goes the reverse way through
 * Apoio.recuperaDadoProtegido and then Gson, so the flags given for the request and for the reply
 * must match what the server applies. HTTP errors never reach Gson: they become a locally built
 * ObjetoResposta with code 0 and a message.
 */
package br.com.jalnerio.util;

import br.com.jalnerio.model.ObjetoResposta;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import oblevex.java.Oblevex;

public class Comunicacao
{
	public static final String URL_CONEXAO_SERVIDOR = "https://www.portalpets.example/comunicacao/";
	public static final String URL_LINK_COMPARTILHAR = "https://www.portalpets.example/FrmDetalheAnuncio.aspx?codigo=";
	public static final String URL_LINK_CEP = "https://www.portalpets.example/PksCEP/comunicacao/serviceconsultacep.ashx";

	public static final String SERVICO_CADASTRA_CACHE_FOTOS = "cadastracachefotos.ashx";
	public static final String SERVICO_ANUNCIOS = "obtemanuncios.ashx";
	public static final String SERVICO_DADOS_USUARIO             = "dadosusuarios.ashx";
	public static final String SERVICO_EVENTOS                   = "obtemeventos.ashx";
	public static final String SERVICO_OBTEM_SEQUENCIA_FOTOS     = "obtemsequenciafotos.ashx";


	public static final String SERVICO_ENVIA_CONVERSA_USUARIO    = "enviaconversausuarios.ashx";
	public static final String SERVICO_PARCEIROS                 = "obtemparceiros.ashx";
	public static final String SERVICO_ANUNCIOS_DETALHES         = "obtemanunciodetalhes.ashx";
	public static final String SERVICO_CADASTRA_FAVORITO         = "cadastrafavorito.ashx";	
	public static final String SERVICO_CADASTRA_USUARIO          = "cadastrausuario.ashx";
	public static final String SERVICO_ALTERAR_SENHA             = "alterarsenha.ashx";
	public static final String SERVICO_ESQUECI_SENHA             = "esqueciminhasenha.ashx";
	public static final String SERVICO_CADASTRA_ANUNCIO          = "cadastraanuncio.ashx";
	public static final String SERVICO_ALTERA_ANUNCIO_PAGO       = "alterastatusanunciopago.ashx";
	public static final String SERVICO_ATUALIZA_COORDENADA_USUARIO       = "atualizacoordenadausuario.ashx";
	public static final String SERVICO_CADASTRA_EMPRESA_PARA_ANUNCIO       = "cadastraempresaparaanuncio.ashx";
	public static final String SERVICO_OBTEM_CONVERSA_USUARIO    = "obtemconversasusuario.ashx";
	public static final String SERVICO_LOGIN                     = "loginusuario.ashx";
	public static final String SERVICO_CADASTRA_APARELHO         = "cadastraaparelho.ashx";
	public static final String SERVICO_ENVIA_DENUNCIA            = "enviadenuncia.ashx";
	public static final String SERVICO_RETORNA_IMAGEM_ANIMAL     = "obtemanunciofoto.ashx";
	public static final String SERVICO_RETORNA_IMAGEM_EVENTO     = "obtemeventofoto.ashx";
	public static final String SERVICO_RETORNA_IMAGEM_USUARIO    = "obtemusuariofoto.ashx";
	public static final String SERVICO_RETORNA_IMAGEM_PARCEIRO   = "obtemparceirofoto.ashx";
	public static final String SERVICO_RETORNA_IMAGEM_PUBLICIDADE   = "obtempublicidadefoto.ashx";
	public static final String SERVICO_CADASTRA_SOLICITACAO_ADOCAO     = "cadastrasolicitacaoadocao.ashx";
	
	public static final String SERVICO_OBTEM_ANUNCIO_USUARIO    = "obtemanunciosusuario.ashx";
	
	public static final String SERVICO_OBTEM_ANUNCIO_USUARIO_DESISTENCIA    = "obtemanunciosusuarioparadesistencia.ashx";
	
	public static final String SERVICO_OBTEM_FAVORITOS          = "obtemfavoritos.ashx";

	public static final String SERVICO_OBTEM_MENSAGENS_ANUNCIO          = "obtemmensagensanuncio.ashx";
	public static final String SERVICO_OBTEM_ANUNCIO_ALTERACAO    = "obtemanuncioalteracao.ashx";
	public static final String SERVICO_ALTERAR_FOTO_USUARIO             = "alterarfotousuario.ashx";
	public static final String SERVICO_CADASTRA_VOLUNTARIO         = "cadastravoluntario.ashx";
	public static final String SERVICO_EXCLUI_VOLUNTARIO         = "excluivoluntario.ashx";
	public static final String SERVICO_ALTERAR_ANUNCIO           = "alteraanuncio.ashx";
	public static final String SERVICO_OBTEM_TIPO_RACA_PORTE     = "obtemtiposracasportes.ashx";
	public static final String SERVICO_OBTEM_ANUNCIO_FOTO_JSON     = "obtemanunciofotojson.ashx";
	public static final String SERVICO_OBTEM_MENSAGENS_ANUNCIO_GERAL     = "obtemmensagensanunciogeral.ashx";
	public static final String SERVICO_OBTEM_PLANOS     = "obtemplanos.ashx";
	public static final String SERVICO_OBTEM_VALOR_BONIFICACAO   = "obtemvalorbonificacaousuario.ashx";
	public static final String SERVICO_CADASTRA_CONFIRMACAO_ADOCAO   = "cadastraconfirmacaoadocao.ashx";
	public static final String SERVICO_CADASTRA_DESISTENCIA_ADOCAO   = "cadastradesistenciaadocao.ashx";
	public static final String SERVICO_VERIFICA_ANUNCIO_PARA_ADOCAO   = "verificaanuncioparaadocao.ashx";
	public static final String SERVICO_QTDE_ADOTADOS                    = "obtemqtdeadotados.ashx";
	public static final String SERVICO_DESISTENCIA_DOADOR = "desistenciadoador.ashx";
	public static final String SERVICO_EXCLUIR_ANUNCIO = "excluianuncio.ashx";
	public static final String SERVICO_CONFIGURACOES = "obtemconfiguracoes.ashx";
	
	

	public static final String DELETE = "DELETE";
	public static final String POST = "POST";
	public static final String GET  = "GET";
	public static final String PUT  = "PUT";
	
	public static final String CONTENT_TYPE_APPLICATION_URLENCONDED = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html"; //HTML
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml"; //XML
	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml"; //XML and Atom
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain"; //TEXT
	public static final String CONTENT_TYPE_TEXT = "text"; //Default text type
	public static final String CONTENT_TYPE_APPLICATION_JAVASCRIPT = "application/javascript";
	public static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
	
	/**
	 * Timeouts are in seconds: chamaServico multiplies them by 1000, so 10 becomes 10000 ms for
	 * both connect and read, and photo uploads get 40 s.
	 */
	public static final int TIME_OUT_COMUNICACAO = 10;
	public static final int TIME_OUT_COMUNICACAO_ENVIO_FOTOS = 40;
	

	public Comunicacao() 
	{
	}

	/**
	 * Opens a connection to the full sUrl, writes the body for POST and PUT, and returns either
	 * the parsed server reply or, for status 400 and above, a local error response. Throws on a
	 * bad URL, timeouts, I/O, decoding or JSON errors; the connection is always disconnected in
	 * finally.
	 */
	public static ObjetoResposta chamaServico(String sUrl, String sTipoRequestMethod, String sBuffer, int iTimeout, String sContentType, boolean bFlEncrypt, boolean bFlCompression, boolean bFlEncryptReply, boolean bFlCompressReply) throws Exception 
	{			
		HttpURLConnection urlConnection = null;
		InputStream in                  = null; 
		ObjetoResposta objResposta_A    = null;
		OutputStream out                = null;
		byte[] buffer                   = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos      = null;

		try 
		{
			URL url = new URL(sUrl);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(sTipoRequestMethod);
			// Caches are off so every call reaches the server.
			urlConnection.setUseCaches(false);

			//Define o content-type da solicitação
			urlConnection.setRequestProperty("Content-type", sContentType); 

			// Converts seconds to milliseconds, so a timeout of 40 becomes 40000.
			iTimeout *= 1000;

			//Define o tempo limite para ler dados
			urlConnection.setReadTimeout(iTimeout);

			//Define o tempo limite para abrir a conexão
			urlConnection.setConnectTimeout(iTimeout);

			// Only POST and PUT send a body. For GET and DELETE sBuffer is never read, while for
			// POST and PUT it must not be null.
			if (sTipoRequestMethod.equals(Comunicacao.POST) || sTipoRequestMethod.equals(Comunicacao.PUT)) 
			{
				urlConnection.setDoOutput(true);

				if (sBuffer.equals(""))
				{
					// An empty string sends no body at all, so protegeDados is skipped and no
					// output stream is opened.
					urlConnection.setRequestProperty("Content-Length", "0");
				}
				else
				{
					buffer = sBuffer.getBytes(Charset.forName("UTF-8"));

					// Encryption and compression are applied according to the two flags, using the
					// fixed key and IV from Apoio. The result can differ in size from the text, so
					// Content-Length is taken from this processed array, not from sBuffer.
					buffer = Apoio.protegeDados(buffer, bFlEncrypt, bFlCompression, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);

					//Seta o comprimento do conteúdo
					urlConnection.setRequestProperty("Content-Length", String.valueOf(buffer.length));

					//Abre o canal de saída de dados
					out = urlConnection.getOutputStream();

					//Envia os dados para o servidor
					out.write(buffer);
					out.flush();
					out.close();
				}
			}


		
			// getResponseCode sends the request if it has not gone out yet and blocks until the
			// status line arrives, within the read timeout.
			int errCode = urlConnection.getResponseCode();
			
			// Status 400 and above maps to a fixed message with code 0, and the reply body is
			// never read. For example, 404 and 400 both give the path-not-found message, while 401
			// or 503 fall through to the generic one.
			if (errCode >= 400)
			{
				if (errCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
					objResposta_A = new ObjetoResposta(0, "Erro interno no servidor!", null);
				}
				else
				if ((errCode == HttpURLConnection.HTTP_BAD_REQUEST) || (errCode == HttpURLConnection.HTTP_NOT_FOUND)) //"Bad request" or "File not found" error code
				{
					objResposta_A = new ObjetoResposta(0, "Caminho não encontrado!", null);
				}
				else
				if ((errCode == HttpURLConnection.HTTP_FORBIDDEN)) //"Authorization denied" error code
				{
					objResposta_A = new ObjetoResposta(0, "Acesso não autorizado!", null);
				}
				else //Any other issue with the connection
				{
					objResposta_A = new ObjetoResposta(0, "Erro ao tentar comunicar com o servidor!", null);
				}

			}
			else //Success
			{ 
				// The reply is gathered in memory before any decoding, because
				// recuperaDadoProtegido works on the whole byte array.
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);

				in = urlConnection.getInputStream();

				//Lê a resposta em bytes
				byte[] bBufferLeitura_A = new byte[1024];
			    int iLidos = 0;
			    
			    // Reads in chunks of up to 1024 bytes until read reports end of stream. A
			    // 2500-byte reply can take reads of 1024, 1024 and 452 bytes, followed by the -1
			    // that ends the loop.
			    while (true) 
			    {
			    	iLidos = in.read(bBufferLeitura_A, 0, bBufferLeitura_A.length);

			    	if (iLidos <= 0)
			    	{
			    		break;
			    	}

			    	dos.write(bBufferLeitura_A, 0, iLidos);
			    }

			    dos.flush();
			    
			    // From here the same variable holds the whole reply instead of the read buffer.
			    bBufferLeitura_A = bos.toByteArray();
				
				// Streams are closed here and again in finally, so the finally block also covers
				// exits by exception.
				Oblevex.closeStream(in);
			    Oblevex.closeStream(bos);
			    Oblevex.closeStream(dos);
			    
			    
			    try
			    {
			    	// Reverses the request-side processing using the reply flags and the same key
			    	// and IV. The decoded bytes become a String in the platform default charset
			    	// and are parsed as an ObjetoResposta JSON document.
			    	byte[] bBufferLeitura = Apoio.recuperaDadoProtegido(bBufferLeitura_A, bFlEncryptReply, bFlCompressReply, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
				    objResposta_A = Apoio.criaGsonPadrao().fromJson(new String(bBufferLeitura), ObjetoResposta.class);
			    }
			    catch(Throwable t)
			    {
			    	throw t;
			    }
			}
		} 
		catch (Throwable t) 
		{
			throw t;
		}
		finally 
		{
			// Runs on every path, including after a thrown exception, and releases all streams and
			// the connection.
			Oblevex.closeStream(bos);
			Oblevex.closeStream(dos);
			Oblevex.closeStream(in);
			Oblevex.closeStream(out);

			if (urlConnection != null) 
			{
				urlConnection.disconnect();
			}
		}

		// Holds either the local error response or whatever Gson produced from the reply.
		return(objResposta_A);
	}
}
