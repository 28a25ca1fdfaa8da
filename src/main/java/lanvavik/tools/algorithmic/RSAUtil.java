package lanvavik.tools.algorithmic;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 功能：RSA 公钥的装载与公钥加密（JDK 加密库）
 */
public class RSAUtil {

	/**
	 * 功能：由模数和指数装载公钥，如 loadPublicKey(modulus, "10001", 16)
	 * @param modulus 模数
	 * @param exponent 公钥指数
	 * @param radix modulus、exponent 的进制
	 * @return 公钥
	 * @throws Exception
	 */
	public static RSAPublicKey loadPublicKey(String modulus, String exponent, int radix) throws Exception
	{
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, radix), new BigInteger(exponent, radix));
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	/**
	 * 功能：公钥加密，如 publicKeyEncrypt("RSA", "ECB", "PKCS1Padding", key, data)
	 * @param alg 算法
	 * @param mode 模式
	 * @param padding 填充
	 * @param publicKey 公钥
	 * @param data 明文（一个分组之内）
	 * @return 密文
	 * @throws Exception
	 */
	public static byte[] publicKeyEncrypt(String alg, String mode, String padding, RSAPublicKey publicKey, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(alg + "/" + mode + "/" + padding);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
