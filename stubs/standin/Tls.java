package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in servers' TLS identity: one self-signed certificate, made once per JVM by the JDK's
 * keytool, whose subject alternative names are every host name in stubs/hosts. Servers take
 * {@link #serverContext()}; a client of the stand-ins (the app under Robolectric, a test) trusts
 * them through {@link #trustStandIns()}, which names the key store as the JVM's trust store.
 */
public final class Tls {

    private static final String PASSWORD = "standin";
    private static File store;

    private Tls() {
    }

    /** The host names of the hosts file the JVM resolves through (jdk.net.hosts.file), or stubs/hosts. */
    static Set<String> hostNames() throws IOException {
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            for (int i = 1; i < f.length && !f[i].startsWith("#"); i++) {
                names.add(f[i]);
            }
        }
        return names;
    }

    /** The PKCS12 key store holding the certificate and its key (password {@link #password()}). */
    public static synchronized File keyStore() throws IOException, InterruptedException {
        if (store != null) {
            return store;
        }
        // one store a JVM: a class loaded again (each Robolectric sandbox loads its own copy) takes
        // the store the JVM's default TLS context already trusts
        String made = System.getProperty("standin.tls.keystore");
        if (made != null && new File(made).isFile()) {
            store = new File(made);
            return store;
        }
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File file = new File(dir, "standin.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hostNames()) {
            if (!host.matches("[A-Za-z0-9.-]+")) {
                continue; // not a DNS name a certificate can carry (e.g. an underscore)
            }
            san.append(san.length() == 4 ? "" : ",").append("dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        file.deleteOnExit();
        dir.deleteOnExit();
        store = file;
        System.setProperty("standin.tls.keystore", file.getPath());
        return store;
    }

    public static String password() {
        return PASSWORD;
    }

    /** A server-side TLS context with the stand-ins' certificate. */
    public static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Makes this JVM trust the stand-ins' certificate (and only it): call before the first TLS
     * connection, as the default trust store is read once.
     */
    public static void trustStandIns() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
