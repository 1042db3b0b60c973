/*
 * Holds one instructor's data: identity fields, a photo kept as a Base64 string and also as a
 * Bitmap decoded once in the constructor, and lists of schedules, evaluation routes, equipment
 * kits and infractions. The getters hand out these lists by reference. A caller that adds to or
 * reorders one changes the instructor's own state. The kit lookup by name, the alphabetical
 * schedule and the random route pick all read these same lists.
 */
package renmezo.qclassMA.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import renmezo.qclassMA.util.CrashLog;

public class Instrutor {

	@SuppressWarnings("unused")
	public Instrutor representante;
	private Integer id_instrutor;
	private String nome;
	private String foto;
	private String cpf;
	
	/**
	 * Only the constructor decodes this from foto. setFoto does not refresh it, so both setters
	 * are needed to keep the two in step.
	 */
	private Bitmap fotoBitmap;
	
	private String unidade_avaliacao_id_unidade_avaliacao;	
	private List<AgendaAula> AgendaAula = new ArrayList<AgendaAula>();
    private ArrayList<RotaAvaliacao> rotaAvaliacao = new ArrayList<RotaAvaliacao>();
    @SuppressWarnings("unused")
	private final Boolean logado;
    private DadosBiometricos DadosBiometricos;
    /**
     * Unlike the other lists this one starts null, and stays null until setInfracoes is called.
     */
    private ArrayList<Infracao> infracoes;
    private String dados_biometricos_id_dados_biometricos;
    private ArrayList<KitEquipamento> kitEquipamentos = new ArrayList<KitEquipamento>();

    public Instrutor( Integer id_instrutor,  String nome, String cpf, String dados_biometricos_id_dados_biometricos, Boolean logado,String foto)
    {
        super();
        this.cpf = cpf;
        this.id_instrutor = id_instrutor;
        this.nome = nome;
        this.dados_biometricos_id_dados_biometricos = dados_biometricos_id_dados_biometricos;
        this.logado = logado;
        this.foto = foto;

        try{
			// A null or non-Base64 foto throws here and is caught below, so fotoBitmap stays null.
			// Bytes that decode but are not an image make decodeByteArray return null instead.
			byte[] decodedString = Base64.decode(foto, Base64.DEFAULT);
			fotoBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		} catch (Exception e) {
			CrashLog.d("FOTO", "Erro ao decodificar foto" + e.getMessage());
			
		}
        
    }

    public ArrayList<KitEquipamento> getKitEquipamentos() {
		return kitEquipamentos;
	}

    /**
     * Scans the whole list without stopping, so when several kits share a name the last one wins.
     * Returns null when none matches. Each kit's name must be non-null, because equals is called
     * on it.
     */
    public KitEquipamento getKitEquipamentoByName(String nome)
	{
		KitEquipamento kitFinal = null;
		
		for( KitEquipamento kit : this.kitEquipamentos)
		{
			if( kit.getNome().equals(nome))
			{
				kitFinal = kit;
			}
		}
		
		return kitFinal;
		
		
	}

	public void setKitEquipamentos(ArrayList<KitEquipamento> kitEquipamentos) {
		this.kitEquipamentos = kitEquipamentos;
	}

	public String getFoto() {
		return foto;
	}


	public void setFoto(String foto) {
		this.foto = foto;
	}


	public Integer getId_instrutor() {
		return id_instrutor;
	}


	public void setId_instrutor(Integer id_instrutor) {
		this.id_instrutor = id_instrutor;
	}


	public String getCpf() {
		return cpf;
	}


	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Bitmap getFotoBitmap() {
		return fotoBitmap;
	}


	public void setFotoBitmap(Bitmap fotoBitmap) {
		this.fotoBitmap = fotoBitmap;
	}

	/**
	 * Replaces a null name with an empty string and stores it, so later reads of the field also
	 * see the empty string.
	 */
	public String getNome() {
        if( nome == null)
            nome = "";
        return nome;
    }

    public String getNomeFormatado() {
        // Reads the fields directly: for nome "Nome" and cpf "000" it returns "Nome (000)".
        return nome + " (" + cpf + ")";
    }
    
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUnidade_avaliacao_id_unidade_avaliacao() {
        return unidade_avaliacao_id_unidade_avaliacao;
    }

    public void setUnidade_avaliacao_id_unidade_avaliacao(String unidade_avaliacao_id_unidade_avaliacao) {
        this.unidade_avaliacao_id_unidade_avaliacao = unidade_avaliacao_id_unidade_avaliacao;
    }

    public String getDados_biometricos_id_dados_biometricos() {
        return dados_biometricos_id_dados_biometricos;
    }

    public void setDados_biometricos_id_dados_biometricos(String dados_biometricos_id_dados_biometricos) {
        this.dados_biometricos_id_dados_biometricos = dados_biometricos_id_dados_biometricos;
    }

	public void setDadosBiometricos(DadosBiometricos dadosBiometricos) {
		DadosBiometricos = dadosBiometricos;
		
	}
	
	public List<AgendaAula> getAgendaAula() {
        return AgendaAula;
    }
	
	/**
	 * Sorts the list from getAgendaAula in place, so the stored schedule keeps the new order after
	 * the call. Entries are ordered by the name of their first candidate, so each entry needs at
	 * least one candidate.
	 */
	public List<AgendaAula> getAlphabeticAgendaExame() {
         List<AgendaAula> agenda = getAgendaAula();
        Collections.sort(agenda, new Comparator<AgendaAula>() {
            @Override
            public int compare(AgendaAula lhs, AgendaAula rhs) {
                return lhs.getCandidatos().get(0).getNome().compareTo(rhs.getCandidatos().get(0).getNome());
            }
        });
        return agenda;
    }



    public void setAgendaAula(List<AgendaAula> agendaAulas) {
		this.AgendaAula = agendaAulas;
		
	}

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public ArrayList<RotaAvaliacao> getRotaAvaliacao()
    {
        return rotaAvaliacao;
    }

    public RotaAvaliacao getRotaAvaliacaoAleatoria()
    {
        // nextInt(size) gives an index from 0 to size-1, so with three routes 0, 1 and 2 are
        // equally likely. An empty list makes nextInt throw IllegalArgumentException.
        int posicao = new Random().nextInt(rotaAvaliacao.size());

        return rotaAvaliacao.get( posicao);
    }

	public ArrayList<Infracao> getInfracoes() {
		return infracoes;
	}

	public void setInfracoes(ArrayList<Infracao> infracoes) {
		this.infracoes = infracoes;

	}


}
