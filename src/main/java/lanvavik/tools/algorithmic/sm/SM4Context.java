package lanvavik.tools.algorithmic.sm;

/**
 * 功能：一次 SM4 运算的参数：方向、是否填充、密钥；每次运算新建一个
 */
public class SM4Context {

	/** 1（SM4.SM4_ENCRYPT）加密，其余解密 */
	public int mode;

	/** true：加密前按 PKCS#7 填充；false：数据须为16字节的整数倍 */
	public boolean isPadding;

	/** 16字节密钥 */
	byte[] key;
}
