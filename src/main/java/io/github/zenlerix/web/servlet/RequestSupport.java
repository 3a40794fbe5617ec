/*
 * Serves a web controller as a base class for reading the current HTTP request and writing its
 * response: typed parameter reads, session and cookie access, client IP lookup, form-to-object
 * binding, URL building, redirects, and rendered or raw output. Every request and response access
 * goes through the static getRequest and getResponse, which pull them from Spring's thread-bound
 * RequestContextHolder, so most methods work only on a thread that is serving a request. Parameter
 * and multipart binding find a field by parameter name, call its public setter, and convert the
 * text through autoValue. Template rendering merges a Velocity template with the instance's ctx,
 * which also backs the attribute helpers and supplies WEB_URL to the URL builders. Template root
 * and suffix are static, so one setting applies to every instance.
 */
package io.github.zenlerix.web.servlet;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.DateStyle;
import io.github.zenlerix.commons.DateUtil;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.ArrayUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.io.FileUtil;
import io.github.zenlerix.commons.io.StreamUtil;
import io.github.zenlerix.commons.reflect.ReflectField;
import io.github.zenlerix.web.servlet.annotation.HttpMethod;
import io.github.zenlerix.web.util.RbacUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestSupport {

    /**
     * Byte cap on a whole multipart request, passed to setSizeMax; a larger request makes
     * parseRequest throw, so binding stops before any field is set.
     */
    private static final long DEFAULT_UPLOAD_SIZE_MAX = 10240000L;//文件最大10M

    /**
     * Static and shared by all instances and threads; render prepends it to template names, so it
     * should end with a slash, which setTemplateRoot enforces.
     */
    private static String templateRoot = "/WEB-INF/templates/";

    private static String templateFileSuffix = ".html";

    /**
     * Set only through setRequest; the helpers below read the request through the static
     * getRequest instead of this field.
     */
    @Deprecated
    protected HttpServletRequest request;

    @Deprecated
    protected HttpServletResponse response;

    /**
     * Velocity context shared by the attribute helpers, the URL builders (which read its WEB_URL
     * entry) and toRender; while it is null, setAttr does nothing and getAttr and removeAttr
     * return null.
     */
    protected Context ctx;

    @Deprecated
    protected HttpSession session;

    public static String getTemplateRoot() {
        return templateRoot;
    }

    /**
     * A blank or missing path is only logged and is still stored; a trailing slash is added, so
     * "/WEB-INF/views" becomes "/WEB-INF/views/".
     */
    public static void setTemplateRoot(String path) {
        if (StringUtil.isBlank(path) || !FileUtil.isExist(path)) {
            Log.error("The root path of velocity template '{}' was not found.", path);
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        templateRoot = path;
    }

    public static String getTemplateFileSuffix() {
        return templateFileSuffix;
    }

    public static void setTemplateFileSuffix(String suffix) {
        templateFileSuffix = suffix;
    }

    public boolean isGet() {
        return checkMethod(HttpMethod.GET);
    }

    public boolean isPost() {
        return checkMethod(HttpMethod.POST);
    }

    /**
     * Exact, case-sensitive comparison of the servlet method name with the enum's toString text.
     */
    public boolean checkMethod(HttpMethod httpMethod) {
        return getRequest().getMethod().equals(httpMethod.toString());
    }

    /**
     * 获取请求的原始报文体
     *
     * @return 请求的原始报文体
     */
    public String getRawBody() {
        // The reader can be consumed only once per request, so a second call or an earlier read of
        // the body gets nothing more; an IOException yields null.
        String body = null;
        try {
            body = StreamUtil.read(getRequest().getReader()).toString();
        } catch (IOException e) {
        }
        return body;
    }

    public String[] getParameterValues(String name) {
        return getRequest().getParameterValues(name);
    }

    public String getParameter(String name) {
        return getRequest().getParameter(name);
    }

    /**
     * Blank gives null, but non-numeric text is not caught and throws NumberFormatException to the
     * caller, unlike the overload with a default.
     */
    public Integer getIntParameter(String name) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return null;
        }
        return Integer.parseInt(value);
    }

    /**
     * Both blank and unparsable text fall back to defaultVal, so "abc" with default 1 returns 1.
     */
    public int getIntParameter(String name, int defaultVal) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public Long getLongParameter(String name) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return null;
        }
        return Long.parseLong(value);
    }

    public long getLongParameter(String name, long defaultVal) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return defaultVal;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public Float getFloatParameter(String name) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return null;
        }
        return Float.parseFloat(value);
    }

    public float getFloatParameter(String name, float defaultVal) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return defaultVal;
        }
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public Double getDoubleParameter(String name) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return null;
        }
        return Double.parseDouble(value);
    }

    public double getDoubleParameter(String name, double defaultVal) {
        String value = getParameter(name);
        if (StringUtil.isBlank(value)) {
            return defaultVal;
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public String getStringParameter(String name) {
        return getParameter(name);
    }

    public String getStringParameter(String name, String defaultVal) {
        return getParameter(name, defaultVal);
    }

    /**
     * Returns defaultVal when the parameter is missing or blank, so an empty form field counts as
     * absent.
     */
    public String getParameter(String name, String defaultVal) {
        return StringUtil.defaultIfBlank(getRequest().getParameter(name), defaultVal);
    }

    public Map<String, String[]> getParameters() {
        return getRequest().getParameterMap();
    }

    /**
     * Does nothing while ctx is null, so values set before setCtx or after clearAttr are lost.
     */
    public void setAttr(String key, Object obj) {
        if (ctx == null) {
            return;
        }
        ctx.put(key, obj);
    }

    /**
     * The cast is unchecked; a wrong T fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttr(String key) {
        if (ctx == null) {
            return null;
        }
        Object obj = ctx.get(key);
        if (obj == null) {
            return null;
        }
        return (T) obj;
    }

    @SuppressWarnings("unchecked")
    public <T> T removeAttr(String key) {
        if (ctx == null) {
            return null;
        }
        Object obj = ctx.remove(key);
        if (obj == null) {
            return null;
        }
        return (T) obj;
    }

    /**
     * Drops the whole context reference rather than emptying it, so later setAttr calls are
     * ignored until setCtx supplies a new one.
     */
    public void clearAttr() {
        ctx = null;
    }

    /**
     * 获取请求的session
     *
     * @param create true:没有session会自动建立一个;false:沒有则返回null
     * @return HttpSession
     */
    public HttpSession getSession(boolean create) {
        return getRequest().getSession(create);
    }

    /**
     * 获取请求的session
     *
     * @return HttpSession
     */
    public HttpSession getSession() {
        return getRequest().getSession();
    }

    /**
     * 加入session数据
     *
     * @param key 主键
     * @param obj 数据
     */
    public void setSession(String key, Object obj) {
        // getSession(true) creates a session when none exists, so this always writes into a
        // session.
        if (getRequest().getSession(true) != null) {
            getRequest().getSession().setAttribute(key, obj);
        }
    }

    /**
     * 获取session的数据
     *
     * @param key 主键
     */
    @SuppressWarnings("unchecked")
    public <T> T getSession(String key) {

        // getSession(false) checks without creating a session, so a read never starts one; with no
        // session the result is null.
        if (getRequest().getSession(false) == null) {
            return null;
        }
        try {
            return (T) getRequest().getSession().getAttribute(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 移除session中的数据
     *
     * @param key 主键
     */
    public void removeSession(String key) {
        // Checks with getSession(false), so removing from a client without a session creates none.
        if (getRequest().getSession(false) != null) {
            getRequest().getSession().removeAttribute(key);
        }
    }

    public String getHeader(String header) {
        return getRequest().getHeader(header);
    }

    public void addCookie(Cookie cookie) {
        getResponse().addCookie(cookie);
    }

    /**
     * Builds the Set-Cookie header by hand so HttpOnly can be added; name and value are written as
     * given, with no quoting or encoding.
     */
    public void addCookie(Cookie cookie, boolean isHttpOnly) {
        String name = cookie.getName();
        String value = cookie.getValue();
        int maxAge = cookie.getMaxAge();
        String path = cookie.getPath();
        String domain = cookie.getDomain();
        boolean isSecure = cookie.getSecure();
        StringBuilder buffer = new StringBuilder();
        buffer.append(name).append("=").append(value).append(";");
        // Max age 0 writes an expiry in the past so the client drops the cookie; a negative age
        // writes neither attribute, which leaves a cookie that lasts for the browser session.
        if (maxAge == 0) {
            buffer.append("Expires=Thu Jan 01 08:00:00 CST 1970;");
        } else if (maxAge > 0) {
            buffer.append("Max-Age=").append(maxAge).append(";");
        }
        if (StringUtil.isNotBlank(domain)) {
            buffer.append("domain=").append(domain).append(";");
        }
        if (StringUtil.isNotBlank(path)) {
            buffer.append("path=").append(path).append(";");
        }
        if (isSecure) {
            buffer.append("secure;");
        }
        if (isHttpOnly) {
            buffer.append("HttpOnly;");
        }
        getResponse().addHeader("Set-Cookie", buffer.toString());
    }

    public Cookie[] getCookies() {
        return getRequest().getCookies();
    }

    /**
     * The container returns null when the request has no cookies, which is checked before the
     * loop; the first cookie whose name matches wins.
     */
    public Cookie getCookie(String name) {
        Cookie[] cookies = getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                return cookie;
            }
        }
        return null;
    }

    public String getCookieValue(String name) {
        Cookie cookie = getCookie(name);
        if (cookie == null) {
            return null;
        }
        return cookie.getValue();
    }

    /**
     * 按指定条件移除Cookie所有情况
     *
     * @param name cookie参数的名字
     */
    public void removeCookie(String name) {
        // Reuses the request's cookie with max age 0 and sends it back through addCookie, so the
        // client discards it; a name that is not present does nothing.
        Cookie cookie = getCookie(name);
        if (cookie != null) {
            cookie.setMaxAge(0);
            addCookie(cookie);
        }
    }

    /**
     * 获取远程访问者的IP
     *
     * @return String
     */
    public String getRemoteAddr() {
        // 优先获取真实IP
        String ip = getRequest().getHeader("X-Real-IP");
        // X-Real-IP wins when it is present and not "unknown" (any case).
        if (!StringUtil.isBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip;
        }
        // 获取请求主机IP地址,如果通过多级反向代理,X-Forwarded-For的值并不止一个(getRemoteAddr()取不到，请求到此处时已丢弃了真正的IP地址),而是一串IP值
        ip = getRequest().getHeader("X-Forwarded-For");
        // Without a usable X-Forwarded-For, the socket peer address from the container is used.
        if (StringUtil.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            return getRequest().getRemoteAddr();
        }
        // X-Forwarded-For lists the client first and then each proxy, so "client, proxy1, proxy2"
        // yields "client".
        int index = ip.indexOf(',');
        if (index != -1) {
            return ip.substring(0, index);
        }
        return ip;
    }

    /**
     * Needs a class that ClassUtil can instantiate; any failure is logged and null is returned.
     */
    public <T> T getObjectFromParameters(Class<T> clazz) {
        try {
            Object object = ClassUtil.newInstance(clazz);
            return (T) getObjectFromParameters(object);
        } catch (Exception e) {
            Log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 从页面以post方式提交数据绑定到实体
     *
     * @param object 实体对象
     * @return Object
     */
    public Object getObjectFromParameters(Object object) {
        // Returns null rather than the object when the request has no parameters at all, so
        // callers must handle null.
        Map<String, String[]> paramMap = getParameters();
        if (CollectionUtil.isEmpty(paramMap)) {
            return null;
        }
        for (Map.Entry<String, String[]> entry : paramMap.entrySet()) {
            try {
                // A parameter that matches no field gives null and is skipped.
                Field field = ReflectField.getDeclaredField(object, entry.getKey());
                if (field == null) {
                    continue;
                }
                String methodName = "set" + StringUtil.capitalize(field.getName());
                // getMethod finds only a public setter whose parameter type equals the field type;
                // without one it throws and the empty catch skips the field.
                Method setMethod = object.getClass().getMethod(methodName, field.getType());
                setMethod.setAccessible(true);
                // Only the first value of a repeated parameter is used for scalar types; a
                // conversion failure throws, and the field keeps its current value.
                Object val = autoValue(field, entry.getValue(), null);
                setMethod.invoke(object, val);
            } catch (Exception e) {
            }
        }
        return object;
    }

    public <T> T getObjectFromParameters(Class<T> clazz, String charset) {
        try {
            Object object = ClassUtil.newInstance(clazz);
            return (T) getObjectFromParameters(object, charset);
        } catch (Exception e) {
            Log.error(e.getMessage());
            return null;
        }
    }

    /**
     * Same binding as the one-argument version, but String, StringBuffer and StringBuilder values
     * are re-decoded through the charset in autoValue.
     */
    public Object getObjectFromParameters(Object object, String charset) {
        Map<String, String[]> paramMap = getParameters();
        if (CollectionUtil.isEmpty(paramMap)) {
            return null;
        }
        for (Map.Entry<String, String[]> entry : paramMap.entrySet()) {
            try {
                Field field = ReflectField.getDeclaredField(object, entry.getKey());
                if (field == null) {
                    continue;
                }
                String methodName = "set" + StringUtil.capitalize(field.getName());
                Method setMethod = object.getClass().getMethod(methodName, field.getType());
                setMethod.setAccessible(true);
                Object val = autoValue(field, entry.getValue(), charset);
                setMethod.invoke(object, val);
            } catch (Exception e) {
            }
        }
        return object;
    }

    /**
     * Instantiates the class and delegates; any failure is logged and null is returned.
     */
    public <T> T getObjectFromFUpldParameters(Class<T> clazz, Map<String, File> fileUploadMap, Map<String, String> urlPathMap) {
        try {
            Object object = ClassUtil.newInstance(clazz);
            return (T) getObjectFromFUpldParameters(object, fileUploadMap, urlPathMap);
        } catch (Exception e) {
            Log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 从页面以multipart/form-data方式提交数据绑定到实体对象，主要用于处理文件上传
     *
     * @param object        实体对象
     * @param fileUploadMap 文件对象
     * @param urlPathMap    文件映射成外部能访问的路径
     * @return Object
     */
    public Object getObjectFromFUpldParameters(Object object, Map<String, File> fileUploadMap, Map<String, String> urlPathMap) {
        // 创建一个DiskFileItemFactory工厂 for request lass FileItem 解析request请求
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 设置工厂的缓冲的大小。当上传文件的容量超过缓冲时，就放到临时文件夹里
        factory.setSizeThreshold(20 * 1024);
        //创建一个新的文件上传处理程序
        ServletFileUpload upload = new ServletFileUpload(factory);
        // A request that is not multipart is bound as plain parameters, so the file maps are not
        // used.
        if (!ServletFileUpload.isMultipartContent(getRequest())) {
            return getObjectFromParameters(object);
        }
        // Parts are held in memory up to the 20480-byte threshold set above and written to
        // temporary files beyond it.
        upload.setSizeMax(DEFAULT_UPLOAD_SIZE_MAX);
        List<?> fileItems = null; // FileItem 封装了单个文件或表单字段元素的请求信息
        try {
            // Parsing consumes the request body, so the parameter map can no longer be used for
            // the same request after this.
            fileItems = upload.parseRequest(getRequest());
            Iterator<?> iter = fileItems.iterator(); // 依次处理每个上传的文件
            while (iter.hasNext()) {
                try {
                    DiskFileItem fileItem = (DiskFileItem) iter.next();
                    String fieldName = fileItem.getFieldName(); // 返回表单中字段元素的名称
                    Field field = ReflectField.getDeclaredField(object, fieldName);
                    if (field == null) {
                        continue;
                    }
                    String setMethodName = "set" + StringUtil.capitalize(field.getName());
                    Method setMethod = object.getClass().getMethod(setMethodName, field.getType());
                    if (setMethod == null) {
                        continue;
                    }
                    // Only a non-empty file part is saved; an empty file part goes to the else
                    // branch, where its empty text makes autoValue return null, so the setter
                    // receives null.
                    if (!fileItem.isFormField() && fileItem.getSize() > 0) {// 判断是否为表格字段或文件是否大于0
                        // Files are written only when a destination map is given and not empty;
                        // the destination File is looked up by the same form field name.
                        if ((fileUploadMap != null) && (fileUploadMap.size() > 0)) {
                            File file = fileUploadMap.get(fieldName);
                            InputStream in = fileItem.getInputStream();// 返回表单中字段内容的流。
                            try {
                                FileUtil.write(file, in);
                            } finally {
                                in.close();// 关闭上传的内容流。
                            }
                            String urlPath = urlPathMap.get(fieldName);
                            if (urlPath != null) {
                                // Ensures one slash between the URL prefix and the file name, so
                                // "/upload" and "a.png" give "/upload/a.png"; the setter must
                                // accept a String for the invoke to succeed.
                                urlPath = checkLastStrInStr(urlPath, "/");
                                setMethod.setAccessible(true);
                                setMethod.invoke(object, urlPath + file.getName());
                            }
                        }
                    } else {
                        // Form fields are bound one at a time with the same conversion as plain
                        // parameters.
                        String fieldValue = fileItem.getString();// 返回字段值（字符串）
                        setMethod.setAccessible(true);
                        // The fixed iso8859-1 re-decode turns each character back into its
                        // original byte and reads the bytes as UTF-8.
                        Object val = autoValue(field, new String[]{fieldValue}, "iso8859-1");
                        setMethod.invoke(object, val);
                    }
                } catch (Exception e) {
                }
            }// while(iter.hasNext())
        } catch (Exception e) {
            // A parse failure, such as exceeding the size cap, is only printed; the object is
            // returned with whatever was bound before the failure.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Instantiates the class and delegates to the charset overload; any failure is logged and null
     * is returned.
     */
    public <T> T getObjectFromFUpldParameters(Class<T> clazz, Map<String, File> fileUploadMap, Map<String, String> urlPathMap, String charset) {
        try {
            Object object = ClassUtil.newInstance(clazz);
            return (T) getObjectFromFUpldParameters(object, fileUploadMap, urlPathMap, charset);
        } catch (Exception e) {
            Log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 从页面以multipart/form-data方式提交数据绑定到实体对象，主要用于处理文件上传
     *
     * @param object        实体对象
     * @param fileUploadMap 文件对象
     * @param urlPathMap    文件映射成外部能访问的路径
     * @return Object
     */
    public Object getObjectFromFUpldParameters(Object object, Map<String, File> fileUploadMap, Map<String, String> urlPathMap, String charset) {
        // 创建一个DiskFileItemFactory工厂 for request lass FileItem 解析request请求
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 设置工厂的缓冲的大小。当上传文件的容量超过缓冲时，就放到临时文件夹里
        factory.setSizeThreshold(20 * 1024);
        // 创建一个新的文件上传处理程序
        ServletFileUpload upload = new ServletFileUpload(factory);
        // The fallback for a request that is not multipart binds without the charset argument.
        if (!ServletFileUpload.isMultipartContent(getRequest())) {
            return getObjectFromParameters(object);
        }
        upload.setSizeMax(DEFAULT_UPLOAD_SIZE_MAX);
        List<?> fileItems = null; // FileItem 封装了单个文件或表单字段元素的请求信息
        try {
            fileItems = upload.parseRequest(getRequest());
            Iterator<?> iter = fileItems.iterator(); // 依次处理每个上传的文件
            while (iter.hasNext()) {
                try {
                    DiskFileItem fileItem = (DiskFileItem) iter.next();
                    String fieldName = fileItem.getFieldName(); // 返回表单中字段元素的名称
                    Field field = ReflectField.getDeclaredField(object, fieldName);
                    if (field == null) {
                        continue;
                    }
                    String methodName = "set" + StringUtil.capitalize(field.getName());
                    Method setMethod = object.getClass().getMethod(methodName, field.getType());
                    if (setMethod == null) {
                        continue;
                    }
                    // Same file handling as the overload without a charset: a non-empty file part
                    // is written to the mapped File and its URL is set on the field.
                    if (!fileItem.isFormField() && fileItem.getSize() > 0) {// 判断是否为表格字段或文件是否大于0
                        if ((fileUploadMap != null) && (fileUploadMap.size() > 0)) {
                            File file = fileUploadMap.get(fieldName);
                            InputStream in = fileItem.getInputStream();// 返回表单中字段内容的流。
                            try {
                                FileUtil.write(file, in);
                            } finally {
                                in.close();// 关闭上传的内容流。
                            }
                            String urlPath = urlPathMap.get(fieldName);
                            if (urlPath != null) {
                                urlPath = checkLastStrInStr(urlPath, "/");
                                setMethod.setAccessible(true);
                                setMethod.invoke(object, urlPath + file.getName());
                            }
                        }
                    } else {
                        String fieldValue = fileItem.getString();// 返回字段值（字符串）
                        setMethod.setAccessible(true);
                        // The caller's charset replaces the fixed iso8859-1 used by the overload
                        // without one; a blank charset skips the re-decode.
                        Object val = autoValue(field, new String[]{fieldValue}, charset);
                        setMethod.invoke(object, val);
                    }
                } catch (Exception e) {
                }
            }// while (iter.hasNext())
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 将数组的值装载到相关的类型中
     *
     * @param field   字段对象
     * @param value   数据
     * @param charset 字符集
     * @return Object
     */
    private Object autoValue(Field field, String[] value, String charset) {
        // Picks a conversion by the field's type name; the first array element is converted, and a
        // null or blank value yields null before any parsing.
        Object val = null;
        String typeName = field.getType().getName();
        if (ArrayUtil.isEmpty(value)) {
            return null;
        }
        String valStr = value[0];
        if (StringUtil.isBlank(valStr)) {
            return null;
        }
        // The value's characters are encoded with the charset and the bytes are read as UTF-8;
        // ISO-8859-1 text holding the two characters for bytes C3 A9 becomes "é". An unknown
        // charset keeps the text unchanged.
        if ("java.lang.String".equals(typeName)) {
            if (StringUtil.isNotBlank(charset)) {
                try {
                    val = new String(valStr.getBytes(charset), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    val = valStr;
                }
            } else {
                val = valStr;
            }
        } else if ("java.lang.Integer".equals(typeName) || "int".equals(typeName)) {
            // Parse errors in these numeric branches are not caught here; they reach the caller's
            // catch, which skips the field.
            val = Integer.parseInt(valStr);
        } else if ("java.lang.Long".equals(typeName) || "long".equals(typeName)) {
            val = Long.valueOf(valStr);
        } else if ("java.lang.Double".equals(typeName) || "double".equals(typeName)) {
            val = Double.parseDouble(valStr);
        } else if ("java.lang.Float".equals(typeName) || "float".equals(typeName)) {
            val = Float.parseFloat(valStr);
        } else if ("java.math.BigDecimal".equals(typeName)) {
            val = new BigDecimal(valStr);
        } else if ("java.util.Date".equals(typeName)) {
            // Dates must match DateStyle.YYYY_MM_DD_HH_MM_SS.
            val = DateUtil.stringToDate(valStr, DateStyle.YYYY_MM_DD_HH_MM_SS);
        } else if ("java.lang.Boolean".equals(typeName) || "boolean".equals(typeName)) {
            // Boolean.valueOf gives true only for "true" in any case; any other text gives false.
            val = Boolean.valueOf(valStr);
        } else if ("java.lang.Short".equals(typeName) || "short".equals(typeName)) {
            val = Short.parseShort(valStr);
        } else if ("java.lang.StringBuffer".equals(typeName)) {
            if (StringUtil.isNotBlank(charset)) {
                try {
                    val = new StringBuffer(new String(valStr.getBytes(charset), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    val = new StringBuffer(valStr);
                }
            } else {
                val = new StringBuffer(valStr);
            }
        } else if ("java.lang.StringBuilder".equals(typeName)) {
            if (StringUtil.isNotBlank(charset)) {
                try {
                    val = new StringBuilder(new String(valStr.getBytes(charset), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    val = new StringBuilder(valStr);
                }
            } else {
                val = new StringBuilder(valStr);
            }
        } else if ("java.lang.Character".equals(typeName) || "char".equals(typeName)) {
            // Only the first character is kept, so "abc" becomes 'a'.
            val = valStr.charAt(0);
        } else if ("java.lang.Byte".equals(typeName) || "byte".equals(typeName)) {
            val = Byte.parseByte(valStr);
        } else {
            // Any other type gets the whole String array, which a setter taking String[] accepts;
            // for other types invoke throws and the caller skips the field.
            val = value;
        }
        return val;
    }

    /**
     * 合并数据
     *
     * @param srcObj     源对象
     * @param destObj    目标对象
     * @param fieldNames 字段名范围
     * @return Object
     */
    public Object merge(Object srcObj, Object destObj, String[] fieldNames) {
        // For each name, the destination's declared field type selects its setter, and the
        // source's public no-argument getter supplies the value; a field whose getter or setter is
        // missing is skipped, and null values are copied too.
        for (String fieldName : fieldNames) {
            try {
                Field field = ReflectField.getDeclaredField(destObj, fieldName);
                if (field == null) {
                    continue;
                }
                String setMethodName = "set" + StringUtil.capitalize(fieldName);
                String getMethodName = "get" + StringUtil.capitalize(fieldName);
                Method destSetMethod = destObj.getClass().getMethod(setMethodName, field.getType());
                if (destSetMethod == null) {
                    continue;
                }
                Method srcGetMethod = srcObj.getClass().getMethod(getMethodName);
                if (srcGetMethod == null) {
                    continue;
                }
                srcGetMethod.setAccessible(true);
                destSetMethod.setAccessible(true);
                Object val = srcGetMethod.invoke(srcObj);
                destSetMethod.invoke(destObj, val);
            } catch (Exception e) {
            }
        }
        return destObj;
    }

    public String getURL(Class<?> clazz, String methodName) {
        // One trailing slash is removed from WEB_URL and the namespace gets a leading one, so
        // "/app/" and "user/list" give "/app/user/list".
        String webUrl = String.valueOf(ctx.get("WEB_URL"));
        if (webUrl.endsWith("/")) {
            webUrl = webUrl.substring(0, webUrl.length() - 1);
        }
        // When no namespace path is found, the bare prefix is returned.
        String namespace = RbacUtil.getNameSpacePath(clazz, methodName);
        if (namespace == null) {
            return webUrl;
        }
        if (!namespace.startsWith("/")) {
            namespace = "/" + namespace;
        }
        return webUrl + namespace;
    }

    public String getURL(Method method) {
        // Same joining as the class-and-name overload, with the path looked up from the Method
        // itself.
        String webUrl = String.valueOf(ctx.get("WEB_URL"));
        if (webUrl.endsWith("/")) {
            webUrl = webUrl.substring(0, webUrl.length() - 1);
        }
        String namespace = RbacUtil.getNameSpacePath(method);
        if (namespace == null) {
            return webUrl;
        }
        if (!namespace.startsWith("/")) {
            namespace = "/" + namespace;
        }
        return webUrl + namespace;
    }

    /**
     * One leading and one trailing slash are stripped from namespace and one leading slash from
     * url, so "/app/", "/user/" and "/list" give "/app/user/list".
     */
    public String getRequestMethodUrl(String namespace, String url) {
        String webUrl = String.valueOf(ctx.get("WEB_URL"));
        if (webUrl.endsWith("/")) {
            webUrl = webUrl.substring(0, webUrl.length() - 1);
        }
        if (namespace.startsWith("/")) {
            namespace = namespace.substring(1);
        }
        if (namespace.endsWith("/")) {
            namespace = namespace.substring(0, namespace.length() - 1);
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return webUrl + "/" + namespace + "/" + url;
    }

    /**
     * 重定向页面
     *
     * @param namespace 命名空间,url约束
     * @param url       绑定URL
     */
    public void redirect(String namespace, String url) {
        redirect(namespace, url, false);
    }

    /**
     * 重定向页面
     *
     * @param namespace 命名空间,url约束
     * @param url       绑定URL
     * @param isClient  是否在客户端重定向
     */
    public void redirect(String namespace, String url, boolean isClient) {
        // The target is built from WEB_URL plus namespace and url, so the result is absolute under
        // the web root.
        String redirectUrl = getRequestMethodUrl(namespace, url);
        redirectURL(redirectUrl, isClient);
    }

    /**
     * 页面跳转
     *
     * @param url 重定向的URL地址
     */
    public void redirectURL(String url) {
        try {
            // IO errors are only printed, so a failed redirect leaves the response untouched.
            getResponse().sendRedirect(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面跳转
     *
     * @param url 重定向的URL地址
     * @param isClient true:表示在客户端处进行页面跳转;false:表示在服务器端页面跳转
     */
    public void redirectURL(String url, boolean isClient) {
        if (isClient) {
            // 转义后放入JS字符串，防止脚本注入
            String safeUrl = String.valueOf(url).replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
            out("<script type=\"text/javascript\">window.location.replace(\"" + safeUrl + "\");</script>");
        } else {
            redirectURL(url);
        }
    }

    public void forwardURL(String url) {
        try {
            // A ServletException from the target sets status 500 and an IOException sets 400;
            // nothing is rethrown.
            getRequest().getRequestDispatcher(url).forward(getRequest(), getResponse());
        } catch (ServletException e) {
            getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException e) {
            getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * 检查字符串末尾处的最后一个字符是否为'sig'字符串
     *
     * @param str 将要检查的字符串
     * @param sig 判断的字符串
     * @return String
     */
    private String checkLastStrInStr(String str, String sig) {
        // Appends sig only when str does not already end with it: "a/b" has its last slash at 1,
        // not 2, so it becomes "a/b/", while "a/" stays. An empty string gives -1 on both sides
        // and stays empty.
        if (str != null && sig != null && str.lastIndexOf(sig) != str.length() - sig.length()) {
            str += sig;
        }
        return str;
    }

    public void setContentType(String type) {
        getResponse().setContentType(type);
    }

    /**
     * 模版渲染
     *
     * @param tpl 模板文件名，不包含后缀
     */
    public void render(String tpl) {
        // "index" becomes "/WEB-INF/templates/index.html" with the default root and suffix.
        toRender(templateRoot + tpl + templateFileSuffix);
    }

    /**
     * 模版渲染
     *
     * @param tpl      模板文件名，不包含后缀
     * @param encoding 模板的字符编码
     */
    public void render(String tpl, String encoding) {
        // Same path building as render(tpl), with the template read in the given encoding.
        toRender(templateRoot + tpl + templateFileSuffix, encoding);
    }

    /**
     * 模版渲染
     *
     * @param path 模板路径
     */
    public void toRender(String path) {
        toRender(path, null);
    }

    /**
     * 模版渲染
     *
     * @param path     模板路径
     * @param encoding 模板的字符编码
     */
    public void toRender(String path, String encoding) {
        try {
            if (StringUtil.isBlank(encoding)) {
                // A blank encoding reads the template as UTF-8; the rendered output goes to the
                // response writer, and errors are only printed, so partial output may already have
                // been written.
                Velocity.mergeTemplate(path, "utf-8", ctx, getResponse().getWriter());
            } else {
                Velocity.mergeTemplate(path, encoding, ctx, getResponse().getWriter());
            }
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        } catch (ParseErrorException e) {
            e.printStackTrace();
        } catch (MethodInvocationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void out(String str) {
        try {
            // Flushes and closes the writer, so this must be the response's last write; content
            // type and charset must be set before, as setting them after getWriter no longer
            // changes the charset.
            PrintWriter out = getResponse().getWriter();
            out.write(str);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void out(String data, String contentType, String charset) {
        if (getResponse() == null) {
            return;
        }
        // The content type is set only when one is given, and the charset then defaults to UTF-8,
        // giving for example "application/json;charset=UTF-8".
        if (StringUtil.isNotBlank(contentType)) {
            charset = StringUtil.defaultIfBlank(charset, "UTF-8");
            setContentType(String.format("%s;charset=%s", contentType, charset));
        }
        out(data);
    }

    public void outObject(Object data, String contentType, String charset) {
        if (getResponse() == null) {
            return;
        }
        if (StringUtil.isNotBlank(contentType)) {
            charset = StringUtil.defaultIfBlank(charset, "UTF-8");
            setContentType(String.format("%s;charset=%s", contentType, charset));
        }
        try {
            // Writes the object with Java serialization, so data must be Serializable; the servlet
            // API forbids getOutputStream after getWriter on the same response.
            try (ServletOutputStream out = getResponse().getOutputStream();
                 ObjectOutputStream os = new ObjectOutputStream(out)) {
                os.writeObject(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void outText(String data) {
        // Sends plain text as UTF-8 through out, which closes the writer.
        out(data, "text/plain", "UTF-8");
    }

    /**
     * 输出json字符串
     *
     * @param data json字符串
     */
    public void outJson(String data) {
        out(data, "application/json", "UTF-8");
    }

    /**
     * 输出xml字符串
     *
     * @param data xml字符串
     */
    public void outXML(String data) {
        out(data, "application/xml", "UTF-8");
    }

    /**
     * <p>Content-type = "application/javascript"
     * <p>返回jsonp格式的字符串，格式：callback ( json );
     *
     * @param str json字符串
     */
    public void outJsonp(String str) {
        String callback = getParameter("callback");
        // 只接受合法的JS标识符作为回调名，防止脚本注入
        if (StringUtil.isNotBlank(callback) && callback.matches("[\\w$.]+")) {
            // Only names made of word characters, "$" and "." pass, so no "%" can reach the format
            // string; "cb" with "{}" gives "cb({});", and otherwise the JSON is sent bare.
            callback = callback + "(%1$s);";
        } else {
            callback = "%1$s";
        }
        setContentType("application/javascript;charset=UTF-8");
        // The content type is set before out obtains the writer, so the UTF-8 charset applies.
        out(String.format(callback, str));
    }

    /**
     * 更多自定义渲染使用
     *
     * @param t 模板文件
     */
    public Template __(Template t) {
        // Returns the given template unchanged.
        return t;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
        // getSession() creates a session when the request has none, so each call to this setter
        // may create a session.
        this.session = request.getSession();
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * currentRequestAttributes throws IllegalStateException when no request is bound to the
     * calling thread, so every request-based helper needs a request-serving thread.
     */
    public static HttpServletRequest getRequest() {
        //请求传来的request参数会保存在ServletRequestAttributes类上
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getRequest();
    }

    /**
     * Resolves the response from the same thread-bound attributes as getRequest, with the same
     * requirement.
     */
    public static HttpServletResponse getResponse() {
        //请求传来的response会保存在ServletRequestAttributes类上
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getResponse();
    }
}
