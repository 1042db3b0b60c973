package renmezo.qclassMA.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of faltas of one tipo, shown as a group of the faltas expandable list.
 */
public class FaltaCategoria {

	private String title;
	private List<Falta> listaFaltas = new ArrayList<Falta>();

	public FaltaCategoria(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public List<Falta> getListaFaltas() {
		return listaFaltas;
	}
}
