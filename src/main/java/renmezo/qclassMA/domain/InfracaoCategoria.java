package renmezo.qclassMA.domain;

import java.util.ArrayList;

/**
 * Group of infrações of one tipo (Leve, Média, Grave, Gravíssima), shown as a group of the
 * infrações expandable list.
 */
public class InfracaoCategoria {

	private String title;
	private ArrayList<Infracao> listaInfracoes = new ArrayList<Infracao>();

	public InfracaoCategoria(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Infracao> getListaInfracoes() {
		return listaInfracoes;
	}
}
