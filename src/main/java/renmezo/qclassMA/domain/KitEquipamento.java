/*
 * Groups the equipment in one kit and finds devices in it by type. Each lookup scans the equipment
 * list in order. The single-device queries return the first match or null, while the ESP32 query
 * collects every match.
 */
package renmezo.qclassMA.domain;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.util.CrashLog;

public class KitEquipamento {

    public static final String TIPOKIT_CARRO = "Carro";
    public static final String TIPOKIT_CAMINHAO = "Caminhao";
    public static final String TIPOKIT_CARRETA = "Carreta";
    public static final String TIPOKIT_MOTO = "Moto";
    public static final String TIPOKIT_ONIBUS = "Onibus";

    private String tipo_kit_equipamento;
    private int id_kit_equipamento;

    @SuppressWarnings("unused")
    private String nome;

    private ArrayList<Equipamento> equipamentos;

    public KitEquipamento(int idKit, String nomeKit) {

        id_kit_equipamento = idKit;
        nome = nomeKit;
        // Starts empty so the lookups below can iterate without a null check until setEquipamentos
        // replaces it.
        this.equipamentos = new ArrayList<Equipamento>();

        CrashLog.d("KIT","novo kit: " + nome);

    }

    public ArrayList<Equipamento> getEquipamentos() {
        return equipamentos;
    }

    public void setEquipamentos(ArrayList<Equipamento> equipamentos) {
        this.equipamentos = equipamentos;
    }

    public int getId_kit_equipamento() {
        return id_kit_equipamento;
    }

    public void setId_kit_equipamento(int id_kit_equipamento) {
        this.id_kit_equipamento = id_kit_equipamento;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Equipamento getEquipamentoCpuv() {
        for (Equipamento equipamento : equipamentos) {
            // The type must match exactly, case included, and each equipment's type must be
            // non-null.
            if (equipamento.getTipo_equipamento().equals("CPUV"))
                return equipamento;
        }
        return null;
    }

    public List<Equipamento> getEquipamentosEsp32() {
        // Builds a new list on each call, empty when nothing matches, so callers may change it
        // without touching the kit.
        List<Equipamento> esp32 = new ArrayList<>();
        for (Equipamento equipamento : equipamentos) {
            if (equipamento.isEsp32())
                esp32.add(equipamento);
        }
        return esp32;
    }

    public Equipamento getEquipamentoCameraIp() {
        for (Equipamento equipamento : equipamentos) {
            if (equipamento.getTipo_equipamento().equals("CameraIp"))
                return equipamento;
        }
        return null;
    }

    /**
     * Runs the same scan as getEquipamentoCpuv and only tests whether it found anything.
     */
    public boolean hasCpuv() {
        return (getEquipamentoCpuv() != null);
    }

}
