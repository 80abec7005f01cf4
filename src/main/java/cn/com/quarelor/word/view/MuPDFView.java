package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

import cn.com.quarelor.word.shapes.NativeComponent;

/**
 * 功能描述: 单页文档中间接对象
 * 
 */
public interface MuPDFView {

	/**
	 * 移除大图
	 */
	public abstract void endMove();

	/**
	 * 查找大图
	 */
	public abstract void readyMove();

	/**
	 * Counterpart of endEditMove.
	 */
	public abstract void readyEditMove();

	/**
	 * Called when a drawing-mode touch lands outside the selected shape.
	 */
	public abstract void endEditMove();

	/**
	 * 添加高清图
	 */
	public abstract void addHq(boolean edit);

	/**
	 * 去掉高清图
	 */
	public abstract void removeHq();

	/**
	 * 释放当前对象
	 */
	public abstract void releaseResources();

	/**
	 * Called on touch down outside select, drawing and Big modes.
	 */
	public abstract void touchDown();

	public abstract void touchUp();

	/**
	 * Called when a pinch begins in a mode that allows zooming.
	 */
	public abstract void onScale();

	/**
	 * 获取当前缩放比
	 * 
	 * @return
	 */
	public abstract float getScale();

	/**
	 * 
	 * 重置view 根据是否保存绘图状态
	 * 
	 * @param isSave
	 *            是否保存绘图状态
	 */
	public void refershView(boolean isSave, boolean bgNeedFlag);

	/**
	 * 
	 * 清楚绘图痕迹
	 */
	public void cleanDraw();

	/**
	 * 
	 * 功能描述: 获取当前页面的背景高清图
	 */
	public Bitmap[] backgroundBitmap();

	/**
	 * 
	 * 功能描述: 加载进入当前页面形状列表进行增删改查
	 */

	public void refershShapes();

	/**
	 * 刷新指定句柄
	 * 
	 * @param nativeComponent
	 */
	public void refreshItem(NativeComponent nativeComponent);

	/**
	 * 
	 * 功能描述: 刷新所有句柄内容
	 */
	public void refreshAll();

}
