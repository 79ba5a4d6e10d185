/*
 * Holds two runtime-retained field annotations, ReadOnly and WriteOnly, that reflection can find
 * on fields. WriteOnly is additionally marked @Inherited.
 */
package net.quavenor.common.objects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SuppressWarnings("all")
public interface ProtectedBean {

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ReadOnly {
	}

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	@Inherited
	public @interface WriteOnly {
	}
}
