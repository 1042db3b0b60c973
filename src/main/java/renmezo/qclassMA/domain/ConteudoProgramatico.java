/*
 * A lesson content item: an Evento built without a value, adding an optional id for a required
 * event type.
 */
package renmezo.qclassMA.domain;

public class ConteudoProgramatico extends Evento 
{
	
	
	public ConteudoProgramatico(String id_evento, String nome, String descricao, String tipo) 
	{
		super(id_evento, nome, descricao, tipo);
		
	}

	/**
	 * Package-private and null until setId_tipo_evento_obrigatorio is called.
	 */
	Integer id_tipo_evento_obrigatorio;

	public Integer getId_tipo_evento_obrigatorio() {
		return id_tipo_evento_obrigatorio;
	}

	public void setId_tipo_evento_obrigatorio(Integer id_tipo_evento_obrigatorio) {
		this.id_tipo_evento_obrigatorio = id_tipo_evento_obrigatorio;
	}

	


}
