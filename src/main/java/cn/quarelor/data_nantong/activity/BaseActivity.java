/*
 * Runs a page-based document editor built around a MuPDFReaderView, which takes drawing, text,
 * pictures and voice records, and a CordovaWebView that loads a local form-check page and calls
 * back through the "AOS" JavaScript bridge. onCreate reads the launch intent and sets up the
 * ToolBox singleton: shape cache, mode, folder and text paint. It then builds views, dialogs and
 * the reader, and finally calls the subclass's prepare. Form components in shape cache 0 are
 * checked, formatted and filled by injected scripts whose results return through
 * @JavascriptInterface methods and refresh the reader on the UI thread. The back key saves all
 * pages in the background before the subclass's onBack runs, and onDestroy stores form and paper
 * JSON in C.
 */
package cn.quarelor.data_nantong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.adapter.RecordMoreAdapter;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ExpertListener;
import cn.com.quarelor.word.listener.MoveImageInitListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.RecordModel;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.ReaderView;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;
import cn.com.quarelor.word.widget.TwRecordDialogBuilder;
import cn.quarelor.data_nantong.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply prepare, which runs at the end of onCreate, and onBack, which runs after the
 * back-key save outside MODE_TODO. The activity is itself the listener that the reader, the tool
 * dialogs and the attachment code call back into, and it is the CordovaInterface for the embedded
 * web view.
 */
public abstract class BaseActivity extends Activity implements CombineListener,View.OnClickListener,NativeComponentAddInterf, CordovaInterface,MoveImageInitListener,AttachDataListener {
    /**
     * Holds the page counter and page buttons; showBar hides it when it collapses the slide bar,
     * and its touch listener stops touches from reaching the reader.
     */
    protected RelativeLayout pagerBar;
    private LinearLayout topBar;
    public enum FileType {
    }
    /**
     * Set by takeVideo; while it is true, onStop does not force the screen to finish.
     */
    private boolean isToAttach = false;
    protected boolean isDelAttachs = true;
    /**
     * Toolbar views carry one of these values as their Integer tag, and onToolBarClick switches on
     * that tag to choose the action.
     */
    private static final int PAN_SETTING_ID = 1;
    private static final int PIC_ID = 2;
    private static final int RECORD_ID = 3;
    private static final int EARSE_SETTING_ID = 4;
    private static final int TEXT_SETTING_ID = 5;
    private static final int CLEAN = 6;
    private static final int SHARE = 7;

    private static final int READ_MOVE = 16;
    private static final int WEBVIEW = 10;
    private static final int UPLOAD = 24;
    private static final int DELETE_PAGE = 25;
    private static final int FACTOR = 5;
    /**
     * Returned to page scripts by getFileName.
     */
    protected String fileName;
    /**
     * Overlay for a picture being moved; its visibility is what isShowing and showImage report,
     * showMoveView shows it and combine hides it again.
     */
    private MoveImageView picImageView;
    /**
     * Shows "current/total"; changeListener parses the part before the slash to tell whether the
     * page really changed.
     */
    protected TextView pageTextView;
    /**
     * Page count taken from the reader's adapter on each page change and used as the seek bar
     * maximum.
     */
    protected int total;
    /**
     * Cancelled with interruption and cleared by clearDialogs when the screen is destroyed.
     */
    protected AsyncTask<Void, Void, Boolean> downloadTask;

    /**
     * Dialogs built lazily on first use and reused after that; clearDialogs dismisses and nulls
     * each one so nothing stays attached to a destroyed window.
     */
    private Dialog pickDialog, saveDialog, pickDialogBig, textPickDialog,
            picPickDialog, earsePickDialog, shareDialog, deletePageDialog,
            attacListdialog;
    /**
     * Non-cancelable progress dialog built in onCreate for subclasses to show while sending.
     */
    protected Dialog opendDialog;
    protected MuPDFReaderView readerView;
    /**
     * Produces the paper JSON and form (flow) JSON; used by the temp save button, the back-key
     * save, onDestroy and getFormJson.
     */
    private TrueManager trueManager;
    private LinearLayout attach_container;
    private TwRecordDialogBuilder recordBuilder;
    private AttachObject selectedAttach;
    private boolean earsed;
    /**
     * Reader mode remembered when select is switched on, so that switching select off restores it.
     */
    private ReaderView.Mode lastMode;
    /**
     * Copy of fileObj's mode taken in onCreate; it decides whether the back key closes the screen
     * after saving.
     */
    private int mMode;
    private PopupWindow mobilePopupWindow;
    protected FileObject fileObj;
    /**
     * Play/delete/cancel popup for a record; recordMoreItemListener and recordListener dismiss it.
     */
    protected PopupWindow recordMoreWindow;
    private TranslateAnimation popDownAnimation;
    private TranslateAnimation popUpAnimation;
    private LinearLayout slideBar;
    private ArrayAdapter<String> commentAdapter;
    private PopupWindow commentsWindow;
    protected String[] personalComments;

    /**
     * uploadType and uploadState are written into the "other" object by getRequestUploadOtherJson.
     */
    protected String uploadType;
    protected String uploadState;
    private String fjArrayStr;
    /**
     * Web view inside the process popup; when the popup is dismissed it is asked for its values
     * through cdv_getvalues.
     */
    private WebView operationWebView;

    /**
     * Component targeted by the last call to formatUrl, formatVerify or valueFormat. The
     * JavaScript callbacks getComponentUrl, getVerifyformat, getValueFormat and getFormatEval all
     * read it, so each injected script works on this one component, and a second request before
     * the first answers would retarget them.
     */
    private NativeComponent component;
    /**
     * Loaded into the operation web view 500 ms after the popup content is built.
     */
    private String processUrl;
    private PopupWindow popupWindow;
    boolean flag;
    protected String headText;
    private Bitmap picBitmap;
    /**
     * JSON text that the temp save button parses and extends, and from which
     * getRequestUploadOtherJson reads the "other" object.
     */
    public String detailInfoJson;
    /**
     * One shared player for record playback; recordListener drives it, and finish stops and
     * releases it.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Picture path set by onActivityResult and consumed by addInitMoveImage, which clears it after
     * drawing so a repeated call does nothing.
     */
    private String imagePathAdd;
    /**
     * Set only in MODE_TODO, to the file id as text; it is the base for record file paths and for
     * saveAllPage, and otherwise stays null.
     */
    protected String currentFolder;
    private CordovaWebView webView;
    /**
     * Created during field initialisation on the thread that constructs the activity, so posted
     * runnables run there.
     */
    protected Handler handler = new Handler();
    /**
     * Handed to Cordova plugins by getThreadPool and shut down in onDestroy; threads grow on
     * demand and are reused.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Plugin registered through setActivityResultCallback or the plugin form of
     * startActivityForResult.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Called once, at the end of onCreate, when the reader, the web view, the dialogs and
     * trueManager already exist.
     */
    public abstract void prepare();

    /**
     * Closes the comments popup on any pick; the picked position is not used.
     */
    private AdapterView.OnItemClickListener commentListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            commentsWindow.dismiss();
        }
    };

    /**
     * Guards the save in onDestroy. The back key, the back button and finish set it to true, and
     * from then on onDestroy does not write the JSON to C again.
     */
    protected boolean isHaveSaved = false;
    /**
     * Hook called with the new page number on every real page change; it does nothing here.
     */
    public void showRecords(int pageNum) {

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view);
        ShapeCache shapeCache = new ShapeCache();
        ToolBox.getInstance().setShapeCache(shapeCache);


        Intent intent = getIntent();
        try {
            // getStringExtra returns null when the extra is absent; the catch only covers a thrown
            // exception, in which case pdfName keeps its "" default.
            pdfName = intent.getStringExtra("pdfName");
        } catch (Exception e) {

        }
        flag = false;
        fileObj = (FileObject) intent.getSerializableExtra("fileobj");

        // Defaults to false; when the intent sets it, the setUploadFJ hook receives "1".
        boolean isAttachEdit = intent.getBooleanExtra("action_attach_edit", false);
        if (isAttachEdit) {
            setUploadFJ("1");
        }
        // From here on, fileObj is the object constructed with 4, an empty string and pdfName, and
        // its mode, file id, title and folder id are read from that object.
        fileObj = new FileObject(4, "", pdfName);
        mMode = fileObj.getMode();
        // Only in MODE_TODO does the folder become the file id; in every other mode ToolBox
        // receives a null folder and folder name.
        if (mMode == FileObject.MODE_TODO) {
            currentFolder = String.valueOf(fileObj.getFileId());
        }
        ToolBox.getInstance().setMode(fileObj.getMode());
        ToolBox.getInstance().setCurrentFolder(currentFolder);
        ToolBox.getInstance().setCurrentFolername(currentFolder);
        // Found before any page change, because changeListener sets its progress and maximum.
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Restores the saved bold choice. A missing or empty preference reads as "false", and
        // Boolean.parseBoolean is true only for "true" in any case; setTextBold writes the value
        // back.
        setTextBold(Boolean.parseBoolean(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold")) ? "false" : DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold")));
        initView();
        initData();
        createMobileSetPopWindow();
        TextView titleView = (TextView) findViewById(R.id.file_name);
        titleView.setText(fileObj.getFileTitle());
        trueManager = new TrueManager();
        // The reader reports picture merging through this activity and page turns through
        // changeListener, and it fills the canvas layout.
        readerView = new MuPDFReaderView(this);
        readerView.setCombineListener(this);
        readerView.setPageChangeListener(changeListener);
        ((LinearLayout) findViewById(R.id.canvas)).addView(readerView);
        opendDialog = new TwDialogBuilder(this).setTitle(R.string.reminder)
                .setMessage("正在发送中...").setRotate().setCancelable(false)
                .create();
        // Runs last, so subclass set-up can use the reader, trueManager and the web view.
        this.prepare();
        // The temp save button appears only when the file object has a non-empty folder id.
        if (!TextUtils.isEmpty(fileObj.getFolderId())) {
            this.findViewById(R.id.btn_temp_save).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up bars and overlays, wires the button listeners and the record popup, calls the
     * prepareToolBar hook, then configures the Cordova web view.
     */
    private void initView() {
        this.initBiggerView();
        pagerBar = (RelativeLayout) findViewById(R.id.pageBar);
        topBar = (LinearLayout) findViewById(R.id.topBar);
        // Swallow touches so they do not reach the reader underneath
        pagerBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        pageTextView = (TextView) pagerBar.findViewById(R.id.page_title);
        // Temp save parses detailInfoJson, adds "truepaper" and "trueform", and writes the whole
        // object to a file named after the folder id under TrueManager's base path. A JSON or IO
        // failure is only printed, and nothing is written.
        findViewById(R.id.btn_temp_save).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            JSONObject resultJson = new JSONObject(detailInfoJson);
                            resultJson.put("truepaper", trueManager.getWriteJson(String.valueOf(fileObj.getFileId()), false, true));
                            resultJson.put("trueform", trueManager.saveTrueFlowJson());
                            FileUtil.writeStringToFile(TrueManager.getBasePath().getAbsolutePath(), String.valueOf(fileObj.getFolderId()), resultJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
        picImageView = (MoveImageView) findViewById(R.id.move_image);
        // The popup of a recording: play, delete, cancel
        ListView recordMoreList = new ListView(this);
        recordMoreList.setAdapter(new RecordMoreAdapter(this));
        recordMoreList.setOnItemClickListener(recordMoreItemListener);
        // 160 dp wide and as tall as its rows; the last argument makes the popup focusable.
        recordMoreWindow = new PopupWindow(recordMoreList, DisplayUtil.convertDIP2PX(160),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        attach_container = (LinearLayout) findViewById(R.id.attach_container);
        attach_container.setOnClickListener(attachContainerListener);
        // Undo, redo, back and select go to biggerBtnListener; add, previous and next go to
        // pageBarListener.
        findViewById(R.id.undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.redo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.back).setOnClickListener(biggerBtnListener);
        findViewById(R.id.select).setOnClickListener(biggerBtnListener);
        findViewById(R.id.add_new).setOnClickListener(pageBarListener);
        findViewById(R.id.page_left).setOnClickListener(pageBarListener);
        findViewById(R.id.page_right).setOnClickListener(pageBarListener);

        prepareToolBar();

        // Zoom starts zoomed out with a wide viewport, and the cache is not used, so the form page
        // is always reloaded from the assets. Config.init reads the Cordova configuration, and the
        // activity is exposed as "AOS" so page scripts can call the @JavascriptInterface methods.
        webView = (CordovaWebView) findViewById(R.id.webview);
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        Config.init(this);
        webView.addJavascriptInterface(this, "AOS");
    }

    /**
     * Called through OPENED on the UI thread. It hides undo, redo, select, eraser and temp save,
     * and clears needFinishForce so onStop will not finish the screen.
     */
    private void initHasDoneView() {
        needFinishForce = false;
        this.findViewById(R.id.undo).setVisibility(View.GONE);
        this.findViewById(R.id.redo).setVisibility(View.GONE);
        this.findViewById(R.id.select).setVisibility(View.GONE);
        this.findViewById(cn.quarelor.data_yancheng.R.id.earse).setVisibility(View.GONE);
        this.findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
    }

    /**
     * Hook called from initView after the bars exist; empty here.
     */
    public void prepareToolBar() {

    }


    /**
     * Asks the reader to prepare a new page. add_new uses it, and onActivityResult uses it before
     * a picked or captured picture is drawn.
     */
    public void addNewFile() {
        readerView.prepareAddNew();
    }

    private void initBiggerView() {

    }


    /**
     * Builds the page-delete confirmation; OK deletes whichever page the reader is showing at the
     * time it is pressed.
     */
    private void initData() {
        deletePageDialog = new TwDialogBuilder(this)
                .setTitle(R.string.reminder).setMessage("确定删除该页?")
                .setPositiveButton(cn.quarelor.data_yancheng.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        readerView.deletePage(readerView.getDisplayedViewIndex());
                    }
                }).setNegativeButton(cn.quarelor.data_yancheng.R.string.cancel, null).create();
    }
 @Override
        protected void onResume() {
            super.onResume();
            webView.loadUrl("file:///android_asset/form-check.html");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Cordova page events are matched by id, but every branch is empty and the data is returned
     * unchanged.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageStarted".equals(id)) {
        } else if ("onPageFinished".equals(id)) {
        } else if ("onReceivedError".equals(id)) {

        }
        return data;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        threadPool.shutdown();
        webView.handleDestroy();
        if (!isHaveSaved) {
            isHaveSaved = true;
            C.trueform = trueManager.saveTrueFlowJson().toString();
            try {
                C.trueJson = trueManager.getWriteJson(String.valueOf(fileObj.getFileId()), false, true).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        readerView.clear();
        clearDialogs();
    }

    /**
     * Each dialog or popup is dismissed and nulled, so a later lazy build creates a fresh one, and
     * the pending download task is cancelled with interruption.
     */
    private void clearDialogs() {
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (pickDialog != null) {
            pickDialog.dismiss();
            pickDialog = null;
        }
        if (pickDialogBig != null) {
            pickDialogBig.dismiss();
            pickDialogBig = null;
        }
        if (textPickDialog != null) {
            textPickDialog.dismiss();
            textPickDialog = null;
        }
        if (picPickDialog != null) {
            picPickDialog.dismiss();
            picPickDialog = null;
        }
        if (earsePickDialog != null) {
            earsePickDialog.dismiss();
            earsePickDialog = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (deletePageDialog != null) {
            deletePageDialog.dismiss();
            deletePageDialog = null;
        }
        if (opendDialog != null) {
            opendDialog.dismiss();
            opendDialog = null;
        }
        if (attacListdialog != null) {
            attacListdialog.dismiss();
            attacListdialog = null;
        }
        if (mobilePopupWindow != null) {
            mobilePopupWindow.dismiss();
            mobilePopupWindow = null;
        }
        if (recordMoreWindow != null) {
            recordMoreWindow.dismiss();
            recordMoreWindow = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * True while the moving-picture overlay is visible, which is when a picture is detached from
     * its page.
     */
    @Override
    public boolean isShowing() {
        return picImageView.getVisibility() == View.VISIBLE;
    }

    /** The moved picture goes back onto its page. */
    @Override
    public boolean combine() {
        picImageView.setVisibility(View.GONE);
        // The reader is redrawn after the overlay hides so the picture shows on the page again.
        readerView.refreshAll();
        return true;
    }

    @Override
    public void editChange(int left, int top, int right, int bottom) {
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * The size is used both as the text size and as the stroke width, and is stored as a float
     * string, for example 24 becomes "24.0".
     */
    @Override
    public void setTextSize(float textSize) {
        ToolBox.getInstance().getTextPaint().setTextSize(textSize);
        ToolBox.getInstance().getTextPaint().setStrokeWidth(textSize);
        // The text preferences are keyed by the text tool's name, as they are read back.
        DisplayUtil.putPrefs(ToolBox.ToolName.TEXT + "_width",
                textSize + "");
    }

    /**
     * The colour is stored as a signed decimal string, for example 0xFFFF0000 becomes "-65536".
     */
    @Override
    public void setTextColor(int color) {
        ToolBox.getInstance().getTextPaint().setColor(color);
        DisplayUtil.putPrefs(ToolBox.ToolName.TEXT + "_color", color
                + "");
    }

    @Override
    public void setTextBold(boolean flag) {
        if (flag) {
            Paint textPaint = ToolBox.getInstance().getTextPaint();
            textPaint.setTypeface(Typeface.create("System", Typeface.BOLD));
            textPaint.setFakeBoldText(true);
        } else {
            Paint textPaint = ToolBox.getInstance().getTextPaint();
            textPaint.setTypeface(Typeface.create("System", Typeface.NORMAL));
            textPaint.setFakeBoldText(false);
        }

        DisplayUtil.putPrefs(ToolBox.ToolName.TEXT + "_bold",
                flag + "");
    }

    private void setTab(int tabId) {

    }

    /**
     * Returns "" here. expertDialog calls it off the UI thread with isATemp true when a listener
     * waits for the path.
     */
    public String toExpert(String path, boolean isATemp) {
        return "";
    }

    /**
     * Shows a non-cancelable spinner and runs toExpert in an AsyncTask. On completion the spinner
     * is dismissed and the resulting path goes to the listener, or a success toast appears when
     * there is none.
     */
    private void expertDialog(final String path, final ExpertListener backTask) {
        final Dialog expertDialog = new TwDialogBuilder(BaseActivity.this)
                .setTitle(R.string.to_expert).setMessage(R.string.experting)
                .setRotate().setCancelable(false).create();
        expertDialog.show();
        AsyncTask<Object, Void, String> expertTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return null != backTask ? toExpert(path, true) : toExpert(
                        path, false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                expertDialog.dismiss();
                if (null != backTask) {
                    backTask.back(result);
                } else {
                    Toast.makeText(BaseActivity.this, "导出成功",
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
        expertTask.execute();
    }

    /**
     * Invoked by the first item of the share dialog; empty here.
     */
    private void expert() {

    }

    private void cleanDraw() {
        readerView.cleanDraw();
    }

    /**
     * Does nothing when RecordUtil has no temp path. Otherwise the camera writes to that file and
     * answers with request code 3023.
     */
    protected void doTakePhoto() {
        String path = RecordUtil.tempPicPath();
        if (null != path) {
            Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File picFile = new File(path);
            Uri uri = Uri.fromFile(picFile);
            picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(picIntent, 3023);
        }
    }

    /**
     * Any app that serves image content types can answer this picker.
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Answers with request code 3021. If no app can handle the picker, the exception is swallowed
     * and nothing happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Returns null when the provider gives no cursor or the cursor has no first row; otherwise
     * returns the first row's data column.
     */
    public String getPath(Uri uri) {
        // A gallery item's file path from the media store
        android.database.Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3022 passes this check whatever the result code is; the switch then falls to
        // default for it.
        if (resultCode == Activity.RESULT_OK || requestCode == 3022) {
            switch (requestCode) {
                case 3021:
                case 3023:
                    // The reader prepares a new page before the path is resolved and the picture
                    // is decoded and drawn.
                    addNewFile();
                    if (null != data && null != data.getData()) {
                        Uri uri = data.getData();
                        String start = "file:///";
                        // Other URI schemes are resolved through the media store (getPath).
                        if (uri.toString().startsWith(start)) {
                            imagePathAdd = uri.getPath();
                        } else {
                            imagePathAdd = getPath(uri);
                        }
                    } else {
                        // The camera can return no data when EXTRA_OUTPUT is given. In that
                        // case the image is read from the temp path that doTakePhoto passed to it.
                        imagePathAdd = RecordUtil.tempPicPath();
                    }
                    addInitMoveImage();
                    break;
                case 3024:
                    // Request 3024 carries the text to use as header text in its "text" extra.
                    headText = data.getStringExtra("text");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showText(int x, int y, final int viewWidth, final int viewHeight,
                         final float[] points, String text) {
        // 输入文字后放在拖出的框中：框的左上角(页面坐标)和大小
        final EditText editor = new EditText(this);
        editor.setText(text);
        new AlertDialog.Builder(this).setTitle(R.string.font_setting).setView(editor)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextTool tool = (TextTool) ToolBox.getInstance().getCurrentTool();
                        readerView.drawText(tool.setText(editor.getText().toString(), points[0], points[1],
                                ToolBox.getInstance().getTextPaint().isFakeBoldText(), viewWidth, viewHeight, "", 0, 0));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void showMoveView(MoveImage moveImage) {
        picImageView.setVisibility(View.VISIBLE);
        picImageView.initLocation(moveImage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks the state as saved so that onDestroy does not also write C. A back press while
            // the save dialog is still showing is swallowed.
            isHaveSaved = true;
            if (null != saveDialog && saveDialog.isShowing()) {
                return true;
            }
            saveDialog = new TwDialogBuilder(BaseActivity.this)
                    .setTitle(R.string.to_save).setMessage(R.string.saving)
                    .setRotate().setCancelable(false).create();
            saveDialog.show();
            AsyncTask<Object, Void, Object> saveTask = new AsyncTask<Object, Void, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // Every page is saved for currentFolder off the UI thread; the dialog and
                    // onBack are handled in onPostExecute on the UI thread.
                    trueManager.saveAllPage(currentFolder);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // In mode 4 the screen may already be closed and its dialogs cleared.
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                    if (mMode != FileObject.MODE_TODO) {
                        onBack();
                    }
                }
            };
            saveTask.execute();
            // Outside mode 4 the key is consumed and the screen closes when the save ends; in mode
            // 4 the default back handling runs while the save task is in progress.
            if (mMode != FileObject.MODE_TODO) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Read by onStop; finish and initHasDoneView clear it.
     */
    private boolean needFinishForce;


    @Override
    public void finish() {
        super.finish();
        needFinishForce = false;
        if (null != picBitmap) {
            picBitmap.recycle();
            picBitmap = null;
        }

        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            ToolBox.getInstance().getShapeCache();
            isHaveSaved = true;
            ToolBox.getInstance().close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the back-key save finishes, outside MODE_TODO.
     */
    public abstract void onBack();

    @Override
    public void showBar() {
        List<AttachObject> attachs;
        if (null != ToolBox.getInstance().getShapeCache()) {
            if (mobilePopupWindow != null && mobilePopupWindow.isShowing()) {
                mobilePopupWindow.dismiss();
            }
            attachs = ToolBox.getInstance().getShapeCache().getAttachs();
            if (slideBar.getVisibility() == View.GONE) {
                if (null == popDownAnimation) {
                    // The drop-down and pull-up translations are built once and reused, taking the
                    // top bar's position at the time of the first toggle.
                    popDownAnimation = new TranslateAnimation(0, 0, -100, topBar.getTop());
                    popDownAnimation.setDuration(500);
                }
                if (null != attachs && attachs.size() > 0) {
                    attach_container.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
                    attach_container.setVisibility(View.VISIBLE);
                }
                slideBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                slideBar.setVisibility(View.VISIBLE);
            } else {
                if (null == popUpAnimation) {
                    popUpAnimation = new TranslateAnimation(0, 0, topBar.getTop(), -100);
                    popUpAnimation.setDuration(500);
                }
                if (attach_container.getVisibility() == View.VISIBLE) {
                    attach_container.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
                    attach_container.setVisibility(View.GONE);
                }
                pagerBar.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                slideBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                slideBar.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener pageBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_new:
                    addNewFile();
                    break;
                case R.id.page_left:
                    readerView.moveToPrevious();
                    break;
                case R.id.page_right:
                    readerView.moveToNext();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Acts only on a real change of page. For example, with "3/10" shown and page 4 reported, "3"
     * differs from 4, so the text becomes "4/10", the seek bar gets progress 4 and maximum 10, and
     * records for page 4 are shown. Empty text counts as 0.
     */
    private PageChangeListener changeListener = new PageChangeListener() {

        @Override
        public void change(int pageNum) {

            String textViewValue = pageTextView.getText().toString().split("/")[0];
            if (TextUtils.isEmpty(textViewValue)) textViewValue = "0";
            if (Integer.parseInt(textViewValue) != pageNum) {
                final int nowNum = pageNum;
                total = readerView.getAdapter().getCount();
                pageTextView.setText(pageNum + "/" + total);
                seekBar.setProgress(nowNum);
                seekBar.setMax(total);
                showRecords(nowNum);
                // The reader's distance display is deferred by 200 ms on the main handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readerView.showDistanct();
                    }
                }, 200);
            }

        }
    };

    /**
     * Sets the seek bar progress to the page number carried in the message's what field.
     */
    private Handler seekBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final int nowNum = msg.what;

            seekBar.setProgress(nowNum);

        }
    };



    /**
     * Default "" until onCreate reads the intent.
     */
    private String pdfName = "";
    private View.OnClickListener biggerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    isHaveSaved = true;
                    finish();
                    break;
                case R.id.select:
                    if (v.isSelected()) {
                        readerView.changeViewModel(lastMode);
                    } else {
                        lastMode = readerView.getMode();
                        readerView.changeViewModel(ReaderView.Mode.SELECT);
                    }
                    v.setSelected(!v.isSelected());
                    break;
                case R.id.undo:
                    readerView.undo();
                    break;
                case R.id.redo:
                    readerView.reDo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drives recording and playback. setCurrentRecord must run before play or delete, and play
     * must run before pause, continue or stop, because they use the record widget and
     * recordBuilder. finishedFlag starts true, meaning nothing is playing.
     */
    public RecordListener recordListener = new RecordListener() {
        private RecordWidget currentRecord;
        private boolean pauseFlag, finishedFlag = true;

        @Override
        public void finishRecord(String path, String fileName, String time) {

            MoveRecord moveRecord = new MoveRecord();
            moveRecord.setName(fileName);
            moveRecord.setX(0);
            moveRecord.setY(0);
            readerView.drawRecord(moveRecord);

            attachNum++;
        }

        @Override
        public void startPaly() {
            recordMoreWindow.dismiss();

            MoveRecord record = (MoveRecord) currentRecord.getTag();

            String fileName = record.getName();
            // The record file lives under the record base path for currentFolder, named by the
            // shape's name.
            String filePass = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath()
                    + File.separator + fileName;
            try {
                File file = new File(filePass);
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                // The stream is closed right after setDataSource; MediaPlayer allows the caller to
                // close the descriptor once that call returns.
                player.setDataSource(fis.getFD());
                fis.close();
                player.prepare();
                player.start();
                int duration = player.getDuration();

                finishedFlag = false;
                pauseFlag = false;
                // The builder is made once, and its stop button calls stop. Each playback hands it
                // the duration in ms and the player, then creates and shows a new dialog from it.
                if (null == recordBuilder) {
                    recordBuilder = new TwRecordDialogBuilder(BaseActivity.this)
                            .setCancelable(false).setPositiveButton(
                                    R.string.stop_play,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            stop();
                                        }
                                    });
                    recordBuilder.setListener(recordListener);
                }
                recordBuilder.setDuration(duration, player);
                recordBuilder.create().show();
            } catch (Exception e) {
                Toast.makeText(BaseActivity.this, "播放失败", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }

        @Override
        public void delete() {
            MoveRecord record = (MoveRecord) currentRecord.getTag();

            String fileName = record.getName();
            String filePass = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath()
                    + File.separator + fileName;
            File recordFile = new File(filePass);
            if (recordFile.exists()) {
                recordFile.delete();
            }

            recordMoreWindow.dismiss();
            readerView.getCurrentShapes().removedShape(record);
        }

        @Override
        public void setCurrentRecord(RecordWidget record) {
            currentRecord = record;
        }

        @Override
        public boolean isPalying() {
            return player.isPlaying();
        }

        @Override
        public boolean isFinish() {
            return finishedFlag;
        }

        @Override
        public boolean isPause() {
            return pauseFlag;
        }

        @Override
        public void pause() {
            pauseFlag = true;
            player.pause();
            recordBuilder.pause();
        }

        @Override
        public void continuePlay() {
            pauseFlag = false;
            player.start();
            recordBuilder.playing();
        }

        @Override
        public void stop() {
            recordBuilder.end();
            if (!finishedFlag) {
                finishedFlag = true;
                player.reset();
                if (null != currentRecord) {
                    currentRecord.setBackgroundResource(cn.quarelor.data_yancheng.R.drawable.bg_play);
                }
            }
        }

        @Override
        public File currentPath() {
            return RecordUtil.getRecordBasePath(currentFolder);
        }
    };

    /**
     * Dispatches on the string resource id of the tapped item: play, delete or cancel.
     */
    public AdapterView.OnItemClickListener recordMoreItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            RecordModel item = (RecordModel) parent.getItemAtPosition(position);
            switch (item.getStringId()) {
                case cn.quarelor.data_yancheng.R.string.play:
                    recordListener.startPaly();
                    break;
                case cn.quarelor.data_yancheng.R.string.delete:
                    recordListener.delete();
                    break;
                case cn.quarelor.data_yancheng.R.string.cancel:
                    recordMoreWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    private View.OnClickListener onToolBarClick = new View.OnClickListener() {
        // Each toolbar view must carry an Integer tag equal to one of the id constants; a missing
        // tag would fail when unboxed.
        @Override
        public void onClick(View view) {
            int flag = (Integer) view.getTag();
            switch (flag) {
                // The first press switches to the line tool; pressing again while the line tool is
                // active opens its settings.
                case PAN_SETTING_ID:
                    if (ToolBox.ToolName.LINE == ToolBox.getInstance().getCurrentTool().getName()) {
                        // These app variants pick the small or big paint dialog by the pressed button
                        if ((getResources().getString(R.string.app_name).contains("建设局"))||(getResources().getString(R.string.app_name).contains("公文协同"))||(getResources().getString(R.string.app_name).contains("政务协同系统"))||(getResources().getString(R.string.app_name).contains("苏教国际"))||(getResources().getString(R.string.app_name).contains("北塘"))) {
                            if (view.getId() == cn.quarelor.data_yancheng.R.id.button1) {
                                if (null == pickDialog) {
                                    pickDialog = new TwPickDialogBuilder(
                                            BaseActivity.this)
                                            .createPaintDialog();
                                }
                                pickDialog.show();
                            } else {
                                if (null == pickDialogBig) {
                                    pickDialogBig = new TwPickDialogBuilder(
                                            BaseActivity.this)
                                            .createBiggerPaintDialog();
                                }
                                pickDialogBig.show();
                            }
                        } else {
                            if (null == pickDialog) {
                                pickDialog = new TwPickDialogBuilder(
                                        BaseActivity.this)
                                        .createPaintDialog();
                            }
                            pickDialog.show();
                        }

                    } else {
                        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                    }
                    break;
                // The text settings dialog gets the activity as its callback, so size, colour and
                // bold changes arrive in setTextSize, setTextColor and setTextBold.
                case TEXT_SETTING_ID:
                    if (null == textPickDialog) {
                        textPickDialog = new TwPickDialogBuilder(
                                BaseActivity.this)
                                .createTextDialog(BaseActivity.this);
                    }
                    textPickDialog.show();
                    break;
                // Same pattern as the pen: the first press switches to the eraser, and later
                // presses open its settings.
                case EARSE_SETTING_ID:
                    if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
                            .getCurrentTool().getName()) {
                        if (null == earsePickDialog) {
                            earsePickDialog = new TwPickDialogBuilder(
                                    BaseActivity.this).createEarseDialog();
                        }
                        earsePickDialog.show();
                    } else {
                        ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
                    }
                    break;
                // A new confirmation is built on each press; OK clears the drawing through the
                // reader.
                case CLEAN:
                    Dialog dialog1 = new TwDialogBuilder(BaseActivity.this)
                            .setTitle(R.string.to_clean)
                            .setPositiveButton(cn.quarelor.data_yancheng.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            cleanDraw();
                                        }
                                    }).setNegativeButton(cn.quarelor.data_yancheng.R.string.cancel, null)
                            .create();
                    dialog1.show();
                    break;
                // Item 0 runs expert, item 1 mails the result, item 2 opens it in another app.
                case SHARE:
                    if (null == shareDialog) {
                        shareDialog = new TwDialogBuilder(BaseActivity.this)
                                .setTitle(R.string.file_export)
                                .setItems(
                                        new String[]{
                                                getString(R.string.location),
                                                getString(R.string.mailbox),
                                                getString(R.string.other)},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (which == 0) {
                                                    shareDialog.dismiss();
                                                    expert();
                                                } else if (which == 2) {
                                                    otherOpen();
                                                } else if (which == 1) {
                                                    sendMail();
                                                }
                                            }
                                        }).create();
                    }
                    shareDialog.show();
                    break;
                case PIC_ID:
                    toolBarPic();
                    break;
                case DELETE_PAGE:
                    deletePageDialog.show();
                    break;
                case UPLOAD: {
                    // The choice dialog appears only when every required field has a value; its
                    // items do nothing when tapped. Otherwise a toast names the first empty
                    // required field.
                    String msgUpload = checkForms();
                    if (TextUtils.isEmpty(msgUpload)) {
                        new TwDialogBuilder(BaseActivity.this)
                                .setTitle(R.string.reminder)
                                .setItems(
                                        new String[]{"保存",
                                                getString(R.string.submit)},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).create().show();
                    } else {
                        LogUtil.showToast("请填写“" + msgUpload + "”");
                    }
                }
                break;
                case WEBVIEW:
                    // Only validates: a toast names the first empty required field, if there is
                    // one.
                    String msg = checkForms();
                    if (!TextUtils.isEmpty(msg)) {
                        LogUtil.showToast("请填写“" + msg + "”");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Returns the column name of the first required form field that is still empty, or ""
    protected String checkForms() {
        // Only shape cache 0 is examined, and components are checked in list order. For example,
        // with a (isbt "1", value "x") and b (isbt "1", value ""), the column name of b is
        // returned.
        List<NativeComponent> formComponents = ToolBox.getInstance().getShapeCache().get(0)
                .getComponentShapes();
        for (NativeComponent component : formComponents) {
            if ("1".equals(component.getIsbt())
                    && TextUtils.isEmpty(component.getValue())) {
                return component.getCollumnName();
            }
        }

        return "";
    }

    public void recordStop() {

    }

    public void attachSetected(AttachObject attach) {
        // Attachments not yet downloaded are ignored; downloaded or local ones go to playMedia,
        // and other flag types do nothing.
        selectedAttach = attach;
        if (selectedAttach.getFlagType() != AttachObject.FLAG_TYPE.NOT_DOWN) {
            if (selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.DOWNED
                    || selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
                playMedia(attach);
            }
        }
    }

    private void playMedia(AttachObject attach) {
        // mp4, mp3 and amr do nothing here. Anything else is treated as a picture page: the reader
        // jumps to the page parsed from getFilepage (for example "3" gives index 3) and the
        // attachment list closes. A non-numeric page throws NumberFormatException.
        if ("mp4".equals(selectedAttach.getFiletype())) {
        } else if ("mp3".equals(selectedAttach.getFiletype())
                || "amr".equals(selectedAttach.getFiletype())) {
        } else {
            readerView.setDisplayedViewIndex(Integer.parseInt(attach
                    .getFilepage()));
            if (attacListdialog != null) {
                attacListdialog.dismiss();
            }
        }
    }

    public void deleteAttach(AttachObject delAttach) {
        // The attachment leaves the cache, and its counter drops by one, showing "" instead of 0;
        // for example, pic_num "1" becomes "". A picture also deletes its page, then the file is
        // deleted, and the attachment bar hides when the cache is empty.
        ToolBox.getInstance().getShapeCache().delResource(delAttach);
        TextView voiceNumText = (TextView) findViewById(R.id.voice_num);
        TextView videoNumText = (TextView) findViewById(R.id.video_num);
        TextView picNumText = (TextView) findViewById(R.id.pic_num);
        int voiceNum = TextUtils.isEmpty(voiceNumText.getText().toString()) ? 0
                : Integer.parseInt(voiceNumText.getText().toString());
        int videoNum = TextUtils.isEmpty(videoNumText.getText().toString()) ? 0
                : Integer.parseInt(videoNumText.getText().toString());
        int picNum = TextUtils.isEmpty(picNumText.getText().toString()) ? 0
                : Integer.parseInt(picNumText.getText().toString());
        if ("mp4".equals(delAttach.getFiletype())) {
            if (--videoNum > 0) {
                videoNumText.setText(videoNum + "");
            } else {
                videoNumText.setText("");
            }
        } else if ("mp3".equals(delAttach.getFiletype()) || "amr".equals(delAttach.getFiletype())) {
            if (--voiceNum > 0) {
                voiceNumText.setText(voiceNum + "");
            } else {
                voiceNumText.setText("");
            }
        } else {
            if (--picNum > 0) {
                picNumText.setText(picNum + "");
            } else {
                picNumText.setText("");
            }
            readerView.deletePage(Integer.parseInt(delAttach.getFilepage()));
        }
        FileUtil.deleteFile(delAttach.getFilepath());
        List<AttachObject> attachs = ToolBox.getInstance().getShapeCache().getAttachs();
        if (null == attachs || attachs.size() == 0) {
            attach_container.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
            attach_container.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener attachContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            switch (id) {

                default:
                    break;

            }
        }
    };


    /**
     * Returns the "other" object from detailInfoJson with type and state set. It returns null when
     * detailInfoJson fails to parse or has no "other" key, because the JSONException is caught
     * before the assignment.
     */
    private JSONObject getRequestUploadOtherJson() {
        JSONObject otherJson = null;
        try {
            otherJson = new JSONObject(detailInfoJson)
                    .getJSONObject("other");

            otherJson.put("type", uploadType);
            otherJson.put("state", uploadState);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return otherJson;
    }

    private void sendMail() {
        // The listener receives the path that toExpert returns. That path goes into the mail text,
        // the stream extra and a long toast; the MIME type is set to audio/mp3.
        String path = TrueManager.getFolderPath("temp");
        expertDialog(path, new ExpertListener() {
            @Override
            public void back(String path) {
                Intent data = new Intent(Intent.ACTION_SEND);
                System.out.println("导出的地址： " + path);
                data.putExtra(Intent.EXTRA_SUBJECT, "我的文稿");
                data.putExtra(Intent.EXTRA_TEXT,
                        "\n----------------\n如果没有自动添加附件，请手动添加，路径：" + path);
                data.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                data.setType("audio/mp3");
                startActivity(data);
                Toast.makeText(BaseActivity.this,
                        "如果没有自动添加附件，请手动添加，路径：" + path, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void otherOpen() {
        // Opens the path returned by toExpert as a PDF file URI; a toast appears when no app can
        // view it.
        String path = TrueManager.getFolderPath("temp");
        expertDialog(path, new ExpertListener() {
            @Override
            public void back(String path) {
                Uri uri = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BaseActivity.this,
                            "没有合适的应用打开该文件", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int currentTabId() {
        return 0;
    }

    @Override
    public boolean showImage() {
        return picImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View getParentView() {
        return findViewById(R.id.activity_main_layout);
    }

    public void onEditBarClick(View view) {

    }

    @Override
    public void showFormEditButton() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public String getDocId() {
        return null;
    }

    @JavascriptInterface
    public String getFileName() {
        return fileName;
    }

    @JavascriptInterface
    public String getSockOrigin() {
        // Uses the "sock.origin" system property when it is set, otherwise a fixed default.
        return System.getProperty("sock.origin", "http://192.168.5.103:6056");
    }

    @JavascriptInterface
    public void OPENED() {
        LogUtil.e("BaseActivity","隐藏提交按钮");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.initHasDoneView();
            }
        });

    }

    @JavascriptInterface
    public String getRealName() {
        return null;
    }

    @JavascriptInterface
    public String getDocName() {
        return "";
    }

    @JavascriptInterface
    public void getFormatResult(String valueStr) {

    }

    @JavascriptInterface
    public String getFormJson() {
        return trueManager.saveTrueFlowJson().toString();
    }

    @JavascriptInterface
    public String getValue(String value) {
        // Returns its argument unchanged.
        return value;
    }


    @Override
    public void formatUrl(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatUrl(formatStr(window.AOS.getComponentUrl(),window.AOS.getFormJson()))");

    }

    @JavascriptInterface
    public String getComponentUrl() {
        return component.getActionurl();
    }

    @JavascriptInterface
    public void getFormatUrl(String result) {

    }

    @JavascriptInterface
    public void getFormatEval(String str) {
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        if ("false".equals(str)) {
            LogUtil.showToast(component.getCollumnName() + "输入有误，请重新输入");
            component.setValue("");
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerView.refreshAll();
            }
        });
    }

    @JavascriptInterface
    public void getValues(String str) {
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                for (NativeComponent component : ToolBox.getInstance().getShapeCache().get(0).getComponentShapes()) {
                    if (obj.getString("name").equals(component.getName())) {
                        component.setValue(obj.getString("value"));
                        break;
                    }
                }
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void shapeFormJson(String str) {
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        List<NativeComponent> components = TrueManager.shapeFormJsonParser(str);
        if (null != components && !components.isEmpty()) {
            readerView.getCurrentShapes().setComponentShapes(components);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });

        }
    }

    @JavascriptInterface
    public String getVerifyformat() {
        return component.getVerifyformat();
    }

    @JavascriptInterface
    public String getValueFormat() {
        return component.getValueformat().substring(7);
    }

    @Override
    public void formatVerify(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatEval(formatEval(window.AOS.getVerifyformat(),window.AOS.getFormJson()))");
    }

    @Override
    public void valueFormat(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getValues(setValue(window.AOS.getValueFormat(),window.AOS.getFormJson()))");
    }

    @Override
    public float getScale() {
        return readerView.getScale();
    }

    /**
     * Bridge object for the operation web view: it parses the values the page returns when the
     * popup closes, and a JSON error is only printed.
     */
    class JavascriptObject {
        @JavascriptInterface
        public void getValue(String valueStr) {
            try {
                JSONObject obj = new JSONObject(valueStr);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    protected void setProcessUrl(String processUrl) {
        this.processUrl = processUrl;

    }

    protected void setMsgInfo(String msgInfo) {
    }

    /**
     * A non-empty URL shows the recycle button with a click handler that does nothing; an empty or
     * null URL hides the button.
     */
    protected void setRecyleUrl(String recycleUrl) {
        if (!TextUtils.isEmpty(recycleUrl)) {

            this.findViewById(R.id.btn_recycle).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_recycle).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else {
            this.findViewById(R.id.btn_recycle).setVisibility(View.GONE);
        }
    }

    protected void setUploadFJ(String needFj) {

    }

    private void getPopupWindow() {
        // The popup is as wide as the screen minus 40 dp and as tall as its content, and it is
        // focusable. Closing it in any way asks the operation page for cdv_getvalues, whose result
        // goes to JavascriptObject.getValue.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels - DisplayUtil.convertDIP2PX(40);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View contentView = getContentView();
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
            }
        });
    }

    /**
     * Stacks the close-button bar above a full-size web view, then loads processUrl 500 ms later
     * through a new Handler on the calling thread's looper.
     */
    private View getContentView() {
        LinearLayout linearLayout = getContentViewLinear();
        LinearLayout WebViewLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        WebViewLayout.setLayoutParams(params);
        WebViewLayout.setOrientation(LinearLayout.VERTICAL);
        operationWebView = getOperationWebView();
        WebViewLayout.addView(operationWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        linearLayout.addView(WebViewLayout);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                operationWebView.loadUrl(processUrl);
            }
        }, 500);
        return linearLayout;
    }

    /**
     * Script is enabled, and a JavascriptObject, not the activity, is exposed as "AOS", so this
     * page reaches only getValue. The client overrides only call the defaults.
     */
    private WebView getOperationWebView() {
        WebView webView = new WebView(this);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings websettings = webView.getSettings();
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JavascriptObject(), "AOS");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        return webView;
    }

    private LinearLayout getContentViewLinear() {
        LinearLayout contentView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        contentView.setLayoutParams(params);
        contentView.setBackgroundResource(cn.quarelor.data_yancheng.R.drawable.popup_window_center_bg);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actionBarView = getActionBarView();
        contentView.addView(actionBarView);
        return contentView;
    }

    /**
     * A 40 dp high right-aligned bar with 2 dp top and bottom padding and 4 dp on the right,
     * holding the close button.
     */
    private LinearLayout getActionBarView() {
        LinearLayout actionBarView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                DisplayUtil.convertDIP2PX(40));
        actionBarView.setLayoutParams(params);
        actionBarView.setGravity(Gravity.RIGHT);
        actionBarView.setOrientation(LinearLayout.HORIZONTAL);
        actionBarView.setPadding(DisplayUtil.convertDIP2PX(0),
                DisplayUtil.convertDIP2PX(2), DisplayUtil.convertDIP2PX(4),
                DisplayUtil.convertDIP2PX(2));
        actionBarView.addView(getContentViewCloseButtonLinear());

        return actionBarView;
    }

    private View getContentViewCloseButtonLinear() {
        // Dismissing here triggers the popup's dismiss listener and so the value request.
        Button closeButton = new Button(this);
        closeButton.setBackgroundResource(cn.quarelor.data_yancheng.R.drawable.btn_slide);
        closeButton.setText("确定");
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        return closeButton;
    }

    /**
     * Page slider: changeListener sets its progress and maximum, and showBar hides it.
     */
    SeekBar seekBar;

    @Override
    protected void onStop() {
        super.onStop();
        if (needFinishForce && "待办文件".equals(fileObj.getFileTitle()) && !isToAttach) {
            finish();
        }
    }

    @Override
    public void addInitMoveImage() {
        if (!TextUtils.isEmpty(imagePathAdd)) {
            // First pass only reads the image bounds to pick a sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePathAdd, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));

            Bitmap picBitmap = null;
            picBitmap = BitmapFactory.decodeFile(imagePathAdd, options);
            if (picBitmap == null) {
                return;
            }

            DisplayMetrics metrics = MyApp.getDispalyMetrics();
            // Scales by the larger ratio so both sides fit. For example, 2160x1440 on a 1080x1920
            // screen gives ratios 2.0 and 0.75, so the scale is 2 and the result is 1080x720. An
            // exact screen-size image gives scale 1 and keeps its size.
            if (picBitmap.getWidth() >= metrics.widthPixels || picBitmap.getHeight() >= metrics.heightPixels) {
                float scale = Math.max((float) picBitmap.getWidth() / metrics.widthPixels, (float) picBitmap.getHeight() / metrics.heightPixels);

                picBitmap = ThumbnailUtils.extractThumbnail(picBitmap, (int) (picBitmap.getWidth() / scale), (int) (picBitmap.getHeight() / scale));
            }
            // The picture goes on the current page at its top left corner.
            MoveImage moveImage = new MoveImage();
            moveImage.setImage(picBitmap, new float[]{0, 0}, 1, "", "");
            readerView.drawImage(moveImage);

            imagePathAdd = "";
            attachNum++;
        }
    }

    @Override
    public void attachFileDownLoaded(AttachObject attach, boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(BaseActivity.this, attach.getFilename() + "下载失败！", Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
        } else {
            Toast.makeText(BaseActivity.this, attach.getFilename() + "下载成功！", Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
        }
        if (attacListdialog != null && attacListdialog.isShowing()) {

        }
    }

    /**
     * Counts records and pictures added on this screen.
     */
    private int attachNum = 0;

    public void attachDataDownloaded() {
        // Touches views, so it must run on the UI thread; addAttachs posts it there. An attachment
        // counts as downloaded when its file exists under the record folder, or when newfile is
        // "false" and its name contains the given literal; only then does it get a path. Either
        // way it is counted in the bar.
        List<AttachObject> attachs = ToolBox.getInstance().getShapeCache().getAttachs();
        for (AttachObject attach : attachs) {
            String filePath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath()
                    + File.separator + attach.getFilename();
            File file = new File(filePath);
            if (file.exists() || ("false".equals(attach.getNewfile()) && attach.getFilename().contains("图片"))) {
                attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
                attach.setFilepath(filePath);
            } else {
                attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
            }
            addAttachOfContainer(attach);
        }
    }

    @Override
    public void addAttachs() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachDataDownloaded();
            }
        });
    }

    @Override
    public void attachDataDownloaded(List<AttachObject> attachs) {

    }

    private void toolBarPic() {

        if (null == picPickDialog) {
            picPickDialog = new TwDialogBuilder(BaseActivity.this)
                    .setTitle(R.string.add_pic)
                    .setItems(
                            new String[]{getString(R.string.albrum),
                                    getString(R.string.camera)},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (which == 0) {
                                        doPickPhotoFromGallery();
                                    } else {
                                        doTakePhoto();
                                    }
                                }
                            }).create();
        }
        picPickDialog.show();
    }

    private void createMobileSetPopWindow() {
        // An 85 dp wide, focusable popup from the attach_pop layout; taps on its list do nothing.
        int width = DisplayUtil.convertDIP2PX(85);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mobilePopupWindow = new PopupWindow(getLayoutInflater().inflate(
                R.layout.attach_pop, null), width, height, true);
        ListView listView = (ListView) mobilePopupWindow.getContentView().findViewById(
                R.id.listView);
        String[] attachNames = new String[]{"图片", "录音", "视频"};

        Arrays.asList(attachNames);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
            }
        });
    }

    private void takeVideo() {
        // Marks an attachment capture as in progress so that onStop does not finish the screen
        // while another app is in front.
        isToAttach = true;
        String filePath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
    }

    // Returns the media duration formatted as m:ss
    private String getMediaFileTime(String filePath) {
        // The duration is read even if preparing failed, and the player is released before
        // formatting. For example, 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so the
        // result is "2:05".
        MediaPlayer mplayer = new MediaPlayer();
        try {
            mplayer.setDataSource(filePath);
            mplayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int time = mplayer.getDuration();
        mplayer.release();
        int timeMinute = time / 1000 / 60;
        int timeseconds = time / 1000;
        int timesecond = timeseconds % 60;
        String paddedSecond = timesecond < 10 ? "0" + timesecond : timesecond
                + "";
        return timeMinute + ":" + paddedSecond;
    }

    /**
     * Adds the attachment to the shape cache and counts it in the attachment bar.
     */
    private void addAttach(AttachObject attach) {
        ToolBox.getInstance().getShapeCache().addResource(attach);
        addAttachOfContainer(attach);
    }

    private void addAttachOfContainer(AttachObject attach) {
        // Shows the attachment bar if it is hidden, then adds one to the matching counter: mp4
        // counts as video, mp3 or amr as voice, and any other type as a picture. An empty counter
        // counts as 0, so the first item shows "1".
        if (attach_container.getVisibility() == View.GONE) {
            attach_container.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            attach_container.setVisibility(View.VISIBLE);
        }

        TextView voiceNumText = (TextView) findViewById(R.id.voice_num);
        TextView videoNumText = (TextView) findViewById(R.id.video_num);
        TextView picNumText = (TextView) findViewById(R.id.pic_num);

        int voiceNum = TextUtils.isEmpty(voiceNumText.getText().toString()) ? 0
                : Integer.parseInt(voiceNumText.getText().toString());
        int videoNum = TextUtils.isEmpty(videoNumText.getText().toString()) ? 0
                : Integer.parseInt(videoNumText.getText().toString());
        int picNum = TextUtils.isEmpty(picNumText.getText().toString()) ? 0
                : Integer.parseInt(picNumText.getText().toString());
        if ("mp4".equals(attach.getFiletype())) {
            videoNum++;
            videoNumText.setText(videoNum + "");
        } else if ("mp3".equals(attach.getFiletype()) || "amr".equals(attach.getFiletype())) {
            voiceNum++;
            voiceNumText.setText(voiceNum + "");
        } else {
            picNum++;
            picNumText.setText(picNum + "");
        }
    }





}
