/*
 * SurfaceView that shows the current Animation one frame at a time. While the surface exists, a
 * ViewThread calls advanceFrame and then doDraw about every 120 ms, and playAnimation can swap the
 * animation from another thread. The view's monitor guards the animation, frame and state fields.
 * A non-looping animation calls Listener.onAnimationEnd when it wraps past its last frame.
 */
package com.obdera.times.cc.free.g2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback
{
	public interface Listener
	{
		public void onAnimationEnd();
	}
	
	private ViewThread mThread;
	private Listener mListener = null;
	private Animation mAnimation = null;
	private int mCurrentFrame = 0;
	
	private Paint mPaint = new Paint();

	private boolean bRunning = false;
	private boolean bLoop = false;

	/**
	 * Caller-defined state number. mLastPlay resets only when this changes or a reset is
	 * requested, so isExpired measures time spent in one state across several animations.
	 */
	private int mState = -1;
	private long mLastPlay = 0;
	
	/**
	 * Static surface size set by surfaceChanged; every frame bitmap is stretched to fill it.
	 */
	public static float mWidth = 0;
	public static float mHeight = 0;
	
	private AssetManager mAm;
	
	public PaintView(Context context, Listener lis)
	{
		super(context);
		
		mListener = lis;
		
		getHolder().addCallback(this);
		mThread = new ViewThread(this);
		mPaint.setColor(Color.WHITE);
		
		mAm = context.getAssets();
	}
	
	public void doDraw(Canvas canvas)
	{
		synchronized (this) {
			
			// Decodes the frame from assets on every draw while holding the lock. A missing asset,
			// or no animation at all, gives null, and nothing is drawn.
			Bitmap bmp = loadImage(mCurrentFrame);
			if (bmp != null)
				canvas.drawBitmap(bmp, null, new RectF(0f, 0f, mWidth, mHeight), null);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mThread.isAlive())
		{
			// A Thread can be started only once, so each new surface gets a new ViewThread.
			mThread = new ViewThread(this);
			mThread.setRunning(true);
			mThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mThread.isAlive())
		{
			mThread.setRunning(false);
			// Waits for the thread to end, so that it no longer draws and the next surfaceCreated
			// finds it dead and starts a new one.
			try
			{
				mThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) 
		{
		}
		return super.onTouchEvent(event);
	}
	
	public void advanceFrame()
	{
		synchronized (this) {
			if (mAnimation != null && bRunning)
			{
				// The render thread advances before it draws, so frame 0 is shown only after a
				// wrap. A four-frame get_Speak animation draws 1, 2, 3, then 0.
				mAnimation.playSound(mCurrentFrame);				
				mCurrentFrame++;
				
				int total = mAnimation.getTotalFrames();								
				if (mCurrentFrame >= total)
				{
					mCurrentFrame = 0;
					
					// a non-looping animation reports its end and stops its sounds
					if (!bLoop)
					{
						// Runs on the render thread while holding this lock. mListener must be
						// non-null for any non-looping animation. The sounds stop before the
						// listener can start another animation.
						mAnimation.stopSound();
						mListener.onAnimationEnd();
					}
				}

				
			}
		}
	}
	
	public void playAnimation(Animation a, int state)
	{
		synchronized (this)
		{
			mAnimation = a;
			mCurrentFrame = 0;
			bRunning = true;
			bLoop = false;
			
			// With the same state the old timestamp is kept, so isExpired keeps counting across
			// replays.
			if (mState != state)
				mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}
	
	public void playAnimation(Animation a, int state, boolean bLoop, boolean bResetTimer)
	{
		synchronized (this)
		{
			mAnimation = a;
			mCurrentFrame = 0;
			bRunning = true;
			this.bLoop = bLoop;
			
			if (mState != state || bResetTimer)
				mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}
	
	public boolean isExpired(long span)
	{
		// True once more than span milliseconds have passed since the last reset; it reads
		// mLastPlay without the lock.
		return System.currentTimeMillis() - mLastPlay > span;
	}
	
	public int getState()
	{
		return mState;
	}
	
	private Bitmap loadImage(int no)
	{
		BufferedInputStream buf = null;

		try 
		{
			String fname = mAnimation.getImagePath(no);
			buf = new BufferedInputStream(mAm.open(fname));
			return BitmapFactory.decodeStream(buf);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (buf != null)
				try {
					buf.close();
				} catch (Exception e) {}
		}

		return null;
	}
}
