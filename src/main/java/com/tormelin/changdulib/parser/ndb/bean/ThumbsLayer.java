/*
 * Parses a thumbnail layer: image height and width, a short count of trigger areas each read by
 * PointRect, then an int length and the image bytes. The image is decoded through the inherited
 * getDrawable from the offset saved in dataPosition, either during read or later on demand after
 * clip or free. getScaledDrawable decodes a fresh copy at a requested size without caching it.
 * getScreenAreas converts the stored trigger areas from image coordinates into screen rectangles.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThumbsLayer extends BaseLayer {
    private int size;
    private Drawable picture;
    /**
     * read appends to this list, so reading the same instance twice accumulates areas.
     */
    private List<PointRect> selectionArea = new ArrayList<>();	//触发区域

    @Override
    public boolean read(RandomFileReader in, int version, boolean clip) throws IOException {
        height = in.readShort();	//图像高度
        width = in.readShort();	//图像宽度
        short num = in.readShort();	//图像触发区域数量
        for ( int i = 0; i < num; i++ ) {
            PointRect pr = new PointRect();
            pr.read(in, version, clip);
            selectionArea.add(pr);
        }

        size = in.readInt();

        dataPosition = (int)in.getFilePointer();

        if( clip ){
            in.skipBytes(size);
            return true;
        }

        return loadData(in);
    }

    @Override
    public boolean loadData(RandomFileReader in) throws IOException {
        if (picture != null) return true;

        // Passes -1 for both scaled sizes; only a non-null result counts as loaded.
        picture = load(in, -1, -1);
        return picture != null;
    }

    private Drawable load(RandomFileReader in, int scaledWidth, int scaledHeight){
        try {
            in.seek(dataPosition);
            return getDrawable(in, size, key, scaledWidth, scaledHeight);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void skip(RandomFileReader in) throws IOException {
        in.skipBytes(4);		//宽高
        short num = in.readShort();	//按钮的触发响应区域数量
        PointRect pr;
        for ( int i = 0; i < num; i++ ) {
            pr = new PointRect();
            pr.skip(in);
        }

        // Unlike the other skipped fields, size is stored here as well.
        size = in.readInt();
        in.skipBytes(size);
    }

    public Drawable getScaledDrawable(RandomFileReader input, int scaledWidth, int scaledHeight){
        return load(input, scaledWidth, scaledHeight);
    }

    public List<PointRect> getPointRects() {
        return selectionArea;
    }

    /**
     * 获得屏幕范围对应的矩形热区列表
     *
     * @param screenWidth
     *            屏幕宽度
     * @param screenHeight
     *            屏幕高度
     * @param isFullScreen
     *           全屏缩放
     * @return 矩型热区集合
     */
    public List<Rect> getScreenAreas(int screenWidth, int screenHeight, boolean isFullScreen) {
        List<Rect> rectList = new ArrayList<Rect>();
        // Image pixels per screen pixel, so dividing image coordinates by it gives screen
        // coordinates; e.g. width 480 on a 960-wide screen gives 0.5, and x 100 maps to 200.
        float sX = width * 1.0F / screenWidth;
        float sY = height * 1.0F / screenHeight;
        int paddingLeft = 0, paddingTop = 0;

        if (!isFullScreen) {
            Rect oldBounds = new Rect(0, 0, width, height);
            Rect newBounds = new Rect(0, 0, screenWidth, screenHeight);
            newBounds = CommonUtils.getScaleRect(oldBounds, newBounds);

            // In fitted mode one factor taken from the fitted width is used on both axes to keep
            // the aspect ratio, and the fitted rectangle's offset becomes padding.
            sX = width * 1.0F / newBounds.width();

            paddingLeft = newBounds.left;
            paddingTop = newBounds.top;

            sY = sX;
        }

        int size = selectionArea.size();

        for (int i = 0; i < size; i++) {

            PointRect point = selectionArea.get(i);

            Rect area = new Rect();

            area.left = (int) (paddingLeft + point.getX() / sX);
            area.top = (int) (paddingTop + point.getY() / sY);
            // Right and bottom add the scaled size to the already offset left and top, so padding
            // is applied only once.
            area.right = area.left + (int) (point.getWidth() / sX);
            area.bottom = area.top + (int) (point.getHeight() / sY);

            rectList.add(area);
        }

        return rectList;
    }

    @Override
    public void free(){
        super.free();
        picture = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 获取缩略图
     */
    public Drawable getDrawable() {
        /**===================判断缩略图是否被释放，是：重新获取===================**/
            if (picture == null) {
                try {
                    loadData2(reader == null ? NDBUtil.get().getReader() : reader);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        /**===================判断缩略图是否被释放，是：重新获取===================**/
        return picture;
    }
}
