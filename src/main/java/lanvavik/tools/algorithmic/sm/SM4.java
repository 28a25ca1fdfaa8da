package lanvavik.tools.algorithmic.sm;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 功能：国密 SM4 分组加密，ECB 模式，逐组交给 BouncyCastle 的 SM4Engine
 */
public class SM4 {

	public static final int SM4_ENCRYPT = 1;

	private static final int BLOCK = 16;

	/**
	 * 功能：设置加密密钥
	 * @param ctx 运算参数
	 * @param key 16字节密钥
	 */
	public void sm4_setkey_enc(SM4Context ctx, byte[] key)
	{
		ctx.mode = SM4_ENCRYPT;
		ctx.key = key;
	}

	/**
	 * 功能：ECB 模式逐组运算，方向与填充按 ctx；不填充时输入须为16字节的整数倍
	 * @param ctx 运算参数
	 * @param input 输入
	 * @return 输出
	 * @throws Exception
	 */
	public byte[] sm4_crypt_ecb(SM4Context ctx, byte[] input) throws Exception
	{
		boolean encrypt = ctx.mode == SM4_ENCRYPT;
		if (ctx.isPadding && encrypt)
		{
			int pad = BLOCK - input.length % BLOCK;
			input = Arrays.copyOf(input, input.length + pad);
			Arrays.fill(input, input.length - pad, input.length, (byte) pad);
		}
		SM4Engine engine = new SM4Engine();
		engine.init(encrypt, new KeyParameter(ctx.key));
		byte[] output = new byte[input.length];
		for (int i = 0; i < input.length; i += BLOCK)
		{
			engine.processBlock(input, i, output, i);
		}
		return output;
	}
}
