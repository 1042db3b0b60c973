/*
 * Records one behaviour noted during a lesson: the behaviour id, timestamp, history id, note,
 * position and lesson id, with the behaviour object optionally attached. The first constructor
 * takes stored column values. The second takes a Comportamento and derives comportamento_id by
 * parsing that behaviour's event id.
 */
package renmezo.qclassMA.domain;

import java.util.HashMap;

public class ComportamentoAula {

	private Long id;
    private Integer comportamento_id;
    private Integer historico_comportamento_aula_id;
    private String observacao;
    private long aula_id;
    private String posicao;
    private String data_hora;
    
    /**
     * Only the second constructor or setComportamento sets this; the first constructor leaves it
     * null.
     */
    private Comportamento comportamento;
    
    /**
     * Public, and also exposed through its getter and setter; it starts as an empty map.
     */
    public HashMap<String, Comportamento> historicoComportamento = new HashMap<String, Comportamento>();

	/**
	 * The parameter order differs from the field order, since data_hora comes before
	 * historico_comportamento_aula_id.
	 */
	public ComportamentoAula(Long id, Integer comportamento_id,
			String data_hora,
			Integer historico_comportamento_aula_id, String observacao, String posicao,
			long aula_id) {
		super();
		this.id = id;
		this.comportamento_id = comportamento_id;
		this.data_hora = data_hora;
		this.historico_comportamento_aula_id = historico_comportamento_aula_id;
		this.observacao = observacao;
		this.posicao = posicao;
		this.aula_id = aula_id;
	}   
    
	public ComportamentoAula(String data_hora, Comportamento comportamento,
			long aulaId) {
		super();
		this.data_hora = data_hora;
		this.comportamento = comportamento;
		// instanceof is false for null, so a null comportamento leaves comportamento_id null. A
		// numeric event id such as "7" becomes 7, while a non-numeric id makes parseInt throw
		// NumberFormatException.
		if (comportamento instanceof Comportamento)
			this.comportamento_id = Integer.parseInt(comportamento.getId_evento());
		this.aula_id = aulaId;
	}

	public String getPosicao() {
		return posicao;
	}

	public void setPosicao(String posicao) {
		this.posicao = posicao;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getComportamento_id() {
		return comportamento_id;
	}

	public void setComportamento_id(Integer comportamento_id) {
		this.comportamento_id = comportamento_id;
	}

	public Integer getHistorico_comportamento_aula_id() {
		return historico_comportamento_aula_id;
	}

	public void setHistorico_comportamento_aula_id(
			Integer historico_comportamento_aula_id) {
		this.historico_comportamento_aula_id = historico_comportamento_aula_id;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public long getAula_id() {
		return aula_id;
	}

	public void setAula_id(long aula_id) {
		this.aula_id = aula_id;
	}

	public String getData_hora() {
		return data_hora;
	}

	public void setData_hora(String data_hora) {
		this.data_hora = data_hora;
	}
	
	public Comportamento getComportamento() {
		return comportamento;
	}

	public void setComportamento(Comportamento comportamento) {
		this.comportamento = comportamento;
	}

	public HashMap<String, Comportamento> getHistoricoComportamento() {
		return historicoComportamento;
	}

	public void setHistoricoComportamento(HashMap<String, Comportamento> historicoComportamento) {
		this.historicoComportamento = historicoComportamento;
	}

}
