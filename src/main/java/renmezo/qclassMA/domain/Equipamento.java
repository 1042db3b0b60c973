/*
 * Describes one device: its id, model, identifier, status, connection address, password, and type
 * as both text and a numeric id. The single constructor sets every field, and setters change them
 * afterwards. isEsp32 is the only method that derives a value, and it reads only the prefix of the
 * connection address.
 */
package renmezo.qclassMA.domain;

public class Equipamento {

    private int id_equipamento;

    private String modelo;

    private String identificador;

    private String status;

    /**
     * isEsp32 reads this value. Its prefix test compares text only, so an address whose second
     * part is 10 rather than 1 does not match "10.1." and counts as ESP32.
     */
    private String endereco_conexao;

    private String password;

    private String tipo_equipamento;

    /**
     * Stored apart from tipo_equipamento; nothing here keeps the text and the numeric id in
     * agreement.
     */
    private int tipo_equipamento_id;

    /**
     * Takes every field at once, since this class offers no constructor that leaves some fields
     * unset.
     */
    public Equipamento(int id_equipamento, String modelo, String identificador, String status, String endereco_conexao,
                       String password, String tipo_equipamento, int tipo_equipamento_id) {
        this.id_equipamento = id_equipamento;
        this.modelo = modelo;
        this.identificador = identificador;
        this.status = status;
        this.endereco_conexao = endereco_conexao;
        this.password = password;
        this.tipo_equipamento = tipo_equipamento;
        this.tipo_equipamento_id = tipo_equipamento_id;
    }

    public int getId_equipamento() {
        return id_equipamento;
    }

    public void setId_equipamento(int id_equipamento) {
        this.id_equipamento = id_equipamento;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndereco_conexao() {
        return endereco_conexao;
    }

    public void setEndereco_conexao(String endereco_conexao) {
        this.endereco_conexao = endereco_conexao;
    }

    public String getTipo_equipamento() {
        return tipo_equipamento;
    }

    public void setTipo_equipamento(String tipo_equipamento) {
        this.tipo_equipamento = tipo_equipamento;
    }

    public int getTipo_equipamento_id() {
        return tipo_equipamento_id;
    }

    public void setTipo_equipamento_id(int tipo_equipamento_id) {
        this.tipo_equipamento_id = tipo_equipamento_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Any address outside 10.1.x.x counts as ESP32. A null endereco_conexao throws
     * NullPointerException.
     */
    public boolean isEsp32 () {
        return !this.getEndereco_conexao().startsWith("10.1.");
    }
}
