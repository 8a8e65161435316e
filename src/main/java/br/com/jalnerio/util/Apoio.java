/*
 * Static helpers shared by the app's screens and tasks; the only state is the frgAdocao reference.
 * Preferences all live in one private SharedPreferences file. The login session is kept there as
 * the JSON of LoginConfiguracoes and read back one field at a time, so writer and readers must
 * agree on field names. Outgoing data is wrapped in an ObjetoEnvio envelope and can be compressed
 * then encrypted, which the reverse helper undoes in the opposite order. The rest covers storage
 * folders, Base64 images and background downloads, dialogs and navigation, and date, number and
 * CPF/CNPJ checks.
 */
package br.com.jalnerio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.ObjetoEnvio;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.telas.FrgAdocao;
import br.com.jalnerio.telas.FrmDeepLink;
import br.com.jalnerio.telas.FrmPrincipal;
import br.com.jalnerio.telas.FrmSplash;
import br.com.jalnerio.telas.FrmVisualizarImagem;
import br.com.jalnerio.telas.FrmVisualizarVideo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import oblevex.android.ApoioAndroid;
import oblevex.cripto.Encryptor;

/*
 * Rotinas de apoio da aplicação: preferências, envelope de comunicação, arquivos, imagens,
 * diálogos, navegação, datas, números e documentos.
 */
public class Apoio
{
	/**
	 * Public references to Const's key and IV arrays; the arrays are shared, not copied, so
	 * writing into them also changes Const's values.
	 */
	public static final byte[] B_CHAVE_ARR_KEY = Const.CHAVE_ARRAY_KEY;
	public static final byte[] B_CHAVE_ARR_IV  = Const.CHAVE_ARRAY_IV;

	/**
	 * Name of the single preferences file every reader and writer here uses.
	 */
	private static final String PREFERENCIAS = "preferencias";

	//Fragmento de adoção da tela principal, criado por FrmPrincipal
	public static FrgAdocao frgAdocao = null;

	//----------------------------------------------------------------------
	//| Preferências                                                        |
	//----------------------------------------------------------------------
	private static SharedPreferences getPrefs(Context ctx)
	{
		return(ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE));
	}

	/**
	 * commit() writes synchronously, so the value is stored before the next line runs; the other
	 * writers here work the same way.
	 */
	public static void gravaPrefsValorBoolean(Context ctx, String sChave, boolean bValor)
	{
		getPrefs(ctx).edit().putBoolean(sChave, bValor).commit();
	}

	/**
	 * A missing key reads as false; the long reader gives 0 and the string reader an empty string,
	 * so a stored default cannot be told from an absent key.
	 */
	public static boolean retornaPrefsValorBoolean(Context ctx, String sChave)
	{
		return(getPrefs(ctx).getBoolean(sChave, false));
	}

	public static void gravaPrefsValorLong(Context ctx, String sChave, long lValor)
	{
		getPrefs(ctx).edit().putLong(sChave, lValor).commit();
	}

	public static long retornaPrefsValorLong(Context ctx, String sChave)
	{
		return(getPrefs(ctx).getLong(sChave, 0));
	}

	public static void gravaPrefsValorString(Context ctx, String sChave, String sValor)
	{
		getPrefs(ctx).edit().putString(sChave, sValor).commit();
	}

	public static String retornaConfigValorStringNormal(Context ctx, String sChave)
	{
		return(getPrefs(ctx).getString(sChave, ""));
	}

	public static void removeDadosPreferencias(Context ctx, String sChave)
	{
		getPrefs(ctx).edit().remove(sChave).commit();
	}

	/**
	 * Both coordinates are written as text in a single commit. retornaDadosLatLong parses them
	 * back with a dot decimal separator and falls back to 0.0.
	 */
	public static void armazenaDadosLatLong(Context ctx, String sLatitude, String sLongitude)
	{
		getPrefs(ctx).edit().putString(Const.PREFS_LATITUDE, sLatitude).putString(Const.PREFS_LONGITUDE, sLongitude).commit();
	}

	public static double retornaDadosLatLong(Context ctx, String sChave)
	{
		return(tryParseCulturaIngles(retornaConfigValorStringNormal(ctx, sChave), 0.0));
	}

	/**
	 * Serialises the whole session with criaGsonPadrao so its adapters apply;
	 * retornaConfigValorLongUsuario reads fields back by their JSON names.
	 */
	public static void armazenaDadosConfiguracoes(Context ctx, LoginConfiguracoes loginConfiguracoes)
	{
		gravaPrefsValorString(ctx, Const.PREFS_LOGIN_CONFIG, criaGsonPadrao().toJson(loginConfiguracoes));
	}

	//Lê um campo da sessão gravada por armazenaDadosConfiguracoes; 0 sem sessão
	public static long retornaConfigValorLongUsuario(Context ctx, String sChave)
	{
		try
		{
			// No stored session, a value that is not a JSON object, or a field that is not a
			// number all end in the catch and return 0; a field absent from the object also gives
			// 0 through the null check.
			JsonElement valor = JsonParser.parseString(retornaConfigValorStringNormal(ctx, Const.PREFS_LOGIN_CONFIG)).getAsJsonObject().get(sChave);

			return(valor == null ? 0 : valor.getAsLong());
		}
		catch (Exception e)
		{
			return(0);
		}
	}

	/**
	 * A user counts as logged in only when the stored user code is positive.
	 */
	public static boolean verificaUsuarioLogado(Context ctx)
	{
		return(retornaConfigValorLongUsuario(ctx, Const.CD_USUARIO) > 0);
	}

	/**
	 * Logout removes only the session JSON; coordinates, the push token and the other preferences
	 * are kept.
	 */
	public static void realizaLogout(Context ctx)
	{
		removeDadosPreferencias(ctx, Const.PREFS_LOGIN_CONFIG);
	}

	public static void armazenaDadosAnuncioServidor(Context ctx, EnvioAnuncioServidor anuncioServidor)
	{
		gravaPrefsValorString(ctx, Const.PREFS_ANUNCIOS_SERVIDOR, criaGsonPadrao().toJson(anuncioServidor));
	}

	/**
	 * Uses the same Gson setup as armazenaDadosAnuncioServidor, so adapted types read back as they
	 * were written.
	 */
	public static EnvioAnuncioServidor retornaConfigAnunciosServidor(Context ctx)
	{
		return(criaGsonPadrao().fromJson(retornaConfigValorStringNormal(ctx, Const.PREFS_ANUNCIOS_SERVIDOR), EnvioAnuncioServidor.class));
	}

	//----------------------------------------------------------------------
	//| Comunicação                                                         |
	//----------------------------------------------------------------------
	public static Gson criaGsonPadrao()
	{
		// Builds a new Gson on every call, with adapters for Calendar (its subclasses too, through
		// the hierarchy adapter), Double and Float. JSON written and read with different setups
		// may not match for those types.
		return(new GsonBuilder()
				.registerTypeHierarchyAdapter(Calendar.class, new GsonBuilderTypeAdapterCalendar())
				.registerTypeAdapter(Double.class, new GsonBuilderTypeAdapterDouble())
				.registerTypeAdapter(Float.class, new GsonBuilderTypeAdapterFloat())
				.create());
	}

	//Envelope ObjetoEnvio cujo Objeto é o JSON do argumento
	public static String montaObjetoEnvioJSON(Object objeto)
	{
		// The payload is serialised twice: first into a JSON string kept in sObjeto, then the
		// envelope itself. The server therefore receives the object as an escaped string value
		// inside the envelope, together with the version, platform and language.
		Gson gson = criaGsonPadrao();
		ObjetoEnvio objetoEnvio = new ObjetoEnvio();

		objetoEnvio.sObjeto     = gson.toJson(objeto);
		objetoEnvio.sVersao     = getVersaoAplicacao();
		objetoEnvio.iPlataforma = Const.PLATAFORMA_ANDROID;
		objetoEnvio.iIdioma     = Const.IDIOMA_PORTUGUES;

		return(gson.toJson(objetoEnvio));
	}

	/**
	 * Uses the app-wide context from AplicacaoSingleton, so no Context argument is needed; any
	 * failure yields an empty version.
	 */
	private static String getVersaoAplicacao()
	{
		try
		{
			Context ctx = AplicacaoSingleton.getContext();

			return(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		}
		catch (Exception e)
		{
			return("");
		}
	}

	//Compacta e depois criptografa, cada passo apenas quando o seu flag estiver ligado
	public static byte[] protegeDados(byte[] bDados, boolean bFlEncrypt, boolean bFlCompression, byte[] bChave, byte[] bIV) throws Exception
	{
		// Compression runs on the plain bytes before encryption, and recuperaDadoProtegido must
		// undo the steps in reverse order with the same flags, key and IV. With both flags off,
		// the input array comes back unchanged.
		if (bFlCompression)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(bDados);
			// close() writes the GZIP trailer; reading bos before it would give an incomplete
			// stream.
			gzip.close();
			bDados = bos.toByteArray();
		}

		if (bFlEncrypt)
		{
			bDados = new Encryptor(bChave, bIV).encrypt(bDados);
		}

		return(bDados);
	}

	//Descriptografa e depois descompacta, o inverso de protegeDados
	public static byte[] recuperaDadoProtegido(byte[] bDados, boolean bFlEncrypt, boolean bFlCompression, byte[] bChave, byte[] bIV) throws Exception
	{
		if (bFlEncrypt)
		{
			bDados = new Encryptor(bChave, bIV).decrypt(bDados);
		}

		if (bFlCompression)
		{
			// leStream reads the decompressing stream to its end and closes it.
			bDados = leStream(new GZIPInputStream(new ByteArrayInputStream(bDados)));
		}

		return(bDados);
	}

	/**
	 * No active network, or one not yet connected, throws ExceptionConexaoInternet with the app's
	 * no-connection text.
	 */
	public static void verificaErroConexaoInternet(Context ctx) throws ExceptionConexaoInternet
	{
		NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		if (networkInfo == null || !networkInfo.isConnected())
		{
			throw new ExceptionConexaoInternet(ctx.getString(R.string.erro_exception_sem_conexao));
		}
	}

	//----------------------------------------------------------------------
	//| Erros                                                               |
	//----------------------------------------------------------------------
	public static String getArqErr()
	{
		return("erros.log");
	}

	/**
	 * Falls back to a class name when there is no usable message: the exception's simple name, or
	 * the given class's name when e is null. A message of only spaces counts as missing.
	 */
	public static String getMsgErr(Class classe, Throwable e)
	{
		String sMensagem = (e == null) ? null : e.getMessage();

		if (sMensagem == null || sMensagem.trim().equals(""))
		{
			sMensagem = (e == null) ? classe.getSimpleName() : e.getClass().getSimpleName();
		}

		return(sMensagem);
	}

	//Mensagem para o usuário: erros de conexão viram os textos da aplicação
	public static String getMsgErr(Context ctx, Throwable e)
	{
		try
		{
			if (e instanceof ExceptionConexaoInternet)
			{
				return(ctx.getString(R.string.erro_exception_sem_conexao));
			}
			else if (e instanceof SocketTimeoutException)
			{
				return(ctx.getString(R.string.erro_exception_tempo_esgotado));
			}
			else if (e instanceof IOException)
			{
				return(ctx.getString(R.string.erro_exception_servidor));
			}
		}
		catch (Exception ignored)
		{
		}

		return(getMsgErr(Apoio.class, e));
	}

	//----------------------------------------------------------------------
	//| Caminhos e arquivos                                                 |
	//----------------------------------------------------------------------
	private static String criaPasta(String sPath)
	{
		// The result of mkdirs is ignored, so the path comes back even if the folder could not be
		// created; existing folders are left as they are.
		new File(sPath).mkdirs();

		return(sPath);
	}

	public static String getPathSDCard(Context ctx)
	{
		return(criaPasta(ApoioAndroid.getPathSDCard(ctx)));
	}

	/**
	 * Unlike the other path getters, failures here give an empty path, so it can be called inside
	 * catch blocks, as FrmMinhaConta does, without throwing again.
	 */
	public static String getPathLogsSDCard(Context ctx)
	{
		try
		{
			return(criaPasta(ApoioAndroid.getPathLogsSDCard(ctx)));
		}
		catch (Exception e)
		{
			return("");
		}
	}

	public static String getPathImagesSDCard(Context ctx)
	{
		return(criaPasta(ApoioAndroid.getPathImagesSDCard(ctx)));
	}

	public static String getPathBackupDatabase(Context ctx)
	{
		return(criaPasta(getPathSDCard(ctx) + "/backup"));
	}

	//Pasta com uma subpasta por anúncio em cadastro
	public static String getPathCacheImagens(Context ctx)
	{
		return(criaPasta(getPathSDCard(ctx) + "/cacheimagens"));
	}

	/**
	 * Only builds the path; criaPastaArmazenamentoAnuncios creates the folder.
	 */
	public static String getPathArmazenamentoAnuncios(Context ctx, String sNomePasta)
	{
		return(getPathCacheImagens(ctx) + "/" + sNomePasta);
	}

	public static void criaPastaArmazenamentoAnuncios(Context ctx, String sPath)
	{
		criaPasta(sPath);
	}

	/**
	 * Overwrites the file; try-with-resources closes the stream even when write fails.
	 */
	public static void gravaArquivo(byte[] bDados, File arquivo) throws Exception
	{
		try (FileOutputStream fos = new FileOutputStream(arquivo))
		{
			fos.write(bDados);
		}
	}

	/**
	 * Reads the whole file into memory and decodes it as UTF-8.
	 */
	public static String leArquivo(File arquivo) throws Exception
	{
		return(new String(leStream(new FileInputStream(arquivo)), "UTF-8"));
	}

	/**
	 * Copies the whole file through memory, overwriting the destination.
	 */
	public static void copyFile(String sOrigem, String sDestino) throws Exception
	{
		gravaArquivo(leStream(new FileInputStream(sOrigem)), new File(sDestino));
	}

	/**
	 * Reads in 8 KB chunks until read stops returning data, and always closes the stream,
	 * including the ones callers create inline in the call.
	 */
	private static byte[] leStream(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bBuffer = new byte[8192];
			int iLidos;

			while ((iLidos = in.read(bBuffer)) > 0)
			{
				bos.write(bBuffer, 0, iLidos);
			}

			return(bos.toByteArray());
		}
		finally
		{
			in.close();
		}
	}

	//Apaga a pasta e o seu conteúdo
	public static void apagaPastaImagensCache(String sPath)
	{
		// Contents go first because File.delete removes only empty folders.
		apagaArquivosPasta(sPath);
		new File(sPath).delete();
	}

	/**
	 * Subfolders are handled through apagaPastaImagensCache, so nested folders are emptied and
	 * removed; a path that is missing or not a folder gives a null list and nothing happens.
	 */
	public static void apagaArquivosPasta(String sPath)
	{
		File[] arrArquivos = new File(sPath).listFiles();

		if (arrArquivos != null)
		{
			for (File arquivo : arrArquivos)
			{
				if (arquivo.isDirectory())
				{
					apagaPastaImagensCache(arquivo.getPath());
				}
				else
				{
					arquivo.delete();
				}
			}
		}
	}

	//Pastas de anúncio sem anuncio.dat não foram gravadas para envio posterior
	public static void apagaPastaSemDat(Context ctx)
	{
		// Plain files lying directly in cacheimagens are passed to apagaPastaImagensCache too:
		// listFiles gives null for them and delete removes the file.
		File[] arrPastas = new File(getPathCacheImagens(ctx)).listFiles();

		if (arrPastas != null)
		{
			for (File pasta : arrPastas)
			{
				if (!new File(pasta, "anuncio.dat").exists())
				{
					apagaPastaImagensCache(pasta.getPath());
				}
			}
		}
	}

	/**
	 * Stops at the first folder holding anuncio.dat, the same marker that apagaPastaSemDat keeps.
	 */
	public static boolean verificaAnunciosPendentes(Context ctx)
	{
		File[] arrPastas = new File(getPathCacheImagens(ctx)).listFiles();

		if (arrPastas != null)
		{
			for (File pasta : arrPastas)
			{
				if (new File(pasta, "anuncio.dat").exists())
				{
					return(true);
				}
			}
		}

		return(false);
	}

	//Apaga N.png/N.mp4 e renumera os seguintes, para que os arquivos sigam nomeados pelo índice
	public static void apagaImagemEspecifica(String sPath, String sIndice)
	{
		// Example: with 0.png, 1.mp4 and 2.png and index 1, 1.mp4 is deleted and 2.png becomes
		// 1.png. The loop stops at 3 because neither 3.png nor 3.mp4 exists. It ends at the first
		// gap, so files after a missing number are not shifted, and sIndice must be a decimal
		// integer or parseInt throws.
		int iIndice = Integer.parseInt(sIndice);

		new File(sPath, iIndice + ".png").delete();
		new File(sPath, iIndice + ".mp4").delete();

		for (int i = iIndice + 1; ; i++)
		{
			File png = new File(sPath, i + ".png");
			File mp4 = new File(sPath, i + ".mp4");

			// When both i.png and i.mp4 exist, only the png is moved.
			if (png.exists())
			{
				png.renameTo(new File(sPath, (i - 1) + ".png"));
			}
			else if (mp4.exists())
			{
				mp4.renameTo(new File(sPath, (i - 1) + ".mp4"));
			}
			else
			{
				break;
			}
		}
	}

	//----------------------------------------------------------------------
	//| Imagens e Base64                                                    |
	//----------------------------------------------------------------------
	public static String converteParaBase64(Bitmap bitmap)
	{
		// A null bitmap, as BitmapFactory returns for a file it cannot decode, becomes an empty
		// string; converteParaBitmap turns that back into null.
		if (bitmap == null)
		{
			return("");
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; NO_WRAP keeps the text on one
		// line.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		return(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
	}

	public static Bitmap converteParaBitmap(String sBase64)
	{
		if (sBase64 == null || sBase64.equals(""))
		{
			return(null);
		}

		// DEFAULT decoding accepts line breaks in the input. Invalid Base64 throws
		// IllegalArgumentException, and bytes that are not an image give a null bitmap.
		byte[] bDados = Base64.decode(sBase64, Base64.DEFAULT);

		return(BitmapFactory.decodeByteArray(bDados, 0, bDados.length));
	}

	public static byte[] converteBase64ByteArray(String sBase64)
	{
		return(Base64.decode(sBase64, Base64.DEFAULT));
	}

	/**
	 * The whole video is read into memory before encoding, and Base64 adds about a third to its
	 * size.
	 */
	public static String converteVideoBase64(Context ctx, Uri uri) throws Exception
	{
		return(Base64.encodeToString(leStream(ctx.getContentResolver().openInputStream(uri)), Base64.NO_WRAP));
	}

	public static Bitmap getFacebookProfilePicture(String sChaveFace)
	{
		// Builds the public profile-picture address from the given key and downloads it on the
		// calling thread. On the main thread Android raises NetworkOnMainThreadException, which
		// baixaImagem's catch turns into null.
		return(baixaImagem("http://graph.facebook.com/" + sChaveFace + "/picture?type=large"));
	}

	/**
	 * Connect and read timeouts are both Comunicacao.TIME_OUT_COMUNICACAO seconds, converted to
	 * milliseconds. A status other than 200, a network error or undecodable bytes all give null,
	 * and the connection is always disconnected.
	 */
	private static Bitmap baixaImagem(String sUrl)
	{
		HttpURLConnection conexao = null;

		try
		{
			conexao = (HttpURLConnection) new URL(sUrl).openConnection();
			conexao.setConnectTimeout(Comunicacao.TIME_OUT_COMUNICACAO * 1000);
			conexao.setReadTimeout(Comunicacao.TIME_OUT_COMUNICACAO * 1000);

			if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return(null);
			}

			byte[] bDados = leStream(conexao.getInputStream());

			return(BitmapFactory.decodeByteArray(bDados, 0, bDados.length));
		}
		catch (Exception e)
		{
			return(null);
		}
		finally
		{
			if (conexao != null)
			{
				conexao.disconnect();
			}
		}
	}

	//Busca a imagem no servidor em segundo plano e a coloca no ImageView
	private static void carregaImagem(final ImageView imageView, String sServico, long lCodigo)
	{
		// The code travels as the only query parameter: service name, then ?codigo=, then the
		// number, for example ?codigo=42.
		final String sUrl = Comunicacao.URL_CONEXAO_SERVIDOR + sServico + "?codigo=" + lCodigo;

		// Uses the thread pool so several images download in parallel instead of one after
		// another. A null result leaves whatever the ImageView already showed, such as the
		// progress drawable.
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				return(baixaImagem(sUrl));
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				if (bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The anúncio, chat and details variants all fetch from the same animal-image service by photo
	 * code.
	 */
	public static void obtemImagemAnuncio(Context ctx, ImageView imageView, long lCdAnuncioFoto, short iFlVideo)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_ANIMAL, lCdAnuncioFoto);
	}

	public static void obtemImagemAnuncioChat(Context ctx, ImageView imageView, long lCdAnuncioFoto, short iFlVideo)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_ANIMAL, lCdAnuncioFoto);
	}

	public static void obtemImagemPetDetalhes(Context ctx, ImageView imageView, long lCdAnuncioFoto, short iFlVideo)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_ANIMAL, lCdAnuncioFoto);
	}

	//Mostra um progresso circular até a imagem chegar
	public static void obtemImagemPetDetalhesCircularProgress(Context ctx, ImageView imageView, long lCdAnuncioFoto, short iFlVideo)
	{
		// The spinner keeps running until carregaImagem replaces it with the downloaded bitmap;
		// after a failed download it stays.
		CircularProgressDrawable progresso = new CircularProgressDrawable(ctx);
		progresso.setStyle(CircularProgressDrawable.LARGE);
		progresso.setColorSchemeColors(ContextCompat.getColor(ctx, R.color.colorPrimary));
		progresso.start();
		imageView.setImageDrawable(progresso);

		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_ANIMAL, lCdAnuncioFoto);
	}

	public static void obtemImagemEvento(Context ctx, ImageView imageView, long lCdEvento)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_EVENTO, lCdEvento);
	}

	public static void obtemImagemUsuario(Context ctx, ImageView imageView, long lCdUsuario)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_USUARIO, lCdUsuario);
	}

	public static void obtemImagemParceiro(Context ctx, ImageView imageView, long lCdParceiro)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_PARCEIRO, lCdParceiro);
	}

	public static void obtemImagemPublicidade(Context ctx, ImageView imageView, long lCdAnuncioFoto)
	{
		carregaImagem(imageView, Comunicacao.SERVICO_RETORNA_IMAGEM_PUBLICIDADE, lCdAnuncioFoto);
	}

	//Ícone de sim/não das informações do pet
	public static int setaImagemDadosPet(Context ctx, short iFlInformacao, ImageView imageView)
	{
		// 1 means yes; every other value gives the unchecked box. The ImageView is not touched, so
		// callers set the returned resource themselves.
		return(iFlInformacao == 1 ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
	}

	public static int mudaImagemQuantidadeMensagens(int iNrTotalMensagens)
	{
		// Counts of 10 and up switch to the more icon; 9 still shows the chat icon.
		return(iNrTotalMensagens > 9 ? android.R.drawable.stat_notify_more : android.R.drawable.stat_notify_chat);
	}

	public static void mudaCorIconesToolbar(Context ctx, Menu menu, int iIdItem, int iIdIcone, int iIdCor)
	{
		MenuItem item = menu.findItem(iIdItem);

		if (item != null)
		{
			// mutate() gives this icon its own state, so the colour filter does not tint other
			// users of the same drawable resource.
			Drawable icone = ContextCompat.getDrawable(ctx, iIdIcone).mutate();
			icone.setColorFilter(ContextCompat.getColor(ctx, iIdCor), PorterDuff.Mode.SRC_ATOP);
			item.setIcon(icone);
		}
	}

	//----------------------------------------------------------------------
	//| Diálogos e tela                                                     |
	//----------------------------------------------------------------------
	public static AlertDialog criarProgressBar(Context ctx)
	{
		return(criarProgressBar(ctx, ctx.getString(R.string.msg_aguarde)));
	}

	/**
	 * Builds the content in code: a spinner followed by the message, with padding in raw pixels.
	 * The dialog is not cancelable and is returned without being shown, so the caller shows it and
	 * closes it with escondeProgressBar.
	 */
	public static AlertDialog criarProgressBar(Context ctx, String sMensagem)
	{
		LinearLayout lnlProgresso = new LinearLayout(ctx);
		lnlProgresso.setGravity(Gravity.CENTER_VERTICAL);
		lnlProgresso.setPadding(48, 48, 48, 48);

		TextView lblMensagem = new TextView(ctx);
		lblMensagem.setText(sMensagem);
		lblMensagem.setPadding(48, 0, 0, 0);

		lnlProgresso.addView(new ProgressBar(ctx));
		lnlProgresso.addView(lblMensagem);

		AlertDialog alertDialog = new AlertDialog.Builder(ctx).setView(lnlProgresso).create();
		alertDialog.setCancelable(false);

		return(alertDialog);
	}

	public static void escondeProgressBar(AlertDialog alertDialog)
	{
		try
		{
			// Skips null or hidden dialogs and swallows dismiss errors, such as when the window is
			// already gone after the activity finished.
			if (alertDialog != null && alertDialog.isShowing())
			{
				alertDialog.dismiss();
			}
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Shown at once on creation, unlike criarProgressBar.
	 */
	public static ProgressDialog criarProgressDialog(Context ctx)
	{
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.show();

		return(progressDialog);
	}

	public static void progressDialogMensagem(ProgressDialog progressDialog, String sMensagem)
	{
		progressDialog.setMessage(sMensagem);
	}

	public static void fecharProgressDialog(ProgressDialog progressDialog)
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		catch (Exception ignored)
		{
		}
	}

	//Sem texto negativo o diálogo mostra apenas o botão positivo
	public static AlertDialog criarAlertDialog(Context ctx, String sPositivo, String sNegativo, String sTitulo, String sMensagem, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(sTitulo);
		builder.setMessage(sMensagem);
		builder.setPositiveButton(sPositivo, listener);

		// Both buttons share one listener, which tells them apart by its which argument; a null
		// listener just closes the dialog.
		if (sNegativo != null && !sNegativo.equals(""))
		{
			builder.setNegativeButton(sNegativo, listener);
		}

		return(builder.create());
	}

	//Chamado depois de show(), quando os botões já existem
	public static void trocaCoresBotoesDialog(AlertDialog alertDialog, Context ctx)
	{
		int iCor = ContextCompat.getColor(ctx, R.color.colorPrimary);

		// getButton gives null for buttons never added, such as the neutral one, and those are
		// skipped.
		for (int iBotao : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
		{
			Button botao = alertDialog.getButton(iBotao);

			if (botao != null)
			{
				botao.setTextColor(iCor);
			}
		}
	}

	public static void mostraDialogoAnuncioGanho(Activity activity, int iNivel)
	{
		// 1 picks msg_anuncio_ganho_bronze and 2 msg_anuncio_ganho_prata; any other level, 0 or 5
		// included, picks msg_anuncio_ganho_ouro.
		int iMensagem = (iNivel == 1) ? R.string.msg_anuncio_ganho_bronze : (iNivel == 2) ? R.string.msg_anuncio_ganho_prata : R.string.msg_anuncio_ganho_ouro;

		AlertDialog alertDialog = criarAlertDialog(activity, activity.getString(R.string.ok), "", activity.getString(R.string.atencao), activity.getString(iMensagem), null);
		alertDialog.setCancelable(false);
		alertDialog.show();
		trocaCoresBotoesDialog(alertDialog, activity);
	}

	public static void criaSnackbar(Activity activity, View view, String sMensagem, int iDuracao)
	{
		Snackbar.make(view, sMensagem, iDuracao).show();
	}

	//Título na toolbar com a seta de voltar, ou o ícone do menu lateral na tela principal
	public static void adicionaBotaoVoltarToolbar(AppCompatActivity activity, Toolbar toolbar, Context ctx, boolean bFlMenuLateral, String sTitulo)
	{
		// The toolbar must become the support action bar before getSupportActionBar returns it for
		// these settings. With bFlMenuLateral the up arrow is replaced by a drawer icon in
		// corBranco, and taps still arrive as android.R.id.home.
		activity.setSupportActionBar(toolbar);

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setTitle(sTitulo);
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (bFlMenuLateral)
		{
			DrawerArrowDrawable iconeMenu = new DrawerArrowDrawable(ctx);
			iconeMenu.setColor(ContextCompat.getColor(ctx, R.color.corBranco));
			actionBar.setHomeAsUpIndicator(iconeMenu);
		}
	}

	public static void requisitarFoco(View view, Context ctx)
	{
		// The keyboard is requested only if the view actually took focus.
		if (view.requestFocus())
		{
			((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void fechaTeclado(Activity activity)
	{
		View view = activity.getCurrentFocus();

		if (view != null)
		{
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Sets the result code for the calling screen, then finishes the activity.
	 */
	public static void finalizaActivity(Activity activity, int iResultado)
	{
		activity.setResult(iResultado);
		activity.finish();
	}

	public static void finalizaActivity(Activity activity, int iResultado, Intent intent)
	{
		activity.setResult(iResultado, intent);
		activity.finish();
	}

	//Tablets (telas grandes) usam paisagem e listas em grade
	public static boolean verificaOrientacaoTela(Context ctx)
	{
		// Masks the screen-size bits, so large and xlarge screens count while normal and small do
		// not.
		return((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	//Se o sistema recriou o processo numa tela interna, a tela principal não existe mais: reinicia pela abertura
	public static void verificaStatusTelaPrincipal(Activity activity)
	{
		// frgAdocao is null when FrmPrincipal has not created it in this process. The entry
		// screens and a screen at the task root are left alone, and the new task clears the back
		// stack before the splash starts.
		if (frgAdocao == null && !activity.isTaskRoot() && !(activity instanceof FrmSplash || activity instanceof FrmPrincipal || activity instanceof FrmDeepLink))
		{
			Intent intent = new Intent(activity, FrmSplash.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Returns the position whose ComboInfoImagem code matches, or 0, the first item, when none
	 * does; every item must be a ComboInfoImagem or the cast fails.
	 */
	public static int retornaPosicaoComboImagem(Spinner spinner, String sCodigo)
	{
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (((ComboInfoImagem) spinner.getItemAtPosition(i)).sCodigo.equals(sCodigo))
			{
				return(i);
			}
		}

		return(0);
	}

	//----------------------------------------------------------------------
	//| Navegação                                                           |
	//----------------------------------------------------------------------
	public static void abreTelaVisualizarImagemGrande(Context ctx, int iPosicao, String sNomePet, ArrayList<Long> arrImagens, ArrayList<Short> arrFlVideo)
	{
		Intent intent = new Intent(ctx, FrmVisualizarImagem.class);
		intent.putExtra(Const.EXTRA_IMAGENS, arrImagens);
		intent.putExtra(Const.EXTRA_INDICE_FOTO, iPosicao);
		intent.putExtra(Const.EXTRA_NOME_PET, sNomePet);
		intent.putExtra(Const.EXTRA_FL_VIDEO, arrFlVideo);
		ctx.startActivity(intent);
	}

	/**
	 * Only the code at iPosicao is passed, as a long, together with the pet name.
	 */
	public static void abreTelaVisualizarVideo(Context ctx, int iPosicao, String sNomePet, ArrayList<Long> arrImagens, ArrayList<Short> arrFlVideo)
	{
		Intent intent = new Intent(ctx, FrmVisualizarVideo.class);
		intent.putExtra(Const.EXTRA_IMAGENS, (long) arrImagens.get(iPosicao));
		intent.putExtra(Const.EXTRA_NOME_PET, sNomePet);
		ctx.startActivity(intent);
	}

	/**
	 * A geo URI at 0,0 with a query asks a maps app to search the encoded address.
	 */
	public static void abreEnderecoMaps(Activity activity, String sEndereco)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(sEndereco))));
	}

	/**
	 * Tries the store app first; if no activity can handle that intent, it falls back to the
	 * store's web page for the same package.
	 */
	public static void abreTelaAvaliacaoApp(Activity activity)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}
		catch (ActivityNotFoundException e)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}

	//Recorte quadrado da foto de perfil; o resultado volta em onActivityResult com UCrop.REQUEST_CROP
	public static void abreTelaNovoRecortaImagem(Context ctx, Activity activity, Uri uriOrigem)
	{
		// The destination name is fixed, so each crop overwrites the previous cropped profile
		// photo.
		Uri uriDestino = Uri.fromFile(new File(getPathImagesSDCard(ctx), "fotoPerfilRecortada.png"));

		UCrop.of(uriOrigem, uriDestino).withAspectRatio(1, 1).start(activity);
	}

	public static void abreTelaRecortaImagemCadastroPet(Activity activity, Uri uriOrigem, String sNomeArquivo, String sPasta)
	{
		// The caller names the destination; for example, sNomeArquivo 2 writes 2.png into the
		// folder, following the numbering apagaImagemEspecifica keeps.
		Uri uriDestino = Uri.fromFile(new File(sPasta, sNomeArquivo + ".png"));

		UCrop.of(uriOrigem, uriDestino).withAspectRatio(1, 1).start(activity);
	}

	//----------------------------------------------------------------------
	//| Aparelho                                                            |
	//----------------------------------------------------------------------
	public static boolean gpsLigado(Context ctx)
	{
		return(((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	public static UsuariosEquipamentos obtemAparelhoUsuario(Context ctx)
	{
		UsuariosEquipamentos aparelho = new UsuariosEquipamentos();
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// With no active network the connection type is empty. The user code is 0 when nobody is
		// logged in, and the push token is empty when none was stored.
		NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		aparelho.lCdUsuario        = retornaConfigValorLongUsuario(ctx, Const.CD_USUARIO);
		aparelho.sDsMarcaAparelho  = Build.MANUFACTURER;
		aparelho.sDsModeloAparelho = Build.MODEL;
		aparelho.sDsSo             = "Android";
		aparelho.sDsSoVersao       = Build.VERSION.RELEASE;
		// Width by height in pixels for the current orientation, for example 1080x1920.
		aparelho.sDsDimensaoTela   = metrics.widthPixels + "x" + metrics.heightPixels;
		aparelho.sDsOperadora      = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		aparelho.sDsTipoConexao    = (networkInfo == null) ? "" : networkInfo.getTypeName();
		aparelho.sDsTokenPush      = retornaConfigValorStringNormal(ctx, Const.PREFS_TOKEN);

		return(aparelho);
	}

	//Data e hora da compilação: a do classes.dex do pacote, ou a da instalação
	public static String getDataHoraCompilacao()
	{
		Context ctx = AplicacaoSingleton.getContext();
		long lDataHora;

		// Uses the time of the dex entry inside the installed package. If the package cannot be
		// read or lacks that entry, the resulting exception, a NullPointerException included,
		// falls back to the last update time, and to an empty string if that fails too.
		try (ZipFile zipFile = new ZipFile(ctx.getApplicationInfo().sourceDir))
		{
			lDataHora = zipFile.getEntry("classes.dex").getTime();
		}
		catch (Exception e)
		{
			try
			{
				lDataHora = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
			}
			catch (Exception ex)
			{
				return("");
			}
		}

		return(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(lDataHora)));
	}

	//----------------------------------------------------------------------
	//| Datas                                                               |
	//----------------------------------------------------------------------
	//"yyyy-MM-dd HH:mm:ss" -> "dd/MM/yyyy"
	public static String formataAnoNascimento(String sData)
	{
		// Works by fixed positions: characters 8-9 become the day, 5-6 the month and 0-3 the year.
		// Null or strings under 10 characters give an empty string.
		if (sData == null || sData.length() < 10)
		{
			return("");
		}

		return(sData.substring(8, 10) + "/" + sData.substring(5, 7) + "/" + sData.substring(0, 4));
	}

	//"yyyy-MM-dd HH:mm:ss" -> "dd/MM/yyyy HH:mm"
	public static String formataDataHora(String sData)
	{
		// Strings under 16 characters fall back to the date alone; otherwise characters 11-15, the
		// HH:mm part, are appended.
		if (sData == null || sData.length() < 16)
		{
			return(formataAnoNascimento(sData));
		}

		return(formataAnoNascimento(sData) + " " + sData.substring(11, 16));
	}

	//"yyyy-MM-dd HH:mm:ss" -> "HH:mm"
	public static String retornaHorario(String sData)
	{
		return((sData == null || sData.length() < 16) ? "" : sData.substring(11, 16));
	}

	//"ddMMyyyy" -> "yyyy-MM-dd 00:00:00"
	public static String formataDataHoraEnviar(String sData)
	{
		// There is no length check: input under 8 characters throws
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		return(sData.substring(4, 8) + "-" + sData.substring(2, 4) + "-" + sData.substring(0, 2) + " 00:00:00");
	}

	public static String retornaDataAtual()
	{
		// Uses the device clock and time zone.
		return(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
	}

	public static int retornaAnoAtual()
	{
		return(Calendar.getInstance().get(Calendar.YEAR));
	}

	//Data válida no formato dd/MM/yyyy
	public static boolean parseData(String sData)
	{
		// The regex enforces the digit layout and the strict parse rejects impossible values, such
		// as day 31 in a 30-day month.
		return(sData.matches("\\d{2}/\\d{2}/\\d{4}") && converteData(sData, "dd/MM/yyyy") != null);
	}

	//Data ddMMyyyy que não está no futuro
	public static boolean comparaDatas(String sData)
	{
		// Needs exactly eight digits forming a real date that is not after now. Today passes
		// because the parsed date is at midnight.
		Date data = sData.matches("\\d{8}") ? converteData(sData, "ddMMyyyy") : null;

		return(data != null && !data.after(new Date()));
	}

	private static Date converteData(String sData, String sFormato)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(sFormato, Locale.getDefault());
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			sdf.setLenient(false);

			return(sdf.parse(sData));
		}
		catch (Exception e)
		{
			return(null);
		}
	}

	//----------------------------------------------------------------------
	//| Números e textos                                                    |
	//----------------------------------------------------------------------
	//Número com ponto decimal; o valor padrão quando não for um número
	public static double tryParseCulturaIngles(String sValor, double dPadrao)
	{
		try
		{
			// Double.parseDouble always uses a dot as the decimal separator whatever the locale,
			// so 1,5 falls back to the default; null also falls back, through the caught
			// exception.
			return(Double.parseDouble(sValor.trim()));
		}
		catch (Exception e)
		{
			return(dPadrao);
		}
	}

	//Distância entre duas coordenadas: "K" quilômetros, "N" milhas náuticas, senão milhas
	public static double calculaDistancia(double dLatitude1, double dLongitude1, double dLatitude2, double dLongitude2, String sUnidade)
	{
		// Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
		// and times 1.1515 statute miles. K then converts to kilometres and N to nautical miles.
		// Example: points one degree apart on the same meridian give 60 × 1.1515 = 69.09 miles, or
		// about 111.19 km.
		double dTeta = Math.toRadians(dLongitude1 - dLongitude2);
		double dLat1 = Math.toRadians(dLatitude1);
		double dLat2 = Math.toRadians(dLatitude2);
		double dCos  = Math.sin(dLat1) * Math.sin(dLat2) + Math.cos(dLat1) * Math.cos(dLat2) * Math.cos(dTeta);
		// The cosine is clamped to [-1, 1] because rounding can push it just past 1 for identical
		// points, where acos would return NaN.
		double dDistancia = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dCos)))) * 60 * 1.1515;

		if (sUnidade.equals("K"))
		{
			dDistancia = dDistancia * 1.609344;
		}
		else if (sUnidade.equals("N"))
		{
			dDistancia = dDistancia * 0.8684;
		}

		return(dDistancia);
	}

	public static String formataNumeroComMoedaV2(double dValor, String sMoeda, int iCasasDecimais)
	{
		// Always uses Brazilian grouping, a dot for thousands and a comma for decimals, with
		// exactly iCasasDecimais digits. For example, 1234.5 with R$ and 2 gives R$1.234,50; the
		// symbol is simply prepended.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
		numberFormat.setMinimumFractionDigits(iCasasDecimais);
		numberFormat.setMaximumFractionDigits(iCasasDecimais);

		return(sMoeda + numberFormat.format(dValor));
	}

	public static String retornaSexoString(short iFlSexo)
	{
		// Only the female code maps to GENERO_FEMEA; any other value gives GENERO_MACHO.
		return(iFlSexo == Const.GENERO_FEMININO_INT ? Const.GENERO_FEMEA : Const.GENERO_MACHO);
	}

	//"PLANO OURO" -> "Plano ouro"
	public static String converteInicioTexto(String sTexto)
	{
		if (sTexto == null || sTexto.equals(""))
		{
			return("");
		}

		return(sTexto.substring(0, 1).toUpperCase() + sTexto.substring(1).toLowerCase());
	}

	public static String convertePrimeiroCaracterStringMaiuscula(String sTexto)
	{
		if (sTexto == null || sTexto.equals(""))
		{
			return("");
		}

		// Only the first character changes; the rest keeps its case.
		return(sTexto.substring(0, 1).toUpperCase() + sTexto.substring(1));
	}

	//----------------------------------------------------------------------
	//| Documentos                                                          |
	//----------------------------------------------------------------------
	public static boolean verificaCPFValido(String sCPF)
	{
		// Non-digits such as dots and dashes are dropped first. A run of one repeated digit passes
		// the check-digit maths (eleven 1s yield check digit 1), so such runs are refused
		// explicitly.
		String sDigitos = sCPF.replaceAll("\\D", "");

		return(sDigitos.length() == 11 && !sDigitos.matches("(\\d)\\1*")
				&& calculaDigito(sDigitos, 9, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2})
				&& calculaDigito(sDigitos, 10, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2}));
	}

	public static boolean verificaCNPJValido(String sCNPJ)
	{
		String sDigitos = sCNPJ.replaceAll("\\D", "");

		return(sDigitos.length() == 14 && !sDigitos.matches("(\\d)\\1*")
				&& calculaDigito(sDigitos, 12, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2})
				&& calculaDigito(sDigitos, 13, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}));
	}

	//Confere o dígito verificador na posição iPosicao (módulo 11 com os pesos dados)
	private static boolean calculaDigito(String sDigitos, int iPosicao, int[] arrPesos)
	{
		// Multiplies each digit before iPosicao by its weight and sums them; a remainder below 2
		// means check digit 0, otherwise 11 minus the remainder. The second check includes the
		// first check digit in its sum. Example: a sum of 295 leaves 295 % 11 = 9, so the digit
		// must be 2.
		int iSoma = 0;

		for (int i = 0; i < iPosicao; i++)
		{
			iSoma += (sDigitos.charAt(i) - '0') * arrPesos[i];
		}

		int iResto = iSoma % 11;

		return((sDigitos.charAt(iPosicao) - '0') == (iResto < 2 ? 0 : 11 - iResto));
	}
}
