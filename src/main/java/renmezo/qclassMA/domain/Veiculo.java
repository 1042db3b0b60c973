/*
 * Holds a vehicle's identifying data and the id of its equipment kit, and resolves the identifier
 * of the CPUV in that kit.
 */
package renmezo.qclassMA.domain;

import android.text.TextUtils;

import renmezo.qclassMA.app.DaysoftDetran;

public class Veiculo {

	private String id_veiculo;
	private String placa;
	private String apelido;
	private String adaptado;
	private String auto_escola_id;
	private String categoria;
	/**
	 * The constructor does not set this. It stays null until setKit_equipamento_id, and
	 * getNomeCpuv passes it unchanged to buscaKitEquipamento.
	 */
	private Integer kit_equipamento_id;

	public Veiculo(String id_veiculo,  String placa, String apelido, String adaptado, String auto_escola_id, String categoria) {
		super();
		this.id_veiculo = id_veiculo;
		this.placa = placa;
		this.apelido = apelido;
		this.adaptado = adaptado;
		this.auto_escola_id = auto_escola_id;
		this.categoria = categoria;
	}

	public Integer getKit_equipamento_id() {
		return kit_equipamento_id;
	}

	public void setKit_equipamento_id(Integer kit_equipamento_id) {
		this.kit_equipamento_id = kit_equipamento_id;
	}

	public String getAdaptado() {
		return adaptado;
	}

	public void setAdaptado(String adaptado) {
		this.adaptado = adaptado;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getCategoria() {
		return categoria;
	}


	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}


	public String getAuto_escola_id() {
		return auto_escola_id;
	}


	public void setAuto_escola_id(String auto_escola_id) {
		this.auto_escola_id = auto_escola_id;
	}


	public String getId_veiculo() {
		return id_veiculo;
	}


	public void setId_veiculo(String id_veiculo) {
		this.id_veiculo = id_veiculo;
	}


	public String getPlaca() {
		return placa;
	}


	public void setPlaca(String placa) {
		this.placa = placa;
	}

	/**
	 * Returns the fixed text " CPUV erro SSID", leading space included, when no kit is found, when
	 * the kit has no CPUV, or when the CPUV's identifier is null or empty.
	 */
	public String getNomeCpuv( DaysoftDetran detran) {

		KitEquipamento kit = detran.buscaKitEquipamento( getKit_equipamento_id() );
		// getEquipamentoCpuv runs here and again on the next line, and each call scans the kit's
		// equipment list anew.
		if( kit != null && kit.getEquipamentoCpuv() != null ) {
			String ssid = kit.getEquipamentoCpuv().getIdentificador();
			if( !TextUtils.isEmpty( ssid ) )
				return ssid;
		}
		return " CPUV erro SSID";
	}
}
