/*
 * Works as a stopwatch that adds up wall-clock milliseconds over any number of start and stop
 * pairs, where getElapsedTime also counts the segment still running.
 */
package org.zaldezo.pe.classes;

public class ElapsedTimer {

	private long elapsedTime = 0;
	private long startTime = 0;
	private boolean isStarted = false;

	public void start()
	{
		// A repeated start is ignored, so it cannot move startTime forward and drop running time.
		if(!isStarted) {
			startTime = System.currentTimeMillis();
			isStarted = true;
		}
	}

	public void stop()
	{
		if(isStarted) {
			long endTime = System.currentTimeMillis();
			// Segments add up: start at 1000 and stop at 1500, then start at 2000 and stop at
			// 2300, gives 800.
			elapsedTime += (endTime - startTime);
			startTime = 0;
			isStarted = false;
		}
	}

	public void reset()
	{
		elapsedTime = 0;
		startTime = 0;
		isStarted = false;
	}

	public long getElapsedTime()
	{
		long temp;
		if(isStarted) {
			temp = elapsedTime + (System.currentTimeMillis() - startTime);
		}
		else {
			temp = elapsedTime;
		}
		return temp;
	}
}
