/*
 * Orders ad results for display: higher iNrPrioridade first, then items with bFlCruzVermelha set,
 * then ascending dNrRaioDistancia, with negative distances placed after all non-negative ones.
 */
package br.com.jalnerio.util;

import br.com.jalnerio.model.ObtemAnunciosRetorno;

import java.util.Comparator;

public class ObtemAnunciosRetornoSorter implements Comparator<Object>
{
		public int compare(Object objetoA, Object objetoB) 
		{
			ObtemAnunciosRetorno o1 = (ObtemAnunciosRetorno) objetoA;
			ObtemAnunciosRetorno o2 = (ObtemAnunciosRetorno) objetoB; 


			if (o1.iNrPrioridade < o2.iNrPrioridade) 
			{
				return(1);
			}
			else
			if (o1.iNrPrioridade > o2.iNrPrioridade) 
			{
				return(-1);
			}
			else
			{
				//Anúncios com cruz vermelha vêm primeiro
				if ((o1.bFlCruzVermelha) && (!o2.bFlCruzVermelha)) 
				{
					return(-1);
				}
				else
				if ((!o1.bFlCruzVermelha) && (o2.bFlCruzVermelha)) 
				{
					return(1);
				}
				else
				{
					// For example, 3.0 against -1.0 returns -1, so 3.0 comes first. Between two
					// negatives, the one nearer zero comes first, so -1.0 goes before -2.0.
					if (o1.dNrRaioDistancia > o2.dNrRaioDistancia) 
					{
						if (o2.dNrRaioDistancia < 0)
						{
							return(-1);
						}
						else
						{
							return(1);
						}
					}
					else
					if (o1.dNrRaioDistancia < o2.dNrRaioDistancia) 
					{
						if (o1.dNrRaioDistancia < 0)
						{
							return(+1);
						}
						else
						{
							return(-1);
						}
					}
					else
					{
						return(0);	
					}
				}	
			}
		}
}
