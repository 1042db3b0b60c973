/*
 * Plain holder for an event: id, code, description, type id, an optional point value and an
 * optional visibility flag. These are public fields and are also reachable through getters and
 * setters. Falta and Infracao extend it and read codigo and descricao directly. The constructors
 * differ only in how many trailing fields they fill and leave the rest null.
 */
package renmezo.qclassMA.domain;

public class Evento {

    public String tipo_evento_id;

    /**
     * Stays null unless the six-argument constructor or setVisivel sets it, so callers that unbox
     * getVisivel must allow for null.
     */
    public Boolean visivel;

    public Boolean getVisivel() {
        return visivel;
    }

    /**
     * Takes a primitive, so this setter can never put back a null value.
     */
    public void setVisivel(boolean visivel) {
        this.visivel = visivel;
    }

    public String getId_evento() {
        return id_evento;
    }

    public void setId_evento(String id_evento) {
        this.id_evento = id_evento;
    }

    public String getTipo_evento_id() {
        return tipo_evento_id;
    }

    public void setTipo_evento_id(String tipo_evento_id) {
        this.tipo_evento_id = tipo_evento_id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getPonto() {
        return ponto;
    }

    public void setPonto(Integer ponto) {
        this.ponto = ponto;
    }

    public String id_evento;
    public String codigo;
    public String descricao;
    public Integer ponto;

    public Evento() {
    }

    public Evento(String id_evento, String codigo, String descricao, String tipo_evento_id) {
        this.id_evento = id_evento;
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo_evento_id = tipo_evento_id;
    }

    public Evento(String id_evento, String codigo, String descricao, String tipo_evento_id, Integer ponto) {
        this.id_evento = id_evento;
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo_evento_id = tipo_evento_id;
        this.ponto = ponto;
    }

    public Evento(String id_evento, String codigo, String descricao, String tipo_evento_id, Integer ponto, Boolean visivel) {
        this.id_evento = id_evento;
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo_evento_id = tipo_evento_id;
        this.ponto = ponto;
        this.visivel = visivel;
    }

}
