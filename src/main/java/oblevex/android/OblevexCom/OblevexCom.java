/*
 * Sends and receives length-prefixed binary messages over one TCP socket, optionally
 * GZIP-compressing and then encrypting the payload on send and reversing both steps on receive.
 * connect creates the socket and the two data streams that send and receive share, so it must run
 * before either of them; close releases all three so a later connect opens a fresh socket. send
 * writes a 2-byte byte-swapped length followed by the payload in 128-byte chunks, while receive
 * reads a 4-byte byte-swapped length and then collects that many bytes. The overloads without
 * flags turn both compression and encryption on.
 */
package oblevex.android.OblevexCom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oblevex.cripto.Encryptor;

public class OblevexCom
{
	  /**
	   * Shared by connect, send, receive and close; it is null before the first connect and after
	   * close.
	   */
	  private Socket             _sktCliente 	= null;
	  private DataInputStream    _isDados    = null;
	  private DataOutputStream   _osDados  	= null;
	
	  /**
	   * Built once in the constructor and used by both directions, so send and receive use the
	   * same key and IV.
	   */
	  private Encryptor          _oEncryptor = null;
  
	/**
	 * Timeout in seconds: multiplied by 1000 for the connect and read timeouts, and used unchanged
	 * as the linger time.
	 */
	private int                _iTimeOut;
	/*
		 Construtor classe
	*/		
	public OblevexCom() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super();

		_isDados                 = null;
		_osDados                = null;

		// The timeout is copied into the socket only when connect creates it, so a setTimeout call
		// has no effect on a socket that is already open.
		setTimeout(10);

		String sIV  = "";
		String sKey = "";

		_oEncryptor = new Encryptor(sKey.getBytes(),sIV.getBytes());
	}  
	
	public void connect(String p_cHost, int p_iPort) throws SocketException, SocketTimeoutException, IOException
	{
		boolean fConecta = true;
		// A socket that is still connected and open is reused as is, and host and port are then
		// ignored; a stale one is closed first so its streams are released before the new socket
		// replaces them.
		if (_sktCliente != null) {
			if (_sktCliente.isConnected() && ! _sktCliente.isClosed())
				fConecta = false;
			else {
				fConecta = true;
				close();
			}
		}
		if (fConecta) {
			InetSocketAddress oEndereco = new InetSocketAddress(p_cHost,p_iPort);
			_sktCliente = new Socket();
			// Disables Nagle buffering so each small chunk written by send goes out at once.
			_sktCliente.setTcpNoDelay(true);
			_sktCliente.setSoTimeout(_iTimeOut * 1000);
			_sktCliente.setKeepAlive(true);
			// With linger on, closing the socket waits up to _iTimeOut seconds for unsent data to
			// be delivered.
			_sktCliente.setSoLinger(true, _iTimeOut);
			//-----------------------------------------------------------------
			_sktCliente.connect(oEndereco,_iTimeOut * 1000);
			//-----------------------------------------------------------------
			_osDados = new DataOutputStream(_sktCliente.getOutputStream());
			_isDados = new DataInputStream(_sktCliente.getInputStream());
		}
	}
	
  /**
   * Each resource is closed in its own try so a failure on one still closes the rest; nulling the
   * socket makes the next connect build a new one.
   */
  public void close()
  {
  	try {
      if (_isDados != null) {
      	_isDados.close(); _isDados = null;
      }
    }
    catch (Exception e) { }
  	try {
      if (_osDados != null) {
      	_osDados.close(); _osDados = null;
      }
    }
    catch (Exception e) { }
  	try {
    	if (_sktCliente != null) {
      	_sktCliente.close(); _sktCliente = null;
    	} 
    }
    catch (Exception e) { }
  }

	public void setTimeout(int p_iTimeOut)
	{
		_iTimeOut = p_iTimeOut;
	}

	/*
		 Envia dados ao server
	*/		
	public void send(boolean p_lEncrypt, boolean p_lCompact, byte p_aDados[]) throws Exception, IOException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		  // Compression happens before encryption; receive undoes them in the opposite order.
		  if (p_lCompact) {
        p_aDados = compact(p_aDados);				
    	}

		
		  if (p_lEncrypt) {
		    p_aDados = _oEncryptor.encrypt(p_aDados);
		  }

  		int iTamanhoDados       = p_aDados.length;	
      // The header holds only 16 bits, so the final size after compression and encryption must fit
      // in 65535; a 70000-byte result throws before any byte is written.
      if (iTamanhoDados>0xFFFF) {
        throw new Exception("iTamanhoDados.maior.cabecalho.enviaDados");
      }
      // For 300 bytes (0x012C) the swap gives 0x2C01, and writeShort sends it high byte first, so
      // the wire carries 0x2C 0x01, the low byte first.
      short iTamanhoMsgReverso  = swap((short) iTamanhoDados);

      _osDados.writeShort(iTamanhoMsgReverso);
  		
      int oInicio  =0;
		  int cTamanho =128;

      // A 300-byte payload is written as 128, 128 and 44 bytes.
      while (iTamanhoDados!=0)
      {
        if (!_sktCliente.isConnected()) {
           throw new Exception("_sktCliente.isConnected.false.enviaDados");
        }
	  	  if (!_sktCliente.isOutputShutdown()) {
    	  	if (iTamanhoDados<cTamanho) {
    	  		cTamanho=iTamanhoDados;
    	    }
    	    _osDados.write(p_aDados,oInicio,cTamanho);
  	      oInicio += cTamanho;
  	      iTamanhoDados  -= cTamanho;
	  	  }

      }
  }

	public void send(byte p_aDados[]) throws Exception, IOException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		this.send(true, true, p_aDados);
	}

	/*
		 Aguarda dados do server
	*/		
	public byte[] receive(boolean p_lEncrypt, boolean p_lCompact) throws Exception, IOException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
	    byte aDadosTemp[] = new byte[128];
		  int iTamTemp      = 0;

		  ByteArrayOutputStream oRetorno = new ByteArrayOutputStream();

      // readInt blocks until all four header bytes arrive or the read timeout expires; swapping
      // its big-endian result yields a low-byte-first length.
      int iTamCabecRev = this._isDados.readInt();
      int iTamanhoMsg = swap(iTamCabecRev);

      while (iTamanhoMsg>0)
      {
        if (!_sktCliente.isConnected()) {
          throw new Exception("_sktCliente.isConnected.false.recebeDados");
        }
		    if (!_sktCliente.isInputShutdown()) {
        	// A read may return fewer bytes than requested, so the loop runs until the remaining
        	// count reaches zero; a return of -1 means the stream ended early and throws.
        	iTamTemp = _isDados.read(aDadosTemp,0,Math.min(iTamanhoMsg,128));
        	if (iTamTemp<0) {
        		throw new Exception("_isDados.fim.recebeDados");
     	    }
        	if (iTamTemp>0) {
        		oRetorno.write(aDadosTemp,0,iTamTemp);
          	iTamanhoMsg-=iTamTemp;
     	    }
		    }

		  }

      /*
        Descripta se necessario
      */
      byte aRetorno[]=oRetorno.toByteArray();
      if (p_lEncrypt) {
        aRetorno=_oEncryptor.decrypt(aRetorno);
      }

      if (p_lCompact) {
        aRetorno = descompact(aRetorno);
      }

	    return aRetorno;

	}
	
	public byte[] receive() throws Exception, IOException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		return this.receive(true, true);
	}

  /**
   * finish writes the GZIP trailer, which must happen before toByteArray or the captured bytes
   * would lack it.
   */
  private static byte[] compact(byte[] p_aConteudo) throws IOException {
    ByteArrayOutputStream oRetorno = new ByteArrayOutputStream();
    GZIPOutputStream      oCompacta;

    oCompacta = new GZIPOutputStream(oRetorno);
    oCompacta.write(p_aConteudo);

    oCompacta.flush();
    oCompacta.finish();

    byte[] aRetorno = oRetorno.toByteArray();

    oCompacta.close();
    return aRetorno;

  }

  /**
   * Inflates the whole input by reading 128 bytes at a time until read reports no more data.
   */
  public static byte[] descompact(byte[] p_aConteudo) throws IOException
  {
    ByteArrayInputStream oConteudo     = new ByteArrayInputStream(p_aConteudo);
    GZIPInputStream      oDescompacta  = new GZIPInputStream(oConteudo);

    byte[]                aBuffer     = new byte[128];
    int                   iTamTemp    = 0;
    
    ByteArrayOutputStream oRetorno    = new ByteArrayOutputStream();

    iTamTemp = oDescompacta.read(aBuffer, 0,128);

    while (iTamTemp > 0) {
      oRetorno.write(aBuffer,0,iTamTemp);
      iTamTemp = oDescompacta.read(aBuffer, 0,128);
    }

    return (oRetorno.toByteArray());
  }

  protected int swap(int p_iValor)
  {
    // Reverses the four bytes of the value, for example 0x11223344 becomes 0x44332211.
    int iRetorno = (p_iValor << 24) & 0xff000000 |
      (p_iValor << 8) & 0x00ff0000 |
      (p_iValor >>> 8) & 0x0000ff00 |
     (p_iValor >>> 24) & 0x000000ff;

    return iRetorno;
  }

  protected short swap(short p_iValor)
  {
    // Swaps the two bytes, for example 0x012C becomes 0x2C01; masking after the shift drops the
    // sign bits a negative short would bring in.
    return (short) ((p_iValor >> 8) & 0xff | (p_iValor & 0xff) << 8);
  }

}
