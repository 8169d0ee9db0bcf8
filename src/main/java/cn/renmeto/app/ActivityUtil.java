/*
 * Starts and leaves Android activities with a chosen pair of transition animations. Most next
 * overloads fill in defaults and hand off to the eight-argument next. There, -1 means no request
 * code and no flags, a null Bundle means no extras, and finish false keeps the caller open. The
 * forward defaults are in_from_right and out_to_left. The goBack, goBackWithResult and
 * backActivityWithClearTop families default to in_from_left and out_to_right. Every path calls
 * overridePendingTransition right after the start or finish call it animates.
 */
package cn.renmeto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.app.R;

/**
 * 在activity之间跳转的工具类
 */
public class ActivityUtil {


	/**
	 * 从一个activity跳转到另一个activity  
	 */
	public static void next(Activity act, Class<?> cls) {
		// 加过activity回退的动画
		next(act, cls, null, -1, -1, R.anim.in_from_right,
				R.anim.out_to_left, false);
	}

	/**
	 * 从一个activity跳转到另一个activity，并设置跳转的动画
	 */
	public static void next(Activity act, Class<?> cls, int in_anim, int out_anim) {
		// Passing -1 for both requestCode and flags makes the core method use plain startActivity
		// and leave the Intent's flags untouched.
		next(act, cls, null, -1, -1, in_anim,
				out_anim, false);
	}

	/**
	 * 从一个activity跳转到另一个activity，并需要返回值
	 */
	public static void next(Activity act, Class<?> cls, Bundle data,
							int requestCode) {
		// 加过activity回退的动画
		next(act, cls, data, requestCode, -1, R.anim.in_from_right,
				R.anim.out_to_left, false);
	}

	/**
	 * 从一个activity跳转到另一个activity 包含传回来的界面
	 */
	public static void next(Activity act, Class<?> cls, Bundle data) {
		// 加过activity回退的动画
		next(act, cls, data, -1, -1, R.anim.in_from_right,
				R.anim.out_to_left, false);
	}

	/**
	 * 从一个activity跳转到另一个activity，设置flags和跳转的动画
	 */
	public static void next(Activity act, Class<?> cls, int flags, int in_anim, int out_anim) {
		// requestCode -1 selects startActivity, so no result comes back; the given flags replace
		// the Intent's flags.
		next(act, cls, null, -1, flags, in_anim,
				out_anim, false);
	}

	/**
	 * 从一个activity跳转到另一个activity，需要返回值，并设置跳转的动画
	 */
	public static void next(Activity act, Class<?> cls, Bundle data, int requestCode, int in_anim, int out_anim) {
		next(act, cls, data, requestCode, -1, in_anim,
				out_anim, false);
	}

	/**
	 * 从一个activity跳转到另一个 ，并设置跳转的动画
	 * requestType 不会被使用
	 */
	public static void next(Activity act, Class<?> cls, Bundle data, int requestCode, int requestType, int in_anim, int out_anim) {
		// -1 goes into the flags slot here, so no flags are set whatever value requestType holds.
		next(act, cls, data, requestCode, -1,
				in_anim, out_anim, false);
	}

	/**
	 * 从一个activity跳转到另一个activity，带有结束之前界面
	 */
	public static void next(Activity act, Class<?> cls, boolean finish) {
		// 加过activity回退的动画
		next(act, cls, null, -1, -1, R.anim.in_from_right,
				R.anim.out_to_left, finish);
	}


	/**
	 * 从一个activity跳转到另一个activity，带有结束之前界面，设置跳转的动画
	 */
	public static void next(Activity act, Class<?> cls, int in_anim, int out_anim, boolean finish) {
		next(act, cls, null, -1, -1, in_anim,
				out_anim, finish);
	}

	/**
	 * 从一个activity跳转到另一个activity，带有结束之前界面
	 */
	public static void next(Activity act, Class<?> cls, Bundle data,
							int requestCode, boolean finish) {
		// 加过activity回退的动画
		next(act, cls, data, requestCode, -1, R.anim.in_from_right,
				R.anim.out_to_left, finish);
	}

	/**
	 * 从一个activity跳转到另一个activity，设置flags和跳转的动画 然后结束之前的界面
	 */
	public static void next(Activity act, Class<?> cls, int flags, int in_anim, int out_anim,
							boolean finish) {
		next(act, cls, null, -1, flags, in_anim,
				out_anim, finish);
	}

	/**
	 * 从一个activity跳转到另一个activity 包含传回来的界面 然后结束之前的界面
	 */
	public static void next(Activity act, Class<?> cls, Bundle data, int requestCode, int in_anim, int out_anim,
							boolean finish) {
		next(act, cls, data, requestCode, -1, in_anim,
				out_anim, finish);
	}


	/**
	 * 从一个activity跳转到另一个activity 包含传回来的界面 然后结束之前的界面
	 * intent 中含有flags
	 */
	public static void next(Activity act, Class<?> cls, Bundle data,
							int requestCode, int flags, int in_anim, int out_anim,
							boolean finish) {
		Intent intent = new Intent(act, cls);

		// A null Bundle adds no extras; otherwise its entries are copied into the Intent.
		if (data != null)
			intent.putExtras(data);

		// -1 is the marker for leaving flags alone; setFlags overwrites rather than adds, so
		// several flags must be combined with | before they are passed in.
		if(flags != -1){
			intent.setFlags(flags);
		}

		// Any negative code, not only -1, picks startActivity. For example, next(act, cls, data,
		// 3) arrives here with 3 and calls startActivityForResult, so act later receives
		// onActivityResult with request code 3.
		if (requestCode < 0) {
			// 无需返回值的
			act.startActivity(intent);
		} else
			// 需要返回值
			act.startActivityForResult(intent, requestCode);
		// The transition is overridden after the start call so it applies to this switch;
		// finishing comes last, once the new activity has been launched.
		act.overridePendingTransition(in_anim, out_anim);
		if (finish)
			act.finish();
	}

	/**
	 * 从一个activity跳转到另一个activity
	 * intent 中设置好了 不需要额外
	 */
	public static void next(Activity act, Intent intent) {
		// 加过activity回退的动画
		next(act, R.anim.in_from_right,
				R.anim.out_to_left, intent, false);
	}

	/**
	 * 从一个activity跳转到另一个activity 然后结束之前的界面 设置跳转的动画
	 * intent 中设置好了 不需要额外
	 */
	public static void next(Activity act, int in_anim, int out_anim, Intent intent, boolean finish) {

		// The Intent is sent as given, so its flags and extras are the caller's job, and this path
		// never asks for a result.
		act.startActivity(intent);
		act.overridePendingTransition(in_anim, out_anim);
		if (finish)
			act.finish();
	}


	/**
	 * 按返回键执行的方法
	 */
	public static void goBack(Activity activity) {
		goBack(activity, R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * 按返回后执行的方法
	 */
	public static void goBack(Activity activity, int enter_anim, int exit_anim) {
		// The animations are set after finish so they replace the default closing transition of
		// this activity.
		activity.finish();
		activity.overridePendingTransition(enter_anim, exit_anim);

	}

	/**
	 * 按返回键执行的方法
	 */
	public static void goBackWithResult(Activity activity, int code,
										Bundle data) {
		goBackWithResult(activity, code, data, R.anim.in_from_left,
				R.anim.out_to_right);
	}

	/**
	 * 按返回后执行的方法 带有返回值界面
	 */
	public static void goBackWithResult(Activity activity, int code, Bundle data,
										int enter_anim, int exit_anim) {
		// The result always carries an Intent, which has no extras when data is null.
		Intent intent = new Intent();
		if (null != data)
			intent.putExtras(data);
		// setResult comes before finish because the result is handed back when the activity
		// finishes.
		activity.setResult(code, intent);
		activity.finish();
		activity.overridePendingTransition(enter_anim, exit_anim);

	}

	/**
	 * 跳到指定的activity，杀死上面的activity
	 * <p>
	 * 如：假设有的A、B、C activity，要从C回到A并杀死B、C，可以在C中用此方法。
	 *
	 * @param from  来源Activity
	 * @param to    要回退到的Activity
	 * @param extra 携带的参数
	 */
	public static void backActivityWithClearTop(Activity from, Class<?> to,
												Bundle extra) {
		backActivityWithClearTop(from, to, extra, R.anim.in_from_left,
				R.anim.out_to_right);
	}

	/**
	 * 跳到指定的activity，杀死上面的activity
	 * <p>
	 * 如：假设有的A、B、C activity，要从C回到A并杀死B、C，可以在C中用此方法。
	 */
	public static void backActivityWithClearTop(Activity from, Class<?> to,
												Bundle extra, int enterResId, int exitResId) {
		Intent intent = new Intent(from, to);
		// With CLEAR_TOP, if an instance of the target is already in the task, the activities
		// above it are finished and the Intent goes to it; in the A, B, C example, C starting A
		// removes B and C. The from activity is not finished explicitly here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 在要回退的activity中添加给它的参数
		if (null != extra) {
			intent.putExtras(extra);
		}
		from.startActivity(intent);
		// The animation applies to the switch back to the target, by default sliding in from the
		// left.
		from.overridePendingTransition(enterResId, exitResId);
	}

	/**
	 * 跳到指定的activity，杀死上面的activity
	 * <p>
	 * 如：假设有的A、B、C activity，要从C回到A并杀死B、C，可以在C中用此方法。
	 */
	public static void backActivityWithClearTop(Activity from, Class<?> to) {
		backActivityWithClearTop(from, to, null, R.anim.in_from_left,
				R.anim.out_to_right);
	}
}
