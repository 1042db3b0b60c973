/*
 * An Evento for an absence that adds a points string and a type; its formatted description is just
 * the plain descricao.
 */
package renmezo.qclassMA.domain;

public class Falta extends Evento {

    private String pontos;

    private String tipo;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getPontos() {
        return pontos;
    }

    public void setPontos(String pontos) {
        this.pontos = pontos;
    }

    public String getDescricaoFormatada() {
        return descricao;
    }

    /**
     * pontos is set from the text of ponto, so a null ponto throws NullPointerException.
     */
    public Falta(String id_evento, String codigo, String descricao, String tipo_evento_id, String pontos, String tipo,
                 Integer ponto, Boolean visivel) {
        super(id_evento, codigo, descricao, tipo_evento_id, ponto, visivel);
        this.pontos = ponto.toString();
        this.tipo = tipo;
    }

    public Falta() {
        super();
    }

    /**
     * Returns the text before the first space, such as "A3" from "A3 late". Text without a space
     * comes back whole, and null throws NullPointerException.
     */
    public static String parseFalta(String faltaDescricao) {
        return faltaDescricao.split(" ")[0];
    }
}
