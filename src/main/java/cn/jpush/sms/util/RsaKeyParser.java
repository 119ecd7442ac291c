/*
 * Turns Base64 text of an X.509-encoded public key into an RSAPublicKey, decoding with NO_WRAP so
 * no line breaks are expected. Library failures are rethrown as plain Exceptions whose messages
 * come from the strings table built in the static block.
 */
package cn.jpush.sms.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RsaKeyParser
{
    private static final String[] strings;
    public static RSAPublicKey parsePublicKey(String publicKey) throws Exception
    {
        try
        {
            byte[] buffer = Base64.decode(publicKey, Base64.NO_WRAP);
            // strings[2] names the KeyFactory algorithm; strings[1], strings[3] and strings[0] are
            // the messages for a missing algorithm, a rejected key spec and a null input.
            KeyFactory keyFactory = KeyFactory.getInstance(strings[2]);
            KeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey)keyFactory.generatePublic(keySpec);
        }catch(NoSuchAlgorithmException e)
        {
            throw new Exception(strings[1]);
        }catch(InvalidKeySpecException e)
        {
            throw new Exception(strings[3]);
        }catch(NullPointerException e)
        {
            throw new Exception(strings[0]);
        }
    }
    
    static
    {
        strings=new String[]{decode(""),
            decode(""),
            decode(""),
            decode("")};
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles through five values by index; for example, index 7 uses 125.
            switch (i % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
