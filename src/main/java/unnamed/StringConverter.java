/*
 * Retrofit converter that carries bodies as plain strings. fromBody picks a charset: a default
 * rebuilt from the table, replaced by one parsed from the body's MIME type when present. It then
 * reads the stream line by line. toBody accepts only String objects and wraps their encoded bytes
 * in StringTypedOutput, whose MIME type is a table-built prefix followed by the same charset name.
 * All constant text comes from the two decodeString routines and their tables.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class StringConverter implements Converter {
    private static final byte[] decodeTable = new byte[]{45, 114, 71, 56, -2, 6, -8, -54, 70, -13, 12, -14, 18, -16, 20, -4, 4, 0, -13, -24, 12, 45, 7, -8, -7, -67, 79, 2, 6, -83, 69, 2, -1, 13, -10, 2, -68, 84, 2, -1, -8, 6, -6, 21, 2, 11, -82, 68, 13, 0, 9, -16, 14, 3, -14, 14, -81, 69, 12, -9, 15, -82, 79, 2, 6, -83, 76, 4, 2, 9, -86, 73, 8, 9, -86, 85, -4, -78, 73, -6, 14, -9, 9, -6, -68, 68, 10, -10, 19, 1, -82, 80, -8, -69, 85, 6, -8, -10, -42, -25};

    @Override
    public final Object fromBody(TypedInput body, Type type) throws ConversionException {
        // This default is kept when the body has no MIME type, or when parseCharset finds no
        // charset in it.
        String charset = decodeString((byte) decodeTable[17], (byte) decodeTable[12], (byte) (decodeTable[12] | 8)).intern();
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(body.in(), charset);
            // The reader is closed in finally even if fromStream throws; an IOException from close
            // is swallowed so it cannot replace the result or the original error.
            return fromStream(isr);
        } catch (IOException e) {
            // Wrapping lets Retrofit report a read failure as a conversion failure.
            throw new ConversionException(e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
        }

    }

    @Override
    public final TypedOutput toBody(Object object) {
        if (!(object instanceof String)) {
            // The message is a table-built prefix followed by the rejected object's class.
            throw new IllegalArgumentException(decodeString((short) 53, 17, (byte) decodeTable[17]).intern() + object.getClass());
        }
        try {
            // The same charset name both encodes the string and ends the MIME type, so the
            // declared charset matches the bytes.
            return new StringTypedOutput(((String) object).getBytes(decodeString((byte) decodeTable[17], (byte) decodeTable[12], (byte) (decodeTable[12] | 8)).intern()), decodeString((byte) decodeTable[17], (byte) decodeTable[12], (byte) (decodeTable[12] | 8)).intern());
        } catch (UnsupportedEncodingException e) {
            // Reached only if the runtime lacks that charset.
            throw new IllegalArgumentException(decodeString((byte) decodeTable[12], (byte) decodeTable[17], (byte) (decodeTable[17] | 22)).intern(), e);
        }
    }

    public static String fromStream(Reader is) throws IOException {

        BufferedReader reader = new BufferedReader(is);
        StringBuilder sb = new StringBuilder();
        String line = null;
        // The separator comes from a system property whose name is rebuilt from the table.
        // readLine strips each \n, \r or \r\n, and the separator is appended after every line, the
        // last included, so "a\r\nb" becomes "a" + nl + "b" + nl and empty input gives "".
        String nl = System.getProperty(decodeString(decodeTable[50], (byte) (decodeTable[50] | 32), (byte) ((byte) (decodeTable[50] | 32) - 2)).intern());
        while ((line = reader.readLine()) != null) {


            sb.append(line).append(nl);
        }

        return sb.toString();
    }

    /**
     * Holds already encoded bytes, so length reports bytes, not chars.
     */
    static final class StringTypedOutput implements TypedOutput {
        private final byte[] stringBytes;
        private final String mimeType;
        private static final byte[] decodeTable = new byte[]{82, 77, -40, -86, -13, 2, 6, 5, 8, 4, -17, 13, -4, 3, 65, -57, -7, 6, 3, 53, 29, -65, -3, 9, -15, 1, 16, -13, 57};
        private static int decodeOffset = 100;

        StringTypedOutput(byte[] bytes, String mimeTypeSuffix) {

            stringBytes = bytes;
            mimeType = decodeString((byte) (decodeTable[25] - 1), (byte) (decodeTable[25] - 1), (byte) -decodeTable[25]).intern() + mimeTypeSuffix;
        }

        @Override
        public final String fileName() {
            return null; // not applicable
        }

        @Override
        public final String mimeType() {
            return mimeType;
        }

        @Override
        public final long length() {
            return stringBytes.length;
        }

        @Override
        public final void writeTo(OutputStream out) throws IOException {
            out.write(stringBytes);
        }

        // rebuilds a string from the table
        private static String decodeString(byte lengthFactor, short seed, int start) {
            // Length is 26 - 4 * lengthFactor and the first char is 97 + 2 * seed; each next char
            // subtracts table[pos] and adds 2, with pos bumped first. The constructor's call (0,
            // 0, -1) gives 26 chars from 97, first reading table[4].
            int length = 26 - (lengthFactor * 4);
            int value = 97 + (seed * 2);
            byte[] table = decodeTable;
            int pos = 4 + start;
            byte[] out = new byte[length];
            if (table == null) {
                value = length - pos + 2;
            }
            int index = 0;
            while (true) {
                int next = index + 1;
                out[index] = (byte) value;
                if (next == length) {
                    return new String(out, 0);
                }
                pos++;
                value = value - table[pos] + 2;
                index = next;
            }
        }
    }

    private static int decodeOffset = 115;

    // rebuilds a string from the table
    private static String decodeString(short lengthOffset, int seed, int start) {
        // Length is lengthOffset + 5 and the first char is seed + 67; each next char adds
        // table[pos] - 1, with pos bumped first. The charset call (0, 18, 26) gives 5 chars from
        // 85, first reading table[17].
        int value = seed + 67;
        int pos = 42 - start;
        byte[] table = decodeTable;
        int length = lengthOffset + 5;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + last - 1;
        }
        int index = 0;
        while (true) {
            out[index] = (byte) value;
            int next = index + 1;
            pos++;
            if (index == last) {
                return new String(out, 0);
            }
            value = table[pos] + value - 1;
            index = next;
        }
    }

}
