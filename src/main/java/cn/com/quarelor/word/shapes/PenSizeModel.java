package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.tools.StrokeTool;

/**
 * 计算笔锋线度大小
 *
 */
public class PenSizeModel {
	
	/**
	 * 
	 * @param inkStroke 笔锋对象
	 * @param idx 当前点的下标
	 * @param width 线条宽度
	 * @param currentModel 线条模式
	 * @param localPdf 屏幕或缩放密度
	 * @return
	 */
	public static float getPenSize(InkStroke inkStroke, int idx, int width,
			int currentModel, float localPdf) {
		// The size is clamped to [minPenWidth*localPdf, width*localPdf], e.g. width 8 at localPdf
		// 1.5 caps it at 12. The minimum is applied last, so it wins if it exceeds the maximum.
		float penSize;
		// 判断是否是第一个点或者只有一个点
		if(idx == 0 || inkStroke.getPointList().size() <= 1){
			// 第一个点使用默认宽度
			penSize = StrokeTool.getPenWidth(0, 0, 0, localPdf);
		}else{
			// 当前点位置
			InkPoint currentPoint = inkStroke.getPointList().get(idx);
			// 上一个点的位置坐标
			InkPoint lastInkPoint = inkStroke.getPointList().get(idx - 1);
			// 根据速度计算笔锋宽度
			int size = StrokeTool.getPenWidth(currentPoint.velocity, lastInkPoint.width, width, localPdf);
			// 判断所需求取的笔锋线条是否越界
			if(!(size < width * localPdf)){
				size = (int)(width * localPdf);
			}
			// 判断所需笔锋大小是否越界
			if(!(size > StrokeTool.minPenWidth * localPdf)){
				size = (int)(StrokeTool.minPenWidth * localPdf);
			}
			// 获得笔锋大小
			inkStroke.getPointList().get(idx).width = size;
			// 模式2时使用最小笔宽, scaled like the clamp above
			penSize = currentModel == 2 ? (int) (StrokeTool.minPenWidth * localPdf) : size;
		}
		
		return penSize;
	}

}
