/*
 * Represents one route point built from text coordinates, with a type and a one-way activated
 * flag. Also measures the great-circle distance between two points in kilometres.
 */
package renmezo.qclassMA.domain;

import renmezo.qclassMA.util.CrashLog;

public class PontoRota {

    public static final String PONTO_NORMAL  = "normal";
    public static final String PONTO_STOP  = "stop";
    public static final String PONTO_RIGHT = "right";
    public static final String PONTO_LEFT   = "left";


    private final double lat;
    private final double lng;
    private final String type;
    private boolean activated;

    public PontoRota(String lat, String lng, String type ){

        // Throws NumberFormatException for text that is not a number and NullPointerException for
        // null, so one bad value stops construction of the point.
        this.lat = Double.parseDouble(lat);
        this.lng = Double.parseDouble(lng);
        this.type = type;
        this.activated = false;

        CrashLog.d("PontoRota" , "adicionou lat:" + this.lat + " lng:" + this.lng + " tipo:" + type );
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public boolean wasActivated() {return this.activated; }

    /**
     * No method resets the flag, so once set it stays true for the life of the object.
     */
    public void activate() { this.activated = true; }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        int r = 6371; // average radius of the earth in km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        // The result is in kilometres. Points 0.001 degrees of latitude apart give about 6371 ×
        // 0.00001745 ≈ 0.111 km.
        return (r*c);
    }

    public static double distancia(PontoRota ponto_a , PontoRota ponto_b) {
        return haversine(ponto_a.getLat(), ponto_a.getLng(), ponto_b.getLat(), ponto_b.getLng());
    }

}
