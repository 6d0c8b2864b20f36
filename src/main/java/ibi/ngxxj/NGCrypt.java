/*
 * Encrypts and decrypts message buffers in a mode fixed by the constructor. The modes are single
 * DES with the static key table, 3DES in ECB or CBC form through javax.crypto reached by
 * reflection, or no encryption for IBCRYPT and NONE. For the 3DES modes the constructor builds an
 * RSA key pair and exposes its public modulus and exponent. setSessionKey then RSA-decrypts the
 * session key sent back, and this must happen before encrypt or decrypt can use sessionKey. In CBC
 * mode the IV either arrives in front of that key or is taken from the cipher on the first encrypt
 * and kept for later calls. Static helpers separately DES-encrypt passwords and convert them to
 * and from hex text with two characters per byte.
 */
package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.trace.ibtrace;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

/** Class for encrypting messages using DES or 3DES.
 *
 */
public class NGCrypt {
   /** Key to encrypt passwords */
   private static final byte[] key = {
     0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
   };

   /** Char hex table */
   private static final byte[] charhex = {
      0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
      0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
   };

   /** DES instance. */
   private DES des;
   /** Encryption flag */
   private byte cryptFlag;
   /**
    * Name returned by getAlgorithmName. It stays null for IBCRYPT and NONE, and the X variants are
    * stored as 3DESx and 3DESx-CBC whatever case the caller used.
    */
   private String algorithm;
   /** NetGate RSA keys */
   private KeyPair ngKPair;
   /** RSA Cipher */
   private Object rsaCipher;
   /** 3DES Cipher */
   private Object cipher3DES;
   /** Session Key */
   private Object sessionKey;
   /** Session IV */
   private Object sessionIv;
   /** Class javax.crypto.Cipher */
   private Class cipherClass;

   /** NetGate's algorithm flags */
   static final byte NG_NTTCRP = 0x10;
   static final byte NG_NTTCRP3 = 0x20;
   static final byte NG_NTTCRP3x = 0x30;
   static final byte NG_NTTCRP3CBC = 0x40;
   static final byte NG_NTTCRP3xCBC = 0x50;
   static final byte NG_NTTCRPU = (byte) 0xf0;

   /** Max RSA Modulus length */
   static final int RSA_MAX_MODULUS_LEN = 1028/8;
   /** Class byte[] description */
   static Class byteArrayClass;
   /** Class java.lang.String description */
   static Class stringClass;
   /**
    * Lazily cached java.security.Key class, filled on first use by callCipherInit or
    * callCipherInit2, in the same way as byteArrayClass and stringClass.
    */
   static Class keyClass;

   /** Default constructor.
    * @param  algorithmName  DES, 3DES, 3DES-CBC, 3DESX, 3DESX-CBC, IBCRYPT, NONE
    */
   public NGCrypt(String algorithmName) throws NGException {
      // DES, IBCRYPT and NONE are matched case-sensitively and the four 3DES names
      // case-insensitively, so a lower-case des is rejected as unsupported.
      if (algorithmName.equals("DES")) {
         cryptFlag = NG_NTTCRP;
         algorithm = "DES";
         // Single DES always uses the static key, so every instance in this mode shares one key
         // and no key exchange takes place.
         des = new DES(key);

         if (ibtrace.traceon)
           ibtrace.println("IWAY DES was successfully instantiated.");
      } else
      if (algorithmName.equalsIgnoreCase("3DES") ||
          algorithmName.equalsIgnoreCase("3DESX") ||
          algorithmName.equalsIgnoreCase("3DES-CBC") ||
          algorithmName.equalsIgnoreCase("3DESX-CBC")){

         try {
           // cipherClass is set only in this branch, so the reflective helpers that read Cipher
           // constants work only for the 3DES family.
           cipherClass = Class.forName("javax.crypto.Cipher");
           // The RSA cipher that later unwraps the session key is requested from the BC provider
           // with PKCS1 padding.
           rsaCipher = callGetInstance("RSA/NONE/PKCS1Padding","BC");
         } catch (ClassNotFoundException x) {
           throw new NGException("Class javax.crypto.Cipher not found. " +
                  "You should install SunJCE and BouncyCastle security provider.");
         } catch (NGException ngx) {
           // Rethrown with the message only, so the error code of the caught exception is not
           // carried over and becomes 0.
           throw new NGException(ngx.getMessage());
         }
         if (algorithmName.equalsIgnoreCase("3DES") ||
             algorithmName.equalsIgnoreCase("3DES-CBC")) {
           try {
             KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
             // The plain 3DES variants use a 512-bit RSA pair, which matches what getRSAKeyLength
             // reports for them.
             kg.initialize(512);
             ngKPair =  kg.generateKeyPair();
           } catch (Exception x) {
             throw new NGException(x.getMessage());
           }
           if (algorithmName.equalsIgnoreCase("3DES")) {
             cryptFlag = NG_NTTCRP3;
             algorithm = "3DES";
           } else {
             cryptFlag = NG_NTTCRP3CBC;
             algorithm = "3DES-CBC";
           }
         }
         else {
           try {
             KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
             // The 3DESX variants use 1024 bits.
             kg.initialize(1024);
             ngKPair =  kg.generateKeyPair();
             if (ibtrace.traceon)
               ibtrace.println("Key pair for exchange was generated.");
           } catch (Exception x) {
             throw new NGException(x.getMessage());
           }
           if (algorithmName.equalsIgnoreCase("3DESX")) {
             cryptFlag = NG_NTTCRP3x;
             algorithm = "3DESx";
           } else {
             cryptFlag = NG_NTTCRP3xCBC;
             algorithm = "3DESx-CBC";
           }
         }
         // ECB without padding needs input in whole 8-byte blocks, which encrypt arranges itself.
         // The CBC modes rely on PKCS5 padding inside the cipher instead.
         if (cryptFlag == NG_NTTCRP3 || cryptFlag == NG_NTTCRP3x) {
           cipher3DES = callGetInstance("DESede/ECB/NoPadding");
         } else {
             cipher3DES = callGetInstance("DESede/CBC/PKCS5Padding");
         }
         if (ibtrace.traceon)
           ibtrace.println("3DES was successfully instantiated.");
      }
      else if (algorithmName.equals("IBCRYPT"))
    	  cryptFlag = NG_NTTCRPU;
      else if (algorithmName.equals("NONE"))
    	  cryptFlag = 0;
      else throw new NGException("Unsupported algorithm.");
   }

   /** Encrypts the buffer with DES/3DES.
    */
   byte[] encrypt(byte[] buf) throws NGException {
      // Null or empty input yields null rather than an empty array, in every mode.
      if (buf == null || buf.length == 0) {
         if (ibtrace.traceon)
           ibtrace.println("Input buffer for encryption is empty.");
         return null;
      } else
      if (cryptFlag == NG_NTTCRP) {
         if (ibtrace.traceon)
           ibtrace.println("DES encryption is started.");

         int l = buf.length;

         // Rounds the length up to a multiple of 8 and then adds one trailing byte for the pad
         // count. For example, 5 bytes become 8+1=9 with count 9-5-1=3, while 8 bytes become 9
         // with count 0.
         if ((buf.length & 7) != 0) {
            l &= ~7;
            l += 8;
         }
         l++;

         byte[] ciphBuf = new byte[l];

         for (int i=0;i<ciphBuf.length;i++)
           ciphBuf[i] = 0;
         ciphBuf[ciphBuf.length-1] = (byte) (ciphBuf.length-buf.length-1);

         System.arraycopy(buf,0,ciphBuf,0,buf.length);

         // Only blocks that start inside the original data are encrypted, so the final count byte
         // stays in clear and decrypt can read it.
         for (int i=0;i<buf.length;i+=8)
           try {
             des.encrypt(ciphBuf,i,ciphBuf,i);
           } catch (Exception x) {
             throw new NGException(x.getMessage());
           }

         return ciphBuf;
      } else
      if (cryptFlag == NG_NTTCRP3 || cryptFlag == NG_NTTCRP3x) {
         if (ibtrace.traceon)
           ibtrace.println("3DES encryption is started.");

         // The cipher is re-initialised on every call with the key stored by setSessionKey, so
         // that call must have succeeded first.
         callCipherInit("ENCRYPT_MODE", sessionKey, cipher3DES);

         int l = buf.length;

         // Pads with spaces up to a multiple of 8 because the cipher uses NoPadding, so 5 bytes
         // give one 8-byte block with 3 spaces.
         if ((buf.length & 7) != 0) {
           l &= ~7;
           l += 8;
         }

         byte[] ciphBuf = new byte[l];

         for (int i=0;i<ciphBuf.length;i++)
           ciphBuf[i] = ' ';

         System.arraycopy(buf,0,ciphBuf,0,buf.length);

         byte[] res = callDoFinal(ciphBuf, cipher3DES);

         // Unlike the DES case, the appended count does not include itself: 5 input bytes give 8
         // encrypted bytes plus the value 3.
         byte[] result = new byte[res.length+1];
         System.arraycopy(res,0,result,0,res.length);
         // last byte holds the number of pad bytes
         result[result.length-1] = (byte)(ciphBuf.length-buf.length);
         return result;
      } else
      if (cryptFlag == NG_NTTCRP3CBC || cryptFlag == NG_NTTCRP3xCBC) {
        if (ibtrace.traceon)
          ibtrace.println("3DES/CBC encryption is started.");

        // A first CBC encrypt without an IV lets the cipher choose one and saves it through getIV,
        // so later encrypts and decrypt reuse that same IV.
        if (!hasSessionIv()) {
          callCipherInit("ENCRYPT_MODE", sessionKey, cipher3DES);
          byte[] iv = callGetIv(cipher3DES);
          setSessionIv(iv,0,iv.length);
        }
        else {
          callCipherInit2("ENCRYPT_MODE", sessionKey, sessionIv, cipher3DES);
        }
        // The cipher adds PKCS5 padding itself, so no count byte is appended in CBC mode.
        return callDoFinal(buf,cipher3DES);
      }
      else {
    	  // IBCRYPT and NONE reach this branch and get null, not the input back.
    	  return null ;
      }
   }

   /** Decrypts the buffer.
    */
   public byte[] decrypt(byte buf[]) throws NGException {
      if (buf == null || buf.length == 0) {
         if (ibtrace.traceon)
           ibtrace.println("Input buffer for decryption is empty.");
         return null;
      } else
      if (cryptFlag == NG_NTTCRP) {
         if (ibtrace.traceon)
           ibtrace.println("DES decryption is started.");

         byte[] ciphBuf = new byte[buf.length];
         System.arraycopy(buf,0,ciphBuf,0,buf.length);

         int i = 0;
         // Decrypts whole 8-byte blocks only; a trailing partial block, which is the count byte
         // written by encrypt, stays as received.
         while (i + 8 <= buf.length)
           try {
             des.decrypt(ciphBuf,i,ciphBuf,i);
             i += 8;
           } catch (Exception x) {
             throw new NGException(x.getMessage());
           }
         // discarding of last pad byte if any
         if ((ciphBuf.length & 7) != 0) {
           // A length that is not a multiple of 8 means a count byte is present. For 9 bytes with
           // count 3, the result keeps 9-3-1=5 bytes.
           byte temp[] = new byte[ciphBuf.length - ciphBuf[ciphBuf.length-1]-1];
           System.arraycopy(ciphBuf,0,temp,0,temp.length);
           ciphBuf = temp;
         }
         return ciphBuf;
      } else
      if (cryptFlag == NG_NTTCRP3 || cryptFlag == NG_NTTCRP3x) {
        if (ibtrace.traceon)
          ibtrace.println("3DES decryption is started.");

        callCipherInit("DECRYPT_MODE", sessionKey, cipher3DES);
        // Drops the trailing count byte before decrypting, so the rest must be whole blocks for
        // the NoPadding cipher.
        byte[] dbuf = new byte[buf.length - 1];
        System.arraycopy(buf,0,dbuf,0,dbuf.length);
        byte[] res = callDoFinal(dbuf,cipher3DES);
        // remove pad bytes
        byte[] result = new byte[res.length - buf[buf.length-1]];
        // The result length uses the count byte read from the input, which encrypt left in clear:
        // 8 decrypted bytes with count 3 give 5.
        System.arraycopy(res,0,result,0,result.length);
        return result;
      } else
      if (cryptFlag == NG_NTTCRP3CBC || cryptFlag == NG_NTTCRP3xCBC) {
        if (ibtrace.traceon)
          ibtrace.println("3DES/CBC decryption is started.");
        // Needs both sessionKey and sessionIv. The IV comes either from setSessionKey or from an
        // earlier encrypt on this instance.
        callCipherInit2("DECRYPT_MODE", sessionKey, sessionIv, cipher3DES);
        return callDoFinal(buf,cipher3DES);
      }
      else {
        return null;
      }
   }

   /** Encryption flag */
   public byte getEncryptionFlag() {
      return cryptFlag;
   }

   /** Algorithm name */
   public String getAlgorithmName() {
     return algorithm;
   }

   /** Get RSA Key Length */
   public int getRSAKeyLength() {
     // Decided by the flag alone, so DES, IBCRYPT and NONE also report 1024.
     if (cryptFlag == NG_NTTCRP3 || cryptFlag == NG_NTTCRP3CBC) {
       if (ibtrace.traceon)
         ibtrace.println("RSA key length is 512");
       return 512;
     }
     if (ibtrace.traceon)
       ibtrace.println("RSA key length is 1024");
     return 1024;
   }

   /** Defined NG session key */
   public boolean isSessionKey() {
     return sessionKey != null;
   }

   /** Defined NG session IV */
   public boolean hasSessionIv() {
     return sessionIv != null;
   }

   /** Public modulus of NetGate's RSA key */
   public byte[] getPubModulus() {
     // ngKPair is built only for the 3DES family, so this method and getPubExponent serve those
     // modes. The leading sign byte is dropped by bigIntegerToByteArray.
     BigInteger modulus = ((RSAPublicKey)ngKPair.getPublic()).getModulus();
     return bigIntegerToByteArray(modulus);
   }

   /** Public exponent of NetGate's RSA key */
   public byte[] getPubExponent() {
     BigInteger exp = ((RSAPublicKey)ngKPair.getPublic()).getPublicExponent();
     return bigIntegerToByteArray(exp);
   }

   /** Sets the session key for 3DES.
    *  Key must be decrypted using private RSA key and saved as SecretKeySpec
    */
   public void setSessionKey(byte[] key) throws NGException {
     try {
       // In the ECB modes the whole argument is the RSA-encrypted key. It is decrypted with the
       // private half of ngKPair and wrapped as a DESede SecretKeySpec.
       if (cryptFlag == NG_NTTCRP3 || cryptFlag == NG_NTTCRP3x) {
         callCipherInit("DECRYPT_MODE", ngKPair.getPrivate(), rsaCipher);
         byte s[] = callDoFinal(key, rsaCipher);
         Class sksclass = Class.forName("javax.crypto.spec.SecretKeySpec");
         // SecretKeySpec is built through its (byte[], String) constructor by reflection, caching
         // the byte[] and String classes in the static fields on first use.
         Object sks = sksclass.getConstructor(new Class[]{byteArrayClass==null?(byteArrayClass=loadClass("[B")):byteArrayClass,
                                                          stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass}).
                                newInstance(new Object[]{s,"DESede"});
         sessionKey = sks;
         if (ibtrace.traceon)
           ibtrace.println("Session key was successfully created");
       } else
       if (cryptFlag == NG_NTTCRP3CBC || cryptFlag == NG_NTTCRP3xCBC) {
         // In the CBC modes the first 8 bytes are the IV in clear and the remaining bytes are the
         // RSA-encrypted key, so the argument needs those 8 bytes ahead of the key.
         setSessionIv(key,0,8);
         if (ibtrace.traceon)
           ibtrace.println("Session IV was successfully created");
         byte s[] = new byte[key.length - 8];
         System.arraycopy(key,8,s,0,s.length);
         callCipherInit("DECRYPT_MODE", ngKPair.getPrivate(), rsaCipher);
         s = callDoFinal(s, rsaCipher);
         Class sksclass = Class.forName("javax.crypto.spec.SecretKeySpec");
         Object sks = sksclass.getConstructor(new Class[]{byteArrayClass==null?(byteArrayClass=loadClass("[B")):byteArrayClass,
                                                          stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass}).
                                newInstance(new Object[]{s,"DESede"});
         sessionKey = sks;
         if (ibtrace.traceon)
           ibtrace.println("Session key was successfully created");
       }
       else {
         // This NGException is caught by the block below and rethrown with its toString text, so
         // DES, IBCRYPT and NONE instances always fail here.
         throw new NGException("Unknown crypto algorithm: " + cryptFlag);
       }
     }
     catch (Exception x) {
       ibtrace.println(x);
       throw new NGException(x.toString());
     }
   }

   /** Sets the session IV for 3DES block algorithm */
   private void setSessionIv(byte[] buf, int offs, int len) throws NGException {
     try {
       Class iv = Class.forName("javax.crypto.spec.IvParameterSpec");
       // Uses the (byte[], int, int) constructor, so only len bytes starting at offs form the IV.
       Object ivspec = iv.getConstructor(new Class[]{byteArrayClass==null?(byteArrayClass=loadClass("[B")):byteArrayClass, int.class, int.class}).
                          newInstance(new Object[]{buf, new Integer(offs), new Integer(len)});
       sessionIv = ivspec;
     }
     catch (Exception x) {
       ibtrace.println(x);
       throw new NGException(x.toString());
     }
   }

   /** Calls Cipher.init */
   private void callCipherInit(String mode, Object key, Object cipher) throws NGException {

     // Targets init(int, Key) and reads the mode number from the Cipher static field named by
     // mode, for example ENCRYPT_MODE. getInt ignores its argument because the field is static.
     Class[] ptypes = new Class[] {int.class, keyClass==null?(keyClass=loadClass("java.security.Key")):keyClass};
     Object[] params = new Object[] {null, key};
     Field f = null;
     try {
       f = cipherClass.getDeclaredField(mode);
       params[0] = new Integer(f.getInt(f));
       Class c = cipher.getClass();
       Method m = c.getDeclaredMethod("init",ptypes);
       m.invoke(cipher,params);
       if (ibtrace.traceon)
         ibtrace.println("CipherInit for "+mode+" was performed successfully");
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       // Exceptions thrown by init itself are unwrapped, so the NGException carries the cipher's
       // own message.
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       throw new NGException(x.getMessage());
     }
   }

   /** Calls Cipher.init with 3 parameters */
   private void callCipherInit2(String mode, Object key, Object iv, Object cipher) throws NGException {
     try {
       // Same steps as callCipherInit but with the init(int, Key, AlgorithmParameterSpec)
       // overload, which receives the stored IvParameterSpec.
       Class[] ptypes = new Class[] {int.class, keyClass==null?(keyClass=loadClass("java.security.Key")):keyClass,Class.forName("java.security.spec.AlgorithmParameterSpec")};
       Object[] params = new Object[3];
       Field f = cipherClass.getDeclaredField(mode);
       params[0] = new Integer(f.getInt(f));
       params[1] = key;
       params[2] = iv;
       Class c = cipher.getClass();
       Method m = c.getDeclaredMethod("init",ptypes);
       m.invoke(cipher,params);
       if (ibtrace.traceon)
         ibtrace.println("CipherInit2 for "+mode+" was performed successfully");
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       throw new NGException(x.getMessage());
     }
   }

   /** Calls Cipher.getInstance with 2 parameters */
   private Object callGetInstance(String algorithm, String provider) throws NGException {
     Class[] ptypes = new Class[] {stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass, stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass};
     String[] params = new String[2];
     params[0] = algorithm;
     params[1] = provider;
     try {
       Class c = cipherClass;
       Method m = c.getDeclaredMethod("getInstance",ptypes);
       // getInstance is static, so the receiver passed to invoke is not used, and the String array
       // serves directly as the argument array.
       return m.invoke(cipherClass,params);
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       // Any failure not thrown by getInstance itself, such as a reflection error, is reported as
       // a missing provider.
       throw new NGException("Provider " + provider + " not found for cipher: "+algorithm);
     }
   }

   /** Calls Cipher.getInstance with 1 parameter */
   private Object callGetInstance(String algorithm) throws NGException {
     Class[] ptypes = new Class[] {stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass};
     String[] params = new String[1];
     params[0] = algorithm;
     try {
       Class c = cipherClass;
       Method m = c.getDeclaredMethod("getInstance",ptypes);
       return m.invoke(cipherClass,params);
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       throw new NGException("No provider found for cipher: "+algorithm);
     }
   }

   /** Calls Cipher.doFinal */
   private byte[] callDoFinal(byte[] buf, Object cipher) throws NGException {
     Class[] ptypes = new Class[]{byteArrayClass==null?(byteArrayClass=loadClass("[B")):byteArrayClass};
     Object[] params = new Object[1];
     params[0] = buf;
     try {
       Class c = cipher.getClass();
       Method m = c.getDeclaredMethod("doFinal",ptypes);
       // Encrypts or decrypts the whole buffer in one call. One of the init helpers must have
       // prepared the cipher first.
       return (byte []) m.invoke(cipher,params);
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       throw new NGException(x.getMessage());
     }
   }

   /** Calls Cipher.getIv */
   private byte[] callGetIv(Object cipher) throws NGException {
     Class[] ptypes = new Class[0];
     Object[] params = new Object[0];
     try {
       Class c = cipher.getClass();
       // Returns the IV the cipher chose during its last init; encrypt calls this right after an
       // init that had no IV.
       Method m = c.getDeclaredMethod("getIV",ptypes);
       return (byte []) m.invoke(cipher,params);
     }
     catch (InvocationTargetException itx) {
       ibtrace.println(itx);
       throw new NGException(itx.getTargetException().getMessage());
     } catch (Exception x) {
       throw new NGException(x.getMessage());
     }

   }

   /** Converts java integer into byte array */
   private static byte[] bigIntegerToByteArray(BigInteger v) {
     byte[] arr = v.toByteArray();
     // toByteArray adds a leading zero byte when the top bit is set, to keep the value positive.
     // That byte is stripped, so a 1024-bit modulus comes out as 128 bytes instead of 129.
     if (arr.length > 1 && arr[0] == 0 && (arr[1] & 0x80) == 0x80) {
       byte[] res = new byte[arr.length - 1];
       System.arraycopy(arr,1,res,0,res.length);
       if (ibtrace.traceon)
         ibtrace.println("BigInteger length "+arr.length+" -> "+res.length);
       return res;
     }
     return arr;
   }

   /** Static encoding of a password
    */
   public static byte[] encryptPassword(byte[] buf) throws NGException {
     if (buf != null && buf.length != 0) {
       int len = buf.length;

       // A length that is not a multiple of 8 gets room for the padded block plus a count byte, so
       // 5 gives 8+1=9. Lengths of 8 or 16 stay unchanged and get no count byte.
       if ((buf.length & 7) != 0) {
         len &= ~7;
         len += 9;
       }

       byte[] cbuf = new byte[len];

       if (cbuf.length % 8 != 0) {
         // The data is copied into a zero-filled buffer of whole blocks. The count byte, 9-5-1=3
         // for 5 bytes, goes after the encrypted blocks in clear.
         byte temp[] = new byte[cbuf.length-1];
         System.arraycopy(buf,0,temp,0,buf.length);
         cbuf[cbuf.length-1] = (byte)(cbuf.length - buf.length - 1);
         buf = temp;
       }
       DES cdes = new DES(key);
       // Encrypts from buf into cbuf block by block; after the swap above, buf holds whole blocks
       // only.
       for (int i=0;i<buf.length;i+=8)
         try {
           cdes.encrypt(buf,i,cbuf,i);
         } catch (Exception x) {
           throw new NGException(x.getMessage());
         }

       return cbuf;
     }
     return null;
   }

   /** Static encoding of a password in ASCII
    */
   public static byte[] encryptPasswordASCII(byte[] buf) throws NGException {
     if (buf != null && buf.length != 0) {
        // Zero-padding to a multiple of 8 first means encryptPassword never appends a count byte
        // here. For example, 5 bytes become 8 and then 16 hex characters.
        byte[] result = new byte[((buf.length+7)/8)*8];
        System.arraycopy(buf,0,result, 0, buf.length);
        return hex2Ascii(encryptPassword(result));
     }
     return null;
   }

   /** Static decoding of a password
    */
   public static byte[] decryptPassword(byte[] buf) throws NGException  {
     if (buf != null && buf.length != 0) {
       byte[] obuf = new byte[buf.length];

       DES cdes = new DES(key);

       int j = 0;
       // Only full 8-byte blocks are decrypted into obuf; a trailing count byte stays zero there
       // and is cut off below.
       while (j * 8 + 8 <= buf.length)
         try {
           cdes.decrypt(buf,j*8,obuf,j*8);
           j++;
         } catch (Exception x) {
           throw new NGException(x.getMessage());
         }

       // discarding of last pad byte if any
       if ((obuf.length & 7) != 0) {
         // The count is read from the input's last byte, which encryptPassword left unencrypted.
         byte temp[] = new byte[obuf.length - buf[buf.length-1]-1];
         System.arraycopy(obuf,0,temp,0,temp.length);
         buf = temp;
       } else buf = obuf;
       return buf;
     }
     return null;
   }

   /** Static decoding of a password in ASCII
	 * @param	passCode	ascii representation of the password encrypted
    */
   public static String decryptPasswordASCII(String passCode) throws NGException {
	   if ( passCode == null )
		   return null ;
	   
	   byte[] buf ;
		try { buf = passCode.getBytes() ; }
		catch (Exception e) { return null ; }
	   // ascii2Hex turns each pair of characters back into one byte before DES decryption.
	   buf = decryptPassword(ascii2Hex(buf));
	   if (buf == null)
		   return null ;
	   int i = 0 ;
	   // Cuts the text at the first zero byte, which removes the zero padding added by
	   // encryptPasswordASCII; a zero byte inside the password would also end it there.
	   for ( i=0; i<buf.length; i++ )
		   if ( buf[i] == 0 )
		   	break ;
	   if ( i == buf.length )
		   return newString(buf) ;

	   byte[] temp = new byte[i];
	   for (i=0; i<temp.length; i++ )
	   	temp[i] = buf[i] ;
	   return newString(temp) ;
   }

	/**
	 * Return <code>byte[]</code> to <code>String</code> conversion
	 */
	private static String newString(byte[] value) {
		String str = null ;
		// On OS/400 the bytes are decoded with the NLS default encoding, elsewhere with the
		// platform default, and any failure returns null.
		String name = NlsLcl.getOSName() ; // getting target OS name
		try {
			if ( name.equalsIgnoreCase("OS/400") ) {
				str = new String(value, NlsLcl.getDefaultEncoding()) ;
			} else {
				str = new String(value) ;			
			}
		} catch (Exception e) {
			return null ;
		}
		return str ;	
	}  
   
   /** Translates hex <code>byte[]</code> array to ascii <code>byte[]</code>
    */
   public static byte[] hex2Ascii (byte[] hex) {
      if (hex == null)
        return null;
      byte[] result = new byte[hex.length * 2];

      for (int i=0;i<hex.length;i++) {
         // Each byte is split into its high and low four bits, and each is looked up in charhex,
         // so one byte becomes two output bytes, high part first.
         int b = hex[i] & 0xff;
         int high = b >> 4;
         int low = b & 0xf;
         result[i*2]=charhex[high];
         result[i*2+1]=charhex[low];
      }
      return result;
   }

   /** Translates ascii <code>byte[]</code> array to hex <code>byte[]</code>
    */
   public static byte[] ascii2Hex (byte[] ascii) {
      if (ascii == null)
        return null;
      // An odd-length input drops its last character.
      byte[] result = new byte[ascii.length / 2];
      byte[] temp = new byte[2];

      for (int i=0;i<result.length;i++) {
         temp[0] = ascii[i*2];
         temp[1] = ascii[i*2+1];
         // An all-zero pair decodes to 0 without parsing. Other pairs are parsed in radix 16, so
         // FF gives 255, which byteValue narrows to 0xFF. Non-hex pairs throw
         // NumberFormatException.
         if (temp[0] == 0 && temp[1] == 0)
           result[i] = 0;
         else
           result[i] = new Integer(Integer.parseInt(new String(temp),16)).byteValue();
      }
      return result;
   }

   /** initializer block to install SunJCE and Bouncy Castle */
   static {
     try {
       // Providers are registered once when the class loads. A missing class is only traced, so
       // any resulting problem appears later, when the 3DES constructor asks for a cipher.
       Security.addProvider((java.security.Provider)Class.forName("com.sun.crypto.provider.SunJCE").newInstance());
     }
     catch (Exception x) {
       if (ibtrace.traceon)
         ibtrace.println("No Sun JCE installed. SECURITY=3DES can't be used.");
     }
     try {
       Security.addProvider((java.security.Provider)Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());
     }
     catch (Exception x) {
       if (ibtrace.traceon)
         ibtrace.println("No bouncycastle JCE installed. SECURITY=3DES can't be used.");
     }
   }

   /** Loads a class */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     }
     catch (ClassNotFoundException x) {
       // Rethrown as an Error, so callers see NoClassDefFoundError rather than NGException.
       throw new NoClassDefFoundError(x.getMessage());
     }
   }
}
