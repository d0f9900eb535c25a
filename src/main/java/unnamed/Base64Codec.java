/*
 * Obscures UTF-8 text in two Base64 passes. encode Base64-encodes the bytes, adds a cycling shift
 * to each character modulo 128, then Base64-encodes the shifted values; decode runs the same steps
 * in reverse. The shift depends only on the length of the inner Base64 text, which both directions
 * recompute, so they agree for text that encode produced. Both public methods return null on null
 * or empty input and on any exception, which is printed to standard error.
 */
package unnamed;

/**
 * UTF-8 text codec that wraps Base64 with a position-dependent character shift.
 */
public final class Base64Codec
{
    /**
     * Maps an index to one of the 64 Base64 symbols. decodeTable is its inverse over ASCII and
     * holds -1 for characters outside the alphabet, '=' included.
     */
    private static char[] alphabet;
    private static byte[] decodeTable;

    static
    {
        int i;
        alphabet = new char[64];
        i = 0;

        for (int ch = 'A'; ch <= 'Z'; ch=(int)ch+1)
        {
            alphabet[i++] = (char)ch;
        }

        for (int ch = 'a'; ch <= 'z'; ch=(int)ch+1)
        {
            alphabet[i++] = (char)ch;
        }

        for (int ch = '0'; ch <= '9'; ch=(int)ch+1)
        {
            alphabet[i++] = (char)ch;
        }

        alphabet[i++] = '+';
        alphabet[i++] = '/';

        decodeTable = new byte[128];

        for (int j=0; j<decodeTable.length; j++)
        {
            decodeTable[j] = -1;
        }

        for (int j=0; j<64; j++)
        {
            decodeTable[alphabet[j]] = (byte)j;
        }
    }

    public static String encode(String input)
    {
        String result = null;
        if (null != input && input.length() > 0)
        {
            try
            {
                byte[] b = input.getBytes("utf-8");
                char[] b64 = encodeBase64(b);

                // shift every character by a counter cycling from key down to pivot
                byte[] b1 = new byte[b64.length];
                // A 4-character inner text gives pivot 2 and key 4, so the shifts run 4, 3, 2, 4.
                // A length that is a multiple of 64 gives pivot and key 0, so nothing is shifted.
                int pivot = (b64.length % 64) / 2;
                int key = pivot * 2;
                int counter = key;
                for (int i=0; i<b64.length; i++)
                {
                    // Modulo 128 keeps each value from 0 to 127, so the reverse step in decode
                    // produces characters that decodeBase64 accepts.
                    b1[i] = (byte)((b64[i] + counter) % 128);
                    counter--;
                    if (counter < pivot)
                    {
                        counter = key;
                    }
                }

                result = new String(encodeBase64(b1));
            }
            catch (OutOfMemoryError e)
            {
                System.err.println(e);
            }
            catch (Throwable t)
            {
                System.err.println(t);
            }
        }
        return result;
    }

    private static byte[] decodeBase64(char[] input)
    {
        int op = 0;
        if (input.length % 4 != 0)
        {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
	    int olen = input.length;
	
	    // Trailing '=' are dropped before sizing. A 4-character group ending in '==' gives olen 2
	    // and len 2*3/4 = 1 byte.
	    while (olen > 0)
	    {
		    if (input[olen-1] == '=')
		    {
			    olen--;
		    }
		    else
		    {
			    break;
		    }
	    }

        int len = olen * 3 / 4;
        byte[] out = new byte[len];
        
        int i = 0;
        while (i < olen)
        {
            char i0 = input[i++];
            char i1 = input[i++];
            // Missing trailing characters count as 'A' (value 0), and the len checks below keep
            // only the bytes within the unpadded count.
            char i2 = i < olen ? input[i++] : 'A';
            char i3 = i < olen ? input[i++] : 'A';

            // The range check comes before indexing because decodeTable has only 128 entries.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
            {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte b0 = decodeTable[i0];
            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
            {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte o0 = (byte)((b0 << 2) | (b1 >>> 4));
            byte o1 = (byte)(((b1 & 0xf) << 4) | (b2 >>> 2));
            byte o2 = (byte)(((b2 & 3) << 6) | b3);

            out[op++] = o0;
            if (op < len)
            {
                out[op++] = o1;
            }
            
            if (op < len)
            {
                out[op++] = o2;
            }
        }

        return out;
    }
    
    private static char[] encodeBase64(byte input[])
    {
        // output length without padding
        int olen = (input.length * 4 + 2) / 3;
        // The array is padded to whole 4-character groups, and slots at or past olen get '='. One
        // input byte gives olen (4+2)/3 = 2 and an array of 4 ending in two '='.
        char out[] = new char[(input.length+2)/3*4];
        
        int i = 0;
        int o = 0;

        while (i < input.length)
        {
            int i0 = input[i++] & 255;
            int i1 = i < input.length ? input[i++] & 255 : 0;
            int i2 = i < input.length ? input[i++] & 255 : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;

            out[o++] = alphabet[o0];
            out[o++] = alphabet[o1];
            out[o] = o < olen ? alphabet[o2] : '=';
            o++;
            out[o] = o < olen ? alphabet[o3] : '=';
            o++;
        }
        
        return out;
    }

    public static String decode(String input)
    {
        String result = null;
        if (null != input && input.length() > 0)
        {
            try
            {
                byte[] b64 = decodeBase64(input.toCharArray());
                if (b64 != null && b64.length > 0)
                {
                    // undo the cycling shift applied by encode
                    char[] b1 = new char[b64.length];
                    // Here b64.length is the byte count from the outer pass, which equals the
                    // inner text length that encode used, so the same shift sequence is rebuilt.
                    int pivot = (b64.length % 64) / 2;
                    int key = pivot * 2;
                    int counter = key;
                    for (int i=0; i<b1.length; i++)
                    {
                        int b = b64[i];
                        // Subtracting the shift, and adding 128 when the result is negative,
                        // undoes the modulo-128 addition in encode.
                        if ((b -= counter) < 0)
                        {
                            b += 128;
                        }
                        b1[i] = (char)b;
                        counter--;
                        if (counter < pivot)
                        {
                            counter = key;
                        }
                    }

                    // The second pass turns the recovered inner Base64 characters back into UTF-8
                    // bytes.
                    byte[] b3 = decodeBase64(b1);
                    if (null != b3 && b3.length > 0)
                    {
                        result = new String(b3, "utf-8");
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                System.err.println(e);
            }
            catch (Throwable t)
            {
                System.err.println(t);
            }
        }
        return result;
    }
}
