/*
 * Links a ConteudoProgramatico to an aula. It keeps a numeric id, an optional event-history id, a
 * note, a checked flag and a date-time string. Display text comes from the linked
 * ConteudoProgramatico, so an instance built only from ids returns a fixed placeholder until
 * setConteudoProgramatico is called. copiaValores lets one instance take the identity, checked
 * flag and time of another while keeping its own content link.
 */
package renmezo.qclassMA.domain;

import android.text.TextUtils;

import renmezo.qclassMA.util.CrashLog;

public class ConteudoProgramaticoAula {

    private Long id;

    private Integer conteudo_programatico_id;

    private Integer historico_evento_aula_id;

    private String observacao;

    /**
     * Starts as false, but each constructor that takes a checked argument overwrites it, so
     * passing null leaves it null.
     */
    protected Boolean checked = false;

    protected String data_hora;

    protected ConteudoProgramatico conteudoProgramatico;

    protected long aula_id;

    protected Integer resultadoExameIdResultadoExame;

    /**
     * Fills only the stored ids and values, so conteudoProgramatico stays null and both
     * description methods return the placeholder text.
     */
    public ConteudoProgramaticoAula(Long id, Integer conteudo_programatico_id, String data_hora,
                                    Integer historico_evento_aula_id, String observacao, Boolean checked, long aula_id) {
        this.id = id;
        this.conteudo_programatico_id = conteudo_programatico_id;
        this.data_hora = data_hora;
        this.historico_evento_aula_id = historico_evento_aula_id;
        this.observacao = observacao;
        this.checked = checked;
        this.aula_id = aula_id;
    }

    /**
     * Sets only the content link; id and conteudo_programatico_id stay null, aula_id stays 0 and
     * checked stays false.
     */
    public ConteudoProgramaticoAula(ConteudoProgramatico conteudoProgramatico) {
        this.conteudoProgramatico = conteudoProgramatico;
    }

    /**
     * The content id comes from the linked object's getId_evento through Integer.valueOf, so a
     * null conteudoProgramatico throws NullPointerException here.
     */
    public ConteudoProgramaticoAula(ConteudoProgramatico conteudoProgramatico, String data_hora, long aula_id, Boolean checked) {
        this.conteudoProgramatico = conteudoProgramatico;
        this.conteudo_programatico_id = Integer.valueOf(conteudoProgramatico.getId_evento());
        this.data_hora = data_hora;
        this.aula_id = aula_id;
        this.checked = checked;
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getConteudo_programatico_id() {
        return this.conteudo_programatico_id;
    }

    public void setConteudo_programatico_id(Integer conteudo_programatico_id) {
        this.conteudo_programatico_id = conteudo_programatico_id;
    }

    public Integer getHistorico_evento_aula_id() {
        return this.historico_evento_aula_id;
    }

    public void setHistorico_evento_aula_id(Integer historico_evento_aula_id) {
        this.historico_evento_aula_id = historico_evento_aula_id;
    }


    public String getObservacao() {
        return this.observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Boolean getChecked() {
        return this.checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getData_hora() {
        return this.data_hora;
    }

    public void setData_hora(String data_hora) {
        this.data_hora = data_hora;
    }

    public long getAula_id() {
        return this.aula_id;
    }

    public void setAula_id(long aula_id) {
        this.aula_id = aula_id;
    }

    public ConteudoProgramatico getConteudoProgramatico() {
        return this.conteudoProgramatico;
    }

    public void setConteudoProgramatico(ConteudoProgramatico conteudoProgramatico) {
        this.conteudoProgramatico = conteudoProgramatico;
    }

    public Integer getResultadoExameIdResultadoExame() {
        return this.resultadoExameIdResultadoExame;
    }

    public void setResultadoExameIdResultadoExame(Integer resultadoExameIdResultadoExame) {
        this.resultadoExameIdResultadoExame = resultadoExameIdResultadoExame;
    }

    /**
     * Logs a warning and returns a placeholder when no content is linked. Otherwise it appends the
     * text after the first space of data_hora, so "day 08:15" gives "<descricao> às 08:15".
     */
    public String getDescricaoComData() {
        if (this.conteudoProgramatico == null) {
            CrashLog.w("ConteudoProgAula", "ConteudoProgramatico Não encontrado");
            return "Conteúdo não encontrado";
        }
        // Text followed only by a trailing space, such as "day ", passes this check. split drops
        // the trailing empty piece and leaves one element, so index 1 throws
        // ArrayIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(data_hora) && data_hora.contains(" "))
            return conteudoProgramatico.getDescricao() + " às " + data_hora.split(" ")[1];

        return conteudoProgramatico.getDescricao();
    }


    public String getDescricao() {
        if (this.conteudoProgramatico == null) {
            CrashLog.w("ConteudoProgAula", "ConteudoProgramatico Não encontrado");
            return "Conteúdo não encontrado";
        }
        return conteudoProgramatico.getDescricao();
    }

    /**
     * Copies only checked, data_hora and id; every other field keeps its value. A null cpa throws
     * NullPointerException.
     */
    public void copiaValores(ConteudoProgramaticoAula cpa) {
        this.checked = cpa.checked;
        this.data_hora = cpa.data_hora;
        this.id = cpa.id;
    }
}
