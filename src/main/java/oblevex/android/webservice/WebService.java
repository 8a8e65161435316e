/*
 * Builds a web-service request from named parameters and posts it over HTTP, either as
 * form-encoded fields or wrapped in a SOAP 1.1 or 1.2 envelope, then cuts the requested result out
 * of the response text. resetContent picks the protocol and clears the state; the addParam methods
 * append to a shared buffer in that protocol's format, so the protocol has to be chosen before any
 * parameter is added. callWebMethod wraps the buffer, sends it, reads the reply and extracts the
 * result element. One buffer in turn holds the request body, the response text and any error text,
 * while m_sMensagem gathers status and debug notes until the next reset.
 */
package oblevex.android.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oblevex.base64.Base64;

public class WebService
{
  /**
   * Protocol codes passed to resetContent; they decide the parameter format, envelope, URL,
   * headers and how the result is located.
   */
  public static final short HttpPost = 0;
  public static final short Soap11   = 1;
  public static final short Soap12   = 2;

  /**
   * Static, so turning it on affects every instance; callWebMethod then appends step notes and
   * sizes to m_sMensagem.
   */
  public static boolean DebugON      = false;

  private short                 m_iProtocol      = HttpPost;
  
  private String                m_sURL           = "";
  private int                   m_iTimeout       = 0;

  /**
   * Holds the request body while parameters are added, then the response text, then any error
   * message.
   */
  private StringBuffer          m_sbSoapHttpData = new StringBuffer(512);
  private StringBuffer          m_sMensagem      = new StringBuffer(64);

  /**
   * Read buffer for the response body, reused across calls.
   */
  private byte[]                m_bArrAuxi       = new byte[512];


  /**
   * Needed before building each request: callWebMethod leaves response or tag text in the shared
   * buffer, and without a reset that text would become the start of the next body.
   */
  public void resetContent(short p_iProtocol)
  {
    m_sMensagem.setLength(0);
    m_sbSoapHttpData.setLength(0);
    m_iProtocol = p_iProtocol;
  }
//------------------------------------------------------------------------------
  public void setUrl(String p_sURL) 
  {
    m_sURL = p_sURL;
  }

//------------------------------------------------------------------------------
  public void setTimeout(int p_iTimeout) 
  {
    // Seconds, multiplied by 1000 for the connect and read timeouts; 0, the default, means
    // HttpURLConnection waits without limit.
    m_iTimeout = p_iTimeout;
  }

//------------------------------------------------------------------------------
  public void addParamByteArray(String p_sName, byte p_bValue[]) throws IOException
  {
    // Bytes travel as Base64 text through the normal string path, so they are escaped like any
    // other value.
    addParamString(p_sName, new String(Base64.encode(p_bValue)));
  }

//------------------------------------------------------------------------------
  public void addParamBoolean(String p_sName, boolean p_fValue) throws IOException
  {
    addParamString(p_sName, p_fValue ? "true" : "false");
  }

//------------------------------------------------------------------------------
  public void addParamInt(String p_sName, int p_iValue) throws IOException
  {
    addParamString(p_sName, String.valueOf(p_iValue));
  }

//------------------------------------------------------------------------------
  public void addParamShort(String p_sName, short p_iValue) throws IOException
  {
    addParamString(p_sName, String.valueOf(p_iValue));
  }

//------------------------------------------------------------------------------
  public void addParamLong(String p_sName, long p_iValue) throws IOException
  {
    addParamString(p_sName, String.valueOf(p_iValue));
  }

//------------------------------------------------------------------------------
  public void addParamChar(String p_sName, char p_iValue) throws IOException
  {
    // For HTTP POST the character itself is sent; for SOAP its numeric code is sent, so 'A'
    // becomes "65".
    if (m_iProtocol == HttpPost) {
      addParamString(p_sName, String.valueOf(p_iValue));
    }
    else {
      addParamString(p_sName, String.valueOf((int) p_iValue));
    }
  }

//------------------------------------------------------------------------------
  public void addParamString(String p_sName, String p_sValue) throws IOException
  {
    // Produces name=value with only the value URL-encoded as UTF-8 ("a b" becomes "a+b"); each
    // pair is followed by '&'.
    if (m_iProtocol == HttpPost) {
      m_sbSoapHttpData.append(p_sName);
      m_sbSoapHttpData.append('=');
      m_sbSoapHttpData.append(URLEncoder.encode(p_sValue, "utf-8"));
      if (m_sbSoapHttpData.length() != 0) {
        m_sbSoapHttpData.append('&');
      }
    }
    else {
      // Each SOAP parameter becomes an element named after it. '&' is escaped first so the
      // entities added for '<' and '>' are not escaped again, giving "a<b" as "a&lt;b".
      m_sbSoapHttpData.append('<');
      m_sbSoapHttpData.append(p_sName);
      m_sbSoapHttpData.append('>');
      m_sbSoapHttpData.append(p_sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      m_sbSoapHttpData.append('<');
      m_sbSoapHttpData.append('/');
      m_sbSoapHttpData.append(p_sName);
      m_sbSoapHttpData.append('>');
    }
  }

//------------------------------------------------------------------------------
  public String callWebMethod(String p_sMetodo, String p_sRetorno) throws IOException, WebServiceException
  {
    int     iRetorno = 0;
    // Records whether any parameter was added, which decides between an open method element with a
    // closing tag and a self-closing one.
    boolean fToken   = m_sbSoapHttpData.length() != 0;

    if (DebugON) {
      m_sMensagem.append("Inic");
      if (m_iProtocol == HttpPost) {
        m_sMensagem.append(".HttpPost");
      }
      else if (m_iProtocol == Soap11) {
        m_sMensagem.append(".Soap11");
      }
      else {
        m_sMensagem.append(".Soap12");
      }
    }

    // Pieces are inserted at position 0 in reverse order, so the text reads declaration, Envelope,
    // Body, then the method's opening tag in front of the parameters; with no parameters the
    // method element is self-closing and no closing tag is appended.
    if (m_iProtocol == Soap11) {
      //------------------------------------------------------------------------
      m_sbSoapHttpData.insert(0, fToken ? ">" : " />");
      m_sbSoapHttpData.insert(0, " xmlns=\"http://tempuri.org/\"");
      m_sbSoapHttpData.insert(0, p_sMetodo);
      m_sbSoapHttpData.insert(0, '<');
      m_sbSoapHttpData.insert(0, "<soap:Body>");
      m_sbSoapHttpData.insert(0, "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
      m_sbSoapHttpData.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      //------------------------------------------------------------------------
      if (fToken) {
        m_sbSoapHttpData.append("</");
        m_sbSoapHttpData.append(p_sMetodo);
        m_sbSoapHttpData.append('>');
      }
      //------------------------------------------------------------------------
      m_sbSoapHttpData.append("</soap:Body>");
      m_sbSoapHttpData.append("</soap:Envelope>");
    }
    else if (m_iProtocol == Soap12) {
      //------------------------------------------------------------------------
      m_sbSoapHttpData.insert(0, fToken ? ">" : " />");
      m_sbSoapHttpData.insert(0, " xmlns=\"http://tempuri.org/\"");
      m_sbSoapHttpData.insert(0, p_sMetodo);
      m_sbSoapHttpData.insert(0, '<');
      m_sbSoapHttpData.insert(0, "<soap12:Body>");
      m_sbSoapHttpData.insert(0, "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
      m_sbSoapHttpData.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      //------------------------------------------------------------------------
      if (fToken) {
        m_sbSoapHttpData.append("</");
        m_sbSoapHttpData.append(p_sMetodo);
        m_sbSoapHttpData.append('>');
      }
      //------------------------------------------------------------------------
      m_sbSoapHttpData.append("</soap12:Body>");
      m_sbSoapHttpData.append("</soap12:Envelope>");
    }

    // HTTP POST names the method in the URL path; both SOAP forms post to the bare URL and name
    // the method inside the body, with SOAP 1.1 also naming it in the SOAPAction header.
    URL oURL = new URL(m_sURL + (m_iProtocol == HttpPost ? "/" + p_sMetodo : ""));

    HttpURLConnection HttpCon = (HttpURLConnection) oURL.openConnection();

    HttpCon.setReadTimeout(m_iTimeout * 1000);
    HttpCon.setConnectTimeout(m_iTimeout * 1000);

    HttpCon.setDoInput(true);
    HttpCon.setDoOutput(true);
    HttpCon.setUseCaches(false);
    HttpCon.setRequestProperty("HTTP", "1.1");
    HttpCon.setRequestMethod("POST");
    HttpCon.setRequestProperty("Content-Type",
      (m_iProtocol == Soap12 ? "application/soap+xml; charset=utf-8" :
      (m_iProtocol == Soap11 ? "text/xml; charset=utf-8" : "application/x-www-form-urlencoded")));

    if (DebugON) {
      m_sMensagem.append("");
      m_sMensagem.append(m_sbSoapHttpData.length());
    }

    // Content-Length is taken from the UTF-8 byte count rather than the character count, so
    // non-ASCII values are counted in bytes.
    byte[] bArrSoapHttpData = m_sbSoapHttpData.toString().getBytes("utf-8");


    HttpCon.setRequestProperty("Content-Length", String.valueOf(bArrSoapHttpData.length));
    if (m_iProtocol == Soap11) {
      HttpCon.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + p_sMetodo + "\"");
    }

    OutputStream os = HttpCon.getOutputStream();

    os.write(bArrSoapHttpData);
    os.flush();
    os.close();
  
    iRetorno = HttpCon.getResponseCode();

    // 100 = HTTP Continue
    if (((iRetorno != HttpURLConnection.HTTP_OK) && (iRetorno != 100)) || DebugON) {
      m_sMensagem.append("");
      m_sMensagem.append(String.valueOf(iRetorno));
      m_sMensagem.append(" ");
      m_sMensagem.append(HttpCon.getResponseMessage());
    }
    if ((iRetorno == HttpURLConnection.HTTP_MOVED_PERM) || (iRetorno == HttpURLConnection.HTTP_MOVED_TEMP) || (iRetorno == HttpURLConnection.HTTP_SEE_OTHER)) {
         
      if (DebugON) {
        m_sMensagem.append(".RedirSet");
      }
      String s = HttpCon.getHeaderField("Location");
      if ((s != null) && (s.startsWith("/*"))) {
        String sNovoEnd =  new StringBuffer().append(HttpCon.getURL().toString()).append(s).toString();

        if (DebugON) {
          m_sMensagem.append(".HttpRedir:");
          m_sMensagem.append(sNovoEnd);
        }
        try {
          HttpCon.disconnect();
        }
        catch (Exception e) {}
        m_sURL = sNovoEnd;
        return callWebMethod(p_sMetodo, p_sRetorno);
      }
    }
         
    // For status 400 and above the error stream is read when available, so the server's error body
    // still ends up in the buffer.
    InputStream in = (iRetorno >= 400 && HttpCon.getErrorStream() != null) ? HttpCon.getErrorStream() : HttpCon.getInputStream();

		m_sbSoapHttpData.setLength(0);

    if (DebugON) {
      m_sMensagem.append(".InStreamSize:");
      m_sMensagem.append(in.available());
    }

    int iSize  = 0;
    int iCount = 0;
    ByteArrayOutputStream oBytes = new ByteArrayOutputStream();

		// Reads up to 512 bytes at a time until read reports no more data; decoding the whole body
		// as UTF-8 only afterwards keeps multibyte characters split across chunks intact.
		do {
      iSize = in.read(m_bArrAuxi, 0, 512);
      if (iSize > 0) {
        iCount += iSize;
        oBytes.write(m_bArrAuxi, 0, iSize);
      }
    } while (iSize > 0);
    m_sbSoapHttpData.append(oBytes.toString("utf-8"));

    if (DebugON) {
      m_sMensagem.append(".TotalRec:");
      m_sMensagem.append(iCount);
    }
    
    in.close();

    try {
      HttpCon.disconnect();
    }
    catch (Exception e) { }

    String sResposta = m_sbSoapHttpData.toString();

    // 100 = HTTP Continue: a resposta real vem no corpo
    if ((iRetorno == 100) && (sResposta.startsWith("HTTP/1.1 200 OK"))) {
      sResposta = sResposta.substring(sResposta.indexOf("\r\n\r\n") + 4);
      iRetorno = HttpURLConnection.HTTP_OK;
    }
    if (iRetorno == HttpURLConnection.HTTP_OK) {
      // An empty result name means the caller wants no value, so parsing is skipped.
      if (p_sRetorno.length() == 0) {
        return("");
      }
      m_sbSoapHttpData.setLength(0);
      m_sbSoapHttpData.append('<');
      m_sbSoapHttpData.append(p_sRetorno);
      String sTagInicial;
      // For HTTP POST the opening tag must carry the namespace attribute; for SOAP a bare <Name>
      // tag is searched for.
      if (m_iProtocol == HttpPost) {
        m_sbSoapHttpData.append(" xmlns=\"http://tempuri.org/\">");
        sTagInicial = m_sbSoapHttpData.toString();
      }
      else { // SOAP 1.1 e 1.2
        m_sbSoapHttpData.append('>');
        sTagInicial = m_sbSoapHttpData.toString();
      }
      m_sbSoapHttpData.setLength(0);
      m_sbSoapHttpData.append("</");
      m_sbSoapHttpData.append(p_sRetorno);
      m_sbSoapHttpData.append('>');
      String sTagFinal = m_sbSoapHttpData.toString();

      // iStart is the first opening tag. For HTTP POST the closing tag must end the response
      // exactly, or iEnd stays -2 and the call fails. For SOAP iEnd is the last closing tag, so
      // "<R>a<R>b</R></R>" yields "a<R>b</R>".
      int iStart = sResposta.indexOf(sTagInicial);
      int iEnd = -2;
      if (m_iProtocol == HttpPost) {
        if (sResposta.endsWith(sTagFinal)) {
          iEnd = sResposta.length() - sTagFinal.length();
        }
      }
      else { // SOAP 1.1 e 1.2
        iEnd = sResposta.indexOf(sTagFinal);
        if (iEnd != -1) {
          int iAux;
          do {
            iAux = sResposta.indexOf(sTagFinal, iEnd + 1);
            if (iAux > iEnd) {
              iEnd = iAux;
            }
          }
          while (iAux != -1);
        }
      }

      // The text between the tags is returned as is, with no XML entities turned back into
      // characters.
      if ((iStart >= 0) && (iEnd >= 0)) {
        iStart += sTagInicial.length();
        return sResposta.substring(iStart, iEnd);
      }
      // The error text lists both tags with their positions, -1 or -2 marking which one was
      // missing.
      m_sbSoapHttpData.setLength(0);
      m_sbSoapHttpData.append("Impossivel obter retorno do WebMethod, tag ");
      m_sbSoapHttpData.append(sTagInicial);
      m_sbSoapHttpData.append(' ');
      m_sbSoapHttpData.append(iStart);
       m_sbSoapHttpData.append("");
      m_sbSoapHttpData.append(sTagFinal);
      m_sbSoapHttpData.append(' ');
      m_sbSoapHttpData.append(iEnd);
    }
    // Reached for any status other than 200 after the 100 handling, carrying the code and either
    // the response body or the missing-tag message.
    throw new WebServiceException(iRetorno, m_sbSoapHttpData.toString());
  }
 
  /**
   * Retorno a relação das mensagens processadas no request.
   *
   */
  public String getMensagem()
  {
    return m_sMensagem.toString();
  }


  /**
   * Libera os buffers
   */
  public void fecha()
  {
    // Drops both buffers, so every later reset, addParam, callWebMethod or getMensagem would meet
    // a null field; this must be the last call on the object.
    try {
      if (m_sMensagem != null) m_sMensagem = null;
    } catch (Exception e) { }

    try {
      if (m_sbSoapHttpData != null) m_sbSoapHttpData= null;
    } catch (Exception e) { }
  }

}
