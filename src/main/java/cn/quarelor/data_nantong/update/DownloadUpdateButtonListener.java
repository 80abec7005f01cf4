/*
 * Downloads an APK from a given URL in the background, writes it to the app's files directory and
 * then opens the system package installer on it, showing a horizontal progress dialog throughout.
 * update starts an AsyncHttpRequestTask. Its onPreExecute shows the dialog. Its doInBackground
 * issues the GET and hands a 200 response to ApkHttpRequestCallbacks. Its onPostExecute toasts on
 * a null result, forwards to requestFinished and finally dismisses the dialog. Progress flows from
 * saveBuffered through the task's publishProgress to reportProgress, and all of these share the
 * one dialog field.
 */
package cn.quarelor.data_nantong.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.quarelor.data_nantong.model.AppContext;
import cn.quarelor.data_yancheng.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadUpdateButtonListener {

	private Context context;
	private String urlApk;

	public DownloadUpdateButtonListener(Context context, String urlApk) {
		this.context = context;
		this.urlApk = urlApk;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Shared by the outer class and the callbacks; it is null whenever no download dialog is
	 * showing.
	 */
	private ProgressDialog mDownloadProgressDialog = null;

	private void showDownloadProgressDialog() {
		// Dismissing any earlier dialog keeps only one on screen if update is called again.
		if (mDownloadProgressDialog != null) {
			mDownloadProgressDialog.dismiss();
		}
		mDownloadProgressDialog = new ProgressDialog(context);
		mDownloadProgressDialog.setMessage(context
				.getString(R.string.soft_updating));
		// Not cancelable, so the dialog stays until the task's onPostExecute dismisses it.
		mDownloadProgressDialog.setCancelable(false);
		mDownloadProgressDialog.setIndeterminate(false);
		mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setProgress(0);
		mDownloadProgressDialog.show();
	}

	/**
	 * Links the generic task to its response handling. mTask is set only by the
	 * AsyncHttpRequestTask constructor, so getTask returns null until the callbacks have been
	 * passed to a task.
	 */
	private static abstract class AsyncHttpRequestCallbacks<T> {
		AsyncHttpRequestTask<T> mTask = null;

		public AsyncHttpRequestTask<T> getTask() {
			return mTask;
		}

		public void setTask(AsyncHttpRequestTask<T> task) {
			mTask = task;
		}

		abstract T processResponseInBackground(HttpResponse response);

		abstract void requestFinished(T results);

		/**
		 * The default does nothing, so callbacks without a progress display can ignore updates.
		 */
		void reportProgress(int progress) {

		}

	}

	private class ApkHttpRequestCallbacks extends
			AsyncHttpRequestCallbacks<Boolean> {

		/**
		 * 保存Apk
		 */
		private boolean saveApkFile(HttpResponse response) {
			HttpEntity entity = response.getEntity();
			StatusLine status = response.getStatusLine();

			if (null != status && status.getStatusCode() == HttpStatus.SC_OK) {
				FileOutputStream fos = null;
				try {
					// openFileOutput writes into the directory returned by getFilesDir, which is
					// where requestFinished later points the installer.
					fos = context.openFileOutput("MobileProWork.apk",
							Context.MODE_WORLD_READABLE);
					saveBuffered(entity, fos);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != fos) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}

		@Override
		Boolean processResponseInBackground(HttpResponse response) {
			// a package that could not be saved is a failed download
			return saveApkFile(response) ? Boolean.TRUE : null;
		}

		@Override
		void requestFinished(Boolean results) {
			if (Boolean.TRUE.equals(results)) {
				try {
					// 安装最新的Apk
					Intent intent = new Intent();
					String uriString = "file://"
							+ context.getFilesDir().getAbsolutePath()
							+ "/MobileProWork.apk";
					intent.setAction(Intent.ACTION_VIEW);
					// NEW_TASK is required when starting an activity from a context that may not
					// be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(uriString),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context,
							"Update available, but failed to show alert dialog.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void saveBuffered(HttpEntity httpEntity, OutputStream outputStream)
			    throws IOException
			  {
			    InputStream inputStream = httpEntity.getContent();
			    if (inputStream != null)
			    {
			      // getContentLength is negative when the length is unknown. In that case max
			      // becomes 0, the buffer stays at 4096 bytes and no progress is ever published.
			      if (httpEntity.getContentLength() > Integer.MAX_VALUE)
			      {
			        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			      }


			      int contentLength = (int)httpEntity.getContentLength();
			      // The dialog's scale is in kilobytes, not bytes.
			      mDownloadProgressDialog.setMax(contentLength/1024);
			      
			      int bufferSize = 4096;
			      // The buffer is one tenth of the file. Example: 2,048,000 bytes gives max 2000
			      // and a 204,800-byte buffer. After 204,800 bytes are read, checked is 10 and
			      // decile 1 exceeds 0, so 10 is published. reportProgress then sets 2000*10/100 =
			      // 200.
			      if (contentLength >= 10)
			        bufferSize = contentLength/10;

			      byte[] buffer = new byte[bufferSize];
			      int size;
			      int lastReportedDecile = 0;
			      int totalRead = 0;
			      do
			      {
			        if ((size = inputStream.read(buffer))==-1)
			          break;
			        outputStream.write(buffer, 0, size);

			        totalRead += size;

			        if(contentLength > 0){
			        int checked = (int) (((float)(totalRead)/(float)contentLength) * 100);
			        
			        // Publishing only when the tens digit grows limits updates to at most ten per
			        // download, although a single read can skip several deciles.
			        if (checked / 10 > lastReportedDecile) {
					getTask().publishProgress(checked);
					lastReportedDecile = checked / 10;
				 }
			       }
			      } while (true);
			      inputStream.close();
			      
			    }
			  }

		@Override
		void reportProgress(int progress) {
			if (mDownloadProgressDialog != null) {
				int max = mDownloadProgressDialog.getMax();
				// Converts the published percentage back to the dialog's kilobyte scale.
				int value = max * progress / 100;
				mDownloadProgressDialog.setProgress(value);
			}
		}
	}

	private void downLoadToUpdate() {
		AsyncHttpRequestCallbacks<Boolean> callbacks = new ApkHttpRequestCallbacks();
		AsyncHttpRequestTask<Boolean> task = new AsyncHttpRequestTask<Boolean>(
				callbacks) {
			@Override
			protected void onPostExecute(Boolean result) {
				// super runs first, so the installer is started or the failure toast shown before
				// the dialog is dismissed.
				super.onPostExecute(result);
				if (null != mDownloadProgressDialog) {
					mDownloadProgressDialog.dismiss();
					mDownloadProgressDialog = null;
				}
			}

			@Override
			protected void onPreExecute() {
				showDownloadProgressDialog();
			}
		};
		task.execute(urlApk);
	}

	public void update() {
		downLoadToUpdate();
	}

	private static class AsyncHttpRequestTask<T> extends
			AsyncTask<String, Integer, T> {

		private AsyncHttpRequestCallbacks<T> callBacks;

		public AsyncHttpRequestTask(AsyncHttpRequestCallbacks<T> callBacks) {
			super();
			this.callBacks = callBacks;
			callBacks.setTask(this);
		}

		@Override
		protected T doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpRequestBase request = new HttpGet(params[0]);
			HttpResponse response = null;
			try {
				response = client.execute(request);
			} catch (Exception e) {
				// A network error yields null, which onPostExecute reports as a failed download.
				return null;
			}
			if (null != response && null != response.getStatusLine()
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return callBacks.processResponseInBackground(response);
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			if (null == result) {
				Toast.makeText(AppContext.getContext(), R.string.fail_download,
						Toast.LENGTH_SHORT).show();
			}
			callBacks.requestFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			callBacks.reportProgress(values[0]);
		}

		/**
		 * Exposes the protected AsyncTask.publishProgress to the callbacks object, which is not an
		 * AsyncTask subclass.
		 */
		public void publishProgress(int progress) {
			super.publishProgress(progress);
		}

	}

}
