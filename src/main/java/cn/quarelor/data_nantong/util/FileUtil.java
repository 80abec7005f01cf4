/*
 * Local file helpers for downloading and storing data. downFile first recreates an empty target
 * with createFile, then opens a GET stream with getInputStreamFromURL and copies it with
 * writeStreamToFile, returning true only when all three succeed. Other methods write or read text,
 * and parse an offline-data list JSON file into OffLineDownloadModel with Jackson. Failures are
 * mostly printed and turned into false, null or an empty result rather than thrown.
 */
package cn.quarelor.data_nantong.util;

import cn.quarelor.data_nantong.model.OffLineDownloadModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;

public class FileUtil {
	
	/**
	 * mkdirs also creates any missing parent folders, e.g. a/b/c when only a exists.
	 */
	public static void createFolder(String folder){
		File file = new File(folder);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	/**
	 * <p>Description: [创建文件]</p>
	 */
	public static boolean createFile(String fileName,String folder)
	{
		boolean destFile = false;
		//检测文件路径文件夹是否存在
		createFolder(folder);
		File file = new File(folder, fileName);
		// An existing file is deleted first, so the caller always starts from an empty file;
		// returns false if creation fails or throws.
		if(file.exists()){
			file.delete();
		}
		try {
			destFile = file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return destFile;
	}
	
	/**
	    * 写入文本到文件  
	    * @param filePath
	    * @param result
	    * @throws IOException
	    */
	    public static void writeStringToFile(String filePath,String result) throws IOException {
	        BufferedReader reader = null;
	        PrintWriter writer = null;
	        try {
	            reader = new BufferedReader(new StringReader(result));
	            writer = new PrintWriter(new FileOutputStream(filePath));
	            String tempStr = null;
	            // Each line is rewritten with println, so line endings become the platform
	            // separator and a final line break is always added, even if the input had none.
	            while ((tempStr = reader.readLine())!= null) {
	                System.out.println(tempStr);
	                writer.println(tempStr);
	            }
	        } finally {
	            if (reader != null) {
	                reader.close();
	            }
	            if (writer != null) {
	                writer.close();
	            }
	        }
	    }
	    /**
	     * 从文件中读取文本（逐字符输出到日志，返回空字符串）
	     * @param filePath
	     * @return
	     * @throws IOException
	     */
	    public static String readStringFromFile(String filePath) throws IOException {
	        FileInputStream fis = null;
	        StringBuffer sb = new StringBuffer();
	        try
	        {
	        	fis = new FileInputStream(filePath);
		        if(fis != null) {
		        	// Bytes are decoded as GB2312 and each character is sent to the error log on
		        	// its own; nothing is collected, so the method always returns an empty string.
		        	InputStreamReader inputreader = new InputStreamReader(fis, "GB2312");
		        	for (;;) {
		            int ch = inputreader.read();
		            if (ch == -1)
		                break;
		            LogUtil.showErrorLog(""+(char)ch);
		        }
		        }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }finally {
                if (fis != null) {
                    fis.close();
                }
            }
	        return "";
	    }
	    public static String readStringFromInputStream(InputStream inputStream) throws IOException {
	        BufferedReader reader = null;
	        StringBuffer result = new StringBuffer("");
	        try {
	            // Uses the platform default charset; lines are appended with no separator, so "a"
	            // and "b" on two lines come back as "ab".
	            reader = new BufferedReader(new InputStreamReader(inputStream));
	            String tempStr = null;
	            while ((tempStr = reader.readLine())!= null) {
	                System.out.println(tempStr);
	                result.append(tempStr);
	            }
	        } finally {
	            if (reader != null) {
	                reader.close();
	            }
	        }
	        return result.toString();
	    }
	    /**
	     * 
	     * <p>Description: [根据url下载并储存到本地]</p>
	     */
	    public static boolean downFile(String url ,String dirPath,String fileName){
	    	boolean success = false;
	    	InputStream in = null;
	    	try {
	    		// createFile deletes any old copy first, so the download always writes into a
	    		// fresh empty file; if it cannot be created, no request is made.
	    		if(createFile(fileName, dirPath)){
	    			in = getInputStreamFromURL(url);
	    			if(in != null){
				    	File file = writeStreamToFile(dirPath, fileName, in);
			    		if(file != null){
			    			success = true;
			    		}
	    			}
	    		} else {
	    			// 文件创建失败时不下载，按失败返回
	    			success = false;
	    		}
	    	} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    	return success;
	    }
	    /**
	     * Copies in 1024-byte chunks until read returns -1, so a 2500-byte body takes reads of
	     * 1024, 1024 and 452 bytes; returns null if any step throws.
	     */
	    private static File writeStreamToFile(String path,String fileName, InputStream in){
	         File file =null;
	         try {
	             file =  new File(path,fileName);
	             FileOutputStream fout = new FileOutputStream(file);  
	             byte[] buffer = new byte[1024];  
	             int count = 0;  
	             BufferedInputStream bufferedInput = new BufferedInputStream(in); 

	             while((count = bufferedInput.read(buffer))!=-1){ 
	            	 fout.write(buffer, 0, count); 
	             } 

	             bufferedInput.close(); 
	             fout.close();  
	         } catch (Exception e) {
	             e.printStackTrace();
	             // a copy that broke off is no file
	             file = null;
	         }
	         return file;
	    }
		/**
		 * 
		 * @param url
		 * @return
		 */
		public static InputStream getInputStreamFromURL(String url){ 
			InputStream in = null;
			HttpURLConnection urlConn = null;
	        try { 
	        	URL urlObj = new URL(url); 
				urlConn = (HttpURLConnection) urlObj.openConnection();
				// Waits up to 5 s to connect and 60 s between reads; any status other than 200, or
				// any IO failure, yields null.
				urlConn.setConnectTimeout(5000);
				urlConn.setReadTimeout(60000);
				urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				int code = urlConn.getResponseCode();
				if(code == 200){
					urlConn.connect();
					in = urlConn.getInputStream();
				} 
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	        return in;
	    }
		
		/**
		 * <p>Description: [从json文件读取并解析离线数据下载列表]</p>
		 */
		public static OffLineDownloadModel getOfflineDataFromFile(String fileName) throws Exception{
			OffLineDownloadModel data = null;
			try {
				ObjectMapper mapper = new ObjectMapper();
				// Any read or mapping error is swallowed, so callers get null rather than an
				// exception despite the throws clause.
				data = mapper.readValue(new File(fileName), OffLineDownloadModel.class);
			} catch (Exception e) {
			}
			return data;
		}
}
