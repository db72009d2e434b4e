// Stand-in for the codec library's ByteEncoder, which is not served: the text form of bytes (Base64,
// as AesUtil sends the encrypted password).
package codec;

import org.apache.commons.codec.binary.Base64;

public class ByteEncoder {

    public String encode(byte[] bytes) {
        return Base64.encodeBase64String(bytes);
    }
}
