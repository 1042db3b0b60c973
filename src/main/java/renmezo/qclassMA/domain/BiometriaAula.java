/*
 * Describes one biometric capture made during a lesson. It records whether the capture was taken
 * at entry or exit, whether it is a fingerprint or a photo, the file path, the capture time,
 * whether it belongs to the student, an optional location id and the lesson id. getTipo combines
 * the capture type with the student flag to give one of the lesson requirement codes taken from
 * Aula.
 */
package renmezo.qclassMA.domain;

public class BiometriaAula {

	/**
	 * Values held in codigo_origem: 1 for a capture at entry and 2 for a capture at exit.
	 */
	public final static int BIO_ORIGEM_ENTRADA = 1;
	public final static int BIO_ORIGEM_SAIDA = 2;
	
	/**
	 * Values held in codigo_tipo and compared in getTipo; only 1 and 2 map to a requirement code.
	 */
	public final static int BIO_TIPO_DIGITAL = 1;
	public final static int BIO_TIPO_FOTO = 2;
	public final static int BIO_TIPO_FOTO_ALEATORIO = 3;

	/**
	 * Biometric requirement codes of a lesson, as defined in Aula.
	 */
	public final static int BIO_FOTO_INSTRUTOR = Aula.BIO_FOTO_INSTRUTOR;
	public final static int BIO_DIGITAL_INSTRUTOR = Aula.BIO_DIGITAL_INSTRUTOR;
	public final static int BIO_FOTO_ALUNO = Aula.BIO_FOTO_ALUNO;
	public final static int BIO_DIGITAL_ALUNO = Aula.BIO_DIGITAL_ALUNO;
	public final static int BIO_FOTO_ALUNO_ALEATORIO = Aula.BIO_FOTO_ALUNO_ALEATORIO;
	
	private Long id;
    private Integer codigo_origem;
    private Integer codigo_tipo;
    private String endereco_arquivo;
    private String data_captura;
    private Boolean is_aluno;
    /**
     * localizacao_id is a nullable Long, so a capture may have no location. aula_id is a primitive
     * long and defaults to 0.
     */
    private Long localizacao_id;
    private long aula_id;

	/**
	 * Leaves every field null and aula_id at 0; the setters fill them in later.
	 */
	public BiometriaAula() {
	}
	
    public BiometriaAula(Long id) {
		this.id = id;
	}

	public BiometriaAula(Long id, Integer codigo_origem, Integer codigo_tipo, String endereco_arquivo, String data_captura, Boolean is_aluno, Long localizacao_id, long aula_id) {
    	this.id = id;
        this.codigo_origem = codigo_origem;
        this.codigo_tipo = codigo_tipo;
        this.endereco_arquivo = endereco_arquivo;
        this.data_captura = data_captura;
        this.is_aluno = is_aluno;
        this.localizacao_id = localizacao_id;
        this.aula_id = aula_id;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public Integer getCodigo_origem() {
        return codigo_origem;
    }

    public void setCodigo_origem(Integer codigo_origem) {
        this.codigo_origem = codigo_origem;
    }
    
    public Integer getCodigo_tipo() {
        return codigo_tipo;
    }

    public void setCodigo_tipo(Integer codigo_tipo) {
        this.codigo_tipo = codigo_tipo;
    }
    
    public String getEndereco_arquivo() {
        return endereco_arquivo;
    }

    public void setEndereco_arquivo(String endereco_arquivo) {
        this.endereco_arquivo = endereco_arquivo;
    }
    
    public String getData_captura() {
        return data_captura;
    }

    public void setData_captura(String data_captura) {
        this.data_captura = data_captura;
    }
    
    public Boolean getIs_aluno() {
        return is_aluno;
    }

    public void setIs_aluno(Boolean is_aluno) {
        this.is_aluno = is_aluno;
    }
    
    public Long getLocalizacao_id() {
        return localizacao_id;
    }

    public void setLocalizacao_id(Long localizacao_id) {
        this.localizacao_id = localizacao_id;
    }
    
    public long getAula_id() {
        return aula_id;
    }

    public void setAula_id(long aula_id) {
        this.aula_id = aula_id;
    }
    
    // Type code derived from the capture type and whether it belongs to the student
    public Integer getTipo() {
    	
    	// Codes: BIO_DIGITAL_INSTRUTOR or BIO_DIGITAL_ALUNO; BIO_FOTO_INSTRUTOR or BIO_FOTO_ALUNO.
    	// FOTO_ALEATORIO and any other type give null. is_aluno is unboxed here, so it must be set whenever the type is
    	// DIGITAL or FOTO.
    	if (this.codigo_tipo == BIO_TIPO_DIGITAL)
    		return is_aluno ? BIO_DIGITAL_ALUNO : BIO_DIGITAL_INSTRUTOR;
    	
    	// Comparing the Integer with an int unboxes codigo_tipo, so a null type throws a
    	// NullPointerException at the first check instead of reaching return null.
    	if (this.codigo_tipo == BIO_TIPO_FOTO) {
    		if(is_aluno)
    			return BIO_FOTO_ALUNO;
    		else
    			return BIO_FOTO_INSTRUTOR;
    	}
    	
    	return null;
    }
}
