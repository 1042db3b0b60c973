/*
 * Records sensor events as key/value pairs stamped with their creation time, and offers static
 * queries over a list of them. Each query treats a later index as a later event, so the list must
 * be appended in arrival order.
 */
package renmezo.qclassMA.domain;

import java.util.ArrayList;
import java.util.Date;

import renmezo.qclassMA.util.CrashLog;

public class Telemetria {

    private String key;
    private Integer value;

    public String getKey() {
        return key;
    }

    public Integer getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    private Date date;

    public Telemetria(String k, Integer v)
    {
        key = k;
        value=v;
        date = new Date();
    }

    //Tempo em que o ultimo evento desse tipo ocorreu
    public static Date lastTimeSet(ArrayList<Telemetria> list ,String key, Integer value) {


        // Holds the index of the last match. -1 means nothing matched, and then the method returns
        // null.
        int result = -1;

        //retorna a ultima vez que o evento ocorreu
        for (int i = 0; i < list.size(); i++) {
            Telemetria t = list.get(i);
                  if( t.getKey().equals(key))
                   {
                       // A null value matches any entry with the key. A non-null value counts only
                       // entries whose value equals it.
                       if( value == null)
                       {
                           result=i;
                       }
                       else if (t.getValue().equals(value))
                       {
                              result = i;
                       }
                   }
        }

        if( result >= 0)
            return list.get(result).getDate();

        return null;

    }

    public static Long secondsLastSet(ArrayList<Telemetria> list ,String sensor, Integer value)
    {
        Date d = lastTimeSet(list, sensor, value);
        Date now = new Date();


        long seconds = -1;
        if( d != null ) {
           // Integer division truncates, so an event 2999 ms old gives 2 seconds. seconds stays -1
           // when the event never occurred.
           seconds  = (now.getTime() - d.getTime()) / (1000);
            CrashLog.d("tele", "sensor: " + sensor +" segundos: " + seconds);
        }


        return seconds;

    }

    public static Integer lastValue(ArrayList<Telemetria> v, String s) {

        int result = -1;

        //retorna o ultimo valor registrado para o evento
        for (int i = 0; i < v.size(); i++) {

            {
                if (v.get(i).getKey().equals(s)) {
                    result = i;
                }
            }
        }

        if( result >= 0)
            return v.get(result).getValue();


        // -1 is returned both when the key is absent and when the last recorded value really was
        // -1.
        return -1;

    }

    public static Integer timesActivated(ArrayList<Telemetria> v, String s) {

        int result = 0;

        //conta quantas vezes o evento ocorreu
        for (int i = 0; i < v.size(); i++) {
            {
                if (v.get(i).getKey().equals(s)) {
                    result=result+1;
                }
            }
        }

        return result;

    }

    public static boolean startedMovingCar(ArrayList<Telemetria> lista_telemetria, Telemetria t) {

        // True when t is an FDM event with value 0 and the last FDM value in the list is 1. Check
        // t before adding it to the list: once added, lastValue would return t's own 0 and the
        // test would fail.
        return t.getKey().equals("FDM") && Telemetria.lastValue(lista_telemetria, "FDM") == 1 && t.getValue() == 0 && Telemetria.timesActivated(lista_telemetria, "FDM") > 0;


    }
}
