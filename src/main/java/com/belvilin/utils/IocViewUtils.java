/*
 * Fills fields marked with ViewInject by looking up each annotated id under a root view and
 * assigning the found View by reflection. EventListener routes a click to a method on a target
 * object, and that method is found by name at click time.
 */
package com.belvilin.utils;

import android.text.TextUtils;
import android.view.View;

import com.belvilin.app.core.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过ViewInject注解注入界面上的View
 */
public class IocViewUtils {

	/**
	 * 初始化界面上注解的View
	 * 
	 * @param obj
	 * @param rootView
	 *            根视图的view对象
	 **/
	public static void initIocView(Object obj, View rootView) {
		// 1.得到obj对象中的所有声明的字段
		Field[] fields = obj.getClass().getDeclaredFields();

		if (null == fields || 0 == fields.length) return;

		// 2.每个字段判断是否有ViewInject注解，如存在则注入对象
		for (Field field : fields) {
			try {
				// Only fields declared on obj's own class are scanned, not inherited ones. A
				// missing view leaves the field as it was, and a field that fails is printed and
				// skipped.
				field.setAccessible(true);
				// 3.判断是否有注解
				ViewInject ui = field.getAnnotation(ViewInject.class);
				if (null != ui) {
					View view = rootView.findViewById(ui.id());
					if(null == view) continue;
					field.set(obj, view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void setOnclickListener(Field f, String methodName, Object obj) {
		Object object;
		try {
			object = f.get(obj);
			if (object instanceof View) {
				((View) object).setOnClickListener(new EventListener(obj, methodName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 通过反射调用点击方法的监听器 */
	private static class EventListener implements View.OnClickListener {
		private Object mContext = null;
		private String mMethod = null;

		public EventListener(Object context, String method) {
			mContext = context;
			mMethod = method;
		}

		@Override
		public void onClick(View v) {
			invokeClickMethod(mContext, mMethod, v);
		}

		// 反射执行clickMethod
		private void invokeClickMethod(Object context, String method, View v) {
			if (null == context || TextUtils.isEmpty(method)) return;
			try {
				// Looked up on every click among the target class's own declared methods, which
				// must take exactly one View. A missing method throws NoSuchMethodException, which
				// is printed.
				Method clickMethod = context.getClass().getDeclaredMethod(method,
						View.class);
				if (null == clickMethod) return;
				clickMethod.setAccessible(true);
				clickMethod.invoke(context, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
