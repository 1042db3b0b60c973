/*
 * Asks the recording device for its status and reduces the answer to a code: "4" for no connection
 * or no response, "13" for not recording or an inconsistent state, "1" for recording the expected
 * files. doInBackground posts to the device's /status address and reads rectime, freedisk and
 * lastpic from the JSON reply. When lastpic does not contain the file name from
 * DispositivosController, it stops and restarts the recording and still reports "13". Each step is
 * written to LogAula, and onPostExecute passes the code to the callback.
 */
package renmezo.qclassMA.ws;

import android.content.Context;

import org.json.JSONObject;

import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public class StatusGravacaoAsync extends CpuvAsyncTask<String, Void, String> {
    private final Utilidade.callbackString mCallback;
    private LogAula mLogAula;

    public StatusGravacaoAsync(Context context, DispositivosController dispositivosController, Utilidade.callbackString callback) {
        super(context, dispositivosController);
        mCallback = callback;
        this.mLogAula = new LogAula(context);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // "4": sem conexão, "13": não está gravando, "1": ok
        if (!verificaConexaoCpuv()) return "4";
        // Starts as "4", so a null response returns "no connection".
        String status = "4";
        String urlApi = "http://"+ getIpAddress() + "/status";

        String json = getWebRequest().makeWebServiceCall(urlApi, WebRequest.POSTRequest, null, 20000, false);
        mLogAula.writeLine("StatusGravacaoAsync Json: " + json);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // getString throws if rectime or freedisk is missing, which the catch turns into
                // "13".
                String rectime = object.getString("rectime");
                String [] rectime_split = rectime.split(" ");
                String freeDisk = object.getString("freedisk");
                mLogAula.writeLine("Status da gravação: tempo: "+rectime + " espaco livre "+ freeDisk + " tem lastpic?" + object.has("lastpic"));

                // Only the first space-separated part of rectime is checked, e.g. "00:00:00 ..."
                // means not recording.
                if (rectime_split[0].contentEquals("00:00:00")) {
                    // O rectime zerado indica que não está gravando
                    mLogAula.writeLine("StatusGravacaoAsync tempo é vazio, não está gravando");
                    status = "13";
                    return status;
                }else{
                    if (object.has("lastpic")) {
                        // On a mismatch, start is tried only if stop succeeds; every path of this
                        // branch returns "13".
                        if (!object.getString("lastpic").contains(getDispositivosController().getNomeArquivos())){
                            // Nome do arquivo diferente: para e reinicia a gravação
                            if (stopRecordCpuv()){
                                if (!startRecordCpuv()){
                                    mLogAula.writeLine("StatusGravacaoAsync Não foi possível iniciar o recording");
                                    status= "13";
                                    return status;
                                }
                            }

                            mLogAula.writeLine("StatusGravacaoAsync nome arquivo diferente entre CPUV e App\n"
                                    +" Lastpic: "+object.getString("lastpic")+"\n"
                                    +"App: "+getDispositivosController().getNomeArquivos());
                            status = "13";
                            return status;
                        }else {
                            status = "1";
                        }
                    }else{
                        mLogAula.writeLine("StatusGravacaoAsync Não foi encontrado a chave lastpic no json da CPUV");
                        status = "13";
                        return status;
                    }

                }

            } catch (Exception e) {
                // Builds a readable stack trace for LogAula, since printStackTrace goes only to
                // the system log.
                StringBuilder msgStringBuilder = new StringBuilder();
                msgStringBuilder.append("StatusGravacaoAsync - ");
                StackTraceElement[] arrayTrace = e.getStackTrace();
                for (StackTraceElement traceElement : arrayTrace)
                    msgStringBuilder.append("\n").append(traceElement.getClassName())
                            .append(traceElement.getMethodName())
                            .append("(").append(traceElement.getFileName())
                            .append(": ").append(traceElement.getLineNumber())
                            .append(")");
                mLogAula.writeLine(e.getMessage());
                mLogAula.writeLine(msgStringBuilder.toString());

                status = "13";
                e.printStackTrace();
            }

        }
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only "13" is logged as not recording, so "4" is logged as RESULT_OK; the callback always
        // gets the raw code.
        String resultDisplay = result.equals("13") ? "RESULT_NOT_RECORDING" : "RESULT_OK";
        mLogAula.writeLine("StatusGravacaoAsync retornou " + resultDisplay);
        mCallback.onFinish(result);
    }
}
