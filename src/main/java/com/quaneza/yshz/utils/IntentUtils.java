/*
 * Starts or closes activities and then picks a transition animation from a small set of integer
 * modes. Every public method follows the same order: it starts the Intent (or finishes the current
 * activity), optionally finishes the caller, and only then calls overridePendingTransition, which
 * Android applies to the transition just requested. The two parameter variants copy parallel key
 * and value arrays into Intent extras, and one of them also replaces the Intent's flags. A mode
 * that matches none of the constants leaves the platform's default transition in place.
 */
package com.quaneza.yshz.utils;

import android.app.Activity;
import android.content.Intent;

import com.quaneza.yshz.R;

public class IntentUtils {

	/**
	 * Mode codes shared by all four methods. Each branch compares against these values, so they
	 * must stay distinct.
	 */
	public static int LEFT_TO_RIGHT = 1;
	public static int RIGHT_TO_LEFT = 2;
	public static int NO_ANIMI = 3;
	public static int SPLASH_MODE = 4;
	public static int BOTTOM_IN = 5;
	public static int BOTTOM_OUT = 6;

	/**
	 * When isFinish is true, the caller is finished right after the new activity starts, so
	 * pressing back from the new screen does not return to it.
	 */
	public static void jumpToActivity(Activity activity, Class<?> clzz,
			int mode, boolean isFinish) {
		Intent intent = new Intent(activity, clzz);
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
		if (mode == LEFT_TO_RIGHT) {
			// 切换Activity的动画
			activity.overridePendingTransition(R.anim.enteranim_left_to_right,
					R.anim.exitanim_left_to_right);
		} else if (mode == RIGHT_TO_LEFT) {
			activity.overridePendingTransition(R.anim.enteranim_right_to_left,
					R.anim.exitanim_right_to_left);
		}else if(mode == NO_ANIMI){
			// A resource id of 0 means no animation for that side, so both activities switch
			// instantly.
			activity.overridePendingTransition(0, 0);
		}else if(mode == SPLASH_MODE){
			activity.overridePendingTransition(R.anim.enteranim_splash, R.anim.exitanim_splash);
		}else if(mode == BOTTOM_IN){
			// Only the incoming activity animates; the outgoing one disappears without animation.
			activity.overridePendingTransition(R.anim.bottom_in, 0);
		}else if(mode == BOTTOM_OUT){
			activity.overridePendingTransition(0, R.anim.bottom_out);
		}
	}
	
	//关闭当前activity跳转上一个activity
	public static void finishTheActivity(Activity activity,int mode){
		// Because finish runs first, the animation chosen below applies to the return to the
		// previous activity.
		activity.finish();
		if (mode == LEFT_TO_RIGHT) {
			// 切换Activity的动画
			activity.overridePendingTransition(R.anim.enteranim_left_to_right,
					R.anim.exitanim_left_to_right);
		} else if (mode == RIGHT_TO_LEFT) {
			activity.overridePendingTransition(R.anim.enteranim_right_to_left,
					R.anim.exitanim_right_to_left);
		}else if(mode == NO_ANIMI){
			activity.overridePendingTransition(0, 0);
		}else if(mode == SPLASH_MODE){
			activity.overridePendingTransition(R.anim.enteranim_splash, R.anim.exitanim_splash);
		}else if(mode == BOTTOM_IN){
			activity.overridePendingTransition(R.anim.bottom_in, 0);
		}else if(mode == BOTTOM_OUT){
			activity.overridePendingTransition(0, R.anim.bottom_out);
		}
	}
	
	public static void jumpToActivityWithParams(Activity activity, Class<?> clzz,
			int mode,boolean isFinish,String []keys,Object [] values){
		Intent intent = new Intent(activity, clzz);
		// keys and values are parallel arrays. keys must be at least as long as values, or keys[i]
		// throws ArrayIndexOutOfBoundsException. A null or empty values array adds no extras.
		if(values!=null&&values.length>0){
			for(int i=0;i<values.length;i++){
				// Boxed values are unwrapped so the matching primitive putExtra overload runs. For
				// example, an Integer 5 stored under "id" is read back with getIntExtra. Values of
				// any other type, including null, are skipped silently.
				if(values[i]instanceof Integer){
					intent.putExtra(keys[i], ((Integer)values[i]).intValue());
				}else if(values[i]instanceof String){
					intent.putExtra(keys[i], (String)values[i]);
				}else if(values[i]instanceof Boolean){
					intent.putExtra(keys[i], ((Boolean)values[i]).booleanValue());
				}else if(values[i]instanceof Float){
					intent.putExtra(keys[i], ((Float)values[i]).floatValue());
				}else if(values[i]instanceof Double){
					intent.putExtra(keys[i], ((Double)values[i]).doubleValue());
				}
			}
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
		if (mode == LEFT_TO_RIGHT) {
			// 切换Activity的动画
			activity.overridePendingTransition(R.anim.enteranim_left_to_right,
					R.anim.exitanim_left_to_right);
		} else if (mode == RIGHT_TO_LEFT) {
			activity.overridePendingTransition(R.anim.enteranim_right_to_left,
					R.anim.exitanim_right_to_left);
		}else if(mode == SPLASH_MODE){
			activity.overridePendingTransition(R.anim.enteranim_splash, R.anim.exitanim_splash);
		}else if(mode == NO_ANIMI){
			activity.overridePendingTransition(0, 0);
		}else if(mode == BOTTOM_IN){
			activity.overridePendingTransition(R.anim.bottom_in, 0);
		}else if(mode == BOTTOM_OUT){
			activity.overridePendingTransition(0, R.anim.bottom_out);
		}
	}
	
	public static void jumpToActivityWithParamsWithFlag(Activity activity, Class<?> clzz,
			int mode,int flag,boolean isFinish,String []keys,Object [] values){
		Intent intent = new Intent(activity, clzz);
		// setFlags replaces any flags already on the Intent rather than adding to them. Passing 0
		// leaves no flags set.
		intent.setFlags(flag);
		if(values!=null&&values.length>0){
			for(int i=0;i<values.length;i++){
				if(values[i]instanceof Integer){
					intent.putExtra(keys[i], ((Integer)values[i]).intValue());
				}else if(values[i]instanceof String){
					intent.putExtra(keys[i], (String)values[i]);
				}else if(values[i]instanceof Boolean){
					intent.putExtra(keys[i], ((Boolean)values[i]).booleanValue());
				}else if(values[i]instanceof Float){
					intent.putExtra(keys[i], ((Float)values[i]).floatValue());
				}else if(values[i]instanceof Double){
					intent.putExtra(keys[i], ((Double)values[i]).doubleValue());
				}
			}
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
		if (mode == LEFT_TO_RIGHT) {
			// 切换Activity的动画
			activity.overridePendingTransition(R.anim.enteranim_left_to_right,
					R.anim.exitanim_left_to_right);
		} else if (mode == RIGHT_TO_LEFT) {
			activity.overridePendingTransition(R.anim.enteranim_right_to_left,
					R.anim.exitanim_right_to_left);
		}else if(mode == SPLASH_MODE){
			activity.overridePendingTransition(R.anim.enteranim_splash, R.anim.exitanim_splash);
		}else if(mode == NO_ANIMI){
			activity.overridePendingTransition(0, 0);
		}else if(mode == BOTTOM_IN){
			activity.overridePendingTransition(R.anim.bottom_in, 0);
		}else if(mode == BOTTOM_OUT){
			activity.overridePendingTransition(0, R.anim.bottom_out);
		}
	}

}
