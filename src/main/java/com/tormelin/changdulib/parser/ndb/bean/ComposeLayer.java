/*
 * Reads a composite layer record (background colour, position, size, then a count of child layers)
 * and builds each child through BaseLayer.newInstance. skip advances past the same record without
 * keeping its fields. getAreas maps each visual child's box into a requested display size and
 * caches the list until that size changes. getChildAt and getRectAt hit-test against the cached
 * list from last to first, so both return null until getAreas has run. getNextPopLayer walks the
 * children forward or backward from a given child to the nearest one that isPopLayer accepts.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.Rect;

import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 复合页层：100页中的一个图层，它包含若干页面图层及其他图层，可见图层有固定位置
 */
public class ComposeLayer extends BaseViewLayer {
	
	// 背景色 4
	private int backgroundColor;
	
	// 子近点个数 2
	private int childCount;
	
	/** 缓存页面的大小（图片原始大小，不是显示大小） */
	private int containerWidth;
	private int containerHeight;
	/**
	 * One entry per child, in children order, with null for children that are not BaseViewLayer;
	 * the list is valid for containerWidth and containerHeight.
	 */
	private List<Rect> areas;
	
	public ComposeLayer() {
		super();
	}
	
	@Override
	public boolean mayHasChildren() {
		return true;
	}

	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws Exception {
		
		// Layout is a 4-byte colour, then x, y, height, width and the child count as shorts; skip
		// depends on the first 12 bytes being exactly these.
		backgroundColor = reader.readInt();
		x = reader.readShort();
		y = reader.readShort();
		
		height = reader.readShort();
		width = reader.readShort();

		childCount = reader.readShort();
		// With no children the method returns before children is assigned and before loadData
		// runs.
		if (childCount <= 0) {
			return true;
		}
		List<BaseLayer> list = new ArrayList<BaseLayer>(childCount);
		
		for (int i = 0; i < childCount; i++) {
			BaseLayer child = BaseLayer.newInstance(reader, reserve);
			// The sequence equals the child's index, which is also its index in areas and its
			// priority in the hit tests.
			child.setSequence(i);
			list.add(child);
		}
		this.children = list;
		
		if (!reserve) {
			loadData(reader);
		}
		return true;
	}

	@Override
	public void skip(RandomFileReader reader) throws IOException {
		// Skips the 12 bytes of colour, x, y, height and width so that the child count is read
		// next.
		reader.skipBytes(12);
		childCount = reader.readShort();
		for (int i = 0; i < childCount; i++) {
			BaseLayer.skipInstance(reader);
		}
	}
	
	public void free() {
		super.free();
	}

	@Override
	public boolean loadData(RandomFileReader reader) throws IOException {
		
		return true;
	}
	
	/**
	 * 获取各子图可见部分图层范围。基于ZIndex排列
	 * @param contentWidth 显示大小
	 * @param contentHeight
	 * @return
	 */
	public List<Rect> getAreas(int contentWidth, int contentHeight) {
		// Cache hit only when the requested size matches the size the list was built for.
		if (areas != null && contentWidth == containerWidth && contentHeight == containerHeight) {
			return areas;
		}
		
		containerWidth = contentWidth;
		containerHeight = contentHeight;
		
		// 计算可见区域
		Rect rect = new Rect();
		for (BaseLayer layer : children) {
			if (layer instanceof BaseViewLayer) {
				BaseViewLayer viewLayer = (BaseViewLayer)layer;
				rect.union(viewLayer.getX(), viewLayer.getY(), viewLayer.getX() + viewLayer.getWidth(), viewLayer.getY() + viewLayer.getHeight());
			}
		}
		areas = calculateArea(rect, containerWidth, containerHeight);
		return areas;
	}
	
	
	/**
	 * 根据图片原始大小与最大可见区域，计算绘制显示区域
	 */
	private List<Rect> calculateArea(Rect bound, int cw, int ch) {
		if (children == null) {
			return null;
		}
		// 输出框拉伸因子
		float r1 = bound.width() * 1.0f / cw;
		float r2 = bound.height() * 1.0f / ch;
		List<Rect> areas = new ArrayList<Rect>(children.size());
		
		int n = children.size();
		
		for (int i = 0; i < n; i++) {
			BaseLayer layer = children.get(i);
			Rect rect = null;
			if (layer instanceof BaseViewLayer) {
				BaseViewLayer viewLayer = (BaseViewLayer)layer;
				rect = new Rect();
				// Each box is shifted by the bound origin, then divided: x=640, width=640 with
				// r1=2 gives left 320 and right 640; results are truncated to short.
				rect.left = (short)((viewLayer.getX() - bound.left) / r1);
				rect.top = (short)((viewLayer.getY()-bound.top) / r2);
				rect.right = (short)((viewLayer.getX() + viewLayer.getWidth() - bound.left)/r1);
				rect.bottom = (short)((viewLayer.getY() + viewLayer.getHeight() - bound.top)/r2);
			}
			areas.add(rect);
		}
		
		return areas;
	}

	/**
	 * 根据图片原始大小与最大可见区域，计算绘制显示区域
	 */
	private List<Rect> calculateArea2(Rect bound, int contentWidth, int contentHeight) {
		if (children == null) {
			return null;
		}
		// 图像框
		Rect rect = CommonUtils.getScaleRect(bound, contentWidth, contentHeight, false);
		
		// 输出框拉伸因子（横纵统一）
		float r1 = bound.width() * 1.0f / rect.width();
		List<Rect> areas = new ArrayList<Rect>();
		
		int n = children.size();
		
		for (int i = 0; i < n; i++) {
			BaseLayer layer = children.get(i);
			if (layer instanceof BaseViewLayer) {
				BaseViewLayer viewLayer = (BaseViewLayer)layer;
				rect = new Rect();
				rect.left = (short)(viewLayer.getX()/r1);
				rect.top = (short)(viewLayer.getY()/r1);
				rect.right = (short)((viewLayer.getX() + viewLayer.getWidth())/r1);
				rect.bottom = (short)((viewLayer.getY() + viewLayer.getHeight())/r1);
			} else {
				rect = null;
			}
			areas.add(rect);
		}
		
		return areas;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getChildCount() {
		return childCount;
	}
	
	public BaseLayer getChildAt(int x, int y) {
		if (areas == null) {
			return null;
		}
		// Scans from the last child down so that a later child covering the point wins over an
		// earlier one; null entries are passed over.
		for (int i = areas.size() -1; i >= 0; i--) {
			Rect rect = areas.get(i);
			if (rect == null) {
				continue;
			}
			if (rect.contains(x, y)) {
				return children.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 根据指定屏幕位置（x、y），获取包含该点的矩形。矩形基于ZIndex的优先级排序
	 * @param x 屏幕位置x
	 * @param y 屏幕位置y
	 * @return
	 */
	public Rect getRectAt(int x, int y) {
		if (areas == null) {
			return null;
		}
		for (int i = areas.size() -1; i >= 0; i--) {
			Rect rect = areas.get(i);
			if (rect == null) {
				continue;
			}
			if (rect.contains(x, y)) {
				return rect;
			}
		}
		return null;
	}
	
	/**
	 * 判断指定Layer是否属于弹出Layer类型
	 * @param layer
	 * @return
	 */
	public static boolean isPopLayer(BaseLayer layer) {
		// A pop layer is a nested ComposeLayer or an ImageLayer that is not flagged as background.
		return layer != null && ((layer instanceof ImageLayer && !((ImageLayer)layer).isBackground()) || layer instanceof ComposeLayer);
	}
	
	public BaseLayer getNextPopLayer(BaseLayer layer, boolean next) {
		int i;
		// Finds the given child by identity within the first childCount entries; if it is absent
		// the result is null.
		for (i = 0; i < childCount; i++) {
			if (children.get(i) == layer) {
				break;
			}
		}
		if (i >= childCount) {
			return null;
		}
		BaseLayer curLayer;
		if (next) {
			i++;
			while (i < childCount) {
				curLayer = children.get(i);
				if (ComposeLayer.isPopLayer(curLayer)) {
					return curLayer;
				}
				i++;
			}
		} else {
			i--;
			while (i >= 0) {
				curLayer = children.get(i);
				if (ComposeLayer.isPopLayer(curLayer)) {
					return curLayer;
				}
				i--;
			}
		}
		return null;
	}
	
	/**
	 * Counts TextLayer and non-background ImageLayer children only; nested ComposeLayers are not
	 * searched.
	 */
	public boolean hasVisualChild() {
		if (children == null) {
			return false;
		}
		for (BaseLayer layer : children) {
			if (layer instanceof TextLayer) {
				return true;
			}
			if (layer instanceof ImageLayer && !((ImageLayer)layer).isBackground()) {
				return true;
			}
		}
		return false;
	}
	
	public String toString() {
		return super.toString() + "childCount=" + childCount;
	}
}
