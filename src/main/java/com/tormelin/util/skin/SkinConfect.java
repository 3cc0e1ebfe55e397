package com.tormelin.util.skin;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A skin's configuration (its setup.xml): the palette of named colours and the gallery of named
 * drawables (a picture, a selector, layers or a set of pictures).
 */
public class SkinConfect {
	private final Map<String, ColorItem> palette = new HashMap<String, ColorItem>();

	private final Map<String, GalleryItem> gallery = new HashMap<String, GalleryItem>();

	public void putPaletteColor(String name, ColorItem item) {
		palette.put(name, item);
	}

	/** the colour of the name, 0 when the skin has none */
	public int getPaletteColor(String name) {
		ColorItem item = palette.get(name);
		return item != null ? item.color : 0;
	}

	public void putGalleryItem(String name, GalleryItem item) {
		gallery.put(name, item);
	}

	public GalleryItem getGalleryItem(String name) {
		return gallery.get(name);
	}

	public Map<String, GalleryItem> getGallery() {
		return gallery;
	}

	public class ColorItem {
		public final String name;

		public final int color;

		public ColorItem(String name, int color) {
			this.name = name;
			this.color = color;
		}
	}

	public class GalleryItem {
		private String name;
		private String type;
		private String src;
		private final List<DrawableItem> drawableItems = new ArrayList<DrawableItem>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/** how the drawable is made: a picture, a selector, layers, a set */
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/** the picture, or the default picture of a selector */
		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		/** the skin the item belongs to: the skin in use, whose configuration this is */
		public String getSkinName() {
			return SkinLoader.getSkinName();
		}

		public List<DrawableItem> getDrawableItems() {
			return drawableItems;
		}

		public void addDrawableItems(DrawableItem item) {
			drawableItems.add(item);
		}

		/** puts the item at its index, or last when the list is shorter */
		public void addDrawableItems(int index, DrawableItem item) {
			if (index >= 0 && index < drawableItems.size()) {
				drawableItems.add(index, item);
			} else {
				drawableItems.add(item);
			}
		}

		/** one picture of a selector, a layer or a set */
		public class DrawableItem {
			private String state;
			private String src;
			private int index;
			private Rect rect;
			private String title;

			public String getState() {
				return state;
			}

			public void setState(String state) {
				this.state = state;
			}

			public String getSrc() {
				return src;
			}

			public void setSrc(String src) {
				this.src = src;
			}

			public int getIndex() {
				return index;
			}

			public void setIndex(int index) {
				this.index = index;
			}

			/** the layer's insets */
			public Rect getRect() {
				return rect;
			}

			public void setRect(Rect rect) {
				this.rect = rect;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
		}
	}
}
