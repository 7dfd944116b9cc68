/*
 * Plain JUnit checks, without Robolectric, of two parts. The first covers Common's lenient JSON
 * readers, token and timestamp helpers, enum lookup and path joining. The second covers
 * ServerCertificatesVerifier: null, empty and non-certificate bytes must be refused. It also loads
 * the JDK's default cacerts trust store from java.home and expects the verifier to accept the
 * first root that is currently valid.
 */
package io.zenlevik.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class CommonAndCertificatesTest {

    @Test
    public void commonHelpersReadValuesAndFallBackToTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"12\",\"f\":2.9,\"bad\":\"x\",\"b\":\"TRUE\",\"no\":\"yes\"}");
        assertEquals(12, (int) Common.getIntegerValue(json, "n", 0));
        // 2.9 gives 2, so fractional values are truncated rather than rounded. "x" and a missing
        // key both fall back to the default.
        assertEquals(2, (int) Common.getIntegerValue(json, "f", 0));
        assertEquals(5, (int) Common.getIntegerValue(json, "bad", 5));
        assertEquals(5, (int) Common.getIntegerValue(json, "missing", 5));
        // "TRUE" reads as true regardless of case. "yes" gives false, not the supplied default of
        // true.
        assertTrue(Common.getBooleanValue(json, "b", false));
        assertFalse(Common.getBooleanValue(json, "no", true));
        assertEquals("d", Common.getStringValue(json, "missing", "d"));

        assertTrue(Common.randomToken(16).matches("[A-Za-z0-9]{16}"));
        assertEquals("", Common.randomToken(0));
        // The pattern allows either '.' or ',' as the separator, so the value passes whichever one
        // the default formatting uses.
        assertTrue(Common.getTSValue().matches("ts=\\d+0[.,]\\d{16}"));
        assertEquals(Peer.PeerEventEnum.CLOSE, Common.fromOrdinal(Peer.PeerEventEnum.class, 4));

        StringBuilder path = new StringBuilder("a/");
        // "a/" plus "/b" gives "a/b", and "c" then gets one slash added, so joins never double or
        // drop the separator.
        Common.appendPath(path, "/b");
        Common.appendPath(path, "c");
        assertEquals("a/b/c", path.toString());
    }

    @Test
    public void verifyAcceptsOnlyTrustedValidCertificates() throws Exception {
        ServerCertificatesVerifier verifier = new ServerCertificatesVerifier();
        assertFalse(verifier.verify(null));
        assertFalse(verifier.verify(new byte[0]));
        assertFalse(verifier.verify("not a certificate".getBytes()));

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            trusted.load(in, null);
        }
        boolean checked = false;
        for (String alias : Collections.list(trusted.aliases())) {
            X509Certificate root = (X509Certificate) trusted.getCertificate(alias);
            try {
                // Expired or not-yet-valid roots are skipped. If no root is valid, checked stays
                // false and the final assertion fails.
                root.checkValidity();
            } catch (Exception expired) {
                continue;
            }
            assertTrue(alias, verifier.verify(root.getEncoded()));
            checked = true;
            break;
        }
        assertTrue(checked);
    }
}
