/*
 * Runtime-retained field annotation holding a view id, default 0, for reflection to read.
 */
package com.belvilin.app.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	// 控件ID, 如：R.id.xxx
	public int id() default 0;
}
