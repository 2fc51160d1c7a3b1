/*
 * A singleton that vibrates in a repeating pattern and stops after 60 seconds through a timer
 * thread. getInstance keeps the first context; later calls interrupt the current timer and replace
 * it with an unstarted one. start launches the timer, whose sleep ends in vibrator.cancel or, if
 * interrupted, does nothing.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.os.Vibrator;

public class Vibration
{
	private Context ctx;
	private static Vibrator vibrator;
	private static Thread thread;
	private static Vibration instance;

	private Vibration()
	{
	}

	private Vibration(Context context)
	{
		this.ctx = context;
		vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
		thread = new Thread(new StopTimer());
	}

	public static Vibration getInstance(Context context)
	{
		if (instance == null)
			instance = new Vibration(context);
		else
		{
			if (!thread.isInterrupted())
				thread.interrupt();
			thread = new Thread(new StopTimer());
		}
		return instance;
	}

	public void start()
	{
		// The first value is the delay: after 1 ms it vibrates 3 s, pauses 10 s and vibrates 3 s,
		// then repeats from index 2, pausing 10 s and vibrating 3 s.
		long[] pattern = { 1, 3000,10000,3000};
		vibrator.vibrate(pattern, 2);
		// A timer still running is interrupted and replaced, so the 60 s count starts again.
		if (thread.isAlive())
		{
			thread.interrupt();
			thread = new Thread(new StopTimer());
		}
		thread.start();
	}

	public void close()
	{
		vibrator.cancel();
	}

	static class StopTimer implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				Thread.sleep(60000);
				vibrator.cancel();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

	}
}
