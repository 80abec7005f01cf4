/*
 * Keeps the page's shapes in separate lists by kind and runs undo and redo over the main list.
 * addShape routes stamps, native components and ProcessShape objects into their own lists, which
 * undo and redo never touch. Other shapes go on the main list, and MoveImage entries are also
 * mirrored into imageShapes. Undo moves the newest main-list entry to the redo list and redo moves
 * it back, keeping imageShapes in step and calling undoShapes or redoShapes on RemovedShape
 * entries.
 */
package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

public class ShapesHistory {

	private List<Shape> reDoShapes = new ArrayList<Shape>();
	private List<Shape> shapes = new ArrayList<Shape>();
	private List<MoveImage> imageShapes=new ArrayList<MoveImage>();
	private List<ProcessShape> processes=new ArrayList<ProcessShape>();
	private List<NativeComponent> componentShapes=new ArrayList<NativeComponent>();
	private List<StampShape> stamps=new ArrayList<StampShape>();


	public TextShape getTextShape() {
		return textShape;
	}

	public void setTextShape(TextShape textShape) {
		this.textShape = textShape;
	}

	private TextShape textShape;

	public List<MoveImage> getImageShapes() {
		return imageShapes;
	}

	public List<Shape> getShapes() {
		return shapes;
	}
	public List<NativeComponent> getComponentShapes() {
		return componentShapes;
	}

	public void setComponentShapes(List<NativeComponent> componentShapes) {
		this.componentShapes = componentShapes;
	}
	public List<StampShape> getStamps() {
		return stamps;
	}

	
	public List<ProcessShape> getProcesses() {
		return processes;
	}

	public ShapesHistory() {
	}
	

	public boolean redoIsEmpty() {
		return this.reDoShapes.size() == 0;
	}

	public boolean undoIsEmpty() {
		return this.shapes.size() == 0;
	}

	/**
	 * Empties only the main list and the text shape; the redo, image, process and component lists
	 * keep their entries.
	 */
	public void clearHistory() {
		shapes.clear();
		if(textShape!=null)
		{
			textShape=null;
		}
	}

	public Shape lastedShape() {
		int length = shapes.size();
		if (length == 0) {
			return null;
		} else {
			return shapes.get(length - 1);
		}
	}

	/**
	 * Drops the shape from the main list and, for a MoveImage, from imageShapes as well; the redo
	 * list is left as it is.
	 */
	public void removedShape(Shape shape) {
		shapes.remove(shape);
		if(shape instanceof MoveImage)
		{
			imageShapes.remove(shape);
		}
	}

	public void addShape(Shape add) {
		//将印章之间分开
		 	if(add instanceof StampShape){
		 		stamps.add((StampShape) add);
		 	}else if(add instanceof NativeComponent){
		 		componentShapes.add((NativeComponent) add);
		 	}else if(add instanceof MoveRecord){
		 		// A MoveRecord goes to the front, so undo reaches it only after every later entry,
		 		// and lastedShape returns it only when it is the sole entry.
		 		this.shapes.add(0,add);
		 	}else if(add instanceof ProcessShape){
		 		processes.add((ProcessShape) add);
		 	}else{
		 		if(add instanceof MoveImage){
		 			imageShapes.add((MoveImage) add);
		 		}
		 		this.shapes.add(add);}
		 	// Adding a shape of any kind discards the redo list.
		 	this.reDoShapes.clear();
	}

	public void unDo() {
		if(shapes.size() > 0) {
			Shape changed = shapes.remove(shapes.size() - 1);
			// A ProcessShape on top is put straight back at the end, so undo leaves both lists
			// unchanged while it is last.
			if (changed instanceof ProcessShape) {
				this.shapes.add(changed);
			} else {
				if (changed instanceof MoveImage) {
					imageShapes.remove(changed);
				}
				if (changed instanceof RemovedShape) {
					((RemovedShape) changed).undoShapes();
				}
				this.reDoShapes.add(changed);
			}
		}
	}
	
	public void reDo() {
		if (reDoShapes.size() > 0) {
			Shape redo = reDoShapes.remove(reDoShapes.size() - 1);
			this.shapes.add(redo);
			if (redo instanceof MoveImage) {
				imageShapes.add((MoveImage) redo);
			}
			if (redo instanceof RemovedShape) {
				((RemovedShape) redo).redoShapes();
			}
		}
	}

	/**
	 * Resets every list except stamps, and drops the text shape.
	 */
	public void clear() {
		shapes.clear();
		reDoShapes.clear();
		imageShapes.clear();
		processes.clear();
		componentShapes.clear();
		if(textShape!=null)
		{
			textShape=null;
		}
	}
}
