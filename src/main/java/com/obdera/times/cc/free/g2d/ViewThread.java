/*
 * Render loop for a PaintView. While mRun is true, it locks the canvas, advances and draws one
 * frame, posts it, then sleeps out the rest of a 120 ms slot. mRun is volatile, so
 * setRunning(false) from another thread ends the loop after the current pass.
 */
package com.obdera.times.cc.free.g2d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread
{
	private SurfaceHolder mHolder;
	private PaintView mPanel;
	private volatile boolean mRun = false;
	
	public ViewThread(PaintView panel)
	{
		mPanel = panel;
		mHolder = mPanel.getHolder();
	}
	
	public void setRunning(boolean run)
	{
		mRun = run;
	}
	
	@Override
	public void run()
	{
		while (mRun)
		{
            long start = System.currentTimeMillis();
			Canvas c = mHolder.lockCanvas();
			
			// lockCanvas gives null when the surface is not ready; the frame is skipped, but the
			// loop still waits out its slot.
			if (c != null)
			{
				mPanel.advanceFrame();
				mPanel.doDraw(c);
				mHolder.unlockCanvasAndPost(c);
			}
			
			// keep each frame at about 120 ms
			long span = 120 - (System.currentTimeMillis() - start);
			if (span > 0)
			{
				try
				{
					Thread.sleep(span);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
