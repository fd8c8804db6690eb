// Stand-in for the FTP host that LogToServer uploads logs and raw data to (Apache FtpServer on 127.0.0.1).
package com.mitetro.bhealth.stub;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

public class FtpHost {
    private final String user, password;
    private int port;
    private File home;
    private FtpServer server;

    /** port 0 picks a free port. */
    public FtpHost(int port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void start() throws IOException, FtpException {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        home = Files.createTempDirectory("ftp-home").toFile();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        sf.setUserManager(uf.createUserManager());
        sf.getUserManager().save(u);
        server = sf.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) server.stop();
        server = null;
    }

    public int port() {
        return port;
    }

    /** The user's home folder: the FTP root "/". */
    public File home() {
        return home;
    }
}
