/*
 * Runs self-checks against the app's own package: one rejects a debuggable build, and the other
 * rejects a missing signature or any certificate whose subject is the standard Android debug
 * subject. Each check returns the caller's nonce unchanged on a pass and its bitwise complement on
 * a failure, so the caller compares the result with the nonce it sent.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Checks of the running app; each hands the nonce back when the check passes
 */
public final class IntegrityChecker {

    private static final X500Principal DEBUG_SUBJECT = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Passes when the app is not debuggable
     */
    public static int checkDebuggable(Context context, int nonce) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Example: nonce 5 comes back as ~5, which is -6; because ~x differs from x for every
            // int, a failing check can never equal the nonce.
            return ~nonce;
        }
        return nonce;
    }

    /**
     * Passes when the app is signed, and not with a debug certificate
     */
    public static int checkSignature(Context context, int nonce) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return ~nonce;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : info.signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                if (DEBUG_SUBJECT.equals(cert.getSubjectX500Principal())) {
                    return ~nonce;
                }
            }
            return nonce;
        } catch (Exception e) {
            return ~nonce;
        }
    }
}
