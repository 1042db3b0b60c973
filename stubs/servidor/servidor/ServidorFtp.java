/*
 * Stand-in for the driving school's local FTP server (ftp_local in the agenda), where the lesson
 * videos go on the school's network: Apache FtpServer, with one user whose home is the folder the
 * school server's stand-in keeps received files in, so its checaArquivosPendentes sees them.
 */
package servidor;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public class ServidorFtp {

    public static final int PORTA = 2121;

    private final FtpServer ftp;

    public ServidorFtp(File pasta, String usuario, String senha, int porta) throws FtpException {
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escuta = new ListenerFactory();
        escuta.setServerAddress("127.0.0.1");
        escuta.setPort(porta);
        fabrica.addListener("default", escuta.createListener());
        BaseUser usuarioFtp = new BaseUser();
        usuarioFtp.setName(usuario);
        usuarioFtp.setPassword(senha);
        usuarioFtp.setHomeDirectory(pasta.getAbsolutePath());
        usuarioFtp.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        fabrica.getUserManager().save(usuarioFtp);
        ftp = fabrica.createServer();
    }

    public ServidorFtp inicia() throws FtpException {
        ftp.start();
        return this;
    }

    public void para() {
        ftp.stop();
    }
}
