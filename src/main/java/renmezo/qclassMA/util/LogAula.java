/*
 * Appends semicolon-separated event records to a text file in the app's default directory, one
 * record per writeLine call. Only when the log file does not exist yet, the constructor writes the
 * column header and a line with the number of files in that directory. Every record is also echoed
 * to logcat and CrashLog.
 */
package renmezo.qclassMA.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogAula {
    private Context mContext;
    public String arquivo;
    /**
     * Shared by all instances; changing it before construction picks a different file name.
     */
    public static String sFilename = "defaultLog";

    public LogAula(Context c)
    {
        mContext = c;

        try
        {
            arquivo = Utilidade.getDiretorioPadrao(mContext) + sFilename + ".txt";
            if (!fileExists()) {
                writeHeader();
                File file = new File(Utilidade.getDiretorioPadrao(c));
                // If listFiles returns null, this throws and the exception is caught below,
                // leaving only the header written.
                int totalfiles = file.listFiles().length;

                writeLine("Quantidade de arquivos no tablet: " + totalfiles);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a formatted line and appends it to the log file
     * @param sLog Description of event to be logged
     */

    public void writeLine(String sLog)
    {
        Log.e("LogAula", sLog);
        try {
            StringBuilder sb = new StringBuilder();
            String LINE_BREAK = "\n";
            String APP_VERSION = "1.3.12";
            String charSepComma = ";"; // separator character



            // Each record starts with a newline, which separates it from the header because the
            // header is written without one.
            sb.append(LINE_BREAK);
            sb.append(Utilidade.retornaHora());
            sb.append(charSepComma);
            sb.append(APP_VERSION);
            sb.append(charSepComma);
            // Fields follow the header's column order, and Wifi and GPS are written as 1 or 0.
            sb.append(Utilidade.isWifiEnabled(mContext) ? "1" : "0");
            sb.append(charSepComma);
            sb.append(Utilidade.getConnectedSsid(mContext));
            sb.append(charSepComma);
            sb.append(Utilidade.isGpsOn(mContext) ? "1" : "0");
            sb.append(charSepComma);
            sb.append(Utilidade.getBatteryPercentage(mContext));
            sb.append(charSepComma);
            sb.append(sLog);

            // The file is opened in append mode, so earlier records are kept.
            FileWriter log = new FileWriter(arquivo, true);
            log.append(sb);
            log.close();
            CrashLog.e("LogAula ", sb.toString());
        }
        catch (IOException e)
        {
            CrashLog.e("Exception", "Erro ao gravar log: "+ e.toString());
        }
    }

    private void writeHeader()
    {
        try
        {

            String sHeader = "Hora;Versão;Wifi;SSID;GPS;Bateria;Mensagem";


            FileWriter log = new FileWriter(arquivo, true);
            log.append(sHeader);
            log.close();
        }
        catch (IOException e)
        {
            CrashLog.e("Exception", "Erro ao gravar log: "+ e.toString());
        }


    }


    private boolean fileExists(){
        File file = new File(arquivo);
        return file.exists() && !file.isDirectory();
    }
}
