/*
 * Builds the request body and connection headers for a form-style upload. encode walks the given
 * UploadEntity values in order and writes "name=value" pairs joined by '&' into a byte buffer.
 * String values are written as UTF-8 text without URL encoding. byte[] values and File contents
 * are Base64 encoded without line breaks and then passed through URLEncoder. UploadEntity only
 * carries the field name, optional file name, encoding and content. encode reads only the name and
 * content.
 */
package com.tormelin.syncdata;

import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.util.file.FileUtil;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class UploadHelper {
    private static final String TAG_HYPHENS = "--";
    private static final String TAG_BOUNDARY = "AxKhTmLbOuNdArY12aX";
    private static final String TAG_END = "\r\n";
    
    private static final int LENGTH_BUFFER = 2048;
    
    /**
     * Builds a new map on each call, holding only a keep-alive Connection header.
     */
    public static HashMap<String,Object> getUploadHttpProperty(){
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Connection", "Keep-Alive");
        return headers;
    }
    
    /**
     * Joins the entities as "name=value" pairs separated by '&'.
     * byte[] and File content is Base64 encoded and then URL encoded.
     * @param args
     * @throws Exception
     */
    public static byte[] encode(UploadEntity... args) throws Exception {
        // The output is built in memory, so a File entity's whole contents are held in the buffer
        // at once.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            // A null or empty args array gives an empty byte array.
            if(args != null && args.length > 0){
                int i = 0;
                for(UploadEntity entity : args) {
                    // Null entities are skipped and do not count toward the separator.
                    if(entity != null)
                    {
                        String separator="";
                        // i counts the entities already written, so the first written pair has no
                        // '&'. For ("a","x") then ("b", bytes 1,2,3), the output is "a=x" followed
                        // by "&b=" and the URL-encoded form of "AQID".
                        if(i > 0){
                            separator="&";
                        }
                        Object content=entity.getContent();
                        // Content of any other type, or null, writes nothing and does not advance
                        // i. The next pair then gets no extra '&'.
                        if(content instanceof String || content instanceof byte[] || content instanceof File){
                            i ++;
                        }
                        if(content != null)
                        {
                            if(content instanceof String)
                            {
                                // String content goes in as raw UTF-8, so '&' or '=' inside it is
                                // not escaped.
                                output.write((separator+entity.formData +"=").getBytes("UTF-8"));
                                output.write(((String)content).getBytes("UTF-8"));
                            }
                            else if(content instanceof byte[])
                            {
                            	output.write((separator+entity.formData +"=").getBytes("UTF-8"));
                            	// NO_WRAP keeps the Base64 text on one line before it is
                            	// URL-encoded.
                            	byte[] base64=Base64.encode((byte[])content, Base64.NO_WRAP);
                            	String data=new String(base64, "UTF-8");
								output.write(URLEncoder.encode(data,"UTF-8").getBytes("UTF-8"));
                            }
                            else if(content instanceof File)
                            {
                            	output.write((separator+entity.formData +"=").getBytes("UTF-8"));
                            	try{
                            		File file=(File)content;
                            		// The file is read fully into memory. A read failure is
                            		// printed and rethrown, so no partial body is returned.
                            		byte[] buffer=FileUtil.getInputByteArray(file);
                            		byte[] base=Base64.encode(buffer, Base64.NO_WRAP);
                            		String base64=new String(base, "UTF-8");
                            		output.write(URLEncoder.encode(base64,"UTF-8").getBytes("UTF-8"));
                            	}
                            	catch(Exception e)
                            	{
                            		e.printStackTrace();
                            		throw e;
                            	}
                            }

                        }
                    }
                }
            }
            output.flush();
            return output.toByteArray();
        }catch(Exception ex){
            // Any failure is logged and rethrown to the caller. The finally block still closes the
            // buffer.
            ex.printStackTrace();
            throw ex;
        }finally{
            output.close();
        }
    }

    /**
     * A single form field to upload.
     */
    public static class UploadEntity{
        /**
         * Field name written before '='.
         */
        private String formData;
        private String fileName;
        /**
         * Set by every constructor, but encode does not read it.
         */
        private String encoding;
        /**
         * encode handles String, byte[] or File. Any other type is skipped.
         */
        private Object content;
        
        /**
         * Defaults the encoding to "UTF-8" and leaves fileName null.
         */
        public UploadEntity(String formData,Object content)
        {
        	encoding="UTF-8";
        	this.formData=formData;
        	this.content=content;
        }
        
        
        public UploadEntity(String formData,String fileName,Object content){
        	encoding="UTF-8";
        	this.formData=formData;
            this.fileName = fileName;
            this.content = content;
        }
        
        /**
         * Only this constructor lets the caller choose the encoding.
         */
        public UploadEntity(String formData,String fileName,Object content,String encoding){
        	this.formData=formData;
            this.fileName = fileName;
            this.content = content;
            this.encoding=encoding;
        }

        public String getFormData() {
			return formData;
		}


		public void setFormData(String formData) {
			this.formData = formData;
		}


		public String getFileName() {
            return fileName;
        }
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
        public Object getContent() {
            return content;
        }
        public void setContent(Object content) {
            this.content = content;
        }
        
        public String getEncoding() {
			return encoding;
		}


		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}
		
		
    }

    
}
