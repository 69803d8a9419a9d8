/*
 * Computes a one-time code by handing the Ocra library a protocol string rebuilt from the table,
 * the secret as upper-case hex, the policy's challenge and a time step as 16 hex digits. The step
 * is the policy's time reference when it has one, and otherwise the current time in 300-second
 * units.
 */
package unnamed;

import com.mirovel.mobile.sdk.android.library.model.entity.PinPolicy;
import com.mirovel.ocra.Ocra;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class OtpGenerator {
    private static final byte[] decodeTable = new byte[]{10, -45, -86, 4, -11, -24, -35, 1, -22, 5, -27, -30, -6, -1, 4, -3, -5, -14, -45, 28, -21, -17, -25, -7, -9, -19, 1, -8, 13, -26, -21, -12, -17, 29, -41, 46};

    public static String generateOtp(String secret, PinPolicy pinPolicy) {
        if (pinPolicy.getTimeReference() == null) {
            // Integer division puts every time in one 300,000 ms window on the same step:
            // 1,500,000,000 ms and 1,500,299,999 ms both give 5000.
            return computeOtp(secret, pinPolicy.getChallenge(), System.currentTimeMillis() / 300000);
        } else {
            return computeOtp(secret, pinPolicy.getChallenge(), pinPolicy.getTimeReference());
        }
    }

    private static String computeOtp(String secret, String challenge, long timeStep) {
        // putLong writes 8 big-endian bytes, so step 5000 (0x1388) becomes 0000000000001388.
        String timeStepHex = toHexUpper(ByteBuffer.allocate(8).putLong(timeStep).array());
        String protocol = decodeString((byte) (decodeTable[7] - 1), (byte) decodeTable[7], (byte) (decodeTable[7] - 1)).intern();
        byte[] bytes = secret.getBytes(Charset.forName(decodeString((byte) decodeTable[7], (byte) (decodeTable[7] - 1), (byte) decodeTable[7]).intern()));
        return Ocra.generateOCRA(protocol, toHexUpper(bytes), "", challenge, "", "", timeStepHex);
    }

    private static String toHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 255);
            // A byte such as 0x0A gives "a", so a 0 is prepended and the digit upper-cased, giving
            // 0A.
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString.toUpperCase());
        }
        return sb.toString();
    }

    // rebuilds a string from the table
    private static String decodeString(byte lengthFactor, byte seedFactor, short startFactor) {
        // Length is 29 - 24 * lengthFactor and the first char is 85 - 6 * seedFactor; each next
        // char adds table[pos] + 10, reading from pos 8 - 4 * startFactor. Arguments (0, 1, 0)
        // give 29 chars starting from 79 at pos 8.
        int length = 29 - (lengthFactor * 24);
        byte[] out = new byte[length];
        int value = 85 - (seedFactor * 6);
        byte[] table = decodeTable;
        int pos = 8 - (startFactor * 4);
        int index = 0;
        while (true) {
            out[index] = (byte) value;
            int next = index + 1;
            if (next == length) {
                return new String(out, 0);
            }
            value = value + table[pos] + 10;
            pos++;
            index = next;
        }
    }
}
