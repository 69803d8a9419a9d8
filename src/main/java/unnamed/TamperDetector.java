package unnamed;

import android.content.Context;

import java.util.Random;

/**
 * Runs the checks of {@link IntegrityChecker} with a random nonce.
 */
public final class TamperDetector {


    private final Context context;
    /**
     * init must run before getInstance, which otherwise returns null.
     */
    private static TamperDetector instance;

    public static void init(Context context) {
        instance = new TamperDetector(context);
    }

    public static TamperDetector getInstance() {
        return instance;
    }

    private TamperDetector(Context context) {
        this.context = context;
    }

    /**
     * Returns true if the first check does not hand back the nonce
     */
    public final boolean probeFirst() {
        // A fresh random nonce per call means a check can only pass by returning exactly this
        // value, never by returning a constant.
        int nonce = new Random().nextInt() + 1;
        if (IntegrityChecker.checkDebuggable(context, nonce) != nonce) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the second check does not hand back the nonce
     */
    public final boolean probeSecond() {
        int nonce = new Random().nextInt() + 1;
        if (IntegrityChecker.checkSignature(context, nonce) != nonce) {
            return true;
        }
        return false;
    }
}
