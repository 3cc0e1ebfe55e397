/*
 * Unpacks a server reply: at least 16 bytes, with byte 0 selecting how the remainder is encoded
 * and bytes 2-5 holding the response code. decode() reads the code, undoes the selected gzip
 * and/or 3DES transform on everything after the header, and stores the result as a UTF-8 string.
 * getCode() and getBody() return Integer.MIN_VALUE and an empty string until decode() sets them.
 */
package com.nd.analytics.internal.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

public class NdResponseDecoder {

	public static final int DECRYPT_RAW = 0;
	public static final int DECRYPT_GZIP = 1;
	public static final int DECRYPT_3DES = 2;
	public static final int DECRYPT_3DES_GZIP = 3;
	
	private static final int HEADER_SIZE = 16;
	
	private int mResponseCode = Integer.MIN_VALUE;
	private String mBody = "";
	private byte[] mPayload;
	
	public NdResponseDecoder(byte[] payload) {
		mPayload = payload;
	}

	public boolean decode() {
		// Replies shorter than the 16-byte header are rejected before any field is read.
		if (mPayload == null || mPayload.length < HEADER_SIZE) {
			return false;
		}
		
		byte[] code = new byte[4];
		
		System.arraycopy(mPayload, 2, code, 0, 4);
		mResponseCode = FormatTransfer.lBytesToInt(code);
				
		// A reply of exactly 16 bytes counts as success, with the code set and an empty body.
		int payloadLength = mPayload.length - HEADER_SIZE;		
		if (payloadLength <= 0) {
			return true;
		}
		
		byte encode = mPayload[1];
		byte[] buffer = null;
		// Unlike the request, the transform type is read from byte 0; an unknown type leaves
		// buffer null, so decode() returns false.
		switch (mPayload[0]) {
		case DECRYPT_RAW:
				buffer = new byte[payloadLength];
				System.arraycopy(mPayload, HEADER_SIZE, buffer, 0, payloadLength);
			break; 
			
		case DECRYPT_GZIP:
			buffer = decryptGzip(mPayload, HEADER_SIZE, payloadLength);
			break;
			
		case DECRYPT_3DES:			
			buffer = decrypt3Des(mPayload, HEADER_SIZE, payloadLength, encode);
			break;
			
		case DECRYPT_3DES_GZIP:
			payloadLength =  mPayload.length - HEADER_SIZE;
			buffer = decrypt3Des(mPayload, HEADER_SIZE, payloadLength, encode);
			// 3DES is undone first and then gzip; a failed decryption skips the gzip step.
			buffer = (buffer == null) ? null : decryptGzip(buffer, 0, buffer.length);
			break;
			
		default:
			break;
		}
		
		if (buffer != null) {				
			try {
				mBody = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		// Success depends only on a payload being recovered; the response code is judged by the
		// caller.
		return (buffer == null) ? false : true;
	}

	private static byte[] decryptGzip(byte[] payload, int start, int len) {
		if (payload  == null) {
			return null;
		}
		
    	try {
            ByteArrayInputStream bi = new ByteArrayInputStream(payload, start, len);        
            GZIPInputStream gzipIn = new GZIPInputStream(bi);                  		    
            
            byte[] buffer = new byte[1024];
            ByteArrayBuffer b = new ByteArrayBuffer(1024);
            
            // Reads in 1024-byte chunks until end of stream, so the output is not limited to the
            // chunk size.
            while(true){
            	int rc = gzipIn.read(buffer);
            	if(rc == -1){
            		break;
            	} else {
            		b.append(buffer , 0 , rc);
            	}
            }
            
            gzipIn.close();
            return b.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
    	return null;
	}
		
	private static byte[] decrypt3Des(byte[] payload, int start, int len, byte actid) {
		if (payload  == null) {
			return null;
		}
		
		byte[] key = new byte[] {};
		DESede des = new DESede(key);
		byte[] ivbytes = new byte[] {};
		
		try {
			return des.decrypt(ivbytes, payload, start, len);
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
		// Any decryption failure yields null, which makes decode() return false.
		return null;
	}

	public int getCode() {
		return mResponseCode;
	}
	
	public String getBody() {
		return mBody;
	}
}
