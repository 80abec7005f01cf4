/*
 * Holds one stroke as an ordered list of InkPoint. The copy constructor deep-copies each point
 * through InkPoint's copy constructor. The list constructor and setPointList adopt the caller's
 * list, so later changes are shared with the caller.
 */
package cn.com.quarelor.word.shapes;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：一笔划:最小操作单元，相当与一笔动作
 * 
 */
public class InkStroke {

	private List<InkPoint> pointList;// 压感组

	public InkStroke() {
		pointList = new ArrayList<InkPoint>();
	}

	public InkStroke(InkStroke stroke) {
		pointList = new ArrayList<InkPoint>();
		for (int i = 0; i < stroke.getPointList().size(); i++) {
			InkPoint point = new InkPoint(stroke.getPointList().get(i));
			pointList.add(point);
		}
	}

	public InkStroke(List<InkPoint> pointList) {
		this.pointList = pointList;
	}

	public void addPoint(InkPoint point) {
		pointList.add(point);
	}

	public void addStroke(InkStroke stroke) {
		// Appends the other stroke's point objects themselves, not copies, so both strokes refer
		// to the same points.
		pointList.addAll(stroke.getPointList());
	}

	public void clearPointList() {
		pointList.clear();
	}

	public void setPointList(List<InkPoint> pointList) {
		this.pointList = pointList;
	}

	public List<InkPoint> getPointList() {
		// Returns the live list, so changes a caller makes alter this stroke.
		return pointList;
	}
}
