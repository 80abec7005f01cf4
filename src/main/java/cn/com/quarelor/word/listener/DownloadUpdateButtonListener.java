/*
 * Downloads an update package with HTTP GET and hands it to the system installer. update() starts
 * an AsyncHttpRequestTask bound to an ApkHttpRequestCallbacks. The callbacks write the body to app
 * storage and publish progress through the task. On completion they launch an install intent, or
 * the task shows a failure toast. A progress dialog in a shared field is shown before the request
 * and dismissed after it.
 */
package cn.com.quarelor.word.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;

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
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadUpdateButtonListener {

	private Context context;
	private String urlApk;
	
	/**
	 * Used by saveBuffered and reportProgress; set back to null once the task finishes.
	 */
	private ProgressDialog mDownloadProgressDialog;
	
	public DownloadUpdateButtonListener(Context context, String apkUrl) {
		this.context = context;
		this.urlApk = apkUrl;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Static, so it reaches the outer instance only through its callbacks.
	 */
	private static class AsyncHttpRequestTask<T> extends AsyncTask<String, Integer, T> {
		private AsyncHttpRequestCallbacks<T> callBacks;

		/**
		 * Lets processResponseInBackground reach publishProgress through getTask().
		 */
		public AsyncHttpRequestTask(AsyncHttpRequestCallbacks<T> requestCallbacks) {
			callBacks = requestCallbacks;
			callBacks.setTask(this);
		}

		@Override
		protected T doInBackground(String... uris) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			T result = null;

			// A transport failure yields null, which onPostExecute reports as a failed download.
			try {
				response = httpClient.execute(new HttpGet(uris[0]));
			} catch (Exception e) {
				return result;
			}

			if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
				result = callBacks.processResponseInBackground(response);
			}

			return result;
		}

		@Override
		protected void onPostExecute(T result) {
			// Uses the application context because this static class holds none; the callbacks
			// still receive the null.
			if (result == null) {
				Toast.makeText(MyApplication.getContext(), R.string.fail_download, Toast.LENGTH_SHORT).show();
			}
			callBacks.requestFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			callBacks.reportProgress(values[0]);
		}

		/**
		 * Widens the protected AsyncTask method so the callbacks can report progress.
		 */
		public void publishProgress(int progress) {
			super.publishProgress(progress);
		}
	}

	/**
	 * processResponseInBackground runs on the worker thread; requestFinished and reportProgress
	 * run on the UI thread, and reportProgress does nothing unless overridden.
	 */
	private static abstract class AsyncHttpRequestCallbacks<T> {
		AsyncHttpRequestTask<T> mTask = null;

		public AsyncHttpRequestTask<T> getTask() {
			return mTask;
		}

		public void setTask(AsyncHttpRequestTask<T> requestTask) {
			mTask = requestTask;
		}

		abstract T processResponseInBackground(HttpResponse response);

		abstract void requestFinished(T response);

		void reportProgress(int progress) {
		}
	}

	/**
	 * Inner, not static, so it can use the outer context and dialog.
	 */
	private class ApkHttpRequestCallbacks extends AsyncHttpRequestCallbacks<Boolean> {
		/**
		 * True only when the status is 200 and the copy throws nothing; the stream is closed
		 * either way.
		 */
		private boolean saveApkFile(HttpResponse response) {
			HttpEntity entity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();

			if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
				FileOutputStream fos = null;
				try {
					// World-readable so that the package installer can read the file
					fos = context.openFileOutput("WordPad_Android.apk", Context.MODE_WORLD_READABLE);
					saveBuffered(entity, fos);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
							fos = null;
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
			// 下载apk文件; a package that could not be saved is a failed download
			return saveApkFile(response) ? Boolean.TRUE : null;
		}
		
		@Override
		void reportProgress(int progress) {
			if (mDownloadProgressDialog != null) {
				mDownloadProgressDialog.setProgress(progress * mDownloadProgressDialog.getMax() / 100);
			}
		}

		@Override
		void requestFinished(Boolean response) {
			if (response != null && response.booleanValue()) {
				try {
					// 安装应用
					Intent intent = new Intent();
					// 执行动作
					String filePath = "file://" + context.getFilesDir().getAbsolutePath() + "/WordPad_Android.apk";
					intent.setAction(Intent.ACTION_VIEW);
					// NEW_TASK lets startActivity work from a context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 执行的数据类型
					intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		public void saveBuffered(HttpEntity entity, OutputStream outstream) throws IOException {
			InputStream instream = entity.getContent();
			if (instream != null) {
				if (entity.getContentLength() > Integer.MAX_VALUE) {
					throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
				}
				int totalBytes = 0;
				int currentPercent = 0;
				int prePercent = 0;
				int lenth = (int) entity.getContentLength();
				// The maximum is in kilobytes; an unknown length of -1 gives 0.
				mDownloadProgressDialog.setMax(lenth / 1024);
				// The buffer is a tenth of the body, e.g. 2,048,000 bytes gives 204,800; lengths
				// under 10, including unknown, use 4096.
				if (lenth >= 10) {
					lenth = lenth / 10;
				} else {
					lenth = 4 * 1024;
				}
				byte[] b = new byte[lenth];
				int len = 0;
				while ((len = instream.read(b)) != -1) {
					outstream.write(b, 0, len);
					totalBytes += len;
					if (entity.getContentLength() > 0) {
						currentPercent = (int) (100f * ((float) totalBytes / entity.getContentLength()));
						// Publishes only when the tens digit rises, e.g. a jump from 5 to 37
						// percent publishes 37 once and stores 3.
						if (currentPercent / 10 > prePercent) {
							getTask().publishProgress(currentPercent);
							prePercent = currentPercent / 10;
						}
					}
				}
				instream.close();
			}
		}
	}

	/**
	 * Replaces any dialog still shown; not cancelable during the download.
	 */
	private void showDownloadProgressDialog() {
		if (mDownloadProgressDialog != null) {
			mDownloadProgressDialog.dismiss();
		}
		mDownloadProgressDialog = new ProgressDialog(context);
		mDownloadProgressDialog.setMessage(context.getString(R.string.soft_updating));
		mDownloadProgressDialog.setCancelable(false);
		mDownloadProgressDialog.setIndeterminate(false);
		mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setProgress(0);
		mDownloadProgressDialog.show();
	}

	private void downLoadToUpdate() {
		// onPreExecute runs before doInBackground, so the dialog exists before saveBuffered uses
		// it.
		AsyncTask<String, Integer, Boolean> mUpdateLoadTask = new AsyncHttpRequestTask<Boolean>(new ApkHttpRequestCallbacks()) {
			@Override
			protected void onPreExecute() {
				// 设置下载进度对话框
				showDownloadProgressDialog();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// super shows any failure toast and runs requestFinished before the dialog goes.
				super.onPostExecute(result);
				if (mDownloadProgressDialog != null) {
					mDownloadProgressDialog.dismiss();
					mDownloadProgressDialog = null;
				}
			}
		};
		mUpdateLoadTask.execute(urlApk);
	}

	public void update() {
		downLoadToUpdate();
	}
}
