// Stand-in for the xUtils library (not served by any registry): view and click injection by annotation.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	/**
	 * Sets each @ViewInject field to the view of that id under root, and makes each @OnClick method
	 * the click listener of its views. Ids not found under root leave the target as it was, so a
	 * second call on another view (a list footer) keeps what the first one set.
	 */
	public static void inject(final Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			View view = inject == null ? null : root.findViewById(inject.value());
			if (view != null) {
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (final Method method : target.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(target, v);
							} catch (Exception e) {
								throw new IllegalStateException(e);
							}
						}
					});
				}
			}
		}
	}
}
