/*
 * Reads and writes handwriting pages as JSON and keeps one ShapesHistory per page in the shared
 * ToolBox shape cache. Parsers turn server or file JSON into shapes, scaling stored coordinates by
 * the current display or view width over the width stored with the data; the workflow parser also
 * collects attachments, stamps and form controls. Savers read the cache back out, write one
 * "(page+1).true" file per page under a folder on external storage, and build the workflow payload
 * from resources, pages and first-page form controls. Folder helpers create directories on demand
 * and return null when external storage is not mounted.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.widget.Toast;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.workflow.ProcessShape;
import cn.com.quarelor.word.model.FileObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 真迹文件管理类，包含真迹的解析
 */
public class TrueManager {

    //SD卡上文件存放的路径
    public final static String FILE_PATH = Environment
            .getExternalStorageDirectory().toString() + "/officeoa/";

    /**
     * Holds the last pages object built by savePagesJson; a failed build leaves the previous value
     * here, while ToolBox receives an empty object.
     */
    public static JSONObject localObjectData;

    /**
     * 解析工作流的json数据
     * @param activity 因需要AttachDataListener和NativeComponentAddInterf监听器
     * @param trueJson server返回的笔迹数据
     * @param formJson server返回的表单数据
     * @param pageIndex 即将被解析数据的页码
     * @return 解析后的当前页码相关数据的ShapesHsitory对象
     */
    public static ShapesHistory shapeHistoryParser(Context activity
            , String trueJson, String formJson, int pageIndex) {
        JSONObject trueJsonObj;
        // The history is returned even on failure: errors in the handwriting part and in the form
        // part are caught separately, so a bad trueJson still lets formJson be parsed, and each
        // part keeps what it added before its error.
        ShapesHistory history = new ShapesHistory();
        PointF ratio = MyApplication.getPointF();
        Shape shape = null;
        try {
            // An empty or null trueJson skips straight to the form section. A missing "resources"
            // or "pages" key throws and abandons the rest of the handwriting data for every page
            // index, not only page 0.
            if (!TextUtils.isEmpty(trueJson)) {
                trueJsonObj = new JSONObject(trueJson);
                //先处理附件
                JSONArray resources = trueJsonObj.getJSONArray("resources");
                //解析附件
                if (pageIndex == 0) {
                    for (int i = 0; i < resources.length(); i++) {
                        AttachObject attach = new AttachObject(resources.getJSONObject(i));
                        ToolBox.getInstance().getShapeCache().addResource(attach);
                    }
                    if (activity instanceof AttachDataListener) {
                        ((AttachDataListener) activity).addAttachs();
                    }
                }
                JSONArray pagesJsonArray = trueJsonObj.getJSONArray("pages");
                JSONObject trueJsonObject = null;
                int isShow = 0;
                // Pages are matched by their "page" field, not their position in the array, and
                // the first match wins. A page without "isShow" counts as shown (1); if no page
                // matches, nothing more is read from trueJson.
                for (int i = 0; i < pagesJsonArray.length(); i++) {
                    JSONObject jsonObject = pagesJsonArray.getJSONObject(i);
                    if (jsonObject.getInt("page") == pageIndex) {
                        trueJsonObject = jsonObject;
                        if (!jsonObject.isNull("isShow")) {
                            isShow = jsonObject.getInt("isShow");
                        } else {
                            isShow = 1;
                        }
                        break;
                    }
                }
                if (trueJsonObject != null) {
                    // Only the width ratio is used, even when just the height differs. For
                    // example, ratio.x of 768 against a stored width of 1024 gives scaleX 0.75 for
                    // every shape on the page; matching sizes keep 1.
                    float scaleX;
                    //处理现有图形的缩放和渲染
                    if (ratio.x != trueJsonObject.getInt("width")
                            || ratio.y != trueJsonObject.getInt("height")) {
                        scaleX = (float) (ratio.x / trueJsonObject.getDouble("width"));
                    } else {
                        scaleX = 1;
                    }
                    if (!trueJsonObject.isNull("processes")) {
                        JSONArray processes = trueJsonObject.getJSONArray("processes");
                        MyApplication.getCurrentHandler();
                        for (int i = 0; i < processes.length(); i++) {
                            JSONObject mainObject = processes.getJSONObject(i);
                            String processesid = "";
                            String userid = "";
                            String workflowId = "";
                            String nodeId = "";
                            String instanceId = "";
                            String formId = "";
                            String sendtime = "";
                            String username = "";
                            // Each missing key leaves its field as the empty string. An empty
                            // processId means the strokes belong to no process and go straight
                            // into the history, which is how saveWorkFlowJson writes the current
                            // handler's strokes when isUpload is false.
                            if (!mainObject.isNull("processId")) {
                                processesid = mainObject.getString("processId");
                            }
                            if (!mainObject.isNull("userId")) {
                                userid = mainObject.getString("userId");
                            }
                            if (!mainObject.isNull("workflowId")) {
                                workflowId = mainObject.getString("workflowId");
                            }
                            if (!mainObject.isNull("nodeId")) {
                                nodeId = mainObject.getString("nodeId");
                            }
                            if (!mainObject.isNull("instanceId")) {
                                instanceId = mainObject.getString("instanceId");
                            }
                            if (!mainObject.isNull("formId")) {
                                formId = mainObject.getString("formId");
                            }
                            if (!mainObject.isNull("sendtime")) {
                                sendtime = mainObject.getString("sendtime");
                            }
                            if (!mainObject.isNull("username")) {
                                username = mainObject.getString("username");
                            }
                            ProcessShape processShape = null;
                            if ("".equals(processesid)) {
                            } else {
                                processShape = new ProcessShape(processesid
                                        , userid, workflowId, nodeId, instanceId, formId, sendtime, username, isShow);
                            }
                            // "datas" is required for each process; a missing one throws and ends
                            // parsing of all remaining processes and of this page's stamps.
                            JSONArray array = mainObject.getJSONArray("datas");
                            int len = array.length();
                            for (int j = 0; j < len; j++) {
                                JSONObject jObject = array.getJSONObject(j);
                                String type = jObject.getString("type");
                                // an entry of another type adds nothing
                                shape = null;
                                if ("line".equals(type)) {
                                    shape = new SuperLine(jObject, scaleX);
                                } else if ("image".equals(type)) {
                                    shape = new MoveImage(jObject, scaleX);
                                } else if ("text".equals(type)) {
                                    // Text gets the width ratio on both axes here. Outside mail
                                    // and work-diary modes its comment becomes the process user
                                    // name, a space and the text's own time.
                                    shape = new MoveText(jObject, scaleX, scaleX);
                                    if (ToolBox.getInstance().getMode() != FileObject.MODE_MAIL
                                            && ToolBox.getInstance().getMode() != FileObject.MODE_WORK_DIARY) {
                                        ((MoveText) shape).setComment(username + " " + ((MoveText) shape).getTime());
                                    }
                                } else if ("sound".equals(type)) {
                                    shape = new MoveRecord(jObject, scaleX);
                                }
                                //图片不加入图层
                                if (shape != null && !"image".equals(type)) {
                                    if (processShape == null) {
                                        history.addShape(shape);
                                    } else {
                                        processShape.addShape(shape);
                                    }
                                }
                            }
                            // The process is added to the history only after all of its strokes
                            // have been collected into it.
                            if (processShape != null) {
                                history.addShape(processShape);
                            }
                        }
                    }
                    //处理印章
                    if (!trueJsonObject.isNull("stamps")) {
                        // Stamps are added to the history directly, outside any process, and use
                        // the same width ratio as the strokes.
                        JSONArray stamps = trueJsonObject.getJSONArray("stamps");
                        for (int i = 0; i < stamps.length(); i++) {
                            JSONObject jObject = stamps.getJSONObject(i);
                            StampShape shape2 = new StampShape(jObject, scaleX);
                            history.addShape(shape2);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray controls = null;
        try {
            //处理表单数据
            if (!TextUtils.isEmpty(formJson) && pageIndex == 0) {
                // Form controls come only with page 0, and their scale is the display width over
                // 1024: ratio.x of 768 gives 0.75 on both axes. Controls of type "hidden" are
                // skipped and never become components.
                float scaleX = ratio.x / 1024.0F;
                controls = new JSONArray(formJson);
                for (int i = 0; i < controls.length(); i++) {
                    JSONObject jObject = controls.getJSONObject(i);
                    String type = jObject.getString("type");
                    if ("hidden".equals(type)) {
                        continue;
                    }
                    NativeComponent component = new NativeComponent(jObject, scaleX, scaleX);
                    history.addShape(component);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the form-edit button is requested whenever the form text parsed
            // to a non-empty array, even if building a later component threw.
            if (controls != null && controls.length() != 0) {
                if (activity instanceof NativeComponentAddInterf) {
                    ((NativeComponentAddInterf) activity).showFormEditButton();
                }
            }
        }
        return history;
    }

    /**
     * 处理经过server解析过的页面的json数据
     * @param shapeFormJson 即将被解析的json数据
     * @return 解析后的包含Component对象的List
     */
    public static List<NativeComponent> shapeFormJsonParser(String shapeFormJson) {
        // Unlike shapeHistoryParser, every control becomes a component, including "hidden" ones,
        // and no page check is made; the scale is display width over 1024 on both axes.
        PointF ratio = MyApplication.getPointF();
        List<NativeComponent> list = new ArrayList<NativeComponent>();
        try {
            try {
                //处理表单数据
                if (!TextUtils.isEmpty(shapeFormJson)) {
                    float scaleX = ratio.x / 1024.0F;
                    JSONArray controls = new JSONArray(shapeFormJson);
                    for (int i = 0; i < controls.length(); i++) {
                        JSONObject jObject = controls.getJSONObject(i);
                        NativeComponent component = new NativeComponent(jObject, scaleX, scaleX);
                        list.add(component);
                    }
                }
            } catch (JSONException e) {
                // JSON errors are printed and logged; the list still holds the controls built
                // before the error.
                e.printStackTrace();
                LogUtil.e("TrueManager", e.getMessage());
            }
        } catch (Throwable e) {
            //其他异常忽略，返回已解析的部分
        }
        return list;
    }

    /**
     * 解析一般外部传进来的true/trueform json数组
     * @param truejson 笔迹数据
     * @return 解析笔迹数据得到的所有Shape对象
     */
    public static ShapesHistory readTruePage(String truejson) {
        // Empty input returns an empty history. The scale is display width over stored width
        // whenever either dimension differs, e.g. 1080 pixels over 1024 gives 1.0546875. "alltext"
        // entries become TextShape and go through addShape like the rest; any exception stops
        // parsing and keeps the shapes added so far.
        ShapesHistory history = new ShapesHistory();
        if (!TextUtils.isEmpty(truejson)) {
            try {
                DisplayMetrics dm = MyApplication.getDispalyMetrics();
                JSONObject jObject = new JSONObject(truejson);
                JSONArray array = jObject.getJSONArray("datas");
                float scale = 1;
                if (dm.widthPixels != jObject.getInt("width")
                        || dm.heightPixels != jObject.getInt("height")) {
                    scale = (float) dm.widthPixels / jObject.getInt("width");
                }
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    jObject = array.getJSONObject(i);
                    String type = jObject.getString("type");
                    Shape shape = null;
                    if ("line".equals(type)) {
                        shape = new SuperLine(jObject, scale);
                    } else if ("image".equals(type)) {
                        shape = new MoveImage(jObject, scale);
                    } else if ("text".equals(type)) {
                        shape = new MoveText(jObject, scale);
                    } else if ("sound".equals(type)) {
                        shape = new MoveRecord(jObject, scale);
                    } else if("alltext".equals(type)) {
                        shape = new TextShape(jObject, scale);
                    }
                    history.addShape(shape);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * 解析一般外部传进来的true/trueform json数组，
     * ! 解析的同时要把解析的结果存到ToolBox的ShapeCache中
     * @param jObject 笔迹数据
     * @return 无返回值
     */
    public static void readTruePages(JSONObject jObject) {
        // Expects a top-level "pages" array whose items are arrays of shape objects, one per page,
        // sharing one width and height; this is the layout savePagesJson builds. A null or empty
        // object returns without touching the cache.
        try {
            DisplayMetrics dm = MyApplication.getDispalyMetrics();
            if (jObject == null || jObject.length() == 0) {
                return;
            }
            JSONArray pages = jObject.getJSONArray("pages");
            float scale = 1;
            if (dm.widthPixels != jObject.getInt("width")
                    || dm.heightPixels != jObject.getInt("height")) {
                scale = (float) dm.widthPixels / jObject.getInt("width");
            }
            for (int i = 0; i < pages.length(); i++) {
                JSONArray shapes = pages.getJSONArray(i);
                int len = shapes.length();
                ShapesHistory history = new ShapesHistory();
                for (int j = 0; j < len; j++) {
                    JSONObject shObject = shapes.getJSONObject(j);
                    String type = shObject.getString("type");
                    Shape shape = null;
                    if ("line".equals(type)) {
                        shape = new SuperLine(shObject, scale);
                        history.addShape(shape);
                    } else if ("image".equals(type)) {
                        shape = new MoveImage(shObject, scale);
                        history.addShape(shape);
                    } else if ("text".equals(type)) {
                        shape = new MoveText(shObject, scale);
                        history.addShape(shape);
                    } else if ("sound".equals(type)) {
                        shape = new MoveRecord(shObject, scale);
                        history.addShape(shape);
                    } else if("alltext".equals(type)) {
                        shape = new TextShape(shObject, scale);
                        // The "alltext" shape becomes the page's text shape instead of joining the
                        // shape list; savePagesJson writes it back as the first entry. Unknown
                        // types are dropped.
                        history.setTextShape((TextShape) shape);
                    }
                }
                // Each page's history replaces the cache entry at its array position, starting
                // from key 0; an exception partway leaves earlier pages stored and later entries
                // unchanged.
                ToolBox.getInstance().getShapeCache().put(i, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取对应位置的保存的jsonTrue格式笔迹
     * @param foldname 文件夹的名字
     * @param i 页码
     * @return ShapesHistory对象
     */
    public static ShapesHistory readTurePage(String foldname, int i) {
        StringBuffer buffer = new StringBuffer();
        ShapesHistory history = new ShapesHistory();
        File file;
        // In webview mode foldname is used as the full file path and i is ignored; otherwise page
        // i is read from the file numbered i+1 in the named folder, matching the numbering
        // saveJson writes.
        if (ToolBox.getInstance().getMode() == FileObject.WEBVIEW_MODE) {
            file = new File(foldname);
        } else {
            String pathName = getFolderPath(foldname);
            file = new File(pathName + File.separator + (i + 1) + ".true");
        }
        // A missing file yields an empty history. Lines are joined without their line breaks
        // before parsing, and text uses one scale on both axes.
        if (file.exists()) {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(file));
                while (reader.ready()) {
                    buffer.append(reader.readLine());
                }
                reader.close();
                DisplayMetrics dm = MyApplication.getDispalyMetrics();
                JSONObject jObject = new JSONObject(buffer.toString());
                JSONArray array = jObject.getJSONArray("datas");
                float scale = 1;
                if (dm.widthPixels != jObject.getInt("width")
                        || dm.heightPixels != jObject.getInt("height")) {
                    scale = (float) dm.widthPixels / jObject.getInt("width");
                }
                int len = array.length();
                for (int j = 0; j < len; j++) {
                    jObject = array.getJSONObject(j);
                    String type = jObject.getString("type");
                    Shape shape = null;
                    if ("line".equals(type)) {
                        shape = new SuperLine(jObject, scale);
                    } else if ("image".equals(type)) {
                        shape = new MoveImage(jObject, scale);
                    } else if ("text".equals(type)) {
                        shape = new MoveText(jObject, scale, scale);
                    } else if ("sound".equals(type)) {
                        shape = new MoveRecord(jObject, scale);
                    } else if ("alltext".equals(type)) {
                        shape = new TextShape(jObject, scale);
                    }
                    history.addShape(shape);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * 保存当前页的笔迹到文件
     * @param foldName 文件夹的名字
     * @param index 页码
     */
    public void savePage(final String foldName, final int index) {
        // The cache lookup and the file write run on a background thread; onPostExecute runs on
        // the UI thread and shows one of two toasts depending on whether saveJson threw.
        AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... arg0) {
                ShapesHistory history = ToolBox.getInstance().getShapeCache()
                        .get(index);
                try {
                    saveJson(history, foldName, index);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result)
                    LogUtil.showToast("\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
                else
                    LogUtil.showToast("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
            }
        };
        task.execute();
    }

    /**
     * 保存全部文档到json文件（true文档）
     * @param foldName 文件夹的名字
     */
    public void saveAllPage(final String foldName) {
        // Every cached page is written through the shared executor from MyApplication.
        SparseArray<ShapesHistory> all = ToolBox.getInstance().getShapeCache()
                .findAll();
        try {
            List<Future<?>> list = new ArrayList<Future<?>>();
            final SparseArray<ShapesHistory> shapes = all;
            // Keys are read as 0..size()-1; the cache holds every page up to the last one shown.
            // A failure while saving is only printed.
            for (int i = 0; i < shapes.size(); i++) {
                final ShapesHistory h = shapes.get(i);
                final int j = i;
                Future<?> futrue = MyApplication.getExecutor().submit(
                        new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    saveJson(h, foldName, j);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                list.add(futrue);

                //每提交一页都等待已提交的任务完成
                for (Future<?> submitted : list) {
                    // Waiting on every future after each submit means at most one page is being
                    // written at a time and pages finish in order; an interrupt while waiting
                    // lands in the outer catch and stops the remaining pages.
                    submitted.get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存工作流笔迹json数据为server要求的返回格式
     * @param foldName 文件夹的名字
     * @param isUpload 是否上传
     * @param needStamp 是否需要印章
     * @return 保存好的json数组字符串
     */
    public String saveWorkFlowJson(String foldName, boolean isUpload, boolean needStamp) {
        // Builds one page object per cache key from 0 to size()-1, each also written to its own
        // file, and returns them as a JSON array string. Any failure, including a page for which
        // saveWorkFlowJson returns "" because storage is unavailable, turns the whole result into
        // the empty string.
        SparseArray<ShapesHistory> all = ToolBox.getInstance().getShapeCache()
                .findAll();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < all.size(); i++) {
                ShapesHistory h = all.get(i);
                String json = saveWorkFlowJson(h, foldName, i, isUpload, needStamp);
                JSONObject jobject = new JSONObject(json);
                array.put(jobject);
            }
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 把当前页的笔迹保存到指定文件
     * @param shapeHistory 当前页的笔迹data
     * @param trueFile 要写入的文件
     * @throws Exception 编辑文件创建失败的异常
     */
    public static void saveJsonByFile(ShapesHistory shapeHistory, File trueFile) throws Exception {
        // Deleting and recreating the file ensures no old content remains. Unlike saveJson, the
        // width and height written are the raw display pixels, so a reader on the same display
        // gets scale 1.
        if (trueFile.exists()) {
            trueFile.delete();
        }
        trueFile.createNewFile();
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        JsonFactory jsonFactory = new JsonFactory();
        JsonGenerator generator = jsonFactory.createJsonGenerator(trueFile,
                JsonEncoding.UTF8);
        generator.writeStartObject();
        generator.writeNumberField("width", dm.widthPixels);
        generator.writeNumberField("height", dm.heightPixels);
        generator.writeStringField("basicOS", "android");
        generator.writeStringField("company", "quarelor");
        generator.writeStringField("version", "2");
        generator.writeArrayFieldStart("datas");
        List<Shape> list = shapeHistory.getShapes();
        for (Shape shape : list) {
            shape.obj2Json(generator);
        }
        generator.writeEndArray();
        generator.writeEndObject();
        generator.close();
    }

    public void saveJson(ShapesHistory shapeHistory, String foldName, int i)
            throws Exception {
        // Nothing is written when external storage is unavailable. Page i goes to file i+1, so
        // file names start at 1; readTurePage uses the same numbering.
        String pathName = getFolderPath(foldName);
        if (pathName == null) {
            return;
        }
        File trueFile = new File(pathName + File.separator + (i + 1) + ".true");
        if (trueFile.exists()) {
            trueFile.delete();
        }
        trueFile.createNewFile();
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        JsonFactory jsonFactory = new JsonFactory();
        JsonGenerator generator = jsonFactory.createJsonGenerator(trueFile,
                JsonEncoding.UTF8);
        generator.writeStartObject();
        // The shapes write web coordinates (1024 wide), so the size given is the display's in
        // the same units; readTurePage scales them back to this display.
        generator.writeNumberField("width", Math.round(dm.widthPixels * DisplayUtil.getScaleXLocalToWeb()));
        generator.writeNumberField("height", Math.round(dm.heightPixels * DisplayUtil.getScaleXLocalToWeb()));
        generator.writeStringField("basicOS", "android");
        generator.writeStringField("company", "quarelor");
        generator.writeStringField("version", "2");
        generator.writeArrayFieldStart("datas");
        List<Shape> list = shapeHistory.getShapes();
        // Each shape writes itself into the open "datas" array; close afterwards flushes the
        // generator into the file.
        for (Shape shape : list) {
            shape.obj2Json(generator);
        }
        generator.writeEndArray();
        generator.writeEndObject();
        generator.close();
    }

    /**
     * 通过ShapesHistory和文件名称生成文件
     * @param shapeHistory 待编辑的笔迹ShapesHistory
     * @param foldName 生成后文件的名字
     * @param i 哪一页
     * @return 生成好的json字符串
     * @throws Exception 保存文件失败的异常
     */
    public static String saveWorkFlowJson(ShapesHistory shapeHistory, String foldName, int i, boolean isUpload, boolean needStamp) throws Exception {
        // Writes page i in the workflow layout that shapeHistoryParser reads, and returns the
        // file's text. Returns "" without writing when external storage is unavailable.
        String pathName = getFolderPath(foldName);
        if (pathName == null) {
            return "";
        }
        File trueFile = new File(pathName + File.separator + (i + 1) + ".true");
        if (trueFile.exists()) {
            trueFile.delete();
        }
        trueFile.createNewFile();
        MyApplication.getDispalyMetrics();
        JsonFactory jsonFactory = new JsonFactory();
        JsonGenerator generator = jsonFactory.createJsonGenerator(trueFile,
                JsonEncoding.UTF8);
        //写入宽、高
        generator.writeStartObject();
        // The page size is fixed, independent of the display; shapeHistoryParser compares it with
        // the application ratio and scales by ratio.x / 1024 on load.
        generator.writeNumberField("width", 1024);
        generator.writeNumberField("height", 1448);
        generator.writeStringField("basicOS", "ios");
        generator.writeStringField("company", "quarelor");
        generator.writeStringField("version", "2");
        //写入当前页的页码
        generator.writeNumberField("page", i);
        //设置是否显示
        generator.writeNumberField("isShow", 1);
        // With needStamp false no "stamps" key is written, and shapeHistoryParser then adds no
        // stamps for this page.
        if (needStamp) {
            //写入印章
            generator.writeArrayFieldStart("stamps");
            List<StampShape> stamps = shapeHistory.getStamps();
            for (StampShape stampShape : stamps) {
                stampShape.obj2Json(generator);
            }
            generator.writeEndArray();
        }
        //流程笔迹数组
        generator.writeArrayFieldStart("processes");
        List<Shape> list = shapeHistory.getShapes();
        List<ProcessShape> processList = shapeHistory.getProcesses();
        int size = list.size();
        Map<String, String> currMap = MyApplication.getCurrentHandler();
        //已有的流程笔迹先写到json串里去
        for (ProcessShape processShape : processList) {
            processShape.obj2Json(generator);
        }
        //写入当前处理人对应的部分，isUpload表示是否上传到server
        ProcessShape processShape = new ProcessShape(isUpload ? currMap.get("processesid") : ""
                , currMap.get("userid"), currMap.get("workflowId")
                , currMap.get("nodeId"), currMap.get("instanceId")
                , currMap.get("formId"), DisplayUtil.getCurrentDate()
                , currMap.get("username"), 1);
        // Only shapes not marked erased go into the new process.
        for (int i2 = 0; i2 < size; i2++) {
            Shape shape = list.get(i2);
            if(!shape.isErased())
                processShape.addShape(shape);
        }
        // An empty new process is not written, so a page without fresh strokes keeps only its
        // older processes; writing one marks the application as changed.
        if(!processShape.hasShape()) {
        } else {
            processShape.obj2Json(generator);
            if(!MyApplication.isChanged())
                MyApplication.setChanged(true);
        }
        generator.writeEndArray();//流程数组结束
        generator.writeEndObject();//页的对象结束
        //关闭输出流释放资源
        generator.close();
        //读取刚存好的文件
        StringBuffer fileContent = new StringBuffer();
        // The returned string is read back from the file just closed, so the caller gets the same
        // JSON that was stored, lines joined without breaks.
        BufferedReader reader;
        reader = new BufferedReader(new FileReader(trueFile));
        while (reader.ready()) {
            fileContent.append(reader.readLine());
        }
        reader.close();
        return fileContent.toString();
    }

    /**
     * 判断SD卡状态是否合法
     * @return true-SD卡状态可用，false-SD卡状态不可用
     */
    public static boolean sdcardIsValid() {
        // Shows a long toast on every call while storage is not mounted, so each helper below that
        // checks storage can show one.
        boolean result = true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(MyApplication.getContext(), "\u00fb\ufffd\ufffdSD\ufffd\ufffd", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * 获取本地主目录
     * @return 主目录的File对象
     */
    public static File getBasePath() {
        String sdcardPath;
        File trueBasePath = null;
        // Returns null when storage is not mounted; otherwise the "true" folder under FILE_PATH,
        // created if absent.
        if (sdcardIsValid()) {
            sdcardPath = FILE_PATH + File.separator + "true";
            trueBasePath = new File(sdcardPath);
            if (!trueBasePath.exists()) {
                trueBasePath.mkdirs();
            }
        }
        return trueBasePath;
    }

    /**
     * 通过主目录获取本地路径
     * @param folderName 要获取路径的文件夹的名字
     * @return 组装好的文件夹的绝对路径
     */
    public static String getFolderPath(String folderName) {
        // A null from getBasePath passes through as null, which saveJson and saveWorkFlowJson
        // check for. Otherwise the subfolder is created if absent and its absolute path returned.
        String fullPath = null;
        File file = getBasePath();
        if (file != null) {
            String filePath = file.getPath() + File.separator + folderName;
            File fileFolder = new File(filePath);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            fullPath = fileFolder.getAbsolutePath();
        }
        return fullPath;
    }

    /**
     * 按时间生成文件名（用时间的毫秒时间生成Md5）
     * @param date 当前的时间
     * @return 生成好的文件名字符串
     */
    public static String getFolderTrueName(Date date) {
        // The millisecond timestamp is hashed as its decimal string, so two calls within the same
        // millisecond give the same name.
        String trueName = Md5String(date.getTime() + "");
        return trueName;
    }

    /**
     * 把字符串转换成Md5
     * @param str 要转换的字符串
     * @return 转换好的Md5字符串
     */
    public static String Md5String(String str) {
        MessageDigest digest;
        String result;
        try {
            // The string is encoded with the platform default charset before hashing. Each of the
            // 16 digest bytes becomes two lowercase hex digits, 32 characters in all.
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer("");
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                int temp;
                // Java bytes are signed: a byte of -1 becomes 255 and prints "ff", while a value
                // below 16 such as 10 gets a leading zero and prints "0a" rather than "a".
                temp = messageDigest[i];
                if (temp < 0) // 负数字节转为0-255的无符号值
                    temp += 256;
                if (temp < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(temp));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers receive null when MD5 is not available.
            result = null;
        }
        return result;
    }

    /**
     * 获取附件的临时路径
     * @return 附件的临时路径的绝对路径的字符串
     */
    public static String getAttachTempPath() {
        String sdcardPath = null;
        File trueBasePath = null;
        if (sdcardIsValid()) {
            // Returns the path as a string, or null when storage is not mounted; the folder is
            // created if absent. The name is appended to FILE_PATH directly, without the "true"
            // subfolder that getBasePath uses.
            sdcardPath = FILE_PATH + "attachTmp";
            trueBasePath = new File(sdcardPath);
            if (!trueBasePath.exists()) {
                trueBasePath.mkdirs();
            }
        }
        return sdcardPath;
    }

    /**
     * 删除文件\删除文件夹
     * @param file 要删除的File对象
     */
    public static void deleteFile(File file) {
        // Recurses depth-first so each directory's contents are removed before the directory
        // itself; a path that does not exist is left alone.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * 读取对应位置的保存的jsonTrue格式笔迹
     * @param foldname 文件的全路径
     * @param i 当前页的页码
     * @param size ImageView当前的大小
     * @return 初始化好的ShapesHistory对象
     */
    public static ShapesHistory readTurePage(String foldname, int i, Point size) {
        StringBuffer buffer = new StringBuffer();
        ShapesHistory history;
        File file;
        // Same file choice as the two-argument readTurePage, but parsing goes to readTruePage with
        // the view size so x and y scale separately; a missing file or any read or parse error
        // gives an empty history.
        if (ToolBox.getInstance().getMode() == FileObject.WEBVIEW_MODE) {
            file = new File(foldname);
        } else {
            String pathName = getFolderPath(foldname);
            file = new File(pathName + File.separator + (i + 1) + ".true");
        }
        if (file.exists()) {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(file));
                while (reader.ready()) {
                    buffer.append(reader.readLine());
                }
                reader.close();
                history = readTruePage(buffer.toString(), size);
            } catch (Exception e) {
                e.printStackTrace();
                history = new ShapesHistory();
            }
        } else {
            history = new ShapesHistory();
        }
        return history;
    }

    /**
     * 解析一般外部传进来的true/trueform json数组
     * @param truejson true或者trueform相关接口的json数据
     * @param size ImageView当前的大小
     * @return 初始化好的ShapesHistory对象
     */
    public static ShapesHistory readTruePage(String truejson, Point size) {
        // Empty or invalid input is caught and returns whatever was added before the error.
        // "alltext" entries are not recognised here, so no TextShape is built.
        ShapesHistory history = new ShapesHistory();
        try {
            JSONObject jObject = new JSONObject(truejson);
            JSONArray array = jObject.getJSONArray("datas");
            float scaleX = 1;
            float scaleY = 1;
            //如果截图出来的尺寸（size）不等于给的true笔迹宽高（jObject）
            if (size.x != jObject.getInt("width") || size.y != jObject.getInt("height")) {
                // The ratio is view size over stored size, as in the other parsers. For example, a
                // stored width of 1024 and size.x of 512 give scaleX = 0.5. Only MoveText receives
                // the separate y ratio.
                scaleX = (float) size.x / jObject.getInt("width");
                scaleY = (float) size.y / jObject.getInt("height");
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                jObject = array.getJSONObject(i);
                String type = jObject.getString("type");
                Shape shape = null;
                if ("line".equals(type)) {
                    shape = new SuperLine(jObject, scaleX);
                } else if ("image".equals(type)) {
                    shape = new MoveImage(jObject, scaleX);
                } else if ("text".equals(type)) {
                    shape = new MoveText(jObject, scaleX, scaleY);
                } else if ("sound".equals(type)) {
                    shape = new MoveRecord(jObject, scaleX);
                }
                history.addShape(shape);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * 获取首页的表单控件数据来供提交工作流数据
     * @return 包含首页表单控件数据的数组
     */
    public JSONArray saveTrueFlowJson() {
        // Only page 0 (cache key 0) supplies form controls; if that page is absent the array stays
        // empty.
        SparseArray<ShapesHistory> all = ToolBox.getInstance().getShapeCache()
                .findAll();
        JSONArray array = new JSONArray();
        try {
            if (all.get(0) != null) {
                List<NativeComponent> list = all.get(0).getComponentShapes();
                for (NativeComponent nativeComponent : list) {
                    array.put(nativeComponent.obj2Json());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 获取附件全部数据来供保存文件或者提交工作流数据
     * @return 包含所有附件数据的数组
     */
    public JSONArray saveResources() {
        // Every attachment held by the shape cache is serialized; a failure keeps the ones already
        // added.
        List<AttachObject> resources = ToolBox.getInstance().getShapeCache()
                .getAttachs();
        JSONArray array = new JSONArray();
        try {
            for (AttachObject attachObject : resources) {
                array.put(attachObject.obj2Json());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 当前文件的笔迹保存到静态变量localObjectData中
     */
    public static void savePagesJson() {
        // Builds one object with a fixed width and height and, for each cache key from 0 to
        // size()-1, an array of that page's shapes. readTruePages reads this layout and scales by
        // display width over 1024, e.g. 768 gives 0.75.
        JSONObject trueObject = new JSONObject();
        try {
            trueObject.put("width", 1024);
            trueObject.put("height", 1448);
            trueObject.put("basicOS", "android");
            trueObject.put("company", "quarelor");
            trueObject.put("version", "2");
            SparseArray<ShapesHistory> shapesByPages = ToolBox.getInstance().getShapeCache().findAll();
            JSONArray pagesArray = new JSONArray();
            for (int i = 0; i < shapesByPages.size(); i++) {
                ShapesHistory history = shapesByPages.get(i);
                int size = history.getShapes().size();
                JSONArray shapesJsonArray = new JSONArray();
                //如果其中带原文的笔迹就写第一个
                if (history.getTextShape() != null) {
                    // With a text shape every index shifts by one: the text goes to 0 and shape j
                    // to j+1, so a page of 3 shapes yields 4 entries.
                    shapesJsonArray.put(0, history.getTextShape().obj2Json());
                    for (int j = 0; j < size; j++)
                        shapesJsonArray.put(j + 1, history.getShapes().get(j).obj2Json());
                } else {
                    for (int j = 0; j < size; j++)
                        shapesJsonArray.put(j, history.getShapes().get(j).obj2Json());
                }
                pagesArray.put(i, shapesJsonArray);
            }
            trueObject.put("pages", pagesArray);
            // The same object is handed to ToolBox and stored in localObjectData.
            ToolBox.getInstance().setPagesTrueJson(trueObject);
            localObjectData = trueObject;
        } catch (Exception e) {
            e.printStackTrace();
            ToolBox.getInstance().setPagesTrueJson(new JSONObject());
        }
    }

    /**
     * 存放全部数据（表单数据，笔迹数据等）来供提交工作流数据
     * @return truepaper/trueform的JSONObject对象
     * @throws JSONException 组装json数据失败的异常
     */
    public JSONObject getTrueInfo(String foldname, boolean isUpload, boolean needStamp)
            throws JSONException {
        // Puts attachments and all page objects under "truepaper" and page-0 form controls under
        // "trueform". The base object is parsed anew on each call. An empty string from
        // saveWorkFlowJson makes the JSONArray constructor throw, and that JSONException
        // propagates to the caller.
        JSONObject obj = new JSONObject();
        JSONObject paperObj = new JSONObject(C.trueJson);
        paperObj.put("resources", saveResources());
        paperObj.put("pages", new JSONArray(saveWorkFlowJson(foldname, isUpload, needStamp)));
        obj.put("truepaper", paperObj);
        obj.put("trueform", saveTrueFlowJson());
        return obj;
    }

    /**
     * 存放除了Component的全部数据来供提交工作流数据
     * @return resources/pages的JSONObject对象
     * @throws JSONException 组装json数据失败的异常
     */
    public JSONObject getWriteJson(String foldName, boolean isUpload, boolean needStamp)
            throws JSONException {
        // Same as getTrueInfo without the form controls, returned unwrapped.
        JSONObject paperObj = new JSONObject(C.trueJson);
        paperObj.put("resources", saveResources());
        paperObj.put("pages", new JSONArray(saveWorkFlowJson(foldName, isUpload, needStamp)));
        return paperObj;
    }

    /**
     * 生成带Md5文件id的地址
     * @param server 服务器
     * @param time 服务器给的时间
     * @param userid 当前用户的id
     * @return 当前用户服务器对应文件的地址
     */
    public static String getMd5Url(String server, String time, String userid) {
        // The file id is the MD5 of userid followed directly by time; e.g. userid "7" with time
        // "100" hashes "7100", the same text as userid "71" with time "00".
        return server + "?fileid=" + Md5String(userid + time);
    }


}
