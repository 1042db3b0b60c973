/*
 * Records a Falta placed in an aula, with its id, date-time string, position, note and aula id.
 * Depending on the constructor, an instance carries falta_id, the Falta object, or both.
 * existeFalta checks a list for an entry whose Falta has the same description.
 */
package renmezo.qclassMA.domain;

import java.util.ArrayList;

public class FaltaAula {

    private Long id;

    private Integer falta_id;

    private String data_hora;

    private String posicao;

    private Falta falta;

    private String observacao;

    private long aula_id;

    public FaltaAula(){

    }

    /**
     * Parses the id from falta.getId_evento, so a non-numeric id throws NumberFormatException.
     */
    public FaltaAula(String dataHora, Falta falta, long aula_id){
        this.data_hora = dataHora;
        this.falta_id = Integer.parseInt(falta.getId_evento());
        this.falta = falta;
        this.aula_id = aula_id;
    }

    /**
     * Leaves falta null, so passing such an instance inside the list to existeFalta throws
     * NullPointerException.
     */
    public FaltaAula(Long id, Integer falta_id, String data_hora, String posicao, long aula_id) {
        this.id = id;
        this.falta_id = falta_id;
        this.data_hora = data_hora;
        this.posicao = posicao;
        this.aula_id = aula_id;
    }

    /**
     * Keeps the Falta object but leaves falta_id null until setFalta_id is called.
     */
    public FaltaAula(Long id, Falta falta, String dataHora, String posicao, String observacao, long aulaId) {
        this.id = id;
        this.falta = falta;
        this.data_hora = dataHora;
        this.posicao = posicao;
        this.observacao = observacao;
        this.aula_id = aulaId;
    }

    /**
     * Matches on description text, not on id. It returns true at the first element whose Falta
     * description equals the given one, and false for an empty list. An element with a null Falta
     * or description throws NullPointerException.
     */
    public static Boolean existeFalta(Falta falta, ArrayList<FaltaAula> lista){
        for(FaltaAula f : lista){
            if(f.getFalta().getDescricao().contentEquals(falta.getDescricao()))
                return true;
        }
        return false;
    }

    public void setFalta_id(Integer id) {
        this.falta_id = id;
    }

    public Integer getFalta_id() {
        return this.falta_id;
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

    public String getObservacao() {
        return this.observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public long getAula_id() {
        return this.aula_id;
    }

    public void setAula_id(long aula_id) {
        this.aula_id = aula_id;
    }

    /**
     * Replaces a null date-time with "" and stores it, so the field itself changes on first read.
     */
    public String getData_hora() {
        if(data_hora == null)
            data_hora = "";
        return this.data_hora;
    }

    public void setData_hora(String data_hora) {
        this.data_hora = data_hora;
    }

    public Falta getFalta() {
        return this.falta;
    }

    public void setFalta(Falta falta) {
        this.falta = falta;
    }
}
