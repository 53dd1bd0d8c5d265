/*
 * Encrypts with an RSA public key in X.509 form and decrypts with an RSA private key in PKCS#8
 * form; both keys arrive as Base64 text that is turned into bytes through Base64Codec. One RSA
 * operation handles only one block, so each method walks its input in fixed-size slices, calls
 * doFinal on each slice and concatenates the outputs. Ciphertext is therefore a run of whole RSA
 * blocks. The 117-byte plaintext slice and the 128-byte ciphertext slice both fit a 1024-bit
 * modulus, so the two methods depend on keys of that size.
 */
package com.ixneren.reader.util.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	/**
	 * Holds five strings; decryptWithPrivateKey takes its key as an argument rather than indexing
	 * this array.
	 */
	public static String[] privateKeys = {
			"MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgYLFuGWOUTR4TvoQjFCZMjImsZigfTHfr1xs4bM1ivBMjzE8JewTJV4uAfUZgcqtQ50Qhb9HpQD4NcxkOI0WyJu1Rn8ddZfyMCguPOObCAQUWZco4CGhMXP7QveRcKgtJL1SZSMOvlPT2rocS/H06ZKix5puprO6sUmB4UmYWoZz5PIJvg5UfXZQKAOuBGawMKvA9uHH/Qc10YSDJODcYhQPHeVmaVnQUNurA7ExxAut6uUlL9/DnIKHdukupg+7cypFzncy2pRczn6LGmVPXPit4K5LwyS9GNctco9Tyc+lGD+i5IAOw5y8ihAXvTfGLtDrtLaSfkr6s8j9nnTmgTirzPTN4II7oEcg54UHDLQWE1YRP/qqPP3H0IDSMG4UhB7OVhpqrEQaoMK7kHXp9s5vVkmm3nNAS5I8MP8q0eC1tFpc8t+FIBJ//VhtDspZk0EBVR4W1hTI60m/MTMZeiYpXsPQpDrmT2hKMZ/B6ba7y2Rl7SyuDqr6QRXgF4OI43WBHgkB7KpnpNgmZnf0aVFfBNMAxXM75Oo2SwaVNq7ZxoosPTBWSJUe9q+cWVudmv6R2A+kjNjtbohvz3jSA95Nu+NlszswDHyhf7P/e69hYaaCLJiSvCBiy27+3TMmvfMYA8L/V8bf9SsZg903oSyRjDAhWZqGiYjPrbF8JVY0ama3J8j89gVzEf/vg5HpyvR6TE1IJB+LvRPYRqDX0DHh/TMKioXFb6tbEcWEreU8Hbki8hyzmgsyI+or8Go7//MTZkJneO0fqzHV34TV61VLdnBNVcV/k6FPQ7=",
			"MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgWNQbHMCIT6+zI+qjS63amgQeqaNUM1cql+75kXnWUqlbVUeOtq61ZapSutYt0bIHXmss/tO77qKrNna/nYIwrOiEIKCcT+RNkeXrGHmBcnVA9rJ2Wo2T4hg1lN9dSY33XuN1wkIbTQkVCPIr3sPWIFmatp2xKARzPjOW1QuQAgEKoIX6X7AiHVFJPKcYFyPhYtnmtRx2QAwtRzskv5L1kuHHo7FyGEZTKwNbZgXZc9J++d0mrhQNoLz98lTE0skwVLeup0TsSMYBWLnW9WSx7lxFQaiFkGNbEgM/JLid/Rj2KTWThDhmfsVdmi13lZPe21yI0BNrXsFq9gSSmpygburGPtcS6yrImn6KKImESTXTobvzA+MPvhAhE9yvuv/kgJuTpZbzs6amFjrkfzKk2n+VUnjkVTygaecSBur8PFUw1EVxqiGE1OKljAqre2pzVGJSNwvK32+P3Q8L5sJzdanzxzM4fUvanTQPdA+4KhSpUwdoIQn357nvTvfRnOZbaLHveJxFxaaoJiSira8VvW+ALKBiO6e7etlftQuBtdg5ocxG0Sx8YoSOsWMLvHUJQugNAvHPmp2rhg3x0JtxvbdBU8KEGKsi7vx+zSMCee7TOYeinFSfXFPC/T1prxWRagOJkVWBdhJQ98BbUq0bgj2B5SLN2aVIRdq7QpECCrvWtnm8vXMOu2iFmoIDIYlM/3jOLRGmW/AbS/nnTjt1icAizB7v3Jmy2/clHl6reVrVlOmrREpD14LJdmUHQ3zHwrs1NnIJ7XSkdO22fc0floAnxc9E4G5IjH",
			"MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgJDBjCGPDARu4B0wbetfOy8kZIfpKDz3DfqSRhaHx1ipbfxcB5BNy4qigt/0iFg9buLW0Lw+zQzRDi+np/csMLwi//vz4aA2CoIjE9yF4pOu/vW8TqzaS0+updOQZW+9eBMwx2t2iewQlSCrPoIgsGewFYy63vDg+7iIxq3YJXqIqzeRjrHWrNLCMQJzVZxESS9zd1JfCvvVEdjcafk083p0ybQgEK8npl3jb/Y8bgqN2hZbI1FJKvLgQCAM1EJWnkB6tIwWztXhBE/8N90GhtFZH3mCF+Oc9gF11SkhS6FvE/R9AEEWFhWej9iiB34RkmsYFYNVWUOTiIzzaoa96QKkRs89Dw3dqAn7vtXKQHZZB/IU9KBj5TbJUKqKt6dyNvrh4Q2NOXaJtpHNXbwpvAgM4U+wMSJHw8bT3D1lErcgYVdUd4gTtxnuAlqfGQV16PPAOCUKMK91eSsUP2F0uaFPXxPfGCFN41WuTP45vu94jJ47WZqQk6iQfmq+IYiwE1Pd9vcLgpTZpPFO7AbpCmL6no5NpFx07CuvWhFFg7zDokkqu404QrVnAL/W1N/0a5mCNIKL3OPt/S5PiUq9kNBtCopQ7imCa4EA9VgT9+fxymUHVUMAuWqKUQX17r16ueWepdp6mHaJ3dTAIh3kQp9BTHCfv7cDu1PwZhafnm4mq4EFQz9YJBNLtGxlu370qdOL+ui2VPWBtBTca39lPpDc/G9FetcRRAKneWqmJzDHfBud4z+rD02ONucw4ObUerKAo5JXiLnjw6X4rHpwIuqRhePtmtJJv3TeQ==",
			"MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgOQNkWFQIkvF+h19KAF8YiyhfcBrZ6mT1z40PXpq5oI6ZgHrw97JwuuN/dl5loYkL9NvvbcS/3chVdtjVIK+mpbswW8wDDhuNspt15ijUgt/MB4ZJGHzaSwiiA1om6ol7CmJUlM1TppManxCeHmjqg9MetKAetRjQTcH92+VaeW9YcEDhcuXeXOAFIHsTNxN8THNJ9H+c0R6U2SqiHbT2VtmCOlHDi5D4/yqRMlsB/JHdSluxOMm+Ry64zv9XpBQY92F1VixPDvFEKi9BiiNUt+zDE4XF1x/fFi6jNpEZVZsEqn1B5IB2IV41Zf8bxscGxKADajo08+r3rw+JiPlT0nrA0Cc3OIZED1KUmDxVMNRDeZHu2iRQoZ/9N3uNTm7nH/57NdbF6ZSgLWKvLCLPTV1L80GxQCayiogBzkC0Es3THh9w3e9+/kKqnvce+Kny1KZLXoljxjAKYWxfYYrDeZg5XuMLwlzbg9Z74cvQVf2Web/sj5ALZbzoobE4THVb9w2m6DhNiqFE2L16SYX+7F9bMPEzJYwOFKgtIV1kJnavrIYJVl3TXPcORUJxyAjpBBYN6+Z+tlmkGOOeDNdKb4hxtwthBKkkDBNtWNf9Z1a942iQEO+LPZUJ5kP3cmIQ9T91MHwDIHNbwEH6k+bLkxDlsxQeKZQ59zyOJ9ce0GQStyOFnf8IY5sSuKmquA7LAI6u379+D0aFCACAwzzZqRiETw1HyJoiacarckzvVsiBmA6rOs20hQxZQuVdIdPjrBcTRWSFsQR+vfYbwrfmCCQbettSLnkGyZRho=",
			"MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgVVHmCSDUxAcWnuB3i08kxg0KKOMyi3mCq/qLX7RHW+CkwRHoLhUO9lHfwo1TU5mMW6JLte5qm97QHGfvcfIx2bO+M4VlTw0qmZxxeltG5HjmHMnHG9uj+Y+isifbwuhSqkIJmm/IrrRgM2+Kw+nHTydte2IOd4z/oBH6EShlqGXVVQ64/sUiLTWGJKsIAD/j5NjpAyNp9k3SFme6a6o9A5gdDcJNFbpOy4E5WGSKqQxxEWmKfqXKY2SRMFtJY+Leh/sCNXkypQqV9AAibZqPdkOCsZCNsapQ3QzHTQO36YOn2ex6sYzXwL4baHuTxTlcoaqdtDGeJLt/tj5k4uluL0LPygTbRn1EgVFies0BKQLRzPUJFLEg0GJef8Ocm/OZXsI/fCcA2HvGFq/mRheF2u8aCmErPTMMNK20JX4a4gWI3vxMfFxjjhjC/S6V42GszBMTQmv2LG6p8S2ECYi7Ik82KpV/YT5cjLwbhdkEomdjLwV9C0y8RG0xYaA4JM4rqzEIOIX8T/i0x6jZj/4Un//BtuRmX4IsKj+5AOqdjXX+ThVl7xLSWtz+YdMFPeOJvY2UjR/6bwww6fOchJhrh94sBLH3wdTghu68okIeXVhLkgKvG8UhGCv/+hFBYHZ4/UhpBoTINNoo0AHph+wUO8t4J2+Et7nez8+Yo0hROUygOn0yOSz7hGEEbSVuRpkXWUjqUk1uDXpMGQPjXoCF6et7oAAjloqULMN5G0mAd138TN7a5sGhTY5Lksfnzl+8XzJ+M1LiYqCoIyxrROFVUVREXcbNiKlvGSCB==",
	};

	/**
	 * Holds five strings; encryptWithPublicKey likewise takes its key as an argument rather than
	 * reading from here.
	 */
	public static String[] publicKeys = {
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFUO077VLmEkRLSb3FcqaRS7a+GsOqwfG5wE7Zi+Q36F1R9YGYAibqbMEN/Crp+zchCugmnMzDPA6ULfCYfMrWZsgEb3mRgHgSi0B2cpPBDbgQAdTbbT7D5YUBNUAyhyZ4wh/XqKC/wd/Akb3u258H0+cgpgNAqk2YlMeUwx8ZtwIDAQAB",
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAN/qivoq2O+nXI03G3BgWeKom/ve5DGzzZWqES2mc8tNS8X0aL06+5Dxx3s5v3x9falYFsH/4iR6JxGjlUBLEPjkcLDJUjKVX4lw+r2OTX/EuIJdXWO7zl9uwaj+LHVrSSL1TWQbvMyxmTaLJHfcWQ0Wgplzeyrijpjz4lkOTfQIDAQAB",
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChjYeyOKJK73z7OWhzr5kD29UnLQj77FnOHIoX6axPUB3Oab4KP+pQ6tXY0lPVpPrUIRx7voIf6nCDXI//37uJS/SYkrS932d4mKP7ROV7pMzdPrYokQTyvtJAUI6eMtspoCIli3jLQ85QpL2Bq/NcGJfucGJntiAVHhsKWxH8DQIDAQAB",
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCbLGPoevTAQOzKL3LGwHDdIAdWvew1KbN7VPFqiKne+korrRP73e7pWKDt0pH84Uv9YYl8oL1lA/psKYIl+czgIsSZrLuN7XVXavxAdggDRcsFqm7R9YMNKatz6BmZiuEaq1Z4ZmKFsMrJdlm7yCKnwLkSbh+t/kqHjNAZ1gqIMQIDAQAB",
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZwJg5KTfM9uYJL/VhACHJu5B5P3hCdmTVvma5CBsio2RfKS688NEzO6U2OFhsZu8avfAUBG8ZYUY+GmfjNCcmH+Jogsr7obQ9FrXTVaxDdXG/gvnHMI3b7aA3H0AqHf1ZKFIxO/jZPpQDJps6ugSqOm/3zWPUzG7M0zQlxOPP3QIDAQAB",
			};
	
	/**
	 * @param data 数据
	 * @param key  私钥
	 * @return 解密后的数据
	 */
	public static byte[] decryptWithPrivateKey(byte[] data, String key) throws Exception {
		// Key parsing and cipher setup failures propagate to the caller as checked exceptions,
		// unlike ChunkedStreamCodec, which catches its IOException.
		byte[] keyBytes = Base64Codec.decode(key);

		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = factory.generatePrivate(spec);
		// The transformation name must be known to an installed security provider; otherwise
		// getInstance throws.
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// 分段解密
		int offset = 0;
		byte[] cache;
		int i = 0;
		int inputLen = data.length;
		// 数据的最大块
		int maxLen = 128;
		// 得到分段解密的数据体
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each slice is 128 bytes, one ciphertext block for a 1024-bit key; for example, 384 bytes
		// decrypt as three slices.
		while (inputLen - offset > 0) {
			if (inputLen - offset > maxLen) {
				// doFinal returns the cipher to its initialized state, so the same instance
				// handles the next slice without another init.
				cache = cipher.doFinal(data, offset, maxLen);
			} else {
				cache = cipher.doFinal(data, offset, inputLen - offset);
			}
			out.write(cache, 0, cache.length);
			i++;
			// Setting offset to i * maxLen matches adding maxLen each pass; empty input skips the
			// loop and returns an empty array.
			offset = i * maxLen;
		}
		byte[] decryptedData = out.toByteArray();
		// Closing a ByteArrayOutputStream has no effect; the bytes were already copied out on the
		// line above.
		out.close();
		return decryptedData;
	}
	
	/**
	 * @param data 数据
	 * @param key  公钥
	 * @return 加密后的数据
	 */
	public static byte[] encryptWithPublicKey(byte[] data, String key) throws Exception {
		byte[] keyBytes = Base64Codec.decode(key);

		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		// generatePublic throws InvalidKeySpecException if the decoded bytes are not an X.509
		// SubjectPublicKeyInfo structure.
		PublicKey publicKey = factory.generatePublic(spec);
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// 分段加密
		int offset = 0;
		byte[] cache;
		int i = 0;
		int inputLen = data.length;
		// 数据的最大块
		int maxLen = 117;
		// 得到分段加密的数据体
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Slices are at most 117 bytes because PKCS#1 v1.5 padding needs 11 of each 128-byte
		// block. For example, 300 bytes splits into 117, 117 and 66, giving three 128-byte blocks
		// (384 bytes), which decryptWithPrivateKey reads back in 128-byte slices.
		while (inputLen - offset > 0) {
			if (inputLen - offset > maxLen) {
				// PKCS#1 v1.5 encryption padding is random, so the same input produces different
				// ciphertext on each call.
				cache = cipher.doFinal(data, offset, maxLen);
			} else {
				cache = cipher.doFinal(data, offset, inputLen - offset);
			}
			out.write(cache, 0, cache.length);
			i++;
			offset = i * maxLen;
		}
		byte[] encryptData = out.toByteArray();
		out.close();
		return encryptData;
	}
}
