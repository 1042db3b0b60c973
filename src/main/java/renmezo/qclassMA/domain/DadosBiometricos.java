/*
 * Holds an identifier and four finger values as strings, plus a map for extra named properties
 * that have no field of their own.
 */
package renmezo.qclassMA.domain;

import java.util.HashMap;
import java.util.Map;

public class DadosBiometricos {
    private String id_dados_biometricos;
    private String dedo1;
    private String dedo2;
    private String dedo3;
    private String dedo4;
    /**
     * Each instance starts with its own empty map. getAdditionalProperties returns this same map,
     * so callers that change it change the object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public DadosBiometricos(String id_dados_biometricos, String dedo1, String dedo2, String dedo3, String dedo4) {
        this.id_dados_biometricos = id_dados_biometricos;
        this.dedo1 = dedo1;
        this.dedo2 = dedo2;
        this.dedo3 = dedo3;
        this.dedo4 = dedo4;
    }

    public String getId_dados_biometricos() {
        return id_dados_biometricos;
    }

    public void setId_dados_biometricos(String id_dados_biometricos) {
        this.id_dados_biometricos = id_dados_biometricos;
    }

    public String getDedo1() {
        return dedo1;
    }

    public void setDedo1(String dedo1) {
        this.dedo1 = dedo1;
    }

    public String getDedo2() {
        return dedo2;
    }

    public void setDedo2(String dedo2) {
        this.dedo2 = dedo2;
    }

    public String getDedo3() {
        return dedo3;
    }

    public String getDedo4() {
        return dedo4;
    }

    public void setDedo3(String dedo3) {
        this.dedo3 = dedo3;
    }

    public void setDedo4(String dedo4) {
        this.dedo4 = dedo4;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds one entry per call rather than replacing the map, and a repeated name overwrites the
     * earlier value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
