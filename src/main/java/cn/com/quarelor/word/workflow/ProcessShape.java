/*
 * Groups child shapes under one workflow annotation record, keeping the record's identifiers as
 * strings and the children in an ordered list filled through addShape. Drawing and enlarged
 * drawing hand off to each child in insertion order, and ordinary drawing only happens when isShow
 * is 1. Serialization writes the identifiers and then each child's own JSON inside a datas array.
 * Movement and scaling are empty here, and both hit tests return false.
 */
package cn.com.quarelor.word.workflow;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 流程批注
 */
public class ProcessShape extends Shape {
    /**
     * Only the value 1 lets the draw methods render the children; drawBigger does not check it.
     */
    private int isShow;
    private String processesid;
    private String userid;
    private String workflowId;
    private String nodeId;
    private String instanceId;
    private String formId;
    private String sendtime;
    private String username;
    /**
     * Created empty by the constructor and never reassigned, so it is non-null for the object's
     * life; its order is both drawing and serialization order.
     */
    private List<Shape> datas;

    /**
     * 判断批注中是否有数据
     */
    public boolean hasShape() {
        return datas.size() != 0;
    }

    /**
     * 构造方法
     *
     * @param processesid  批注ID
     * @param userid       批注人ID
     * @param workflowId   流程ID
     * @param nodeId       节点ID
     * @param instanceId   实例ID
     * @param formId       表单ID
     * @param sendtime     发送时间
     * @param username     批注人姓名
     * @param isShow       为1时绘制批注内容
     */
    public ProcessShape(String processesid, String userid, String workflowId,
                        String nodeId, String instanceId, String formId,
                        String sendtime, String username, int isShow) {
        super();
        this.processesid = processesid;
        this.userid = userid;
        this.workflowId = workflowId;
        this.nodeId = nodeId;
        this.instanceId = instanceId;
        this.formId = formId;
        this.sendtime = sendtime;
        this.username = username;
        this.isShow = isShow;
        // Starts with no children, so hasShape is false until addShape is called.
        datas = new ArrayList<Shape>();
    }

    /**
     * Appends without any null or duplicate check, so a shape added twice is drawn and serialized
     * twice.
     */
    public void addShape(Shape shape) {
        datas.add(shape);
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF rect) {
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            datas.get(i).drawBigger(canvas, rect);
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas, float degree) {
        // With isShow 0, or any value other than 1, nothing is drawn.
        if (isShow == 1) {
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                datas.get(i).draw(canvas, 1);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float degree, RectF rect) {
        if (isShow == 1) {
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                datas.get(i).draw(canvas, degree, rect);
            }
        }
    }

    @Override
    public void moveTo(float dx, float dy) {

    }

    @Override
    public boolean isContainPointsInCircle(float x_downF, float y_downF, float radius) {
        return false;
    }

    @Override
    public boolean isContainPoints(float x_down, float y_down, float x_up, float y_up) {
        return false;
    }

    @Override
    public void scaleTo(float s, RectF rect) {

    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public void json2Obj() {

    }

    @Override
    public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
        // Keys go out in a fixed order; userId takes its value from userid and processId from
        // processesid.
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("userId", userid);
        jsonGenerator.writeStringField("workflowId", workflowId);
        jsonGenerator.writeStringField("nodeId", nodeId);
        jsonGenerator.writeStringField("instanceId", instanceId);
        jsonGenerator.writeStringField("processId", processesid);
        jsonGenerator.writeStringField("formId", formId);
        jsonGenerator.writeStringField("sendtime", sendtime);
        jsonGenerator.writeStringField("username", username);
        jsonGenerator.writeArrayFieldStart("datas");
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            // Each child writes its own value into the open array, so every child must emit one
            // complete JSON value for the output to stay well formed.
            datas.get(i).obj2Json(jsonGenerator);
        }
        // Closing the array before the object keeps the nesting balanced.
        jsonGenerator.writeEndArray();
        jsonGenerator.writeEndObject();
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        return null;
    }
}
