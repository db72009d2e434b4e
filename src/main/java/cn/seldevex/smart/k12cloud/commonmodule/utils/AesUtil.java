/*
 * Encrypts a string with AES/CBC/PKCS5Padding under a fixed key and fixed IV, then hands the
 * cipher bytes to ByteEncoder, whose output is returned; a key of the wrong length or any
 * exception returns the input unchanged.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import codec.ByteEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

  public static String encrypt(String str) {
    try {
      String codeKey = "REPLACE_WITH_KEY";
      // Only a 16-character key is used, giving SecretKeySpec the 16 bytes of an AES-128 key; any
      // other length skips encryption.
      if (codeKey != null && codeKey.length() == 16) {
        byte[] raw = (codeKey).getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec("0000000000000000".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(str.getBytes());
        ByteEncoder encoder = new ByteEncoder();
        return encoder.encode(encrypted);
      } else {
        return str;
      }
    } catch (Exception e) {
      // A null input throws at getBytes and comes back as null here.
      e.printStackTrace();
      return str;
    }
  }

}
