package renmezo.qclassMA.ws;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import renmezo.qclassMA.R;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

public class TelemetriaSocket{
    Socket socket = null;
    public boolean listen = false;
    public String arquivo;

    String arquivoTelemetria;
    // stream read
    InputStream in = null;

    // stream write
    OutputStream out = null;

    // activity
    Activity activity = null;

    public TelemetriaSocket (String arquivoTelemetria){
        this.arquivoTelemetria = arquivoTelemetria;
    }

    public boolean stop() throws IOException {
        if (out == null) return false;
        try {
            // "d" is sent before closing and clearing listen. Once out is closed, the reader loop
            // stops at its next read.
            out.write("d".getBytes());
            out.close();
        }catch (IOException e){
            e.printStackTrace();
            throw new IOException();
        }
        listen = false;
        return true;
    }

    public boolean start(final Activity activity, final Utilidade.callbackString callbackString) {
        this.activity = activity;
        listen = true;
        new Thread(){
            // buffer array
            byte[] buffer = new byte[1024];
            String old;
            int bytes;

            public void run() {
                old = new String();
                // connect to the server
                // Zuchero
                try {
                    // Two telemetry endpoints are tried in order, and the first one that connects
                    // is used.
                    socket = new Socket(Utilidade.enderecoDispositivo("10.1.1.201"), 5000);
                    out = socket.getOutputStream();
                    in = socket.getInputStream();
                } catch (IOException e) {
                    // Modelo sem o zucchero
                    Log.d("TelemetriaSocket", "sem conexão com a telemetria Zucchero");
                    e.printStackTrace();
                    try {
                        socket = new Socket(Utilidade.enderecoDispositivo("10.1.1.1"), 2222);
                        out = socket.getOutputStream();
                        in = socket.getInputStream();

                        // On the second endpoint, "l" is written both here and again below, so
                        // that device receives it twice.
                        if (out == null) return;

                            out.write("l".getBytes());

                    } catch (IOException e1) {
                        Log.d("TelemetriaSocket", "sem conexão com a telemetria");
                        closeConnection();
                        e1.printStackTrace();
                    }

                }

                // solicita a telemetria e lê os dados recebidos
                try {
                    if (out == null) return;
                        out.write("l".getBytes());
                        arquivo = Utilidade.getDiretorioPadrao(activity.getApplicationContext()) + arquivoTelemetria;
                        if (!fileExists()){
                            CrashLog.d("TelemetriaSocket", "CRIANDO ARQUIVO DE TELEMETRIA");
                        }

                        // read data sent from server
                        while (listen && (bytes = in.read(buffer)) != -1) {
                            String msg = new String(buffer, 0, bytes);
                            // Data is buffered in old until a chunk contains a newline. Spaces,
                            // NULs and CRs are then stripped, and the text up to the last newline
                            // is split into lines; what follows it waits in old for the next chunk.
                            if (msg.contains("\n")) {
                                msg = old + msg;
                                msg = msg.replace(" ", "");
                                msg = msg.replace("\0", "");
                                msg = msg.replace("\r", "");
                                int fimDasLinhas = msg.lastIndexOf('\n') + 1;
                                String[] separated = msg.substring(0, fimDasLinhas).split("\\n");
                                for (final String command : separated) {
                                    if (command.isEmpty()) continue;
                                    // A line is accepted if it is "CL", "CD" or longer than two
                                    // characters. Shorter lines are kept in old, but old is set to
                                    // the unfinished line after the loop, so they are dropped.
                                    if ((command.equals("CL") || command.equals("CD")) || command.length() > 2){
                                        final String comando = command.replace("\n", "").replace("\r", "");
                                        String timestamp = Utilidade.retornaTimestamp();
                                        String imuLine = timestamp + ";" + comando + "\n";
                                        // Each accepted line is appended to the file as
                                        // "timestamp;command".
                                        writeLine(imuLine);
                                        CrashLog.d("TelemetriaSocket", "TelemetriaSocket - enviando " +comando);
                                        // The view and the callback are touched only on the UI
                                        // thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                View view = activity.findViewById(R.id.panel_telemetria);
                                                if (view != null)
                                                    view.setVisibility(View.VISIBLE);
                                                callbackString.onFinish(comando);
                                            }
                                        });
                                    }else{
                                        old = command;
                                    }
                                }
                                old = msg.substring(fimDasLinhas);
                            }else{
                                old += msg;

                            }
                            CrashLog.d("TelemetriaSocket", "TelemetriaSocket - Recebeu " + msg);

                        }
                        closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeConnection();
                }
            }
        }.start();
        return true;
    }

    public void writeLine(String line) {
        try {
            StringBuilder textoDoLog = new StringBuilder();
            textoDoLog.append(line);

            // The file is opened in append mode and closed after every line, so lines survive a
            // crash, at the cost of one open per line.
            FileWriter writer = new FileWriter(arquivo, true);
            writer.append(textoDoLog);
            writer.close();
            CrashLog.e("LogTelemetria ", textoDoLog.toString());
        } catch (IOException e) {
            CrashLog.e("Exception", "Erro ao gravar log: " + e.toString());
        }
        // Adds a line to the log
    }

    private boolean fileExists() {
        File fil = new File(arquivo);
        return fil.exists() && !fil.isDirectory();
    }

    /*
    Verifica se existe conexão com a telemetria e se está em modo de gravação de leitura da telemetria
    caso não tenha conexão: retornará faloso após a verificação
    caso contrário Thread é iniciado, este tentará escrever l --> o caracter que solicita para o socket enviar a telemetria
    caso erro: se houver Exception listen passa a ser falso
    */

    public boolean checkConnection(){
        if ((socket == null)||(out == null)) return false;
        new Thread(()->{
            try {
                out.write("l".getBytes());
                listen = true;
            } catch (IOException e) {
                listen = false;
                e.printStackTrace();
            }
        }).start();
        // This returns listen before the write thread runs, so the result reflects the previous
        // state, not this write.
        return listen;
    }

    private void closeConnection() {
        try {
            listen = false;
            if (out != null){
                out.close();
                out = null;
            }

            if (socket != null){
                socket.close();
                socket = null;
            }
            Log.d("TelemetriaSocket", "conexão encerrada");
        }catch (IOException e){
            CrashLog.d("TelemetriaSocket", "erro ao fechar conexão");
            e.printStackTrace();
        }
    }
}
