/*
 * Abstract base for the items drawn on a page, such as strokes, text and stamps. Each instance
 * keeps a bounding box, shapeSize, which subclasses widen through compareShapeSize. setSelected
 * and isContained test that box against a rectangle. The three paints are static and are built
 * from ToolBox when the first shape is constructed, so all shapes share them. Subclasses supply
 * drawing, scaling, hit tests and JSON output, while the base class gives do-nothing defaults for
 * the three-argument draw, drawBigger and contains.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;

import java.text.DecimalFormat;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * Shape 基类，用来表示一种图形，线，text等存储的虚拟的对象
 */
public abstract class Shape {
	public static final String TYPE = "type";
	public static final String STARTX = "startX";
	public static final String STARTY = "startY";
	public static final String NAME = "name";
	public static final String SIZE = "size";
	public static final String ID = "id";
	public static final String TIME = "time";
	public static final String DATA = "data";
	public static final String ISWRITE = "isWrite";
	public static final String POINTS = "POINTS";

	public static final String TEXT = "text";
	public static final String ISBOLD = "isbold";
	public static final String ISBIG = "isbig";
	public static final String SCALE = "scale";
	public static final String ALPHA = "alpha";
	public static final String RED = "red";
	public static final String BLUE = "blue";
	public static final String GREEN = "green";
	
	public static final String WIDTH = "width";
	/**
	 * Fixed magnification for drawBigger: StampShape multiplies both position and size by it, so a
	 * stamp is drawn five times larger.
	 */
	public static final int FACTOR = 5;
	public static final String HEIGHT = "height";
	
	public static final String ISERASER = "iseraser";

	protected static Paint paint;
	protected static Paint paintSelected;
	protected static Paint earsePaint;
	protected float strokeWidth;
	protected int color;
	protected boolean isSelected;
	protected boolean isErased; // 是否已经被删除，当最外层会判断是否添加到canvas上
	protected int isEraser = 0;
	protected RectF currentRect;

	public RectF getCurrentRect() {
		return currentRect;
	}

	public void setCurrentRect(RectF currentRect) {
		this.currentRect = currentRect;
	}

	public RectF getShapeSize() {
		return shapeSize;
	}

	public boolean isSelected() {
		return isSelected;
	}

	protected RectF shapeSize;
	protected static DecimalFormat decimalFormat = new DecimalFormat("#.0");

	public Shape() {
		init();
	}

	public Shape(int color, float strokeWidth) {
		this.color = color;
		this.strokeWidth = strokeWidth;
		init();
	}

	/**
	 * Runs from both constructors, and each paint is copied from ToolBox only while it is still
	 * null. The box starts inverted, with left and top at the reference point (or the screen size
	 * when no point is set) and right and bottom at 0. A first point inside that range therefore
	 * collapses the box onto itself: on a 1080×1920 screen, the point (100, 200) gives left =
	 * right = 100 and top = bottom = 200.
	 */
	private void init() {
		if (paint == null) {
			paint = new Paint(ToolBox.getInstance().getDrawPaint());
		}

		if (paintSelected == null) {
			paintSelected = new Paint(ToolBox.getInstance()
					.getDrawSelectedPaint());
		}
		if (null == earsePaint) {
			earsePaint = new Paint(ToolBox.getInstance().getEraserPaint());
		}
		if (MyApplication.getPointF() == null) {
			shapeSize = new RectF(
					MyApplication.getDispalyMetrics().widthPixels,
					MyApplication.getDispalyMetrics().heightPixels, 0, 0);
		} else {
			shapeSize = new RectF(MyApplication.getPointF().x,
					MyApplication.getPointF().y, 0, 0); // 这几个数值是坐标，不会改变，而会有一个相对位移值。
		}
	}

	public abstract void draw(Canvas canvas, float relive);
 
	public void draw(Canvas canvas, float sX, RectF currentRect) {

	};

	public boolean drawBigger(Canvas canvas, RectF currentRect) {
		return false;
	};

	public abstract void scaleTo(float relive, RectF originalCenterPoint);

	public abstract void scaleEnd();

	public abstract boolean isContainPoints(float x2, float y2, float x3,
			float y3);

	public abstract boolean isContainPointsInCircle(float x2, float y2,
			float strokeWidth);

	public boolean contains(float x, float y) {

		return false;
	};

	public abstract void moveTo(float relX, float relY);

	public abstract JSONObject obj2Json() throws Exception;

	public abstract void json2Obj();

	public abstract void obj2Json(JsonGenerator gen) throws Exception;

	// 每次绘制到canvas时候修改
	public void compareShapeSize(float xPosition, float yPosition) {
		// Grows the box just enough to take in the point, moving each edge on its own; a point
		// already inside changes nothing.
		if (xPosition < shapeSize.left) {
			shapeSize.left = xPosition;
		}
		if (shapeSize.right < xPosition) {
			shapeSize.right = xPosition;
		}
		if (yPosition < shapeSize.top) {
			shapeSize.top = yPosition;
		}
		if (shapeSize.bottom < yPosition) {
			shapeSize.bottom = yPosition;
		}
	}

	// float left, float top, float right, float bottom左，上，右，下
	public void setSelected(float left, float top, float right, float bottom) {
		// Boxes that are apart on some axis deselect, and touching edges still count as
		// overlapping. A box strictly inside the rectangle selects at once, and a partial overlap
		// is left to the subclass's isContainPoints. Example: a box spanning x 10..20 against a
		// selection spanning 0..15 overlaps only partly, so isContainPoints decides.
		if (shapeSize.right < left || shapeSize.bottom < top
				|| shapeSize.left > right || shapeSize.top > bottom) {
			isSelected = false;
		} else {
			if(shapeSize.left>left&&shapeSize.top>top&&shapeSize.right<right&&shapeSize.bottom<bottom){
				isSelected = true;
				return;
			}
			isSelected=isContainPoints(left,top,right,bottom);
		}
	}

	// RectF left, top, right, bottom
	public boolean isContained(RectF rectF) {
		// Returns true whenever the box and rectF overlap or touch, and false only when they are
		// apart on some axis; full containment is not required.
		boolean isContained = true;
		if (shapeSize.right < rectF.left || shapeSize.bottom < rectF.top
				|| shapeSize.left > rectF.right || shapeSize.top > rectF.bottom) {
			isContained = false;
		} else {
			if (shapeSize.left > rectF.left && shapeSize.top > rectF.top
					&& shapeSize.right < rectF.right
					&& shapeSize.bottom < rectF.bottom) {

			}
		} 
		return isContained; 
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Scales a point about the top-left corner of currentRect and multiplies its stroke width by
	 * the same factor, changing the given object and returning it. Example: left 10, x 30 and
	 * relative 2 give x = 10 + 20 × 2 = 50.
	 */
	public LinePointF scaleTo(LinePointF linePointf, float relative,
			RectF currentRect) {
		linePointf.setStrokeWidth(linePointf.getStrokeWidth() * relative);
		linePointf.x = currentRect.left
				+ (linePointf.x - currentRect.left) * relative;
		linePointf.y = currentRect.top
				+ (linePointf.y - currentRect.top) * relative;
		return linePointf;
	}

	public boolean isErased() {
		return isErased;
	}

	public void setErased(boolean isErased) {
		this.isErased = isErased;
	}
}
