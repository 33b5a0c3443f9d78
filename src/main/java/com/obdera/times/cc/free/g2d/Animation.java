/*
 * Describes one frame-by-frame animation: how many frames it has, a format string that names each
 * frame's asset image, and which frames trigger which SoundMan sound. The static get_ factories
 * are the only way to build one. A caller such as PaintView asks getImagePath for frame indices 0
 * to getTotalFrames()-1 and passes each frame number to playSound before moving on. Sound cues are
 * used in order through mCurSound, which moves forward and never goes back.
 */
package com.obdera.times.cc.free.g2d;

import com.obdera.times.cc.free.SoundMan;

public class Animation
{
	/**
	 * Takes one integer argument; the offset frame number fills %03d. For example, frame 7 of
	 * get_Eat gives eat/chigutou007.jpg.
	 */
	private String mAssetPath;
	private int mTotalFrames = 0;
	/**
	 * Added to the frame number before formatting. For get_DarkMode, offset 6 and 3 frames give
	 * bianhei006 to bianhei008, which are the last three of the nine get_Dark images.
	 */
	private int mFrameOffset = 0;
	
	/**
	 * Frame numbers at which sounds play, running in parallel with mSounds and in ascending order.
	 * When this is null, the animation is silent.
	 */
	private int[] mKeyFrames = null;
	private int[] mSounds = null;

	/**
	 * Index of the next cue to compare.
	 */
	private int mCurSound = 0;
	
	private Animation()
	{
		mFrameOffset = 0;
	}
	
	public int getTotalFrames()
	{
		return mTotalFrames;
	}
	
	/**
	 * Extra arguments are ignored by String.format, so a path with no specifier, such as
	 * listen/ting.jpg, is returned unchanged for every frame.
	 */
	public String getImagePath(int no)
	{
		return String.format(mAssetPath, mFrameOffset + no);
	}
	
	public void playSound(int frameNo)
	{
		// Only the current cue is compared, so a later key frame cannot fire until the earlier
		// ones have. In get_Eat, frame 17 plays ID_BONE_TURNAROUND and the next cue becomes frame
		// 25.
		if (mKeyFrames != null && mKeyFrames[mCurSound] == frameNo)
		{
			SoundMan.getMan().play(mSounds[mCurSound]);
			
			++mCurSound;
			// The clamp keeps the index on the last cue. If the same instance runs again, only
			// that last key frame matches and replays its sound.
			if (mCurSound >= mSounds.length)
				mCurSound = mSounds.length - 1;
		}
	}
	
	public void stopSound()
	{
		if (mSounds != null)
		{
			// SoundMan.stop is called once per cue. Each call stops whatever the shared pool is
			// playing, not one particular cue.
			for (int i = 0; i < mSounds.length; i++)
				SoundMan.getMan().stop();
		}			
	}
	
	public static Animation get_Blank()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		return retval;
	}
	
	public static Animation get_Prologue()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 23;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		
		// The frame 0 cue fires on the first advance and the frame 5 cue on the sixth.
		retval.mKeyFrames = new int[]{0, 5};
		retval.mSounds = new int[]{SoundMan.ID_BONE_WALK, SoundMan.ID_PRO_BREAK};
		
		return retval;
	}
	
	public static Animation get_Idle1()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 21;
		retval.mAssetPath = "idle1/kongxian1%03d.jpg";
		return retval;
	}
	
	public static Animation get_Idle2()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 15;
		retval.mAssetPath = "idle2/kongxian2.%03d.jpg";
		return retval;
	}

	public static Animation get_Eat()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 103;
		retval.mAssetPath = "eat/chigutou%03d.jpg";
		retval.mKeyFrames = new int[]{17, 25, 34, 51, 68, 93, 99};
		retval.mSounds = new int[]{SoundMan.ID_BONE_TURNAROUND, 
				SoundMan.ID_BONE_WALK, 
				SoundMan.ID_BONE_TAKE,
				SoundMan.ID_BONE_STUN,
				SoundMan.ID_BONE_THROW,
				SoundMan.ID_BONE_HIT,
				SoundMan.ID_BONE_BLINK
				};
		return retval;
	}

	public static Animation get_Listen()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "listen/ting.jpg";
		
		return retval;
	}

	public static Animation get_Speak()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 4;
		retval.mAssetPath = "speak/speak%03d.jpg";
		
		return retval;
	}

	public static Animation get_TouchFeet()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 25;
		retval.mAssetPath = "feet/mojiao%03d.jpg";
		
		retval.mKeyFrames = new int[]{1};
		retval.mSounds = new int[]{SoundMan.ID_TOUCH_FEET};
		
		return retval;
	}

	public static Animation get_TouchHead()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 29;
		retval.mAssetPath = "head/motou%03d.jpg";
		
		retval.mKeyFrames = new int[]{1};
		retval.mSounds = new int[]{SoundMan.ID_TOUCH_HEAD};
		
		return retval;
	}

	public static Animation get_Crest()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 69;
		retval.mAssetPath = "crest/rengguanzi%03d.jpg";
		
		retval.mKeyFrames = new int[]{2, 11, 25, 50};
		retval.mSounds = new int[]{SoundMan.ID_CREST_FALL, SoundMan.ID_CREST_RUN, 
				SoundMan.ID_CREST_FIX, SoundMan.ID_CREST_RUN};
		return retval;
	}

	public static Animation get_TouchBelly()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 8;
		retval.mAssetPath = "belly/moduzi%03d.jpg";
		
		retval.mKeyFrames = new int[]{1};
		retval.mSounds = new int[]{SoundMan.ID_TOUCH_BELLY};
		
		return retval;
	}
	
	public static Animation get_Dark()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		
		return retval;
	}	
	
	public static Animation get_DarkMode()
	{
		Animation retval = new Animation();
		retval.mFrameOffset = 6;
		retval.mTotalFrames = 3;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		
		return retval;
	}

	public static Animation get_Light()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "light/bianliang%03d.jpg";
		
		return retval;
	}
	
	public static Animation get_TurnLeft()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 15;
		retval.mAssetPath = "turnl/zhuanshen%03d.jpg";
		
		// new int[1] holds a single 0, so the turn sound plays on frame 0.
		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[]{SoundMan.ID_TURN_LEFT};
		
		return retval;
	}
	
	public static Animation get_TurnRight()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 15;
		retval.mAssetPath = "turnr/zhuanshen%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[]{SoundMan.ID_TURN_RIGHT};
		
		return retval;
	}
	
	public static Animation get_Rice()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 81;
		retval.mAssetPath = "rice/chimi%03d.jpg";

		retval.mKeyFrames = new int[]{12, 23, 58, 69};
		retval.mSounds = new int[]{SoundMan.ID_RICE_DROP, SoundMan.ID_RICE_HIT, 
				SoundMan.ID_RICE_EAT, SoundMan.ID_RICE_FULL};
		return retval;
	}
	
	public static Animation get_Runaway()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 45;
		retval.mAssetPath = "runaway/wuliaozouchu%03d.jpg";

		retval.mKeyFrames = new int[]{1, 20};
		retval.mSounds = new int[]{SoundMan.ID_RUNAWAY_YAWN, SoundMan.ID_RUNAWAY_WALK};
		
		return retval;
	}
	
	public static Animation get_Rice2()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 53;
		retval.mAssetPath = "rice2/chimioutside%03d.jpg";

		retval.mKeyFrames = new int[]{5, 24, 31, 43};
		retval.mSounds = new int[]{SoundMan.ID_RICE_DROP, SoundMan.ID_RICE_RUN, 
				SoundMan.ID_RICE_EAT, SoundMan.ID_RICE_FULL};
		
		
		return retval;
	}
	
	public static Animation get_StandAlone()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 6;
		retval.mAssetPath = "sa/jinjiduli%03d.jpg";
		
		return retval;
	}

	public static Animation get_StandStatic()
	{
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		// This is a fixed path, so the single frame is always the same image.
		retval.mAssetPath = "sa/jinjiduli006.jpg";
		
		return retval;
	}
}
