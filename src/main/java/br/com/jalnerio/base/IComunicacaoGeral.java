/*
 * Callback passing a source class, integer code, flag and arguments.
 */
package br.com.jalnerio.base;

public interface IComunicacaoGeral {
    void comunicaGeral(Class entity, int what, boolean bool, Object... obj);
}
