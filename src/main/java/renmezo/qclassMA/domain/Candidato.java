/*
 * Holds a lesson candidate: name, ids, CPF, the photo as Base64 text together with its decoded
 * Bitmap, the current lesson, the lesson history, biometric data and a time-limit warning flag.
 * The constructor decodes the photo once; any failure is logged and leaves the bitmap null.
 * Several getters replace a null String field with "" and store it, so later reads see the empty
 * string.
 */
package renmezo.qclassMA.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

import renmezo.qclassMA.util.CrashLog;

public class Candidato implements Serializable 
{
	private String nome;
	private String idade;
	private String codigo;
	private String data_aula;
	private String foto;	
	private String id_candidato;
	/**
	 * Marked transient, so it is not serialized; after deserialization it is null while the foto
	 * string is kept.
	 */
	private transient Bitmap fotoBitmap;
	private int fotoId;
	private Aula aulaAtual;
	private String cpf;
	/**
	 * These two ids are final and have no setters; only the constructor sets them.
	 */
	private final String auto_escola_id;
	private final String dados_biometricos_id;
	private DadosBiometricos dadosBiometricos;
	private String planoAula; 
	private String veiculo;
	private boolean avisadoTempoLimiteAula;
	
	private ArrayList<Aula> historicoAula = new ArrayList<Aula>();
	
	public Candidato(String nome, 
			String id_candidato, 
			String cpf, 
			String foto, 
			String dados_bio_id, 
			String auto_escola_id, 
			String planoAula) {
		super();
		this.nome = nome;
		this.foto = foto;
		this.id_candidato = id_candidato;
		this.cpf = cpf;
		this.dados_biometricos_id = dados_bio_id;
		this.auto_escola_id = auto_escola_id;
		this.planoAula = planoAula;
		
		try
		{
			// A null or malformed foto makes decoding throw, and the catch below handles it. Bytes
			// that are not an image make decodeByteArray return null instead of throwing, which
			// also leaves fotoBitmap null.
			byte[] decodedString = Base64.decode(foto,Base64.DEFAULT);
			this.fotoBitmap = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);			
		}
		catch(Exception ex)
		{
			CrashLog.d("FOTO", "Erro ao decodificar foto" + ex.getMessage());
		}
		
	}
	
	
	public boolean isAvisadoTempoLimiteAula()
	{
		return avisadoTempoLimiteAula;
	}
	
	
	public void setAvisadoTempoLimiteAula(boolean avisadoTempoLimiteAula)
	{
		this.avisadoTempoLimiteAula = avisadoTempoLimiteAula;
	}
	
	
	public DadosBiometricos getDadosBiometricos() {
		return dadosBiometricos;
	}


	public void setDadosBiometricos(DadosBiometricos dadosBiometricos) {
		this.dadosBiometricos = dadosBiometricos;
	}



	public ArrayList<Aula> getHistoricoAula() {
		return historicoAula;
	}


	public void setHistoricoAula(ArrayList<Aula> historicoAula) {
		this.historicoAula = historicoAula;
	}


	public String getPlanoAula() 
	{
		// Replaces null with "" and stores it, so the field stays non-null after the first call;
		// getCpf, getNome and getCodigo follow the same rule.
		if(planoAula == null)
		{
			planoAula = "";
		}
		return planoAula;
	}
	
	
	public void setPlanoAula(String planoAula) 
	{
		this.planoAula = planoAula;
	}
	
	public String getCpf() {
		if(cpf == null)
		{
			cpf = "";
		}
		return cpf;
	}


	public String getDados_biometricos_id() {
		return dados_biometricos_id;
	}
	
	
	public String getAuto_escola_id() {
		return auto_escola_id;
	}



	/**
	 * setData_aula and setDataAula both write the same field.
	 */
	public void setData_aula(String data_aula) {
		this.data_aula = data_aula;
	}



	public Aula getAulaAtual() {
		return aulaAtual;
	}

	
	public void setAulaAtual(Aula aulaAtual) {
		this.aulaAtual = aulaAtual;
	}

	
	public void setFotoId(int fotoId) {
		this.fotoId = fotoId;
	}
	
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	
	public String getVeiculo() {
		return this.veiculo;
	}
	
	
	public void setVeiculo(String veiculo) {
		this.veiculo = veiculo;
	}
	
	
	public void setNome(String nome) 
	{
		this.nome = nome;
	}
	
	
	public void setId_candidato(String id_candidato) 
	{
		this.id_candidato = id_candidato;
	}
	
	
	public void setIdade(String idade) 
	{
		this.idade = idade;
	}

	
	public void setDataAula(String data_aula) 
	{
		this.data_aula = data_aula;
	}

	
	public String getNome() 
	{
		if(nome == null)
		{
			nome = "";
		}
		return nome;
	}
	
	
	public String getId_candidato() 
	{
		return id_candidato;
	}
	
	
	public String getIdade() 
	{
		return idade;
	}
	
	
	public String getData_aula() 
	{
		return data_aula;
	}

	
	public String getFoto() 
	{
		return foto;
	}
	
	/**
	 * fotoBitmap is not decoded again here, so it keeps the earlier image until setFotoBitmap is
	 * called.
	 */
	public void setFoto(String foto)
	{
		this.foto = foto;
	}
	
	public Bitmap getFotoBitmap() 
	{
		return fotoBitmap;
	}
	
	
	public void setFotoBitmap(Bitmap fotoBitmap)
	{		
		this.fotoBitmap = fotoBitmap;
	}
	
	public int getFotoId() 
	{
		return fotoId;
	}
	
	public String getCodigo() 
	{
		// Storing "" here lets AgendaAula.getCandidato trim the code without a null check.
		if(codigo == null)
		{
			codigo = "";
		}
		
		return codigo;
	}
	
	public String getNomeFormatado() 
	{
		// Reads the fields directly rather than through the getters, so nome "A" with codigo "12"
		// gives "A ( 12 )", but a null codigo prints as "A ( null )".
		return this.nome + " ( " + this.codigo + " )";
	}
	
}
