/*
 * A behaviour event: an Evento built with a numeric value, adding nothing else.
 */
package renmezo.qclassMA.domain;

public class Comportamento extends Evento {

	public Comportamento(String id_evento, String nome, String descricao, String tipo,
			Integer valor) {
		super(id_evento, nome, descricao, tipo, valor);
	}

}
