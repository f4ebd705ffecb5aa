/*
 * Bridges calls from Lua into Java by reflection: a CLuaJava instance collects arguments, and
 * objectIndex finds a public method by name and argument count, converts Lua numbers (held as
 * Double) to the parameter's numeric type, and invokes it. Classes registered through
 * addJavaObject are called by the given method name; any other class has "emp" put in front of the
 * name. The registry is static and shared by every instance.
 */
package com.zalnolia.emp.lua.java;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class CLuaJava {
	/**
	 * Class names registered by addJavaObject, each kept once; a class missing here is reached
	 * only through methods whose names start with "emp".
	 */
	private static ArrayList classNames = new ArrayList();
	/**
	 * Arguments in push order; toArray hands them out reversed.
	 */
	private ArrayList args = null;
	
	public CLuaJava() {
		args = new ArrayList();
	}
	
	/**
	 * Returns the double narrowed to the primitive or boxed numeric type, or null when the type is
	 * not numeric, which findMatchingMethod counts as a mismatch. Narrowing truncates, so 3.7
	 * becomes 3 for int. For a boxed target the first checked type the parameter accepts wins, so
	 * a parameter typed Number gets an Integer (2.5 arrives as 2), while one typed Object is not a
	 * Number and yields null.
	 */
	private static Number convertNumber (Double o, Class type) {
		Number number = o;
		Number newNumber = null;
		
		if (type.isPrimitive()) {
			if (type == Integer.TYPE) {
				newNumber = new Integer(number.intValue());
			} else if (type == Long.TYPE) {
				newNumber = new Long(number.longValue());
			} else if (type == Float.TYPE) {
				newNumber = new Float(number.floatValue());
			} else if (type == Double.TYPE) {
				newNumber = number;
			} else if (type == Byte.TYPE) {
				newNumber = new Byte(number.byteValue());
			} else if (type == Short.TYPE) {
				newNumber = new Short(number.shortValue());
			}
		} else if (Number.class.isAssignableFrom(type)) {
			if (type.isAssignableFrom(Integer.class)) {
				newNumber = new Integer(number.intValue());
			} else if (type.isAssignableFrom(Long.class)) {
				newNumber = new Long(number.longValue());
			} else if (type.isAssignableFrom(Float.class)) {
				newNumber = new Float(number.floatValue());
			} else if (type.isAssignableFrom(Double.class)) {
				newNumber = number;
			} else if (type.isAssignableFrom(Byte.class)) {
				newNumber = new Byte(number.byteValue());
			} else if (type.isAssignableFrom(Short.class)) {
				newNumber = new Short(number.shortValue());
			}
		}
		
		return newNumber;
	}
	
	/**
	 * Scans clazz.getMethods(), which includes inherited public methods, and returns the first
	 * with the right name and parameter count whose parameters accept every argument, or null. A
	 * Boolean needs a boolean or Boolean-compatible parameter, a Double must convert, and any
	 * other value must be an instance of the parameter type.
	 */
	private static Method findMatchingMethod(Class clazz, String methodName, Object[] args) {
        Method methodFound = null;
        Method[] candidateMethods;

        int argsLength = args.length;
       
        boolean match;
		Class paramsType;
		Object o;

        candidateMethods = clazz.getMethods();

        for (int i = 0; i < candidateMethods.length; i++) {
            if (candidateMethods[i].getName().equals(methodName)) {
            	Class[] paramsTypes = candidateMethods[i].getParameterTypes();
            	int paramsTypesLength = paramsTypes.length;

            	if (paramsTypesLength == argsLength) {
            		match = true;
         			
            		for (int j = 0; j < argsLength; ++j) {
            			paramsType = paramsTypes[j];
            			o = args[j];
            			
            			if (o instanceof Boolean) {
            				if (paramsType == Boolean.TYPE || paramsType.isAssignableFrom(Boolean.class)) {
            					match = true;
            				} else {
            					match = false;
            				}
            			} else if (o instanceof Double) {
            				// the converted number replaces the argument in place
                			if ((args[j] = convertNumber((Double)o, paramsType)) != null) {
                				match = true;
                			} else {
                				match = false;
                			}
            			} else if (!paramsType.isAssignableFrom(o.getClass())) {
            				match = false;
            			}
            			
            			if (!match) {
            				break;
            			}
            		}
            		
            		// The first accepting candidate wins, and getMethods returns methods in no
            		// fixed order.
            		if (match) {
            			methodFound = candidateMethods[i];
            			break;
            		}
            	}
            }
        }

        return methodFound;
	}

	public static void addJavaObject(Object o) {
		String className = o.getClass().getName();
		if (!classNames.contains(className)) { 
			classNames.add(className);
		}
	}
	
	/**
	 * When object is a Class, the lookup runs on that class itself so its static methods can be
	 * called; otherwise it runs on the object's runtime class. Returns the method's result, or
	 * null when no method matches (an error alert goes to the EMPRender at index) or the
	 * invocation throws (the exception is printed).
	 */
	public static Object objectIndex(int index, Object object, String method, CLuaJava args) {
		Class clazz;
		Object o = null;
		
		if (object instanceof Class) {
			clazz = (Class) object;
		} else {
			clazz = object.getClass();
		}
		
		String objectKey = clazz.getName();
		Method javaMethod = null;

		// Example: calling "show" on an unregistered class looks up "empshow".
		if (!classNames.contains(objectKey)) { 
			method = "emp" + method;
		}
		
		// findMatchingMethod may replace Doubles in this array with converted numbers, and this
		// same array is passed to invoke.
		Object[] aArgs = args.toArray();
		
		javaMethod = findMatchingMethod(clazz, method, aArgs);

		if (javaMethod != null) {
			if (Modifier.isPublic(javaMethod.getModifiers())) { 
				javaMethod.setAccessible(true);  
			}

			try {
				if (Modifier.isStatic(javaMethod.getModifiers())) {
					o = javaMethod.invoke(null, aArgs);
				} else {
					o = javaMethod.invoke(object, aArgs);
				}
			} catch (IllegalArgumentException e) {
				Utils.printException(e);
			} catch (IllegalAccessException e) {
				Utils.printException(e);
			} catch (InvocationTargetException e) {
				Utils.printException(e);
			}
		} else {
			(EMPRender.get(index)).errorAlert("未找到 " + object.getClass().getName() + "." + method + "()方法!");
		}
		
		return o;
	}
	
	public Object get(int index) {
		return args.get(index);
	}
	
	public void put(double o) {
		args.add(Double.valueOf(o));
	}

	public void put(CLEntity cle) {
		args.add(cle);
	}
	
	public void put(CLuaFunction clf) {
		args.add(clf);
	}
	
	public void put(Object o) {
		args.add(o);
	}
	
	public void put(String o) {
		args.add(o);
	}
	
	public void put(boolean o) {
		args.add(Boolean.valueOf(o));
	}
	
	public int size() {
		return (args == null) ? 0 : args.size();
	}
	
	/**
	 * After put(a), put(b), put(c) the array is [c, b, a].
	 */
	public Object[] toArray() {
		Object[] array;
		int last;
		int len;
		int i;
		
		len = args.size();
		last = len - 1;
		array = new Object[len];
		
		for (i = 0; i <= last; ++i) {
			array[i] = args.get(last - i);
		}
		
		return array;
	}
}
