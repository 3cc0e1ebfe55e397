/*
 * Reads one page record at startPosition: a '$' marker, 8 skipped bytes, the background colour, 4
 * skipped bytes, then a count of child layers built by BaseLayer.newInstance. Every child goes
 * into children with its index as sequence. The first ThumbsLayer becomes thumbLayer and its
 * offset is stored in pageIndex.thumbPosition, and children that are neither ThumbsLayer nor
 * SoundLayer also go into vChildren. getPageAreas and getAreaCount read the point rectangles of
 * thumbLayer. getCoverDrawable finds a thumbnail image by scanning the page, or by using the
 * stored offset, and restores the reader position afterwards.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.readfile.BitConverter;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 页数据：100页号数据,NB内一页为独立布局管理的一整屏内容 
 */
public class PageLayer extends BaseLayer {
	
	private int bgColor;
	// 与页面逻辑无关
	private ThumbsLayer thumbLayer;
	
	private List<PointRect> areas;
	
	private List<BaseLayer> vChildren;
	// 页面管理信息
	private PageIndex pageIndex;
	/** 标记是否设置同步全局thumbLayer和当前thumbLayer */
	private boolean syncThumbsLayer = true;
	
	
	public PageLayer(int attrib) {
		pageIndex = new PageIndex();
		pageIndex.mAttrib = (short)attrib;
		pageIndex.pagePosition = 0;
		this.startPosition = 0;
	}
	
	public PageLayer(PageIndex page) {
		pageIndex = page;
		this.startPosition = page.pagePosition;
	}
	
	public boolean read(String filePath) throws Exception {
		// Opens a new reader on the file and reads in reserve mode with version 0.
		reader = RandomFileReader.newInstance(filePath);
		return read(reader, 0, true);
	}
	
	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws Exception {
		
		if (reader == null) {
			return false;
		}
		
		reader.seek(startPosition);
		
		// 页头标识
		char c = (char) reader.read();
		// A missing marker returns false before children is set, so isReady stays false.
		if (c != '$') {
			return false;
		}
		
		// 动作，样式
		reader.skipBytes(8);
		// 背景色
		bgColor = BitConverter.getColor(reader.readInt());
		// 页内容大小
		reader.skipBytes(4);
		
		int count = reader.readShort();
		
		// 包含所有子图层
		List<BaseLayer> children = new ArrayList<BaseLayer>(count);
		// 不包含ThumbsLayer
		List<BaseLayer> vChildren = new ArrayList<BaseLayer>(Math.max(count -1, 1));
		// Layer
		for (int i = 0; i < count; i++) {
			// The current thumbLayer and the sync flag are passed to every child that is created.
			BaseLayer child = BaseLayer.newInstance(reader, reserve, thumbLayer, syncThumbsLayer);
			if (child instanceof ThumbsLayer) {
				// 页面多个ThumbsLayer，只保留第1个
				if (thumbLayer == null) {
					// A later ThumbsLayer is still added to children but does not replace
					// thumbLayer.
					pageIndex.thumbPosition = child.getStartPosition();
					thumbLayer = (ThumbsLayer)child;
				}
			} else if (!(child instanceof SoundLayer)) {
				vChildren.add(child);
			}
			
			child.setSequence(i);
			children.add(child);
		}
		this.children = children;
		this.vChildren = vChildren;
		return true;
	}
	
	public ImageLayer getImageLayer() {
		if (children != null && children.size() > 0) {
			if (children.get(0) instanceof ImageLayer) {
				return (ImageLayer)children.get(0);
			}
			return null;
		}
		return null;
	}
	
	public RandomFileReader getReader() {
		return reader;
	}
	
	public List<PointRect> getPageAreas() {
		// Built once and cached; it holds only JUMP_TYPE_CHILD rects and is an empty list when
		// there is no thumbnail layer.
		if (areas != null) {
			return areas;
		}
		
		areas = new ArrayList<PointRect>();
		if (thumbLayer != null) {
			List<PointRect> tmpRects = thumbLayer.getPointRects();
			for (PointRect rect: tmpRects) {
				if (rect.jumpType == PointRect.JUMP_TYPE_CHILD) {
					areas.add(rect);
				}
			}
			return areas;
		}
		return areas;
	}
	
	public int getAreaCount() {
		if (thumbLayer == null) {
			return 0;
		}
		List<PointRect> tmpRects = thumbLayer.getPointRects();
		// Counts every point rect of every jump type, unlike getPageAreas.
		return tmpRects.size();
	}
	
	@Override
	public void skip(RandomFileReader reader) throws IOException {
		// 未实现
		throw new RuntimeException("unsupport skip action");
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		thumbLayer = null;
		pageIndex = null;
		vChildren = null;
		thumbLayer = null;
		areas = null;
	}
	
	/**
	 * 指定页面属性
	 * @param attrib 0: 普通页 1： 封面  2:  封底  3： 目录
	 * @return
	 */
	public boolean isAttrib(short attrib) {
		return pageIndex.mAttrib == attrib;
	}
	
	public int getThumbPosition() {
		return pageIndex.thumbPosition;
	}

	// 释放其他Layer，保留ThumbsLayer
	public void free2() {
		if (children != null) {
			for (BaseLayer layer: children) {
				// thumbLayer is left loaded while every other child is freed.
				if (layer != thumbLayer) {
					layer.free();
				}
			}
		}
	}
	
	public List<BaseLayer> getVChildren() {
		return vChildren;
	}
	
	public boolean isCoverPage() {
		return isAttrib(PageIndex.PAGE_ATTRIB_COVER);
	}

	public boolean isBackCoverPage() {
		return isAttrib(PageIndex.PAGE_ATTRIB_BACK_COVER);
	}

	public boolean isCatalogPage() {
		return isAttrib(PageIndex.PAGE_ATTRIB_CATALOG);
	}

	public boolean isCommonPage() {
		return isAttrib(PageIndex.PAGE_ATTRIB_COMMON);
	}
	
	/**
	 * 封面页绘图数据
	 * @throws Exception 
	 */
	public Drawable getCoverDrawable(RandomFileReader reader, int maxWidth, int maxHeight) throws Exception {
		
		// The reader position is saved here and restored in finally, including after the early
		// null returns.
		long seek = reader.getFilePointer();
		try {
			ThumbsLayer thumbsLayer;
			if (this.thumbLayer != null) {
				thumbsLayer = this.thumbLayer;
			} else {
				// A positive offset means an earlier read recorded where the thumbnail layer is.
				if (pageIndex.thumbPosition > 0) {
					reader.seek(pageIndex.thumbPosition);
					thumbsLayer = (ThumbsLayer)BaseLayer.newInstance(reader, true);
				} else {
					reader.seek(startPosition);
					// 页头标识
					char c = (char) reader.read();
					if (c != '$') {
						return null;
					}
					
					// 整页缩略图
					reader.skipBytes(16);
					// Layer引用个数
					int count = reader.readShort();
					
					thumbsLayer = BaseLayer.findInstance(reader, ThumbsLayer.class, true, count);
					if (thumbsLayer == null) {
						
						// 第1个层是ImageLayer
						reader.seek(startPosition);
						
						// 页头标识
						c = (char) reader.read();
						if (c != '$') {
							return null;
						}
						reader.skipBytes(16);
						count = reader.readShort();
						ImageLayer imageLayer = BaseLayer.findInstance(reader, ImageLayer.class, true, count);
						if (imageLayer != null) {
							Drawable drawable = imageLayer.getScaledDrawable(maxWidth, maxHeight);
							// The temporary layer is destroyed once its scaled image has been
							// taken.
							imageLayer.destroy();
							return drawable;
						}
					}
				}
			}
			
			if (thumbsLayer == null) {
				return null;
			}
			
			Drawable drawable = thumbsLayer.getScaledDrawable(reader, maxWidth, maxHeight);
			// Only a layer created here is destroyed; the page's own thumbLayer is kept.
			if (thumbsLayer != this.thumbLayer) {
				thumbsLayer.destroy();
			}
			return drawable;
		} finally {
			reader.seek(seek);
		}
	}

	/**
	 * @return the pageIndex
	 */
	public PageIndex getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the bgColor
	 */
	public int getBgColor() {
		return bgColor;
	}
	
	public void setSyncThumbsLayer(boolean value) {
		this.syncThumbsLayer = value;
	}
	
	public boolean isReady() {
		return children != null;
	}
	
	public ThumbsLayer getThumbsLayer() {
		return thumbLayer;
	}
	
	@Override
	public boolean mayHasChildren() {
		return true;
	}
	
	public boolean hasVisualChild() {
		if (children == null) {
			return false;
		}
		for (BaseLayer layer : children) {
			// Unlike ComposeLayer.hasVisualChild, any ImageLayer counts here, background included,
			// and nested ComposeLayers are searched.
			if (layer instanceof TextLayer || layer instanceof ImageLayer) {
				return true;
			}
			if (layer instanceof ComposeLayer && ((ComposeLayer)layer).hasVisualChild()) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		String childrenDesc = "";
		if (children != null) {
			childrenDesc = ", children count: " + children.size();
		}
		return super.toString() + "(attrib=" + pageIndex.mAttrib + ", position=" + startPosition +  childrenDesc + ")";
	}

}
