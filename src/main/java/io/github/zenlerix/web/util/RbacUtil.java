/*
 * Maps handler classes and methods to URL namespaces taken from their RequestHandleMapping
 * annotations, and decides whether a handler method may be invoked. addMethod fills a shared cache
 * keyed by canonical class name plus method name, and getMethods and the name-based lookups read
 * that cache, so a method must be registered before it can be found by name. checkRbac grants
 * access to classes without PermissionConst, then tries PermissionScanner.ACCESS_MAP, then a map
 * bound to the current thread by setCurrentThreadRbac, and otherwise the logged-in user's role
 * map.
 */
package io.github.zenlerix.web.util;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.core.rbac.LoginUser;
import io.github.zenlerix.core.rbac.Role;
import io.github.zenlerix.core.rbac.User;
import io.github.zenlerix.core.tools.PermissionConst;
import io.github.zenlerix.core.tools.PermissionScanner;
import io.github.zenlerix.web.servlet.RequestSupport;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限访问权利控制工具
 * 
 */
public class RbacUtil {

	/**
	 * When set, checkRbac uses this map instead of looking up the logged-in user's role, and it
	 * stays bound to the thread until replaced.
	 */
	private static ThreadLocal<Map<String, List<String>>> currentThreadRbac = new ThreadLocal<>();

	//请求方法缓存
	private static final Map<String, List<Method>> METHOD_MAP = new HashMap<>();

	/**
	 * 添加请求方法到缓存
	 * 
	 * @param method
	 *            方法对象
	 */
	public static void addMethod(Method method) {
		Class<?> clazz = method.getDeclaringClass();
		// Overloads share one key, for example "a.b.UserHandle.list", so a single entry holds
		// every registered overload of that name.
		String classMethodStr = clazz.getCanonicalName() + "." + method.getName();
		List<Method> methodList = METHOD_MAP.get(classMethodStr);
		if (CollectionUtil.isEmpty(methodList)) {
			methodList = new ArrayList<Method>();
		}
		Class<?>[] parameterTypes = method.getParameterTypes();
		// A parameterless overload goes to index 0, so callers that take methods[0] get the no-arg
		// version when one is registered; other overloads keep their registration order.
		if (CollectionUtil.isEmpty(parameterTypes)) {
			methodList.add(0, method);
		} else {
			methodList.add(method);
		}
		// The put is needed because a newly created list is not in the map yet.
		METHOD_MAP.put(classMethodStr, methodList);
	}

	/**
	 * 获取请求方法名称空间地址
	 * 
	 * @param method
	 *            方法对象
	 * @return 方法名称空间
	 */
	public static String getNameSpacePath(Method method) {
		Class<?> clazz = method.getDeclaringClass();
		String[] classNameSpaces = getNameSpaces(clazz);
		if (CollectionUtil.isEmpty(classNameSpaces)) {
			return null;
		}
		String[] methodNameSpaces = getNameSpaces(method);
		if (CollectionUtil.isEmpty(methodNameSpaces)) {
			return null;
		}
		// Concatenates only the first class value and the first method value, e.g. class {"/user"}
		// with method {"/list"} gives "/user/list", and an empty method value (normalised to {"/",
		// ""}) gives "/user/".
		return classNameSpaces[0] + methodNameSpaces[0];
	}

	/**
	 * 获取请求方法名称空间地址
	 * 
	 * @param className
	 *            类全名
	 * @param methodName
	 *            方法名
	 * @return 方法名称空间
	 */
	public static String getNameSpacePath(String className, String methodName) {
		Class<?> clazz = ClassUtil.loadClass(className);
		if (clazz == null) {
			return null;
		}
		return getNameSpacePath(clazz, methodName);
	}

	/**
	 * 获取请求方法名称空间地址
	 * 
	 * @param clazz
	 *            Class对象
	 * @param methodName
	 *            方法名
	 * @return 方法名称空间
	 */
	public static String getNameSpacePath(Class<?> clazz, String methodName) {
		Method[] methods = getMethods(clazz, methodName);
		if (CollectionUtil.isEmpty(methods)) {
			return null;
		}
		// Only methods registered through addMethod are found, and index 0 is the no-arg overload
		// if one was registered.
		return getNameSpacePath(methods[0]);
	}

	/**
	 * 获取请求类名称空间
	 * 
	 * @param className
	 *            类名
	 * @return 名称空间
	 */
	public static String[] getNameSpaces(String className) {
		Class<?> clazz = ClassUtil.loadClass(className);
		if (clazz == null) {
			return null;
		}
		return getNameSpaces(clazz);
	}

	/**
	 * 获取请求类名称空间
	 * 
	 * @param clazz
	 *            Class对象
	 * @return 名称空间
	 */
	public static String[] getNameSpaces(Class<?> clazz) {
		RequestHandleMapping classReqMapping = clazz.getAnnotation(RequestHandleMapping.class);

		if (classReqMapping == null) {
			return null;
		}
		// Returns the class values as declared, with none of the default substitution that the
		// Method variant applies.
		return classReqMapping.value();
	}

	/**
	 * 获取请求方法名称空间
	 * 
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @return 方法名称空间
	 */
	public static String[] getNameSpaces(String className, String methodName) {
		Class<?> clazz = ClassUtil.loadClass(className);
		// If the class cannot be loaded, clazz is null, and getMethods then returns null, so this
		// returns null too.
		return getNameSpaces(clazz, methodName);
	}

	/**
	 * 获取请求方法名称空间
	 * 
	 * @param clazz
	 *            Class对象
	 * @param methodName
	 *            方法名
	 * @return 方法名称空间
	 */
	public static String[] getNameSpaces(Class<?> clazz, String methodName) {
		Method[] methods = getMethods(clazz, methodName);
		if (CollectionUtil.isEmpty(methods)) {
			return null;
		}
		return getNameSpaces(methods[0]);
	}

	/**
	 * 获取请求方法名称空间
	 * 
	 * @param method
	 *            方法对象
	 * @return 方法名称空间
	 */
	public static String[] getNameSpaces(Method method) {

		if (method == null) {
			return null;
		}

		RequestHandleMapping methodReqMapping = method.getAnnotation(RequestHandleMapping.class);
		if (methodReqMapping == null) {
			return null;
		}

		String[] values = methodReqMapping.value();
		// A missing value, or a single value that is blank or "/" after trimming (e.g. {" / "}),
		// becomes {"/", ""}, so the bare class path and the class path with a trailing slash both
		// match.
		if (values == null || values.length == 0) {
			values = new String[] { "/", "" };
		}
		if (values.length == 1 && ("/".equals(values[0].trim()) || "".equals(values[0].trim()))) {
			values = new String[] { "/", "" };
		}

		return values;
	}

	/**
	 * 检查权限
	 * 
	 * @param support
	 *            RequestSupport对象
	 * @param clazz
	 *            类对象
	 * @param method
	 *            方法对象
	 * @return true有权限，false无权限
	 */
	public static boolean checkRbac(RequestSupport support, Class<?> clazz, Method method) {
		PermissionConst permissionConst = clazz.getAnnotation(PermissionConst.class);
		// Classes without PermissionConst are not access-controlled at all.
		if (permissionConst == null) {
			return true;
		}
		// Grants in PermissionScanner.ACCESS_MAP apply to every caller, and they are checked
		// before any login lookup.
		if (checkRbac(clazz, method, PermissionScanner.ACCESS_MAP)) {
			return true;
		}
		Map<String, List<String>> allowAccessMap = currentThreadRbac.get();
		// The user's role is consulted only when no thread map is set; if a thread map is set and
		// denies, there is no fallback to the role.
		if (allowAccessMap == null) {
			User user = LoginUser.getUser(RequestSupport.getRequest());
			if (user == null) {
				return false;
			}
			Role role = user.getRole();
			if (role == null){
				return false;
			}
			allowAccessMap = role.getAllowAccessMap();
		}
		return checkRbac(clazz, method, allowAccessMap);
	}

	/**
	 * 设置当前操作授权信息
	 * 
	 * @param allowAccessMap
	 *            授权信息
	 */
	public static void setCurrentThreadRbac(Map<String, List<String>> allowAccessMap) {
		currentThreadRbac.set(allowAccessMap);
	}

	/**
	 * 检查权限
	 * 
	 * @param clazz
	 *            类对象
	 * @param method
	 *            方法对象
	 * @param allowAccessMap
	 *            授权信息
	 * @return true有权限，false无权限
	 */
	private static boolean checkRbac(Class<?> clazz, Method method, Map<String, List<String>> allowAccessMap) {
		// The map is keyed by canonical class name and lists permitted method names; an empty map,
		// a missing class or an empty list denies.
		if (CollectionUtil.isEmpty(allowAccessMap)) {
			return false;
		}
		if (!allowAccessMap.containsKey(clazz.getCanonicalName())) {
			return false;
		}
		List<String> methodList = allowAccessMap.get(clazz.getCanonicalName());
		if (CollectionUtil.isEmpty(methodList)) {
			return false;
		}
		// The match is by method name only, so a grant covers every overload with that name.
		if (methodList.contains(method.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取请求方法列表
	 * 
	 * @param clazz
	 *            类对象
	 * @param methodName
	 *            方法名
	 * @return 对象列表
	 */
	public static Method[] getMethods(Class<?> clazz, String methodName) {
		if (clazz == null) {
			return null;
		}
		// Reads the cache filled by addMethod; an unregistered name yields null rather than an
		// empty array.
		String classMethodStr = clazz.getCanonicalName() + "." + methodName;
		List<Method> methodList = METHOD_MAP.get(classMethodStr);
		if (CollectionUtil.isEmpty(methodList)) {
			return null;
		}
		return methodList.toArray(new Method[] {});
	}
}
