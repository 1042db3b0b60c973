/*
 * Stores one recorded position sample tied to a class through aula_id. It holds coordinates and
 * speed as strings, a Date timestamp plus a separate time string, heading, altitude, accuracy, a
 * waypoint flag and a description. It has no logic of its own. RotaAvaliacao.passouPorPonto reads
 * its latitude, longitude and accuracy to decide whether a route point was reached.
 */
package renmezo.qclassMA.domain;

import java.util.Date;

public class Localizacao {

    private Long id;

    private Long aula_id;

    /**
     * Kept as text. PontoRota parses it with Double.parseDouble, so it must hold a decimal number
     * whenever it is used for route checks.
     */
    private String latitude;

    private String longitude;

    private String velocidade;

    private String adaptador;

    private Date data;

    private float bearing;

    private double altitude;

    /**
     * passouPorPonto compares this against 8.0, and only samples below that value can activate a
     * route point.
     */
    private float acuracia;

    private String horario;

    private boolean waypoint;


    private String descricao;


    public Long getAula_id() {
        return aula_id;
    }

    public void setAula_id(Long aula_id) {
        this.aula_id = aula_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves every field at its default: null for objects, 0 for the numbers and false for
     * waypoint.
     */
    public Localizacao() {

    }

    public Localizacao(Long id) {
        this.id = id;
    }

    /**
     * The Float, Double and Boolean parameters are unboxed into primitive fields, so passing null
     * for any of them throws NullPointerException.
     */
    public Localizacao(Long id, String latitude, String longitude,
                       String velocidade, String adaptador, Date data, Float  bearing, Double altitude, Float  acuracia, String horario, Boolean waypoint, String descricao, long aula_id) {
        super();
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.velocidade = velocidade;
        this.adaptador = adaptador;
        this.data = data;
        this.bearing = bearing;
        this.altitude = altitude;
        this.acuracia = acuracia;
        this.horario = horario;
        this.waypoint = waypoint;
        this.descricao = descricao;
        this.aula_id = aula_id;

    }



    public Long getId() {
        return id;
    }

    public boolean isWaypoint() {
        return waypoint;
    }

    public void setWaypoint(boolean waypoint) {
        this.waypoint = waypoint;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(String velocidade) {
        this.velocidade = velocidade;
    }

    public String getAdaptador() {
        return adaptador;
    }

    public void setAdaptador(String adaptador) {
        this.adaptador = adaptador;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setBearing( float bearing) {
        this.bearing = bearing;
    }

    public void setAltitude( double altitude)
    {
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAcuracia( float acuracia)
    {
        this.acuracia = acuracia;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setHorario( String horario)
    {
        this.horario = horario;
    }

    public String getHorario() {
        return horario;
    }

    /**
     * Writes the same field as setWaypoint, and getWaypoint and isWaypoint both read that field.
     */
    public void setWayPoint( boolean bWayPoint)
    {
        this.waypoint = bWayPoint;
    }

    public float getBearing()
    {
        return this.bearing;
    }

    public boolean getWaypoint()
    {
        return this.waypoint;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
