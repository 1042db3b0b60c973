/*
 * A plain data holder for an event type and its list of Evento objects. Its only derived value is
 * the formatted description.
 */
package renmezo.qclassMA.domain;

import java.util.ArrayList;
import java.util.List;

public class TipoEvento {


    private String id_tipo_evento;
    private String descricao;
    private String codigo;
    private String categoria_habilitacao;
    /**
     * Initialised empty, so getDescricaoFormatada prints no null here unless setEvento is given
     * null.
     */
    private List<Evento> evento = new ArrayList<>();

    /**
     * Every field except evento stays null until set.
     */
    public TipoEvento(){}

    /**
     * Leaves codigo null; only the four-argument constructor sets it.
     */
    public TipoEvento( String id_tipo_evento, String descricao, String categoria_habilitacao)
        {
        super();
        this.id_tipo_evento = id_tipo_evento;
        this.descricao = descricao;
        this.categoria_habilitacao = categoria_habilitacao;

    }

    public TipoEvento( String id_tipo_evento, String descricao,String codigo, String categoria_habilitacao)
    {
        super();
        this.id_tipo_evento = id_tipo_evento;
        this.descricao = descricao;
        this.codigo = codigo;
        this.categoria_habilitacao = categoria_habilitacao;
    }

    public String getCategoria_habilitacao() {
        return categoria_habilitacao;
    }

    public void setCategoria_habilitacao(String categoria_habilitacao) {
        this.categoria_habilitacao = categoria_habilitacao;
    }

    public String getCodigo() { return codigo; }

    public void setCodigo( String codigo) { this.codigo = codigo; }

    public List<Evento> getEvento() {
        return evento;
    }

    public void setEvento(List<Evento> evento) {
        this.evento = evento;
    }

    public String getId_tipo_evento() {
        return id_tipo_evento;
    }

    public void setId_tipo_evento(String id_tipo_evento) {
        this.id_tipo_evento = id_tipo_evento;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDescricaoFormatada()
    {
        // Appends the list's own toString, so description "D" with no events returns "D - []".
        return descricao + " - " + evento;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
