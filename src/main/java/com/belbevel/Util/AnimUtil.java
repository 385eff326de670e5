/*
 * Singleton helper that shakes an EditText by playing the translate_edit_error animation on it,
 * used to flag invalid input.
 */
package com.belbevel.Util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.belbevel.www.R;

/** 
 * 小动画工具
 */
public final class AnimUtil {
	
	private AnimUtil(){
		
	}
	
	private static AnimUtil instance = new AnimUtil();
	
	public static AnimUtil getInstance(){
		return instance;
	}
	
	/** 
	 * 显示错误，编辑框会抖两下
	 * @param context 上下文
	 * @param et 编辑框
	 */
	public  void ShowErrorEt(Context context, EditText et){
		// loadAnimation builds a new Animation on each call, so separate fields never share one
		// instance.
		final Animation shake = AnimationUtils.loadAnimation(context,
	            R.anim.translate_edit_error);
        et.startAnimation(shake);
	}
}
