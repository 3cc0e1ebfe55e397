/*
 * Loads bitmaps for views on three worker threads and keeps them in a memory cache capped at about
 * a fifth of the maximum heap. Each view is tagged with its key, and results for a view whose tag
 * has since changed are dropped. Only one load per key runs at a time: waitingTasks marks the keys
 * in flight, and later tasks for the same key wait on a stack. Those waiters are released by
 * notifyExecute when the key's entry is pushed into the cache or the load yields null.
 * Interrupting a view's old task makes terminated hand its waiters to a new loader. Callbacks
 * reach the thread whose looper the static Handler was bound to at class load.
 */
package com.tormelin.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ImageLoader {

    /**
     * Holds bitmaps under the task key; its capacity is counted in bytes through sizeOf.
     */
    private static LruCache<String, Bitmap> lru;

    private static final float Factor = 0.2f;

    private static final int POOL_SIZE = 3;

    /**
     * A no-argument Handler binds to the looper of the thread that loads this class, so the class
     * must first be used on that thread.
     */
    static Handler handler = new Handler();

    /**
     * Each view maps to its most recent task, so a reused view can interrupt the load it no longer
     * needs; the soft reference lets the task be collected.
     */
    private static ConcurrentHashMap<View, SoftReference<TaskRunner>> viewMap;

    private static final LinkedBlockingQueue<Runnable> queue;

    private static ExecutorService pool;

    /**
     * A key being present means a load is in flight; its value is the stack of other tasks waiting
     * for that key.
     */
    private static ConcurrentHashMap<String, StackOptimize<TaskRunner>> waitingTasks;
    /**
     * Shared marker for "loading, no waiters yet"; it is swapped for a fresh stack before anything
     * is pushed.
     */
    private static final StackOptimize<TaskRunner> EMPTY_STACK = new StackOptimize<TaskRunner>(0);

    class LruCacheSub<K, V> extends LruCache<K, V> {

        public LruCacheSub(int maxSize) {
            super(maxSize);
        }

    }

    static {
        // For a 256 MB heap (268435456 bytes) the cap is 53687091 bytes.
        int memCache = (int) ((int) Runtime.getRuntime().maxMemory() * Factor);
        lru = new LruCache<String, Bitmap>(memCache) {

            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }

            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            };

            protected void entryPushed(String key, Bitmap entry) {
                // Entries pushed into the cache release every task waiting on the same key.
                notifyExecute(key);
            }
        };

        viewMap = new ConcurrentHashMap<View, SoftReference<TaskRunner>>();
        queue = new LinkedBlockingQueue<Runnable>();
        // Three fixed threads with an unbounded queue; queued tasks stay in that queue, where
        // terminated can remove them.
        pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0l, TimeUnit.MILLISECONDS, queue) {
            protected void beforeExecute(java.lang.Thread t, java.lang.Runnable r) {
                super.beforeExecute(t, r);
            };

            protected void afterExecute(java.lang.Runnable r, Throwable t) {
                super.afterExecute(r, t);
            };
        };
        waitingTasks = new ConcurrentHashMap<String, ImageLoader.StackOptimize<TaskRunner>>();
    }

    public static class StackOptimize<E> extends Vector<E> {
        private static final long serialVersionUID = 1224463164541339165L;

        private static final int DEFAULT_CAPACITY = 5;

        public StackOptimize(int initialCapacity) {
            super(initialCapacity);
        }

        public StackOptimize() {
            super(DEFAULT_CAPACITY);
        }

        public boolean empty() {
            return isEmpty();
        }

        /**
         * With no elements, index -1 throws, and the error becomes EmptyStackException as on
         * java.util.Stack.
         */
        public synchronized E peek() {
            int len = elementCount;
            try {
                return (E) elementData[len - 1];
            } catch (IndexOutOfBoundsException e) {
                throw new EmptyStackException();
            }
        }

        public synchronized E pop() {
            int len = elementCount;
            E obj = peek();
            removeElementAt(len - 1);
            return obj;
        }

        public E push(E object) {
            addElement(object);
            return object;
        }

        /**
         * Gives the 1-based distance from the top, e.g. with 4 elements and the last match at
         * index 1 it returns 3; -1 if absent.
         */
        public synchronized int search(Object o) {
            int i = lastIndexOf(o);
            if (i >= 0) {
                return elementCount - i;
            }
            return -1;
        }

    }

    public static abstract class TaskRunner<V extends View, U> implements Runnable {
        String key;

        /**
         * Set by execute on the caller's thread and read by run on a pool thread, hence volatile.
         */
        private volatile boolean interrupt;

        V view;

        public TaskRunner(String key, V view) {
            this.key = key;
            this.view = view;
        }

        protected void onPreExecute(V view, String key) {
        }

        protected abstract Bitmap doInBackground(V view, String key);

        protected void onProgressUpdate(V view, String key, U... values) {
        }

        protected abstract void onPostExecute(V view, String key, Bitmap bitmap);

        public void run() {

            // An interrupted task loads nothing; tasks waiting on its key are handed on to a new loader.
            if (!interrupt) {
                try {
                    // The cache is checked again because another task may have loaded the same key
                    // while this one sat in the queue.
                    Bitmap bitmap = get(key);
                    if (bitmap == null) {
                        bitmap = doInBackground(view, key);
                        if (bitmap != null)
                            put(key, bitmap);
                        else
                            notifyExecute(key);
                    }
                    // The result is posted even when null, so subclasses must handle a missing
                    // bitmap.
                    postExecute(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.terminated(TaskRunner.this);
                    }
                });
            }

        }

        protected void publishProgress(final U... values) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(view, key, values);
                }
            });
        }

        private final void postExecute(final Bitmap bitmap) {
            // The tag is checked here and again on the handler thread, because the view may be
            // rebound to another key in between.
            if (view.getTag().equals(key)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag().equals(key)) {
                            onPostExecute(view, key, bitmap);
                        }
                    }
                });
            }
        }

        public final void terminated() {
            ImageLoader.terminated(this);
        }

    }

    public static final void put(String key, Bitmap bitmap) {
        lru.put(key, bitmap);
    }

    public static final Bitmap get(String key) {
        return lru.get(key);
    }

    /**
     * Drops cached bitmaps, queued tasks and waiters; tasks already running still finish and post
     * their results.
     */
    public static final void clear() {
        viewMap.clear();
        waitingTasks.clear();
        queue.clear();
        lru.evictAll();
    }

    public static final <V extends View, U> void execute(final TaskRunner<V, U> taskRunner) {
        // Tagging comes first so that any older task for this view sees a different tag and
        // discards its result.
        taskRunner.view.setTag(taskRunner.key);
        taskRunner.onPreExecute(taskRunner.view, taskRunner.key);
        Bitmap bitmap = get(taskRunner.key);
        // On a cache hit onPostExecute runs at once on the caller's thread, with no pool work.
        if (bitmap != null) {
            taskRunner.onPostExecute(taskRunner.view, taskRunner.key, bitmap);
            return;
        }
        SoftReference<TaskRunner> softReference = viewMap.get(taskRunner.view);

        // If the view has a live earlier task and no load of this key is in flight, that task is
        // interrupted and a new load is started below.
        if (softReference != null && softReference.get() != null && !waitingTasks.containsKey(taskRunner.key)) {
            softReference.get().interrupt = true;
            viewMap.remove(taskRunner.view);
        } else if (waitingTasks.containsKey(taskRunner.key)) {
            synchronized (waitingTasks) {
                StackOptimize<TaskRunner> tasks = waitingTasks.get(taskRunner.key);
                if (tasks != null) {
                    // Vector.hashCode depends on contents, so this matches any empty stack, not
                    // just the shared marker.
                    if (tasks.hashCode() == EMPTY_STACK.hashCode()) {
                        tasks = new StackOptimize<TaskRunner>();
                        waitingTasks.put(taskRunner.key, tasks);
                    }
                    tasks.push(taskRunner);
                    return;
                }
            }
        }

        // Marks the key as in flight before the task is queued, so later requests for it wait.
        waitingTasks.put(taskRunner.key, EMPTY_STACK);

        viewMap.put(taskRunner.view, new SoftReference<ImageLoader.TaskRunner>(taskRunner));
        pool.execute(taskRunner);
    }

    protected static final void notifyExecute(final String key) {
        // Removing the entry first means the next request for this key starts a new load instead
        // of waiting.
        final StackOptimize<TaskRunner> stack = removeEntry(key);
        if (stack != null && !stack.isEmpty()) {
            handler.post(new Runnable() {
                public void run() {
                    while (!stack.empty()) {
                        // Each waiter receives whatever the cache now holds for the key, null if
                        // the load failed, and applies its own tag check.
                        stack.pop().postExecute(get(key));
                    }
                }
            });
        }
    }

    protected static final StackOptimize<TaskRunner> removeEntry(String key) {
        synchronized (waitingTasks) {
            return waitingTasks.remove(key);
        }

    }

    protected static final void terminated(TaskRunner task) {
        if (task == null) {
            return;
        }
        // If the interrupted task is still queued, it is removed so it does not run.
        queue.remove(task);
        // The wait entry is removed first, so the first waiter re-executed becomes the new loader
        // and the rest queue behind it; the task itself is dropped so it is not run again, and so
        // is a waiter whose view has moved on to another key.
        final StackOptimize<TaskRunner> tasks = removeEntry(task.key);
        if (tasks != null && !tasks.isEmpty()) {
            tasks.remove(task);
            while (!tasks.empty()) {
                TaskRunner next = tasks.pop();
                // A waiter whose view has moved to another key is dropped rather than run.
                if (next.key.equals(next.view.getTag()))
                    execute(next);
            }
        }
    }

}
