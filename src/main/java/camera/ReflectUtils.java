/*
 * Wraps Method.invoke so that callers get null instead of an exception.
 */
package camera;

import java.lang.reflect.Method;

/**
 * A method and its receiver for a call made by reflection.
 */
public final class ReflectUtils {
  public static Object receiver;
  public static Method method;

  // Calls the method; any failure gives null.
  public static Object invoke(Method method, Object receiver, Object... args) {
    try {
      // A void method, a null result and any failure all come back as null.
      return method.invoke(receiver, args);
    } catch (Exception e) {
      return null;
    }
  }
}
