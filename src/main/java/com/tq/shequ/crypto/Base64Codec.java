/*
 * Converts bytes to standard Base64 text with '=' padding, and back again. Encoding takes the
 * input three bytes at a time into four table lookups, then handles one or two leftover bytes.
 * Decoding removes whitespace, requires a multiple of four characters, and strictly decodes every
 * quartet but the last. It then handles the last quartet with zero, one or two pad characters and
 * rejects leftover bits that are not zero. Invalid input and null input both return null.
 */
package com.tq.shequ.crypto;

/**
 * Base64编码相关
 */
public final class Base64Codec
{

    // BASE64编码时的填充字符
    private static char PAD_CHAR = '=';
    /**
     * 1、((byte)'A') ==> 65 (是ASCII码:65/A) 2、((byte)'Z') ==> 90 (是ASCII码:90/'Z') 3、((byte)'a') ==>
     * 97(是ASCII码:97/a) 4、((byte)'z') ==> 122(是ASCII码:122/z)
     * 由此可推出：((byte)'Z')-((byte)'A')=25（ASCII码：A~Z连续） ((byte)'z')-((byte)'a')=25 （ASCII码：a~z连续）
     * 三种类型的字节为BASE64规范所允许
     */
    private static byte[] DECODE_TABLE = new byte[128];
    /**
     * Maps each 6-bit value 0 to 63 to its character; it is the inverse of DECODE_TABLE for those
     * characters.
     */
    private static char[] ENCODE_TABLE = new char[64];

    /**
     * Both tables are filled once, at class load. DECODE_TABLE has 128 slots covering ASCII only,
     * which is why isBase64Char checks for values below 128 before indexing.
     */
    static
    {
        // 非BASE64字符的解码值为-1
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;

        // 记录['A','Z']（ASCII码：65～90）的解码值为0～25
        for (byte b = 'Z'; b >= 'A'; b--)
            DECODE_TABLE[b] = (byte) ((b - 'A'));

        // 记录['a','z']（ASCII码：97～122）的解码值为26～51
        for (byte b = 'z'; b >= 'a'; b--)
            DECODE_TABLE[b] = (byte) ((b - 'a') + 26);

        // 记录['0','9']（ASCII码：48～57）的解码值为52~61
        for (byte b = '9'; b >= '0'; b--)
            DECODE_TABLE[b] = (byte) ((b - '0') + 52);

        // 记录'+'（ASCII码：43）的解码值为62
        DECODE_TABLE['+'] = 62;

        // 记录'/'（ASCII码：47）的解码值为63
        DECODE_TABLE['/'] = 63;

        // 记录下标0～25的字节为['A','Z']
        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);

        // 记录下标26～51的字节为['a','z']
        for (int i = 26, j = 0; i <= 51; i++, j++)
            ENCODE_TABLE[i] = (char) ('a' + j);

        // 记录下标52~61的字节为['0','9']
        for (int i = 52, j = 0; i <= 61; i++, j++)
            ENCODE_TABLE[i] = (char) ('0' + j);

        // 记录下标62字节为'+'
        ENCODE_TABLE[62] = '+';
        // 记录下标63字节为'/'
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 去掉空白符并返回有效的字符长度
     */
    private static int removeWhitespace(char[] data)
    {
        // Compacts in place: non-whitespace characters move to the front and the tail is left as
        // it was, so only the returned count is valid.
        if (data == null)
            return 0;

        // 有效长度
        int length = 0;

        // 跳过空白符
        for (int i = 0, len = data.length; i < len; i++)
        if (!isWhitespace(data[i]))
            data[length++] = data[i];

        return length;
    }

    /**
     * Base64编码
     */
    public static String encode(byte[] data)
    {
        // Null input gives null, and an empty array gives an empty string.
        if (data == null)
            return null;

        // Counts bits, so the remainder below is 0, 8 or 16. For example, 5 bytes are 40 bits,
        // which make one full 24-bit group with 16 bits left, for 8 characters.
        int byteLength = data.length * 8;
        if (byteLength == 0)
            return "";

        int restLen = byteLength % 24;
        byteLength = byteLength / 24;

        int characterLen = byteLength * 4;
        if (restLen != 0)
            characterLen += 4;

        char[] characters = new char[characterLen];
        int restData = 0;
        int posn = 0;
        int charPosn = 0;

        // Example: "Man" is 0x4D 0x61 0x6E, giving indexes 19, 22, 5 and 46, which encode as
        // "TWFu".
        for (int i = 0; i < byteLength; i++)
        {
            // 获取待转换数据
            byte data0 = data[posn++], data1 = data[posn++], data2 = data[posn++];
            // Low 4 bits of the second byte, which become the top of the third index.
            restData = data1 & 0x0f;

            byte word0 = (byte) (data0 & 0x03);
            // Shifting a negative byte copies its sign bit in; the XOR clears those copied bits to
            // give the unsigned shift. For example, 0x80 >> 2 is -32, and XOR 0xc0 turns it into
            // the byte 0x20, which is 32.
            byte word1 = ((data0 & 0xff & ~0x7f) == 0) ? (byte) (data0 >> 2) : (byte) ((data0 >> 2) ^ 0xc0);
            byte word2 = ((data1 & 0xff & ~0x7f) == 0) ? (byte) (data1 >> 4) : (byte) ((data1 >> 4) ^ 0xf0);
            byte word3 = ((data2 & 0xff & ~0x7f) == 0) ? (byte) (data2 >> 6) : (byte) ((data2 >> 6) ^ 0xfc);
            // The fourth character takes the low 6 bits of the third byte.
            characters[charPosn + 3] = ENCODE_TABLE[data2 & 0x3f];

            characters[charPosn + 2] = ENCODE_TABLE[(restData << 2) | word3];
            characters[charPosn + 1] = ENCODE_TABLE[word2 | (word0 << 4)];
            characters[charPosn] = ENCODE_TABLE[word1];
            charPosn += 4;
        }

        // A single leftover byte gives two characters plus "=="; shifting word0 left by 4 puts its
        // low two bits at the top of the 6-bit index.
        if (restLen == 8)
        {
            byte data0 = data[posn];

            byte word0 = (byte) (data0 & 0x03);
            byte word1 = ((data0 & 0xff & ~0x7f) == 0) ? (byte) (data0 >> 2) : (byte) ((data0 >> 2) ^ 0xc0);

            characters[charPosn + 3] = PAD_CHAR;
            characters[charPosn + 2] = PAD_CHAR;
            characters[charPosn + 1] = ENCODE_TABLE[word0 << 4];
            characters[charPosn] = ENCODE_TABLE[word1];

        }
        else if (restLen == 16)
        {
            // Two leftover bytes give three characters plus one "=".
            byte data0 = data[posn++], data1 = data[posn];

            byte word0 = (byte) (data0 & 0x03);
            byte word1 = ((data0 & 0xff & ~0x7f) == 0) ? (byte) (data0 >> 2) : (byte) ((data0 >> 2) ^ 0xc0);
            byte word2 = ((data1 & 0xff & ~0x7f) == 0) ? (byte) (data1 >> 4) : (byte) ((data1 >> 4) ^ 0xf0);

            characters[charPosn + 3] = PAD_CHAR;
            characters[charPosn + 2] = ENCODE_TABLE[((data1 & 0x0f) << 2)];
            characters[charPosn + 1] = ENCODE_TABLE[word2 | (word0 << 4)];
            characters[charPosn] = ENCODE_TABLE[word1];

        }

        return new String(characters);
    }

    /**
     * 判断charactor字符是否为制表符、空格符、换行符、回车键
     */
    private static boolean isWhitespace(char character)
    {
        return (character == ' ' || character == '\r' || character == '\n' || character == '\t');
    }

    /**
     * Base64解码
     */
    public static byte[] decode(String encodeString)
    {
        if (encodeString == null)
            return null;

        // toCharArray returns a copy, so removing whitespace in place leaves the string itself
        // untouched.
        char[] characters = encodeString.toCharArray();

        int length = (removeWhitespace(characters));
        if (length % 4 != 0)
            return null; // should be divisible by four

        length = (length / 4);

        if (length == 0)
            return new byte[0];

        // Sized for full groups; a padded ending is trimmed into a shorter array below.
        byte[] decoded = new byte[(length * 3)];
        int posn = 0;

        int index = 0;
        char data0, data1, data2, data3;


        // Every quartet but the last must hold alphabet characters only; '=' is not in the table,
        // so padding in the middle returns null.
        for (int i = 0; i < (length - 1); i++)
        {

            data0 = characters[index++];
            data1 = characters[index++];
            data2 = characters[index++];
            data3 = characters[index++];

            if (!isBase64Char(data0) || !isBase64Char(data1) || !isBase64Char(data2) || !isBase64Char(data3))
                return null;

            byte word0 = DECODE_TABLE[data0];
            byte word1 = DECODE_TABLE[data1];
            byte word2 = DECODE_TABLE[data2];
            byte word3 = DECODE_TABLE[data3];

            // Four 6-bit values make three bytes; for example, "TWFu" gives 19, 22, 5 and 46, and
            // the first byte is (19 << 2) | (22 >> 4) = 77.
            decoded[posn++] = (byte) ((word0 << 2) | (word1 >> 4));
            decoded[posn++] = (byte) ((((word1 & 0xf) << 4) | ((word2 >> 2) & 0xf)));
            // word2 << 6 runs past 8 bits, and the cast keeps only the low 8.
            decoded[posn++] = (byte) ((word2 << 6) | word3);

        }

        // The first two characters of the last quartet can never be padding.
        if (!isBase64Char(characters[index]) || !isBase64Char(characters[index + 1]))
            return null;

        byte word0 = DECODE_TABLE[characters[index++]];
        byte word1 = DECODE_TABLE[characters[index++]];
        data0 = characters[index++];
        data1 = characters[index++];

        // No padding, so the last quartet yields a full three bytes.
        if (isBase64Char(data0) && isBase64Char(data1))
        {
            byte word2 = DECODE_TABLE[data0];
            byte word3 = DECODE_TABLE[data1];

            decoded[posn++] = (byte) ((word0 << 2) | (word1 >> 4));
            decoded[posn++] = (byte) ((((word1 & 0xf) << 4) | ((word2 >> 2) & 0xf)));
            decoded[posn++] = (byte) ((word2 << 6) | word3);

            return decoded;
        }

        // "==" yields one byte; word1's low 4 bits carry nothing and must be zero. At this point
        // posn equals (length - 1) * 3.
        if (isPadChar(data0) && isPadChar(data1))
        {
            if ((word1 & 0x0f) != 0)
                return null; // last 4 bits should be zero

            byte[] tmp0 = new byte[(length * 3 - 2)];
            System.arraycopy(decoded, 0, tmp0, 0, (length * 3 - 3));
            tmp0[posn++] = (byte) ((word0 << 2) | (word1 >> 4));
            return tmp0;

        }
        else if (!isPadChar(data0) && isPadChar(data1))
        {
            byte word2 = DECODE_TABLE[data0];

            if ((word2 & 3) != 0)
                return null; // last two bits should be zero

            byte[] tmp0 = new byte[(length * 3 - 1)];
            System.arraycopy(decoded, 0, tmp0, 0, (length * 3 - 3));
            tmp0[posn++] = (byte) ((word0 << 2) | (word1 >> 4));
            tmp0[posn++] = (byte) ((((word1 & 0xf) << 4) | ((word2 >> 2) & 0xf)));
            return tmp0;

        }

        // Any other mix, such as '=' followed by a data character, is rejected.
        return null;

    }

    private static boolean isPadChar(char pad)
    {
        return pad == PAD_CHAR;
    }

    /**
     * Returns whether or not the <code>octect</code> is in base 64 alphabet.
     *
     * @param octect
     *            The value to test
     * @return <code>true</code> if the value is defined in the the base 64
     *         alphabet, <code>false</code> otherwise.
     */
    private static boolean isBase64Char(char octect)
    {
        // The range check keeps the index inside the 128-entry table.
        return (octect < 128 && DECODE_TABLE[octect] != -1);
    }
}
