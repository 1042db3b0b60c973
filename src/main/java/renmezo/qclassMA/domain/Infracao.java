/*
 * An Evento for an infraction that adds a points string and a type, and shows its code before the
 * description.
 */
package renmezo.qclassMA.domain;

public class Infracao extends Evento {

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

    /**
     * With codigo "12" and descricao "Speeding" this gives "(12) Speeding".
     */
    public String getDescricaoFormatada() {
        return "(" + codigo + ") " + descricao;
    }

    /**
     * pontos is set from the text of ponto, so a null ponto throws NullPointerException.
     */
    public Infracao(String id_evento, String codigo, String descricao, String tipo_evento_id, String pontos, String tipo, Integer ponto) {
        super(id_evento, codigo, descricao, tipo_evento_id, ponto);
        this.pontos = ponto.toString();
        this.tipo = tipo;
    }

    public Infracao() {
        super();
    }

    /**
     * Keeps the first space-separated token, so applied to a formatted description such as "(12)
     * Speeding" it returns "(12)".
     */
    public static String parseInfracao(String text) {
        return text.split(" ")[0];
    }
}
