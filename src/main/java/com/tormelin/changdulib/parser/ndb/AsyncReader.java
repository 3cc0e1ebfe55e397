/*
 * Runs NDB layer reads on one background thread against a single shared RandomFileReader.
 * initialize opens the reader for a path and must run before the read methods. Each read method
 * seeks or reads through that reader and reports through a Callback on the worker thread. The
 * executor has one thread, so queued tasks run one at a time in submit order and never use the
 * reader concurrently. shutdown stops the executor and closes the reader; any later call recreates
 * the executor, but reads get a null reader until initialize runs again.
 */
package com.tormelin.changdulib.parser.ndb;

import android.util.Log;

import com.tormelin.changdulib.parser.ndb.bean.BaseLayer;
import com.tormelin.changdulib.parser.ndb.bean.PageLayer;
import com.tormelin.changdulib.parser.ndb.bean.ThumbsLayer;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncReader {
    /**
     * Created lazily by whichever static method runs first, and recreated after shutdown; having a
     * single thread is what serializes all reader access.
     */
    private static ExecutorService executor;
    /**
     * Captured by each task when it is submitted; replaced by initialize and set to null by
     * shutdown.
     */
    private static RandomFileReader reader;

    public synchronized static void readBaseLayerAsync(final long startPosition, final Callback<BaseLayer> callback){
        if(executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        // Captured now, so a task queued before a later initialize still reads the file it was
        // submitted for; that old reader is closed only by a task queued after this one.
        final RandomFileReader taskReader = reader;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    taskReader.seek(startPosition);
                    BaseLayer layer = BaseLayer.newInstance(taskReader, false);
                    // onSuccess runs on the worker thread, and if it throws, the catch below also
                    // calls onFailure. With no reader set, seek throws and the task ends in
                    // onFailure.
                    callback.onSuccess(layer);
                }
                catch (Throwable e){
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Loads a thumbs layer's data on the worker thread and hands the same object back through
     * onSuccess.
     */
    public synchronized static void readThumbsLayerAsync(final ThumbsLayer thumbsLayer, final Callback<ThumbsLayer> callback){
        if(executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        final RandomFileReader taskReader = reader;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    thumbsLayer.loadData2(taskReader);
                    callback.onSuccess(thumbsLayer);
                }
                catch (Throwable e){
                    callback.onFailure();
                }
            }
        });
    }

    public synchronized static void readPageLayerAsync(final PageLayer pageLayer, final boolean lazy, final Callback<PageLayer> callback){
        if(executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        final RandomFileReader taskReader = reader;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // lazy is passed straight to PageLayer.read; the same page object is handed
                    // back through onSuccess.
                    pageLayer.read(taskReader,0,lazy);
                    callback.onSuccess(pageLayer);
                }
                catch (Throwable e){
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Loads each child layer of a page in list order and calls onSuccess once per child, then once
     * more with the page itself, so the page always arrives last.
     */
    public synchronized static void ergodicPageLayerAsync(final PageLayer pageLayer, final Callback<BaseLayer> callback){
        if(executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        final RandomFileReader taskReader = reader;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<BaseLayer> children = pageLayer.getChildren();
                    // A page with no children list is first read lazily to build it; if the list
                    // is still null afterwards, the loop throws and the task ends in onFailure.
                    if (children == null) {
                        pageLayer.read(taskReader, 0, true);
                        children = pageLayer.getChildren();
                    }
                    for (BaseLayer baseLayer:children) {
                        baseLayer.loadData2(taskReader);
                        callback.onSuccess(baseLayer);
                    }
                    // The callback accepts BaseLayer, so this call relies on PageLayer being a
                    // BaseLayer subtype.
                    callback.onSuccess(pageLayer);
                    Log.d("ergodicPageLayerAsync","end");
                }
                catch (Throwable e){
                    callback.onFailure();
                }
            }
        });
    }

    public synchronized static void initialize(String filePath){
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Opens a new reader only when the path differs; calling again with the same path keeps
        // the current reader and its file position.
        if (reader == null || !(filePath.equals(reader.getFilePath()))) {
            final RandomFileReader oldReader = reader;
            reader = RandomFileReader.newInstance(filePath);
            if (oldReader != null) {
                // The close is queued rather than done here, so it runs after every task already
                // holding the old reader.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            oldReader.close();
                        } catch (IOException e) {
                            Log.w("AsyncReader", "close failed", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * executor.shutdown lets already queued tasks finish in the background, while the reader is
     * closed directly on the calling thread.
     */
    public synchronized static void shutdown(){
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (reader != null) {
            try {
                reader.close();
            }catch(IOException e){
                Log.w("AsyncReader", "close failed", e);
            }
            reader = null;
        }
    }
}
