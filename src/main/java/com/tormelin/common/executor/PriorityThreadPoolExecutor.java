/*
 * ThreadPoolExecutor over a PriorityBlockingQueue whose submit methods accept only
 * PriorityRunnable or PriorityCallable tasks and wrap them in PriorityFutureTask, so the queue can
 * hand work to threads by PriorityTask ordering. The removal methods walk the queue, call destroy
 * on matching wrapped tasks and remove them so they never run; tasks a thread has already taken
 * are out of reach.
 */
package com.tormelin.common.executor;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
	/**
	 * Every constructor takes a PriorityBlockingQueue, which the removal methods check for before
	 * walking it.
	 */
	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			PriorityBlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				handler);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			PriorityBlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory, handler);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			PriorityBlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			PriorityBlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}


	/**
	 * Wraps the task with a null result; any other Runnable type is refused with
	 * IllegalArgumentException before anything is queued.
	 */
	@Override
	public Future<?> submit(Runnable task) {
		if (task == null)
			throw new NullPointerException();
		if(task instanceof PriorityRunnable){
			PriorityFutureTask<?> ftask = new PriorityFutureTask<Object>((PriorityRunnable)task, null);
			execute(ftask);
			return ftask;
		}else{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @throws RejectedExecutionException
	 *             {@inheritDoc}
	 * @throws NullPointerException
	 *             {@inheritDoc}
	 */
	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		// Like submit(Runnable) but the returned Future yields the given result once the task has
		// run.
		if (task == null)
			throw new NullPointerException();
		if(task instanceof PriorityRunnable){
			PriorityFutureTask<T> ftask = new PriorityFutureTask<T>((PriorityRunnable)task,
					result);
			execute(ftask);
			return ftask;
		}else{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @throws RejectedExecutionException
	 *             {@inheritDoc}
	 * @throws NullPointerException
	 *             {@inheritDoc}
	 */
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		// The Callable's return value becomes the Future's result; plain Callables are refused.
		if (task == null)
			throw new NullPointerException();
		if (task instanceof PriorityCallable) {
			PriorityFutureTask<T> ftask = new PriorityFutureTask<T>(
					(PriorityCallable<T>) task);
			execute(ftask);
			return ftask;
		}else{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Walks the queue, destroying and removing every waiting task whose primary priority equals
	 * the given one; removing during iteration is allowed because the PriorityBlockingQueue
	 * iterator is weakly consistent.
	 */
	public void removeByPriority(int priority){
		BlockingQueue<Runnable> queue = getQueue();
		// Returns without change when no priority queue is present.
		if(queue == null || !(queue instanceof PriorityBlockingQueue)){
			return;
		}
		Iterator<Runnable> iterator = queue.iterator();
		Runnable task = null;
		while(iterator != null && iterator.hasNext()){
			task = iterator.next();
			// Queue entries that are not PriorityFutureTask are left in place.
			if(task != null && task instanceof PriorityFutureTask){
				PriorityFutureTask<?> futureTask = (PriorityFutureTask<?>)task;
				if(futureTask.getPriority() == priority){
					// destroy is called before the task is taken out of the queue; the task is not
					// run.
					futureTask.destroy();
					remove(futureTask);
				}
			}
		}
	}
	
	/**
	 * Matches both values: with (4,0) and (4,7) queued, removeByPriority(4, 7) drops only (4,7),
	 * while removeByPriority(4) drops both.
	 */
	public void removeByPriority(int priority, int secondaryPriority){
		BlockingQueue<Runnable> queue = getQueue();
		if(queue == null || !(queue instanceof PriorityBlockingQueue)){
			return;
		}
		Iterator<Runnable> iterator = queue.iterator();
		Runnable task = null;
		while(iterator != null && iterator.hasNext()){
			task = iterator.next();
			if(task != null && task instanceof PriorityFutureTask){
				PriorityFutureTask<?> futureTask = (PriorityFutureTask<?>)task;
				if(futureTask.getPriority() == priority && futureTask.getSecondaryPriority() == secondaryPriority){
					futureTask.destroy();
					remove(futureTask);
				}
			}
		}
	}
	
	/**
	 * Destroys and removes every waiting PriorityFutureTask regardless of priority; running tasks
	 * continue.
	 */
	public void removeAllTask(){
		BlockingQueue<Runnable> queue = getQueue();
		if(queue == null || !(queue instanceof PriorityBlockingQueue)){
			return;
		}
		Iterator<Runnable> iterator = queue.iterator();
		if(iterator != null){
			Runnable task = null;
			while(iterator.hasNext()){
				task = iterator.next();
				if(task != null && task instanceof PriorityFutureTask){
					PriorityFutureTask<?> futureTask = (PriorityFutureTask<?>)task;
					futureTask.destroy();
					remove(futureTask);
				}
			}
		}
	}
}
