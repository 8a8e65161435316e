/*
 * Holds a description, code and icon name for one list entry; toString and equals use only the
 * description, so entries with equal text but different codes count as equal.
 */
package br.com.jalnerio.util;

public class ComboInfoImagem
{
	public String sDescricao = "";
	public String sCodigo    = "";
	public String sIcone     = "";

	//Construtor
	public ComboInfoImagem(String sNmDescricao2, String sCdCodigo2, String sNmIcone2)
	{
		this.sDescricao = sNmDescricao2;
		this.sCodigo    = sCdCodigo2;
		this.sIcone     = sNmIcone2;
	}

	public String toString()
	{
		return(this.sDescricao);
	}

	@Override
	public boolean equals(Object o) 
	{
		ComboInfoImagem c2 = (ComboInfoImagem) o;

		return(this.toString().equals(c2.toString()));
	}

}
