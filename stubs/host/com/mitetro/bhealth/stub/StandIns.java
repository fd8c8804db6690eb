package com.mitetro.bhealth.stub;

import com.mitetro.bhealth.utils.BHealthConfig;

/**
 * The stand-in servers of one run (the LeanCloud back end, the partner cloud, the FTP host),
 * started once on free ports of this machine; the app's server settings are pointed at them.
 */
public final class StandIns {
    private static LeanCloudServer leanCloud;
    private static PartnerServer partner;
    private static FtpHost ftp;

    private StandIns() {
    }

    public static synchronized void start() {
        try {
            if (leanCloud == null) {
                leanCloud = new LeanCloudServer(BHealthConfig.APP_ID, BHealthConfig.APP_KEY).start();
                partner = new PartnerServer();
                partner.start();
                ftp = new FtpHost(0, BHealthConfig.FTP_USER, BHealthConfig.FTP_PASSWORD);
                ftp.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
        BHealthConfig.LEANCLOUD_SERVER_URL = leanCloud.url();
        BHealthConfig.PARTNER_SERVER_URL = partner.url();
        BHealthConfig.FTP_HOST = "127.0.0.1";
        BHealthConfig.FTP_PORT = ftp.port();
    }

    public static LeanCloudServer leanCloud() {
        return leanCloud;
    }

    public static PartnerServer partner() {
        return partner;
    }

    public static FtpHost ftp() {
        return ftp;
    }
}
