/*
 * Opens a local PDF named by the "localPath" extra in a MuPDF-backed page reader, with the editing
 * controls inherited from BaseActivity hidden. The MuPDFCore created in prepare is shared through
 * ToolBox and wrapped in a MuPDFPageAdapter shown by readerView, and the seek bar jumps between
 * pages. A URL download path can also fetch a file, point fileObj at it and reload the reader on a
 * background task. toExpert writes the temp file out as a PDF, and onDestroy releases the core.
 */
package cn.quarelor.data_nantong.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.model.Page;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ExpertUtil;
import cn.com.quarelor.word.util.FileUtil;

import com.artifex.mupdflib.MuPDFCore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Simple Pdf
 */
@SuppressLint("NewApi")
public class SimplePdfActivity extends BaseActivity {
	private MuPDFCore core;
	private MuPDFPageAdapter adapter;
	private File downloadFile;
	public String trueJson;

	/**
	 * Hides every editing control so the screen is view-only, then opens the file named by the
	 * "localPath" extra. If opening throws, the screen says so and closes.
	 */
	@Override
	public void prepare() {
		// Reset to 0 here. addNewFile sets it to the adapter's page count, and toExpert passes it
		// on as the page count.
		total = 0;
		findViewById(R.id.select).setVisibility(
				View.GONE);
		findViewById(R.id.add_new).setVisibility(View.GONE);
		findViewById(cn.quarelor.data_yancheng.R.id.button3).setVisibility(View.GONE);
		findViewById(cn.quarelor.data_yancheng.R.id.button1).setVisibility(View.GONE);
		findViewById(cn.quarelor.data_yancheng.R.id.button2).setVisibility(View.GONE);
		findViewById(R.id.redo).setVisibility(View.GONE);
		findViewById(R.id.undo).setVisibility(View.GONE);
		findViewById(R.id.edit_move).setVisibility(
				View.GONE);
		findViewById(R.id.seperate_left).setVisibility(
				View.GONE);
		findViewById(R.id.seperate_right).setVisibility(
				View.GONE);
		String path = getIntent().getStringExtra("localPath");
		// the export reads the document's pages from here
		fileObj.setTempFile(path);

		try {
			core = new MuPDFCore(this, path);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "打开文件失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Shares the opened core through the ToolBox singleton so code outside this activity works
		// on the same document.
		ToolBox.getInstance().setPdfCore(core);
		adapter = new MuPDFPageAdapter(this, core);
		readerView.setAdapter(adapter);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
				// Only user drags move the page. Progress set from code is ignored, so page
				// changes do not loop back. The progress is the 1-based page number.
				if (arg2) {
					readerView.setDisplayedViewIndex(arg1 - 1);
				}
			}
		});

	}

	/**
	 * Back is consumed (returns true) and routed to onBack, which just finishes. Every other key
	 * goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			onBack();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void prepareToolBar() {

	}

	private void downLoad(final String pdfUrl) {
		// The file name is the last path segment of the URL, so a URL ending in /docs/a.pdf gives
		// "a.pdf".
		String[] names = pdfUrl.split("/");
		fileName = names[names.length - 1];
		// An existing downloadFile is reused without fetching. Otherwise an empty URL reports a
		// read error instead of starting a download.
		if (!downloadFile.exists()) {
			if (!TextUtils.isEmpty(pdfUrl)) {
				downloadTask = new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... arg0) {
						return FileUtil.downFile(pdfUrl, downloadFile);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							fileObj.setTempFile(downloadFile.getAbsolutePath());
							initPdf();
						} else {
							// A failed download deletes any partial file, so a later call does not
							// take the existing-file branch with it.
							if (downloadFile.exists()) {
								downloadFile.delete();
							}
							readError();
						}

					}

				};
				// Runs on the thread pool executor so it does not wait behind other AsyncTasks on
				// the default serial executor.
				downloadTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				readError();
		} else {
			fileObj.setTempFile(downloadFile.getAbsolutePath());
			initPdf();
		}

	}

	private void initPdf() {
		AsyncTask<Object, Void, Boolean> loadTask = new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object... arg0) {
				String path = fileObj.getTempFile();
				if (path.toLowerCase().endsWith(".true")) {
				}
				return doOpenPDF();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(SimplePdfActivity.this, "读取true文件失败",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// A document with one page or fewer shows "1/1". The adapter is rebuilt so
					// readerView picks up the newly opened core.
					total = core.countPages();
					if (total <= 1) {
						pageTextView.setText("1/1");
					}
					adapter = new MuPDFPageAdapter(SimplePdfActivity.this,
							core);
					readerView.setAdapter(adapter);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

						}
					}, 1000L);

				}

			}
		};
		loadTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private boolean doOpenPDF() {
		try {
			if (core == null) {
				core = new MuPDFCore(SimplePdfActivity.this,
						fileObj.getTempFile());
				ToolBox.getInstance().setPdfCore(core);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts the toast to the UI thread, so callers on any thread can report a failed read.
	 */
	private void readError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SimplePdfActivity.this, "读取true文件失败",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void addNewFile() {
		super.addNewFile();
		Page page = new Page();
		adapter.addItem(page);
		total = adapter.getCount();
		readerView.setDisplayedViewIndex(total - 1);
	}

	@Override
	protected void onDestroy() {
		// core stays null when opening failed in prepare, so the core is released only when one
		// was created.
		super.onDestroy();
		if (core != null)
			core.onDestroy();
	}

	/**
	 * Copies the "value" string of each comment object into personalComments. A null or empty
	 * array leaves the field as it was, and a JSON error partway through leaves the later entries
	 * null.
	 */
	private void getPersonalComments(JSONArray comments) {
		if (comments != null && comments.length() > 0) {
			try {
				personalComments = new String[comments.length()];
				for (int i = 0; i < comments.length(); i++) {
					personalComments[i] = comments.getJSONObject(i)
							.getString("value");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toExpert(String dir, boolean isNew) {
		String targetFile;
		if (isNew)
			targetFile = dir + File.separator + fileObj.getFileTitle() + ".pdf";
		else {
			targetFile = dir + File.separator + System.currentTimeMillis()
					+ ".pdf";
		}
		ExpertUtil.generatePdf(fileObj.getTempFile(), targetFile, total);
		return targetFile;
	}

}
