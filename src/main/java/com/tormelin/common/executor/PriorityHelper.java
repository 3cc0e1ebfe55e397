/*
 * Lazily created singleton owning three PriorityThreadPoolExecutors for cache, data and drawable
 * work, each with its own priority queue and named threads. Callers fetch an executor to submit
 * prioritized tasks, and the remove methods forward to that executor to destroy and drop tasks
 * still waiting in its queue.
 */
package com.tormelin.common.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityHelper {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile PriorityHelper sInstance;
	private PriorityThreadPoolExecutor mCacheExecutor;
	private PriorityThreadPoolExecutor mDataExecutor;
	private PriorityThreadPoolExecutor mDrawableExecutor;

	public static PriorityHelper getInstance() {
		if (sInstance == null) {
			synchronized (PriorityHelper.class) {
				if (sInstance == null) {
					sInstance = new PriorityHelper();
				}
			}
		}
		return sInstance;
	}

	private PriorityHelper() {
		init();
	}

	private void init() {
		// A PriorityBlockingQueue is unbounded and 10 is only its initial capacity, so every task
		// is queued and ThreadPoolExecutor runs it on the 3 core threads; the maximum of 15 comes
		// into play only when the queue refuses a task.
		mCacheExecutor = new PriorityThreadPoolExecutor(3, 15, 10,
				TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
				new ThreadFactory() {
					// Numbering starts at 1, giving thread names such as "Cache Priority #1", then
					// "Cache Priority #2".
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "Cache Priority #"
								+ mCount.getAndIncrement());
					}
				});

		// Same queue behaviour as the cache pool, with 5 core threads.
		mDataExecutor = new PriorityThreadPoolExecutor(5, 15, 10,
				TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
				new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "Data Priority #"
								+ mCount.getAndIncrement());
					}
				});

		mDrawableExecutor = new PriorityThreadPoolExecutor(5, 128, 10,
				TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
				new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "Drawable Priority #"
								+ mCount.getAndIncrement());
					}
				});
	}

	public PriorityThreadPoolExecutor getCacheExecutor() {
		return mCacheExecutor;
	}

	public PriorityThreadPoolExecutor getDataExecutor() {
		return mDataExecutor;
	}

	public PriorityThreadPoolExecutor getDrawableExecutor() {
		return mDrawableExecutor;
	}

	/**
	 * Drops queued cache tasks whose primary priority matches, whatever their secondary priority;
	 * tasks already running are not touched.
	 */
	public void removeCacheTask(int priority) {
		if (mCacheExecutor != null) {
			mCacheExecutor.removeByPriority(priority);
		}
	}

	public void removeCacheTask(int priority, int secondaryPriority) {
		if (mCacheExecutor != null) {
			mCacheExecutor.removeByPriority(priority, secondaryPriority);
		}
	}

	public void removeDataTask(int priority) {
		if (mDataExecutor != null) {
			mDataExecutor.removeByPriority(priority);
		}
	}

	public void removeDataTask(int priority, int secondaryPriority) {
		if (mDataExecutor != null) {
			mDataExecutor.removeByPriority(priority, secondaryPriority);
		}
	}

	public void removeDrawableTask(int priority) {
		if (mDrawableExecutor != null) {
			mDrawableExecutor.removeByPriority(priority);
		}
	}

	public void removeDrawableTask(int priority, int secondaryPriority) {
		if (mDrawableExecutor != null) {
			mDrawableExecutor.removeByPriority(priority, secondaryPriority);
		}
	}

	/**
	 * Clears the queues of all three pools; running tasks continue.
	 */
	public void removeAllTask() {
		if (mDataExecutor != null) {
			mDataExecutor.removeAllTask();
		}
		
		if (mDrawableExecutor != null) {
			mDrawableExecutor.removeAllTask();
		}
		
		if (mCacheExecutor != null) {
			mCacheExecutor.removeAllTask();
		}
	}
}
