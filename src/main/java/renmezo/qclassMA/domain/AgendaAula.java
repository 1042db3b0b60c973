/*
 * Holds one scheduled lesson as strings: its ids, date and time, status, category, shift and
 * lesson plan id, plus its driving school, a candidate list and a map of extra named values. The
 * constructor sets only the string fields. The candidate list and the extra map start empty and
 * are filled through their setters, and getCandidato looks up a candidate in that list by code.
 */
package renmezo.qclassMA.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaAula {

	private String id_agenda_aula;
	private String unidade_avaliacao_id_unidade_avaliacao;
	private String avaliador_id_avaliador;
	private String auto_escola_id_auto_escola;
	private String data_hora_aula;
	private String status;
	/**
	 * The field has the same name as its type, AutoEscola; setAutoEscola assigns it, and it stays
	 * null until then.
	 */
	private AutoEscola AutoEscola;
	/**
	 * Starts as an empty list, so getCandidatos and getCandidato work before any candidates are
	 * set, unless setCandidatos(null) is called.
	 */
	private List<Candidato> candidatos = new ArrayList<Candidato>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	private String categoria;
	private String turno;
	private String id_plano_aula;
	
	
	public AgendaAula(String id_agenda_aula,
			String unidade_avaliacao_id_unidade_avaliacao,
			String avaliador_id_avaliador, String auto_escola_id_auto_escola,
			String data_hora_aula, String status, String categoria, String turno, String id_plano_aula) {
		super();
		this.id_agenda_aula = id_agenda_aula;
		this.unidade_avaliacao_id_unidade_avaliacao = unidade_avaliacao_id_unidade_avaliacao;
		this.avaliador_id_avaliador = avaliador_id_avaliador;
		this.auto_escola_id_auto_escola = auto_escola_id_auto_escola;
		this.data_hora_aula = data_hora_aula;
		this.status = status;
		this.categoria = categoria;
		this.turno = turno;
		this.id_plano_aula = id_plano_aula;
	}
	
	

	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}

	public String getId_plano_aula() {
		return id_plano_aula;
	}
	public void setId_plano_aula(String id_plano_aula) {
		this.id_plano_aula = id_plano_aula;
	}
	public String getId_agenda_aula() {
		return id_agenda_aula;
	}
	public void setId_agenda_aula(String id_agenda_aula) {
		this.id_agenda_aula = id_agenda_aula;
	}
	public String getUnidade_avaliacao_id_unidade_avaliacao() {
		return unidade_avaliacao_id_unidade_avaliacao;
	}
	public void setUnidade_avaliacao_id_unidade_avaliacao(
			String unidade_avaliacao_id_unidade_avaliacao) {
		this.unidade_avaliacao_id_unidade_avaliacao = unidade_avaliacao_id_unidade_avaliacao;
	}
	public String getAvaliador_id_avaliador() {
		return avaliador_id_avaliador;
	}
	public void setAvaliador_id_avaliador(String avaliador_id_avaliador) {
		this.avaliador_id_avaliador = avaliador_id_avaliador;
	}
	public String getAuto_escola_id_auto_escola() {
		return auto_escola_id_auto_escola;
	}
	public void setAuto_escola_id_auto_escola(String auto_escola_id_auto_escola) {
		this.auto_escola_id_auto_escola = auto_escola_id_auto_escola;
	}
	public String getData_hora_aula() {
		return data_hora_aula;
		
		
	}
	public void setData_hora_aula(String data_hora_aula) {
		this.data_hora_aula = data_hora_aula;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public AutoEscola getAutoEscola() {
		return AutoEscola;
	}
	public void setAutoEscola(AutoEscola autoEscola) {
		AutoEscola = autoEscola;
	}
	public List<Candidato> getCandidatos() {
		return candidatos;
	}
	public void setCandidatos(List<Candidato> candidatos) {
		this.candidatos = candidatos;
	}
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * Adds or replaces one entry rather than replacing the map, so using the same name again
	 * overwrites the earlier value.
	 */
	public void setAdditionalProperties(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
	
	/**
	 * Returns the first candidate whose code matches after trimming both sides, so " 12" matches
	 * "12 ". Candidato.getCodigo never returns null, but a null codigo argument throws a
	 * NullPointerException when it is trimmed.
	 */
	public Candidato getCandidato(String codigo) throws Exception {
		
		for (Candidato candidato: candidatos) {
			
			if (codigo.trim().equals(candidato.getCodigo().trim())) {
				return candidato;
			}
			
		}
		
		// Reached when the list is empty or no code matches; callers must catch this checked
		// Exception.
		throw new Exception("Candidato não encontrado");
	}



	public String getCategoria() {
		return categoria;
	}



	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	
}
