/*
 * Records an Infracao placed in an aula. It holds the id, date-time, position, justification,
 * motivo, an abono flag, a telemetry flag, the aula id and a map of extra named properties.
 * Constructors fill either the stored infracao_id or the Infracao object together with its parsed
 * id. justificativa and motivo start as empty strings and abono as false. isAbono and getAbono
 * read the same field.
 */
package renmezo.qclassMA.domain;

import java.util.HashMap;
import java.util.Map;

public class InfracaoAula {

    private Long id;

    private Integer infracao_id;

    protected String data_hora;

    private String justificativa = "";

    /**
     * Boxed, yet isAbono and getAbono return a primitive. A null passed through the seven-argument
     * constructor therefore throws NullPointerException when either one is read.
     */
    private Boolean abono = false;

    /**
     * No constructor sets it, so it stays null until setTelemetria is called.
     */
    protected Boolean telemetria;

    private String posicao;

    private String motivo = "";

    /**
     * getAdditionalProperties returns this live map, and setAdditionalProperty adds or overwrites
     * one entry.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected Infracao infracao;

    protected long aula_id;

    protected Aula exame;

    protected Long exame__resolvedKey;

    public InfracaoAula(){}

    /**
     * Leaves infracao null, so only infracao_id identifies the infraction until setInfracao is
     * called.
     */
    public InfracaoAula(Long id, Integer infracao_id, String data_hora, String justificativa, String posicao, Boolean abono,
            long aula_id) {
        this.id = id;
        this.infracao_id = infracao_id;
        this.data_hora = data_hora;
        this.justificativa = justificativa;
        this.abono = abono;
        this.posicao = posicao;
        this.aula_id = aula_id;
    }

    /**
     * aula_id is a Long assigned to a primitive field, so null throws NullPointerException, and a
     * non-numeric id_evento throws NumberFormatException. Both apply to the constructor below as
     * well.
     */
    public InfracaoAula(Infracao infracao, String data_hora, Long aula_id) {
        this.infracao_id = Integer.parseInt(infracao.getId_evento());
        this.infracao = infracao;
        this.data_hora = data_hora;
        this.aula_id = aula_id;
    }

    public InfracaoAula(Infracao infracao, String dataHora, Long aulaId, boolean abono, String justificativa) {
        // infracao_id is parsed from the Infracao's id_evento, as in the constructor above.
        this.infracao_id = Integer.parseInt(infracao.getId_evento());
        this.infracao = infracao;
        this.data_hora = dataHora;
        this.aula_id = aulaId;
        this.abono = abono;
        this.justificativa = justificativa;
    }
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfracao_id(Integer id) {
        this.infracao_id = id;
    }

    public Integer getInfracao_id() {
        return this.infracao_id;
    }

    public String getData_hora() {
        return this.data_hora;
    }

    public void setData_hora(String data_hora) {
        this.data_hora = data_hora;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    public void setAula_id(long aula_id) {
        this.aula_id = aula_id;
    }


    public long getAula_id() {
        return this.aula_id;
    }

    public Infracao getInfracao() {
        return this.infracao;
    }

    public void setInfracao(Infracao infracao) {
        this.infracao = infracao;
    }

    public void setAbono(boolean abono) {
        this.abono = abono;
    }

    public boolean isAbono() {
        return abono;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public String getJustificativa() {
        return this.justificativa;
    }

    public boolean getAbono() {
        return this.abono;
    }

    public Boolean getTelemetria() {
        return telemetria;
    }

    public void setTelemetria(Boolean telemetria) {
        this.telemetria = telemetria;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getPosicao() {
        return posicao;
    }

    public void setPosicao(String posicao) {
        this.posicao = posicao;
    }
}
