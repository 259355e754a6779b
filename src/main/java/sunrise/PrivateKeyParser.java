/*
 * Builds an RSA PrivateKey from a Base64 string holding PKCS#8 key bytes. Each of the three caught
 * failure types is rethrown as a plain Exception with a Chinese message.
 */
package sunrise;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * @desc   - PrivateKey解析器
 */
public final class PrivateKeyParser {
	private static String algorithm = "RSA";
	
	public static PrivateKey parsePrivateKey(String privateKeyString) throws Exception{
		try{
			byte[] privateKeyBytes = com.renletro.util.Base64Util.decode(privateKeyString);
		    
		    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
		    
		    return KeyFactory.getInstance(algorithm).generatePrivate(keySpec);
		}catch(NoSuchAlgorithmException e){
			throw new Exception("无此算法");
		}catch(InvalidKeySpecException e){
			throw new Exception("私钥非法");
		}catch(NullPointerException e){
			throw new Exception("私钥数据为空");
		}
	}
}
