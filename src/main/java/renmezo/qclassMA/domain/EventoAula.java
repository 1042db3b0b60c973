/*
 * Records an event placed in an aula: ids for the event, its type and an optional history entry,
 * plus a note, a position, a date-time string and the aula id. One constructor builds it from
 * stored ids and leaves the Evento and TipoEvento objects null. The other takes those objects and
 * parses their string ids into the integer fields. A map of Evento values keyed by string starts
 * empty and can be edited through its getter or replaced.
 */
package renmezo.qclassMA.domain;

import java.util.HashMap;

public class EventoAula {

    private Long id;

    private Integer evento_id;

    private Integer tipo_evento_id;

    private Integer historico_evento_aula_id;

    private String observacao;

    /**
     * Defaults to true and neither constructor changes it, so only setDeletavel can make it false.
     */
    private Boolean deletavel = true;

    private String posicao;

    /**
     * Boxed, so setAula_id can store null even though both constructors take a primitive long.
     */
    public Long aula_id;

    private String data_hora;

    public TipoEvento tipoEvento;

    public Evento evento;

    /**
     * getHistoricoEvento returns this same map, and setHistoricoEvento swaps the reference rather
     * than copying entries.
     */
    public HashMap<String, Evento> historicoEvento = new HashMap<>();

    /**
     * Leaves tipoEvento and evento null, so code that needs those objects must call the setters.
     */
    public EventoAula(Long id, Integer evento_id, Integer tipo_evento_id, Integer historico_evento_aula_id,
                      String observacao, String posicao, long aula_id, String data_hora) {
        this.id = id;
        this.evento_id = evento_id;
        this.tipo_evento_id = tipo_evento_id;
        this.historico_evento_aula_id = historico_evento_aula_id;
        this.observacao = observacao;
        this.posicao = posicao;
        this.aula_id = aula_id;
        this.data_hora = data_hora;
    }

    /**
     * Both ids go through Integer.parseInt, so a non-numeric id throws NumberFormatException and a
     * null tipoEvento or evento throws NullPointerException. id, observacao and posicao stay null.
     */
    public EventoAula(TipoEvento tipoEvento, Evento evento, String dataHora, long aulaId) {
        this.tipoEvento = tipoEvento;
        this.tipo_evento_id = Integer.parseInt(tipoEvento.getId_tipo_evento());
        this.evento = evento;
        this.evento_id = Integer.parseInt(evento.getId_evento());
        this.data_hora = dataHora;
        this.aula_id = aulaId;
    }

    public Boolean getDeletavel() {
        return this.deletavel;
    }

    public void setDeletavel(Boolean deletavel) {
        this.deletavel = deletavel;
    }

    public String getPosicao() {
        return this.posicao;
    }

    public void setPosicao(String posicao) {
        this.posicao = posicao;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getEvento_id() {
        return this.evento_id;
    }

    public void setEvento_id(Integer evento_id) {
        this.evento_id = evento_id;
    }

    public Integer getTipo_evento_id() {
        return this.tipo_evento_id;
    }

    public void setTipo_evento_id(Integer tipo_evento_id) {
        this.tipo_evento_id = tipo_evento_id;
    }

    public Integer getHistorico_evento_aula_id() {
        return this.historico_evento_aula_id;
    }

    public void setHistorico_evento_aula_id(Integer historico_evento_aula_id) {
        this.historico_evento_aula_id = historico_evento_aula_id;
    }

    public String getData_hora() {
        return this.data_hora;
    }

    public void setData_hora(String data_hora) {
        this.data_hora = data_hora;
    }

    public String getObservacao() {
        return this.observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    public Evento getEvento() {
        return this.evento;
    }

    public TipoEvento getTipoEvento() {
        return this.tipoEvento;
    }

    public void setTipoEvento(TipoEvento tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public HashMap<String, Evento> getHistoricoEvento() {
        return this.historicoEvento;
    }

    public void setHistoricoEvento(HashMap<String, Evento> historicoEvento) {
        this.historicoEvento = historicoEvento;
    }


    public Long getAula_id() {
        return this.aula_id;
    }

    public void setAula_id(Long aula_id) {
        this.aula_id = aula_id;
    }
}
