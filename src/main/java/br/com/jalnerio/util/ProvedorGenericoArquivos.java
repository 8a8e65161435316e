package br.com.jalnerio.util;

import android.support.v4.content.FileProvider;

/*
 * FileProvider da aplicação, para expor arquivos por content URI.
 */

public class ProvedorGenericoArquivos extends FileProvider 
{

}
