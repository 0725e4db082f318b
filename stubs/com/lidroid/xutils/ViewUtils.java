// Stand-in for xUtils 2's ViewUtils (not served by any registry): annotation-driven content view, view and event injection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class ViewUtils {

	/** 设置 @ContentView 指定的布局（类或父类上），再注入控件和事件 */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		inject(activity, activity, null);
	}

	/** 在 view 中查找控件，注入到 handler（Fragment、ViewHolder 等） */
	public static void inject(Object handler, View view) {
		inject(handler, null, view);
	}

	private static void inject(final Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				View v = viewInject == null ? null : find(activity, root, viewInject.value());
				// 找不到的控件不赋值，保留之前注入的结果
				if (v != null) {
					field.setAccessible(true);
					try {
						field.set(handler, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				method.setAccessible(true);
				// Only @OnClick and @OnItemClick are wired here; xUtils also handles event
				// annotations such as @OnLongClick, @OnItemLongClick and @OnCheckedChange, and
				// injects @ResInject.
				OnClick onClick = method.getAnnotation(OnClick.class);
				for (int id : onClick == null ? new int[0] : onClick.value()) {
					View v = find(activity, root, id);
					if (v != null) {
						v.setOnClickListener(clicked -> call(method, handler, clicked));
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				for (int id : onItemClick == null ? new int[0] : onItemClick.value()) {
					View v = find(activity, root, id);
					if (v != null) {
						((AdapterView<?>) v).setOnItemClickListener((parent, item, position, rowId) -> call(method, handler, parent, item, position, rowId));
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		return c == null || c.getName().startsWith("android.") || c.getName().startsWith("java.");
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void call(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
