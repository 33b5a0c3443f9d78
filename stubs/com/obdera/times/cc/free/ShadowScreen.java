package com.obdera.times.cc.free;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's screen, which Robolectric lacks: there a SurfaceView's holder never
 * calls its callbacks and hands out no Canvas. This shadow's holder draws on a Bitmap of the view's
 * size; show() gives the surface (surfaceCreated, then surfaceChanged) once the view is laid out,
 * and hide() takes it away (surfaceDestroyed) when the view is detached.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView
{
	@RealObject
	private SurfaceView mView;
	private volatile Bitmap mScreen = null;
	private volatile boolean bShown = false;

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder()
	{
		@Override
		public Canvas lockCanvas()
		{
			if (!bShown)
				return null;
			return new Canvas(mScreen)
			{
				// Robolectric's Canvas copies only unscaled pixels: the frame is scaled to its place
				@Override
				public void drawBitmap(Bitmap bmp, Rect src, RectF dst, Paint paint)
				{
					if (!dst.isEmpty())
						drawBitmap(Bitmap.createScaledBitmap(bmp, Math.round(dst.width()),
								Math.round(dst.height()), true), dst.left, dst.top, paint);
				}
			};
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return mHolder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow()
	{
		// the view is still 0x0 here: the surface comes after the first layout
		mView.post(this::show);
	}

	@Implementation
	protected void onDetachedFromWindow()
	{
		hide();
		reflector(SurfaceViewReflector.class, mView).onDetachedFromWindow();
	}

	public void show()
	{
		mScreen = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		bShown = true;
		for (SurfaceHolder.Callback c : mHolder.getCallbacks())
			c.surfaceCreated(mHolder);
		mHolder.emitSurfaceChanged(PixelFormat.RGBA_8888, mScreen.getWidth(), mScreen.getHeight());
	}

	public void hide()
	{
		if (!bShown)
			return;
		bShown = false;
		for (SurfaceHolder.Callback c : mHolder.getCallbacks())
			c.surfaceDestroyed(mHolder);
	}

	/**
	 * The last screen drawn, null before the first show.
	 */
	public Bitmap getScreen()
	{
		return mScreen;
	}

	/**
	 * The colour at the centre of the screen, read while no frame is being drawn.
	 */
	public int getCentre()
	{
		synchronized (mView)
		{
			return mScreen.getPixel(mScreen.getWidth() / 2, mScreen.getHeight() / 2);
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector
	{
		@Direct
		void onDetachedFromWindow();
	}
}
