/*
 * Stand-in for the telemetry of the car's recorder box (a device): a TCP server that, once asked
 * with "l", sends the vehicle's signals one per line, as "<CODE><0|1>", and ends on "d". The
 * stream goes out in the pieces given, a moment apart, as a network may cut it.
 */
package servidor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Telemetria {

    public static final int PORTA = 2222;

    private final ServerSocket servidor;

    /**
     * @param sinais the pieces of the stream the box sends once asked, such as "SD1\n" (right
     *               blinker on); a line may be cut across pieces
     */
    public Telemetria(List<String> sinais) throws IOException {
        servidor = new ServerSocket(PORTA, 5, InetAddress.getByName("127.0.0.1"));
        Thread aceita = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket conexao = servidor.accept();
                    // each connection is served on its own, so one left open doesn't hold the others
                    Thread atende = new Thread(() -> atende(conexao, sinais), "telemetria-conexao");
                    atende.setDaemon(true);
                    atende.start();
                } catch (IOException e) {
                    // the stand-in stopped
                }
            }
        }, "telemetria");
        aceita.setDaemon(true);
        aceita.start();
    }

    private static void atende(Socket conexao, List<String> sinais) {
        try (conexao) {
            InputStream in = conexao.getInputStream();
            OutputStream out = conexao.getOutputStream();
            int c;
            boolean enviou = false;
            while ((c = in.read()) != -1 && c != 'd') {
                if (c == 'l' && !enviou) {
                    for (String pedaco : sinais) {
                        out.write(pedaco.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        Thread.sleep(200);
                    }
                    enviou = true;
                }
            }
        } catch (IOException | InterruptedException e) {
            // connection closed by the app
        }
    }

    public void para() throws IOException {
        servidor.close();
    }
}
