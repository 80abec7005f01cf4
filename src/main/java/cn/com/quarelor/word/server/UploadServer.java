/*
 * Serves one HTML page through NanoHTTPD, which calls serve for each request: without a "filepath"
 * parameter it returns a multipart upload form, and with one it copies the uploaded file to
 * temp/temp.pdf under TrueManager.getBasePath() and then notifies the listener. serverStart and
 * serverStop wrap NanoHTTPD's own start and stop.
 */
package cn.com.quarelor.word.server;

import cn.com.quarelor.word.listener.UpLoadListener;
import cn.com.quarelor.word.util.TrueManager;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 类描述：服务器
 * 
 */
public class UploadServer extends NanoHTTPD {
	/**
	 * Set once in the constructor; onSuccess is called after each completed copy.
	 */
	private UpLoadListener listener;

	public UploadServer(int port, UpLoadListener listener) {
		super(port);
		this.listener = listener;
	}

	@Override
	public NanoHTTPD.Response serve(String uri, NanoHTTPD.Method method,
			Map<String, String> headers, Map<String, String> parms,
			Map<String, String> files) {
		FileOutputStream fos;
		String title = "";
		String msg = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><h1>" + title + "";
		// The form's file input is named "filepath", so this key is present only when the form is
		// submitted; any other request gets the form back.
		if (parms.get("filepath") == null) {
			msg += "<form action='?' method=\"post\" enctype=\"multipart/form-data\"> <input  type=\"file\" name=\"filepath\" /> <input  type=\"submit\" value=\"\ufffd\ufffd\u02bc\ufffd\u03f4\ufffd\" /></form>";
		} else {
			// In this NanoHTTPD API, files maps each upload field to the path of the temporary
			// copy the server saved.
			File file = new File(files.get("filepath"));
			if (file.exists()) {
				title = "";
				msg = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>"
						+ "<h1>"
						+ title 
						+""
								+ "";
				File baseFile = TrueManager.getBasePath();
				File folder = new File(baseFile.getAbsolutePath()
						+ File.separator + "temp");
				// The return value is ignored, so an already existing folder is not an error.
				folder.mkdir();
				File filePath = new File(folder.getAbsoluteFile()
						+ File.separator + "temp.pdf");
				// Every upload is written to the same temp.pdf, so only the most recent upload is
				// kept.
				if (filePath.exists()) {
					filePath.delete();
				}
				try {
					filePath.createNewFile();
					InputStream fileInputStream = new FileInputStream(file);
					byte[] buffer = new byte[2048];
					fos = new FileOutputStream(filePath);
					int length;
					while ((length = fileInputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
					fos.flush();
					fileInputStream.close();
					fos.close();
					// Reached only after both streams are closed; any exception is printed
					// instead, the listener is skipped and the page is still returned.
					listener.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				title = "";
				msg = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>"
						+ "<h1>"
						+ title 
						+""
								+ "";
			}
		}
		msg += "</body></html>\n";
		return new NanoHTTPD.Response(msg);
	}

	public void serverStart() {
		try {
			// start binds the port given to the constructor; an IOException is only printed, so
			// the caller is not told that starting failed.
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void serverStop() {
		stop();
	}

	public void getIp() {
	}
}
