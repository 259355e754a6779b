/*
 * Signs the GBK bytes of a string using MD5withRSA, with a key parsed by PrivateKeyParser. It
 * returns "0101" followed by the Base64 signature.
 */
package sunrise;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * @desc - RSA签名工具类
 */
public class RsaSigner {
	/**
	 * 用私钥对信息生成数字签名
	 * 
	 * @param priKey
	 *            私钥
	 * @param data
	 *            待签名数据
	 * @return 签名值
	 */
	public String sign(String priKey,String data) {
		try {
			PrivateKey privateKey=PrivateKeyParser.parsePrivateKey(priKey);
			
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(privateKey); 
			
			signature.update(data.getBytes("GBK"));
			
			return "0101" + com.renletro.util.Base64Util.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every failure returns this literal text instead of throwing, so callers must check the
		// returned string.
		return "签名失败";
	}
	
}
