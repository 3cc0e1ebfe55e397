/*
 * Supplies the bitmap or drawable each shelf item shows as its cover, chosen from the item's
 * coverType and coverIndex, and keeps a per-book cover cache file in a raw pixel format. A missing
 * cache is built by decoding the book's cover image, scaling it to the default cover resource's
 * size, and writing it with saveCoverCache; getBitmapFromCache later reads it back through
 * getCoverFromCache. When no own cover exists, a default or chosen cover is scaled and, for the
 * default, the book title is drawn on it. A single lazily created instance owns the scratch
 * buffers byteBuffer and byteData, and cache reads and writes lock on that instance while they use
 * them.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItemHelper.BookShelfItem;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.BookShelfItemDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BookCoverManager
{
	/**
	 * Largest pixel byte count getCoverFromCache accepts: 2 * 1024 * 1024 = 2,097,152 bytes, e.g.
	 * an RGB_565 bitmap at 2 bytes per pixel of up to 1,048,576 pixels; larger counts make it
	 * return null.
	 */
	private static final int CACHE_BITMAP_MAX = 2 * 1024 * 1024;

	/**
	 * The single instance, also the lock object for cache reads and writes.
	 */
	private static BookCoverManager bookCoverManager;

	private Drawable iconInDirectoryDefault = null;

	/** 封面的宽度 **/
	private int coverWidth = 0;
	/**
	 * 0 means not yet measured; getCoverWidth and getCoverHeight fill both fields together from
	 * the default cover bitmap.
	 */
	private int coverHeight = 0;

	/**
	 * 0 means not yet measured; either getter fills both fields together.
	 */
	private int iconInDirectoryWidth;
	private int iconInDirectoryHeight;

	/**
	 * Shared decode options; getCustomSelectCover overwrites inSampleSize before each decode, so
	 * the field keeps the last choice.
	 */
	private BitmapFactory.Options options;

	/**
	 * Scratch buffers shared by saveCoverCache and getCoverFromCache; they are only reallocated
	 * when a larger size is needed, never shrunk.
	 */
	private ByteBuffer byteBuffer = null;
	private byte[] byteData = null;
	/**
	 * Listing of the covers directory, filled by loadCoverFileList and reset to null by
	 * saveBookCover so the next load lists it again.
	 */
	private String[] coverFileList = null;
	private BookShelfItemDB bookShelfItemDB = null;

	public static final BookCoverManager getBookCoverManager()
	{
		if (bookCoverManager == null)
			bookCoverManager = new BookCoverManager();
		return bookCoverManager;
	}

	private BookCoverManager()
	{
		// A default inSampleSize of 4 decodes at a quarter of the width and height.
		bookShelfItemDB = DataBaseManager.getBookShelfItemDB();

		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
	}

	/**
	 * Only coverType 2 with coverIndex 0 to 6 returns the index; anything else gives -1, e.g.
	 * coverIndex 101 gives -1 here although getCoverDrawable accepts it.
	 */
	public int getCoverIndex(BookShelfItem item)
	{
		if (item == null || item.coverType != 2)
		{
			return -1;
		} else
		{
			int index = item.coverIndex;
			if (index > -1 && index <= 6)
				return index;
		}
		return -1;
	}

	/**
	 * Dispatch for coverType 2: indexes 0 to 5 and above 100 go to getUserSelectCover, 6 loads the
	 * custom image path, and negatives or 7 to 100 fall back to the default cover, as do null
	 * items and other cover types.
	 */
	public Drawable getCoverDrawable(BookShelfItem item)
	{
		if (item == null || item.coverType != 2)
		{
			return getDefaultCover();
		} else
		{
			int index = item.coverIndex;
			if (index > -1 && index <= 5)
			{
				return getUserSelectCover(index);
			} else if (index == 6)
			{
				return getCustomSelectCover(item.customCover);
			}else if(index > 100){
				return getUserSelectCover(index);
			}
		}
		return getDefaultCover();
	}

	public final Drawable getDefaultCover()
	{
		return ApplicationInit.baseContext.getResources().getDrawable(R.drawable.changdu_shelf_default_cover);
	}

	public boolean isNeedUseOriginalCover(BookShelfItem item)
	{
		// True when the item has no chosen cover (coverType other than 2), so its own cover file
		// is used.
		return (item == null || item.coverType != 2);
	}

	public boolean isUseResourceCover(BookShelfItem item)
	{
		// Chosen covers other than index 6, which is the custom image path rather than a resource.
		return (item != null && item.coverType == 2 && item.coverIndex != 6);
	}

	public final boolean isNeedDecodeCover(String path)
	{
		return BookShelfUtil.isNeedDecodeBookCover(path);
	}

	/**
	 * 判断书籍封面是否存在
	 */
	public boolean isBookCoverExist(BookShelfItem item)
	{
		// The item must be non-null; a null or empty bookCover counts as missing.
		if (TextUtils.isEmpty(item.bookCover))
		{
			return false;
		} else
		{
			File file = new File(item.bookCover);
			if (file.exists())
			{
				return true;
			}
		}
		return false;
	}

	public Bitmap getBookCover(String bookCover)
	{
		// Returns null when the file is absent; otherwise it is read in the cache format, not as
		// an ordinary image.
		File file = new File(bookCover);
		if (!file.exists())
			return null;
		if (file.exists())
			return getBitmapFromCache(file);
		return null;
	}

	/**
	 * 获取文件的封面，如果没有则会进行生成
	 */
	public Bitmap getBookCover(BookShelfItem item, boolean isCreate)
	{
		// The cache path comes from absolutePath, not item.bookCover. After an attempted creation
		// the file is checked again, so a failed creation returns null.
		String coverPath = BookShelfUtil.getBookShelfCoverPath(item.absolutePath);
		File file = new File(coverPath);
		if (!file.exists())
		{
			if (isCreate)
				createAndSaveBookCover(item);
			else
				return null;
		}

		if (file.exists())
			return getBitmapFromCache(file);
		return null;
	}

	/**
	 * 获取文件的封面，如果没有则会使用默认的封面
	 * 
	 */
	public Bitmap getBookCover(BookShelfItem item, String bookName, int coverw, int coverh)
	{
		Bitmap bitmap = null;
		Bitmap result = null;
		boolean isDeault = false;
		// Only items without a chosen cover try their own cache, creating it if needed; the rest
		// go through getCoverDrawable.
		if (item != null && isNeedUseOriginalCover(item))
		{
			bitmap = getBookCover(item, true);
		}
		if (bitmap == null)
		{
			// A null drawable from getCoverDrawable leaves bitmap null, and the method returns
			// null below.
			BitmapDrawable drawable = (BitmapDrawable) (getCoverDrawable(item));
			if (drawable != null)
			{
				bitmap = drawable.getBitmap();
			}
			isDeault = true;
		}
		if (bitmap == null)
		{
			return result;
		}
		try
		{
			// A size mismatch makes a new scaled bitmap; a matching own cover leaves result null
			// and is returned as is at the next step.
			if (bitmap.getWidth() != coverw || bitmap.getHeight() != coverh)
			{
				result = Bitmap.createScaledBitmap(bitmap, coverw, coverh, true);
			} else
			{
				// A matching-size default cover is copied as mutable RGB_565 so the title is never
				// drawn on the shared resource bitmap.
				if (isDeault)
				{
					result = bitmap.copy(Config.RGB_565, true);
				} else
				{
					result = null;
				}
			}
			if (result == null)
			{
				result = bitmap;
			}
			// The title is drawn only on fallback covers, and only when there is an item path or a
			// non-empty bookName; with bookName empty the item's file name without extension is
			// used.
			if ((isDeault) && (item != null && item.absolutePath != null || !TextUtils.isEmpty(bookName)))
			{
				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				textPaint.setAntiAlias(true);
				float textSize = Utils.spDimension(9.0f);
				textPaint.setTextSize(textSize);

				Canvas canvas = new Canvas(result);
				if (TextUtils.isEmpty(bookName))
					drawText(canvas, BookshelfEditHelper.getFileNameWithoutExtend(item),
							getDrawTextRect(result.getWidth(), result.getHeight()), textPaint);
				else
					drawText(canvas, bookName, getDrawTextRect(result.getWidth(), result.getHeight()), textPaint);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return result;
	}

	public final Bitmap getBookCover(BookShelfItem item, int coverw, int coverh)
	{
		// An empty name makes the title come from the item's file name.
		return getBookCover(item, "", coverw, coverh);
	}

	public boolean createAndSaveBookCover(BookShelfItem item)
	{
		// A non-empty negative bookId builds the cover from item.bookCover with "bpt" replaced by
		// "jpg" instead of decoding it from the book itself.
		if (!TextUtils.isEmpty(item.bookId) && Long.parseLong(item.bookId) < 0)
		{
			return createAndSaveBookCover(item, item.bookCover.replace("bpt", "jpg"));
		}

		// Existence is judged by item.bookCover, while saveBookCover writes to the path derived
		// from absolutePath.
		if (isBookCoverExist(item))
			return true;

		Bitmap bitmap = createBookCover(item);
		if (bitmap != null)
		{
			saveBookCover(item, bitmap);
			return true;
		} else
			return false;
	}

	public boolean createAndSaveBookCover(BookShelfItem item, String bookCover)
	{
		if (isBookCoverExist(item))
			return true;

		Bitmap bitmap = createBookCover(item, bookCover);
		if (bitmap != null)
		{
			saveBookCover(item, bitmap);
			return true;
		} else
			return false;
	}

	public boolean createAndSaveBookCover(BookShelfItem item, Bitmap bitmap)
	{
		if (isBookCoverExist(item))
			return true;

		// When bitmap already has the cover size, the same object is passed on and saveBookCover
		// recycles it, so the caller must not use it afterwards.
		Bitmap result = createBookCover(item, bitmap);
		if (result != null)
		{
			saveBookCover(item, result);
			return true;
		} else
			return false;
	}

	/**
	 * Scales src to the default cover size, or returns src itself when the sizes already match;
	 * null src gives null.
	 */
	public Bitmap createBookCover(BookShelfItem item, Bitmap src)
	{
		Bitmap result = null;
		if (src == null)
			return result;
		// 如果图片的宽高不合适，则进行缩放
		if (src.getWidth() != getCoverWidth() || src.getHeight() != getCoverHeight())
			result = Bitmap.createScaledBitmap(src, getCoverWidth(), getCoverHeight(), true);
		else
			// 否则不进行缩放
			result = src;
		return result;
	}

	public Bitmap createBookCover(BookShelfItem item, String bookCover)
	{
		File file = new File(bookCover);
		if (!file.exists())
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 needs 2 bytes per pixel and keeps no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(bookCover, opts);
		if (bitmap == null)
			return null;
		Bitmap result = null;
		// 如果图片的宽高不合适，则进行缩放
		if (bitmap.getWidth() != getCoverWidth() || bitmap.getHeight() != getCoverHeight())
		{
			result = Bitmap.createScaledBitmap(bitmap, getCoverWidth(), getCoverHeight(), true);
			BitmapHelper.checkRecycleBitmap(bitmap, result);
		} else
			// 否则不进行缩放
			result = bitmap;

		return result;
	}

	public Bitmap createBookCover(BookShelfItem item)
	{
		// The returned path is decoded below; null stops here with no database change.
		String bookCover = BookShelfUtil.decodeBookCover(item.absolutePath);
		if (bookCover == null)
			return null;

		// With no cover path recorded yet, the database gets the cache path that saveBookCover
		// will write.
		if (TextUtils.isEmpty(item.bookCover))
		{
			bookShelfItemDB.updateBookCover(item.absolutePath, BookShelfUtil.getBookShelfCoverPath(item.absolutePath));
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(bookCover, opts);
		if (bitmap == null)
			return null;
		Bitmap result = null;
		// 如果图片的宽高不合适，则进行缩放
		if (bitmap.getWidth() != getCoverWidth() || bitmap.getHeight() != getCoverHeight())
		{
			result = Bitmap.createScaledBitmap(bitmap, getCoverWidth(), getCoverHeight(), true);
			BitmapHelper.checkRecycleBitmap(bitmap, result);
		} else
			// 否则不进行缩放
			result = bitmap;

		return result;
	}

	public void saveBookCover(BookShelfItem item, Bitmap bitmap)
	{
		// Without a book path there is no cache path, so nothing is written.
		if (TextUtils.isEmpty(item.absolutePath))
			return;
		FileOutputStream fout = null;
		DataOutputStream dout = null;
		try
		{
			String coverPath = BookShelfUtil.getBookShelfCoverPath(item.absolutePath);
			fout = new FileOutputStream(new File(coverPath));
			dout = new DataOutputStream(fout);
			saveCoverCache(bitmap, dout);
			dout.close();
			// The bitmap is recycled only after a successful write.
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			coverFileList = null;
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// Closing dout also closes fout, so fout is closed directly only when the
			// DataOutputStream was never created.
			try
			{
				if (dout != null)
					dout.close();
				else if (fout != null)
					fout.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the same cache format to an explicit path without recycling the bitmap; true only
	 * when the write finished.
	 */
	public boolean saveDirectoryCover(String coverPath, Bitmap bitmap)
	{
		if (TextUtils.isEmpty(coverPath))
			return false;
		FileOutputStream fout = null;
		DataOutputStream dout = null;
		try
		{
			fout = new FileOutputStream(new File(coverPath));
			dout = new DataOutputStream(fout);
			saveCoverCache(bitmap, dout);
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (dout != null)
			{
				try
				{
					dout.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fout != null)
			{
				try
				{
					fout.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public int getCoverHeight()
	{
		if (coverHeight == 0)
		{
			// The default cover drawable must be a BitmapDrawable; its bitmap size becomes the
			// size every generated cover is scaled to.
			BitmapDrawable d = (BitmapDrawable) getDefaultCover();
			Bitmap b = d.getBitmap();
			coverWidth = b.getWidth();
			coverHeight = b.getHeight();
		}
		return coverHeight;
	}

	public int getIconInDirectoryWidth()
	{
		if (iconInDirectoryWidth == 0)
		{
			BitmapDrawable d = (BitmapDrawable) getIconInDirectoryDefault();
			Bitmap b = d.getBitmap();
			iconInDirectoryWidth = b.getWidth();
			iconInDirectoryHeight = b.getHeight();
		}
		return iconInDirectoryWidth;
	}

	public int getIconInDirectoryHeight()
	{
		if (iconInDirectoryHeight == 0)
		{
			BitmapDrawable d = (BitmapDrawable) getIconInDirectoryDefault();
			Bitmap b = d.getBitmap();
			iconInDirectoryWidth = b.getWidth();
			iconInDirectoryHeight = b.getHeight();
		}
		return iconInDirectoryHeight;
	}

	public Drawable getIconInDirectoryDefault()
	{
		ToastHelper.shortToastText("获取默认封面 放空");
		return null;
	}

	public int getCoverWidth()
	{
		if (coverWidth == 0)
		{
			BitmapDrawable d = (BitmapDrawable) getDefaultCover();
			Bitmap b = d.getBitmap();
			coverWidth = b.getWidth();
			coverHeight = b.getHeight();
		}
		return coverWidth;
	}

	public Drawable getUserSelectCover(int index)
	{
		ToastHelper.shortToastText("获取默认用户选择 封面 清空");
		return null;
	}

	public Drawable getCustomSelectCover(String imagePath)
	{
		// The sample size follows the formatted file size: a "KB" value over 100 gives 4, such as
		// 80KB gives 1, and any other unit gives 4.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
		{
			String length = getImageLength(imagePath);
			if (length.contains("KB"))
			{
				if (Float.valueOf(length.replaceAll("KB", "").toString()) > 100)
				{
					options.inSampleSize = 4;
				} else
				{
					options.inSampleSize = 1;
				}
			} else
			{
				options.inSampleSize = 4;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			// The decoded image is centre-cropped to the cover's aspect ratio, then zoomDrawable
			// scales it to the cover size converted with dipDimensionInteger.
			Bitmap bitmap2 = createBitmapbywh(bitmap);
			if (bitmap2 == null)
				return null;
			BitmapHelper.checkRecycleBitmap(bitmap, bitmap2);
			return zoomDrawable(new BitmapDrawable(bitmap2), Utils.dipDimensionInteger(getCoverWidth()),
					Utils.dipDimensionInteger(getCoverHeight()));
		}
		return null;
	}

	public Bitmap createBitmapbywh(Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		int newWidth;
		int newHeight;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Centre crop, e.g. cover 100x150: a 300x300 source keeps height 300, width 300*100/150 =
		// 200, x offset (300-200)/2 = 50; a 200x600 source keeps width 200, height 200*150/100 =
		// 300, y offset 150.
		if ((float) w / h >= (float) getCoverWidth() / getCoverHeight())
		{
			newHeight = h;
			newWidth = (int) ((h * 1.0f) * getCoverWidth() / getCoverHeight());
			bitmap = Bitmap.createBitmap(bitmap, (w - newWidth) / 2, 0, newWidth, newHeight);
		} else
		{
			newWidth = w;
			newHeight = (int) (w * 1.0f * getCoverHeight() / getCoverWidth());
			bitmap = Bitmap.createBitmap(bitmap, 0, (h - newHeight) / 2, newWidth, newHeight);
		}
		return bitmap;

	}

	/**
	 * Renders a drawable at its intrinsic size, into ARGB_8888 when it is not opaque and RGB_565
	 * otherwise; the intrinsic size must be positive for Bitmap.createBitmap to succeed.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales by w/width and h/height through a matrix, e.g. intrinsic 200x300 to 100x150 uses 0.5
	 * on both axes.
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h)
	{
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		BitmapHelper.recycle(drawable);
		Bitmap resultBmp = null;
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / width, (float) h / height);
		resultBmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
		BitmapHelper.checkRecycleBitmap(oldbmp, resultBmp);
		return new BitmapDrawable(resultBmp);
	}

	public String getImageLength(String path)
	{
		// Returns an empty string when the path is not an existing regular file.
		File file = new File(path);

		if (file.exists() && file.isFile())
			return Utils.formatFileSize(file.length());
		return "";
	}

	/**
	 * Builds cache covers for the first four sub items at most, and only for files that use their
	 * own cover and whose path needs decoding.
	 */
	private void prepareDirectoryCover(BookShelfItem item, ArrayList<BookShelfItem> subitems)
	{
		if (subitems == null)
			subitems = item.getSubBookItems(); // 获取该目录下所有子项

		int size = subitems.size();
		if (size == 0)
			return;

		for (int i = 0; i < size && i < 4; i++)
		{
			BookShelfItem subitem = subitems.get(i);
			if (subitem.isFile() && isNeedUseOriginalCover(subitem) && isNeedDecodeCover(subitem.absolutePath))
			{
				createAndSaveBookCover(subitem);
			}
		}
	}

	public Bitmap getDirectoryCover(BookShelfItem item, ArrayList<BookShelfItem> subitems, boolean isFirstNorecent)
	{
		ToastHelper.shortToastText("获取目录的封面  清空");
		return null;
	}

	/**
	 * Draws at most two lines; beginPos stays 0 because tempLineText is cut after each line. Line
	 * y is rect.top plus line times (text size + 1 dip).
	 */
	public void drawText(Canvas canvas, String bookName, Rect rect, Paint textPaint)
	{
		int row = 2;
		String tempLineText = bookName;
		int beginPos = 0;
		int endPos = 0;
		int textWidth = 0;
		for (int line = 0; line < row; line++)
		{
			// 找出本行能容纳的最长前缀
			for (endPos = tempLineText.length(); endPos > 0; endPos--)
			{
				textWidth = (int) textPaint.measureText(tempLineText, 0, endPos);
				if (textWidth < rect.width())
					break;
			}
			int textX = 0;
			int textY = (int) (rect.top + (textPaint.getTextSize() + Utils.dipDimensionInteger(1)) * line);
			if (line == 1 && endPos < tempLineText.length() && endPos > 1)
			{
				String ch = tempLineText.substring(0, endPos - 1) + "...";
				canvas.drawText(ch, rect.left + textX, textY, textPaint);
				return;
			}
			if (endPos <= 0)
				break;
			textX = (rect.width() - textWidth) / 2;
			canvas.drawText(tempLineText.substring(beginPos, endPos), rect.left + textX, textY, textPaint);
			tempLineText = tempLineText.substring(endPos);
		}
	}

	/*** 根据被合并的【索引值】获得横坐标 */
	private int getIconInDirectoryPosX(int idx)
	{
		// Two-by-two grid with equal gaps: gap = (cover width - 2 * icon width) / 3; odd indexes
		// take the left column, even the right, e.g. cover 120, icon 50: gap 6, x 6 or 62.
		int spaceWidth = (getCoverWidth() - getBookCoverManager().getIconInDirectoryWidth() * 2) / 3;

		if (idx % 2 == 1)
		{
			return spaceWidth;
		} else
		{
			return getBookCoverManager().getIconInDirectoryWidth() + spaceWidth * 2;
		}
	}

	/*** 根据被合并的【索引值】获得纵坐标 */
	private int getIconInDirectoryPosY(int idx)
	{
		int spaceWidth = (getCoverHeight() - getBookCoverManager().getIconInDirectoryHeight() * 2) / 3;

		// Indexes up to 2 take the top row, higher ones the bottom row.
		if (idx <= 2)
		{
			return spaceWidth;
		} else
		{
			return getBookCoverManager().getIconInDirectoryHeight() + spaceWidth * 2;
		}
	}

	/**
	 * Text area 16/25 of the cover width, centred plus 1, starting at 29% of the height, e.g.
	 * cover 100x150: left 19, right 83, top 43. drawText reads only left, top and width.
	 */
	private Rect getDrawTextRect(int coverw, int coverh)
	{
		Rect rect = new Rect(0, 0, 0, 0);
		double scale = 16d / 25;
		int specifyWidth = (int) ((coverw * scale));
		rect.left = (coverw - specifyWidth) / 2 + 1;
		rect.right = rect.left + specifyWidth;
		rect.top = (int) (coverh * 0.29);
		rect.bottom = specifyWidth;

		return rect;
	}

	/** 加载并缓存封面列表 */
	private void loadCoverFileList()
	{
		// The directory is listed only while coverFileList is null; a null path, a file, or a
		// missing directory leaves it null.
		if (coverFileList == null)
		{
			String path = StorageUtils.getAbsolutePathIgnoreExist("/covers");
			if (path == null)
				return;
			File file = new File(path);
			if (file.isFile() || !file.exists())
				return;
			coverFileList = file.list();
		}
	}

	public String getDirectoryCoverPath(BookShelfItem item, ArrayList<BookShelfItem> subitems, boolean isFirstNorecent)
	{
		return null;
	}

	/**
	 * Any failure while reading is printed and null is returned.
	 */
	public Bitmap getBitmapFromCache(File coverfile)
	{
		Bitmap bookcover = null;
		if (coverfile == null || !coverfile.exists())
			return bookcover;
		FileInputStream fin = null;
		DataInputStream din = null;

		try
		{
			fin = new FileInputStream(coverfile);
			din = new DataInputStream(fin);
			bookcover = getCoverFromCache(din);
			din.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bookcover;
	}

	/**
	 * Cache layout: eight ints in DataOutputStream's big-endian order (three zeros, config code,
	 * row bytes, height, width, shared buffer capacity), then byteData's contents, e.g. RGB_565
	 * 100x150 gives row bytes 200 and 30,000 pixel bytes.
	 */
	private void saveCoverCache(Bitmap bookcover, DataOutputStream dout) throws IOException
	{
		synchronized (bookCoverManager)
		{
			dout.writeInt(0);
			dout.writeInt(0);
			dout.writeInt(0);
			dout.writeInt(getType(bookcover.getConfig()));
			dout.writeInt(bookcover.getRowBytes());
			dout.writeInt(bookcover.getHeight());
			dout.writeInt(bookcover.getWidth());
			int nbytes = bookcover.getRowBytes() * bookcover.getHeight();

			// The capacity written next is at least rowBytes * height, since the buffer is only
			// replaced by a larger one.
			if (byteBuffer == null || nbytes > byteBuffer.capacity())
			{
				byteBuffer = ByteBuffer.allocate(nbytes);
			}
			dout.writeInt(byteBuffer.capacity());
			byteBuffer.position(0);
			bookcover.copyPixelsToBuffer(byteBuffer);

			if (byteData == null || nbytes > byteData.length)
			{
				byteData = new byte[nbytes];
			}
			byteBuffer.position(0);
			byteBuffer.get(byteData);
			dout.write(byteData, 0, byteData.length);
			dout.flush();
		}
	}

	public Bitmap getCoverFromCache(DataInputStream din) throws IOException, ClassNotFoundException
	{
		synchronized (bookCoverManager)
		{
			Bitmap bookcover = null;
			try
			{
				// Reads the eight ints in the order saveCoverCache writes them; the first three
				// and the row byte count are ignored.
				int ver = din.readInt();
				int skip = din.readInt();
				int skip2 = din.readInt();
				Bitmap.Config config = getConfig(din.readInt());
				skip = din.readInt();
				int height = din.readInt();
				int width = din.readInt();
				int nbytes = din.readInt();

				if (nbytes > CACHE_BITMAP_MAX)
					return null;

				if (width <= 0 || height <= 0)
					return bookcover;

				// The pixel bytes go through byteData into byteBuffer from position 0, because
				// copyPixelsFromBuffer reads from the buffer's current position.
				if (byteData == null || nbytes > byteData.length)
				{
					byteData = new byte[nbytes];
				}
				din.read(byteData);

				if (byteBuffer == null || nbytes > byteBuffer.capacity())
				{
					byteBuffer = ByteBuffer.allocate(nbytes);
				}

				byteBuffer.position(0);
				byteBuffer.put(byteData);
				byteBuffer.position(0);

				bookcover = Bitmap.createBitmap(width, height, config);
				bookcover.copyPixelsFromBuffer(byteBuffer);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return bookcover;
		}
	}

	private int getType(Config config)
	{
		// Codes 0 to 3 match getConfig's cases; any other config is written as 0.
		if (config == Config.RGB_565)
		{
			return 0;
		} else if (config == Config.ARGB_4444)
		{
			return 1;
		} else if (config == Config.ALPHA_8)
		{
			return 2;
		} else if (config == Config.ARGB_8888)
		{
			return 3;
		}

		return 0;
	}

	private Config getConfig(int type)
	{
		// Unknown codes read back as RGB_565.
		Config config = Config.RGB_565;
		switch (type)
		{
		case 0:
			config = Config.RGB_565;
			break;
		case 1:
			config = Config.ARGB_4444;
			break;
		case 2:
			config = Config.ALPHA_8;
			break;
		case 3:
			config = Config.ARGB_8888;
			break;
		}
		return config;
	}

	public boolean updateDirectoryCover(Context context, BookShelfItem item)
	{
		ToastHelper.shortToastText("更新封面文件夹的图片 清空");
		return true;
	}

	/**
	 * 判断是否将封面 复制到bpt格式的封面
	 */
	public boolean copyBookCoverToBptIfNeeded(BookShelfActivity shelfActivity, BookShelfItem item)
	{

		// Only files with an image URL and a missing cover file trigger creation; true means
		// creation was attempted, whatever its outcome.
		if (item.isFile() && !TextUtils.isEmpty(item.imgUrl))
		{
			if (TextUtils.isEmpty(item.bookCover) || !new File(item.bookCover).exists())
			{
				createAndSaveBookCover(item);
				return true;
			}
		}

		return false;
	}
}
