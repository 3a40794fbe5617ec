/*
 * Velocity tool, under the key "rbac", that lets templates show a URL only when the current user
 * may invoke the handler method that URL maps to. get resolves the class and method from a
 * "Class.method" path, matches reqUrl against the class and method namespaces from RbacUtil, and
 * returns reqUrl if any registered overload passes RbacUtil.checkRbac. Otherwise it returns
 * DEFAULT_RBAC_ERROR, which the three-argument form replaces with a caller-given fallback.
 */
package io.github.zenlerix.web.velocity.tools;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.ArrayUtil;
import io.github.zenlerix.web.servlet.BaseServlet;
import io.github.zenlerix.web.servlet.RequestSupport;
import io.github.zenlerix.web.util.RbacUtil;

import java.lang.reflect.Method;

import org.apache.velocity.tools.config.DefaultKey;
import org.apache.velocity.tools.generic.FormatConfig;

@DefaultKey("rbac")
public class RbacTool extends FormatConfig {

	public static final String DEFAULT_RBAC_ERROR = "";

	private RequestSupport support;

	public RbacTool(RequestSupport support) {
		this.support = support;
	}

	public String get(String methodPath, String reqUrl, String defReturnUrl) {
		String returnUrl = get(methodPath, reqUrl);
		// Lets a template render a fallback link instead of the failure value.
		if (DEFAULT_RBAC_ERROR.equals(returnUrl)) {
			return defReturnUrl;
		}
		return returnUrl;
	}

	public String get(String methodPath, String reqUrl) {

		if (support == null) {
			return DEFAULT_RBAC_ERROR;
		}

		if (StringUtil.isBlank(methodPath)) {
			return DEFAULT_RBAC_ERROR;
		}

		if (StringUtil.isBlank(reqUrl)) {
			return DEFAULT_RBAC_ERROR;
		}

		// Splits at the last dot, so "a.b.UserHandle.list" gives class "a.b.UserHandle" and method
		// "list".
		String className = StringUtil.substringBeforeLast(methodPath, ".");
		String methodName = StringUtil.substringAfterLast(methodPath, ".");

		// A blank class part falls back to the current handler class name stored in the request
		// attributes.
		if (StringUtil.isBlank(className)) {
			Object clazzObj = support.getAttr(BaseServlet.CURRENT_CLASSNAME_ATTR_FOR_VELOCITY_CONTEXT);
			if (clazzObj == null) {
				return DEFAULT_RBAC_ERROR;
			}
			className = String.valueOf(clazzObj);
		}

		String[] classNameSpaces = RbacUtil.getNameSpaces(className);
		if (classNameSpaces == null) {
			return DEFAULT_RBAC_ERROR;
		}
		String[] methodNameSpaces = RbacUtil.getNameSpaces(className, methodName);

		String urlPath = "";
		for (String classVal : classNameSpaces) {
			// Each class namespace that prefixes reqUrl is stripped off, and the rest must equal a
			// method namespace: with "/user", "/user/list" leaves "/list", and "/user" leaves "",
			// which matches the normalised default.
			if (reqUrl.startsWith(classVal)) {
				urlPath = reqUrl.substring(classVal.length());
				boolean isContains = ArrayUtil.contains(methodNameSpaces, urlPath);
				if (isContains) {
					Class<?> clazz = ClassUtil.loadClass(className);
					Method[] methods = RbacUtil.getMethods(clazz, methodName);
					// Tries every registered overload, and the first one that passes returns
					// reqUrl.
					for (Method method : methods) {
						if (RbacUtil.checkRbac(support, clazz, method)) {
							return reqUrl;
						}
					}
				}
			}
		}
		return DEFAULT_RBAC_ERROR;
	}

}
