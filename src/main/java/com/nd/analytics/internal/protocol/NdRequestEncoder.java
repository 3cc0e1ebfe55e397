/*
 * Builds the binary request packet. It is a 16-byte header followed by the UTF-8 body, which may
 * be gzip-compressed, 3DES-encrypted or both. The header carries version, encryption type, action
 * id, app id, platform, network mode and a 4-character verification slice. Callers set action id,
 * encryption type and body through the setters, then call encode(). The platform byte comes from a
 * custom builder, a stored preference or the screen diagonal. A screen-derived value is saved back
 * to preferences, so the measurement is not repeated on later calls.
 */
package com.nd.analytics.internal.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nd.analytics.internal.Constant;
import com.nd.analytics.internal.NdPreferenceFile;
import com.nd.analytics.internal.PhoneProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

/*
 * 封装发送到服务器的Packet数据的组装。
 */

public class NdRequestEncoder {
	
	public static class Header {
		byte mVersion = 3;	// 版本号.
					
		byte mEncrypt;	// 压缩或加密方式. 1:压缩; 2：加密.
		
		byte mActId;	// 操作id.
	
		int mAppId = 0;  // 每个第三方应用的ID
				
		byte[] mVerifyCode = new byte[4];  // 校验码.
		
		byte mVerifyPos;	// 校验码的位置. 随机数.
		
		byte mWebWay;	// 当前网络类型.
		
		public byte[] encode() {
			
			return null;
		}
	}
	
	/**
	 * One header object is reused by every encode() call; its fields are overwritten each time.
	 */
	private Header mHeader = new Header();
	private String mBody  = ""; // Body 内容.
	
	private int mAppId;
	private String mAppKey;
	
	private Context mContext;
	
	/**
	 * These values go straight into header byte 1; setEncrypt maps anything else to
	 * ENCRYPT_GZIP_3DES.
	 */
	public static final int ENCRYPT_RAW = 0;
	public static final int ENCRYPT_GZIP = 1;
	public static final int ENCRYPT_3DES = 2;
	public static final int ENCRYPT_GZIP_3DES = 3; // 组合.

	private static final String sObfuscationCode = "FunstatiC";
	
	public NdRequestEncoder(Context context, int appId, String appKey) {
		mContext = context;
		mAppId = appId;
		mAppKey = appKey;
		
		if (mAppKey  == null) {
			mAppKey = "";
		}
	}
	
	/**
	 * Priority: a custom builder's value unless it is -1, then a stored value if it is 4, 9 or 10,
	 * otherwise a fresh screen measurement that is stored.
	 */
	private int platform() {
		// 自定义平台参数
		if (Constant.customParamBuilder != null) {
			int customPlatform = Constant.customParamBuilder.getPlatformType();
			if (customPlatform  != -1) {
				return customPlatform;
			}
		}
		
		int pf = NdPreferenceFile.platformType();
		if (pf != -1) {
			// 4: 手机, 9: 平板, 10: 电视
			switch (pf) {
			case 4:
			case 9:
			case 10:
				return pf;
				
			default:
				break;
			}
		}
		
		pf = ensurePlatformByScreenSize();
		NdPreferenceFile.setPlatformType(pf);
		return pf;
	}
	
	private int ensurePlatformByScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        
    	// The pixel diagonal divided by 160*density gives inches, rounded. 1080x1920 at density
    	// 3.0 gives 2202.9/480 ≈ 4.6, rounded 5, so 4. 1280x800 at density 1.0 gives 1509.4/160 ≈
    	// 9.4, rounded 9, so 9. 16 or more gives 10.
    	double inch = Math.sqrt(Math.pow(((double) dm.widthPixels), 2) + Math.pow(dm.heightPixels, 2));
    	inch /= (160.0 * dm.density);
    	inch = Math.round(inch);
        if (inch > 6) {
            return (inch >= 16) ? 10 : 9;
        }
        return 4;
	}
		
	public byte[] encode() {
		ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		
		// Layout: 0 version, 1 encryption, 2 action id, 3-6 app id, 7 platform, 8 network mode, 9
		// verify position, 10-13 verify code; bytes 14-15 stay zero.
		final int HEADER_SIZE = 16;
		byte[] bytes = new byte[HEADER_SIZE];
		
		bytes[0] = mHeader.mVersion;
		bytes[1] = mHeader.mEncrypt;
		bytes[2] = mHeader.mActId;
				
		mHeader.mAppId = mAppId;
		System.arraycopy(FormatTransfer.toLH(mHeader.mAppId), 0, bytes, 3, 4);
		
		bytes[7] = (byte) platform();
		
		mHeader.mWebWay = (byte) PhoneProperty.getNetMode();
		bytes[8] = mHeader.mWebWay;
		
		// The verify code is a 4-character slice of the hex MD5 of app key, app id and a fixed
		// suffix; byte 9 records where the slice starts.
		StringBuilder sb = new StringBuilder();
		sb.append(mAppKey);
		sb.append(mAppId);
		sb.append(sObfuscationCode);
		
		NdMd5 md;
		try {
			md = new NdMd5(sb.toString().getBytes("UTF-8"));
			String md5 = md.toHex();
			
			Random r = new Random();
			// nextInt(length - 3) gives a start from 0 to length - 4, so the 4-character window
			// always fits; for a 32-character hex string that is 0 to 28. Any exception here makes
			// encode() return null.
			mHeader.mVerifyPos = (byte) r.nextInt(md5.length() - 3);
			String mid = md5.substring(mHeader.mVerifyPos, mHeader.mVerifyPos + 4);
			System.arraycopy(mid.getBytes("US-ASCII"), 0, mHeader.mVerifyCode, 0, mHeader.mVerifyCode.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		bytes[9] = mHeader.mVerifyPos;
		System.arraycopy(mHeader.mVerifyCode, 0, bytes, 10, 4);
		
		// An empty body yields a header-only packet of 16 bytes, with the encryption byte still
		// set.
		if (!TextUtils.isEmpty(mBody)) {
			byte[] payload = null;
			try {
				payload = mBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			if (mHeader.mEncrypt != ENCRYPT_RAW){
				if (mHeader.mEncrypt == ENCRYPT_GZIP) {
					payload = encryptGzip(payload);
				} else if (mHeader.mEncrypt == ENCRYPT_3DES) {
					payload = encrypt3Des(payload, mHeader.mActId);
				} else if (mHeader.mEncrypt == ENCRYPT_GZIP_3DES) {
					// Compression runs before encryption, the order the response decoder reverses
					// for its combined type.
					payload = encryptGzip(payload);
					payload = encrypt3Des(payload, mHeader.mActId);
				} else {
					// Unknown encypt method.
					bytes[1] = ENCRYPT_RAW;
				}
			}
			
			buffer.append(bytes, 0, bytes.length);
			buffer.append(payload, 0, payload.length);
		} else {
			buffer.append(bytes, 0, bytes.length);
		}

		return buffer.toByteArray();
	}
	

	private static byte[] encrypt3Des(byte[] payload, byte actid) {		
		byte[] key = new byte[] {};
		DESede des = new DESede(key);
		byte[] ivbytes = new byte[] {};
		
		try {
			return des.encrypt(ivbytes, payload);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only when encryption threw; the plain payload is returned as it is.
		return payload;
	}
	
	private static byte[] encryptGzip(byte[] payload) {

		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			GZIPOutputStream os = new GZIPOutputStream(ba);
			os.write(payload);
			os.flush();
			// close() finishes the gzip stream and writes its trailer, so ba is read only after
			// it.
			os.close();
			
			return ba.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only when compression threw; the uncompressed payload is returned.
		return payload;
	}
	
	// payload加密方式.
	public void setEncrypt(int encrypt){
		int type = encrypt;
		switch(type) {
		case ENCRYPT_RAW:
		case ENCRYPT_GZIP:
		case ENCRYPT_3DES:
		case ENCRYPT_GZIP_3DES:
			break;
			
		default:
			type = ENCRYPT_GZIP_3DES; // 默认是先压缩，后加密. 
			break;
		}
		
		mHeader.mEncrypt= (byte) type;
	}
	

	public void setActId(int actId){
		// Only the low 8 bits fit in the header byte, e.g. 300 becomes 44.
		mHeader.mActId = (byte)actId;
	}
	
	public void setBody(String body) {
		// null is stored as an empty body, which encode() sends as a header-only packet.
		mBody = (body == null) ? "" : body; 
	}
}
