/*
 * Routes each HTTP request to a controller method that was found by scanning for
 * RequestHandleMapping at startup, then renders the method's result. init fills the static route
 * table once and sets up Velocity and the shared statics. service builds a per-request Velocity
 * context and hands it to handleRequest. handleRequest sends excluded or existing resources to the
 * default or JSP handler, checks the verb, before-interceptor, params, headers and RBAC, creates
 * the controller, injects request objects and Spring beans, binds arguments, invokes the method
 * and renders a template or a response body. Subclasses supply the two interceptors and the RBAC
 * check, and render calls the after-interceptor.
 */
package io.github.zenlerix.web.servlet;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.Convert;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.SelectorUtil;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.ArrayUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.json.JSON;
import io.github.zenlerix.commons.log.LogWrapper;
import io.github.zenlerix.commons.reflect.BeanUtil;
import io.github.zenlerix.core.util.CoreClassScanner;
import io.github.zenlerix.core.util.PropertiesSupport;
import io.github.zenlerix.web.interceptor.AfterHandleInterceptor;
import io.github.zenlerix.web.interceptor.InterceptorContext;
import io.github.zenlerix.web.interceptor.WebInterceptor;
import io.github.zenlerix.web.servlet.annotation.HttpMethod;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.annotation.RequestParam;
import io.github.zenlerix.web.servlet.annotation.ResponseBody;
import io.github.zenlerix.web.servlet.annotation.ValueConstants;
import io.github.zenlerix.web.servlet.handle.DefaultServletHttpRequestHandle;
import io.github.zenlerix.web.servlet.handle.JspServletHttpRequestHandle;
import io.github.zenlerix.web.servlet.http.PrepareAndExecuteRequest;
import io.github.zenlerix.web.util.InvalidMediaTypeException;
import io.github.zenlerix.web.util.MediaType;
import io.github.zenlerix.web.util.RbacUtil;
import io.github.zenlerix.web.velocity.tools.RbacTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.EscapeTool;
import org.apache.velocity.tools.generic.FieldTool;
import org.apache.velocity.tools.generic.MathTool;
import org.apache.velocity.tools.generic.NumberTool;
import org.apache.velocity.tools.generic.ResourceTool;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 7533857538646571674L;
	private static final LogWrapper LOGGER = Log.get(BaseServlet.class);
	/**
	 * When this property is "1" and no after-handle interceptor is registered, a failing request
	 * also gets its stack trace written into the response body as HTML.
	 */
	private static final String DEV_MODE = PropertiesSupport.get("develop.debug");
	/** 不进行处理的路径选择器 */
	private static final String EXCLUDE_PATH = "excludePath";
	/** 全局方法容器 */
	private static final Map<String, Method> HANDLE_METHOD_MAP = new HashMap<String, Method>();
	/**
	 * Fallback base URL returned by getWebUrl when the URL derived from the request is not listed
	 * in web.hosts; it also serves as the host list when web.hosts is blank.
	 */
	private static final String HOME_URL = PropertiesSupport.get("web.url");
	/**
	 * Velocity template path used for 401 responses; when unset, unauthorizedReq renders with no
	 * template, so the response gets only the status and whatever the after-interceptor writes.
	 */
	private static final String SC_UNAUTHORIZED_TEMPLATE_FILE = PropertiesSupport.get("web.unauthorized.template");
	/** 默认访问页 */
	private static final String WELCOME_FILE = StringUtil.defaultIfBlank(PropertiesSupport.get("welcome.file"), "/");
	/* --------------------------------- velocity -------------------------------- */
	/** velocity模板中用于取得当前方法所在类的名字变量 */
	public static final String CURRENT_CLASSNAME_ATTR_FOR_VELOCITY_CONTEXT = "_this_class_name";
	/** 默认的编码格式，使用utf-8 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * These tool instances are shared by every request; service puts the same objects into each
	 * new Velocity context.
	 */
	private static final DateTool DATE = new DateTool();
	private static final NumberTool NUMBER = new NumberTool();
	private static final EscapeTool ESCAPE = new EscapeTool();
	private static final MathTool MATH = new MathTool();
	private static final ResourceTool RESOURCE = new ResourceTool();
	private static final FieldTool FIELD = new FieldTool();

	/**
	 * Spring web context, looked up once in init; handleRequest uses it to resolve controller
	 * fields by field name.
	 */
	private static ApplicationContext context = null;

	/**
	 * Built from the excludePath init parameter; it normalises the servlet path and decides which
	 * paths skip controller dispatch.
	 */
	private static PrepareAndExecuteRequest peReq;

	/**
	 * Read and written only under the BaseServlet class lock in init.
	 */
	private static boolean initialized = false;

	/**
	 * Per-instance context used as the Velocity template root and by the resource handlers.
	 */
	private ServletContext servletContext;

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Every instance keeps its own config and servletContext; the route table, Velocity and
		// peReq are shared statics that are set up once, and the flag is set only when they are
		// ready, so a second instance waits for the first.
		super.init(config);
		// Must be assigned before initVelocity runs, because initVelocity resolves the template
		// root from it.
		this.servletContext = config.getServletContext();
		synchronized (BaseServlet.class) {
			if (!initialized) {
				context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
				// Only the instance that performs the one-time setup contributes its excludePath;
				// the value from any later instance is ignored.
				String excludePath = config.getInitParameter(EXCLUDE_PATH);
				peReq = new PrepareAndExecuteRequest(excludePath);
				initialize();
				initVelocity();
				// The flag is set last, so if scanning or Velocity init throws, it stays false and
				// the next init call runs the setup again.
				initialized = true;
			}
		}
	}

	private String getWebUrl(HttpServletRequest req) {
		StringBuffer url = req.getRequestURL();
		// Deletes the URI from the end of the full request URL, which leaves scheme, host and
		// port.
		String webUrl = url.delete(url.length() - req.getRequestURI().length(), url.length()).toString();
		String scheme = req.getScheme();
		String xScheme = req.getHeader("X-Forwarded-scheme");
		if (StringUtil.isNotBlank(xScheme) && !"unknown".equalsIgnoreCase(xScheme)) {
			// substring keeps the "://host:port" part after the original scheme, so only the
			// scheme is swapped.
			webUrl = xScheme + webUrl.substring(scheme.length());
		}
		webUrl = webUrl + req.getContextPath();
		// The host list is read from properties on every request and compared by exact string, so
		// a trailing slash or a different port falls back to HOME_URL.
		String[] hosts = StringUtil.defaultIfBlank(PropertiesSupport.get("web.hosts"), HOME_URL).split(",");
		if (ArrayUtil.contains(hosts, webUrl)) {
			return webUrl;
		}
		return HOME_URL;
	}

	/**
	 * Velocity is configured through its static singleton, so init's guard makes this run once per
	 * JVM. Templates load from the webapp's real path, or from "/" when the container gives no
	 * real path.
	 */
	protected void initVelocity() {
		Properties p = new Properties();
		String path = this.servletContext.getRealPath("/");
		if (path == null) {
			path = "/";
		}
		p.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
		p.setProperty("runtime.log.logsystem.log4j.logger", "velocity");
		p.setProperty("log4j.logger.org.apache.velocity", "ERROR");
		p.setProperty("file.resource.loader.path", path);
		// The Velocity log file is written inside the template root.
		p.setProperty("runtime.log", path + "velocity.log");
		p.setProperty("input.encoding", DEFAULT_CHARSET);
		p.setProperty("output.encoding", DEFAULT_CHARSET);
		Velocity.init(p);
	}

	/**
	 * Registers a route for every public method carrying RequestHandleMapping on a class whose own
	 * annotation lists at least one path. Each key is class path + method path, so class
	 * {"/a","/b"} with method {"/x"} gives "/a/x" and "/b/x". HashMap.put makes a later duplicate
	 * key replace an earlier one.
	 */
	private void initialize() {
		// 创建请求分发库
		LOGGER.info("正在初始化web访问规则...");
		CoreClassScanner coreScanner = new CoreClassScanner();
		List<Class<?>> mappingClasses = coreScanner.scanByAnnotation(RequestHandleMapping.class);
		for (Class<?> clazz : mappingClasses) {
			RequestHandleMapping annotation = clazz.getAnnotation(RequestHandleMapping.class);
			if (annotation == null)
				continue;
			String[] values = annotation.value();
			if (values == null || values.length == 0)
				continue;
			// getMethods returns only public methods, inherited ones included, so non-public
			// handlers are never routed.
			Method[] methods = clazz.getMethods();
			if (methods == null)
				continue;
			for (Method method : methods) {
				RequestHandleMapping methodReqMapping = method.getAnnotation(RequestHandleMapping.class);
				if (methodReqMapping == null)
					continue;
				String[] subValues = methodReqMapping.value();
				if (subValues == null || subValues.length == 0) {
					subValues = new String[] { "/", "" };
				}
				// An empty path list, or a single "/" or blank entry, becomes both "/" and "", so
				// class "/user" maps "/user/" and "/user". The trim applies only to this test;
				// other paths are concatenated as written.
				if (subValues.length == 1 && ("/".equals(subValues[0].trim()) || "".equals(subValues[0].trim()))) {
					subValues = new String[] { "/", "" };
				}
				for (String subValue : subValues) {
					for (String classVal : values) {
						String urlPath = classVal + subValue;
						HANDLE_METHOD_MAP.put(urlPath, method);
					}
				}
				// Each annotated method is handed to RbacUtil once, however many paths it maps.
				RbacUtil.addMethod(method);
			}
		}
		LOGGER.info("web访问规则初始化完成.");
	}

	/**
	 * A fresh context per request keeps template variables from leaking between requests. HOME_URL
	 * set here is read back by handleRequest to build _URL and WEB_URL.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		VelocityContext ctx = new VelocityContext();
		String host = getWebUrl(req);
		ctx.put("HOME_URL", host);
		ctx.put("date", DATE);
		ctx.put("number", NUMBER);
		ctx.put("escape", ESCAPE);
		ctx.put("math", MATH);
		ctx.put("resource", RESOURCE);
		ctx.put("field", FIELD);
		ctx.put("StringUtil", StringUtil.class);

		/* 请求入口 */
		handleRequest(req, resp, ctx);
	}

	/**
	 * 控制器执行前拦截器
	 *
	 * @param support
	 * @return
	 */
	public abstract String doBeforeIntercept(RequestSupport support);

	/**
	 * 请求结束渲染前拦截器
	 *
	 * @param support
	 * @return
	 */
	public abstract String doAfterIntercept(RequestSupport support, Throwable ex);

	/**
	 * 权限检查，返回true，需要继续执行，如果返回false，则直接跳到401页面
	 *
	 * @param support
	 * @param clazz
	 * @param method
	 * @return
	 */
	public abstract boolean checkRbac(RequestSupport support, Class<?> clazz, Method method);

	public MediaType getContentType(HttpServletRequest request) {
		return MediaType.parseMediaType(request.getContentType());
	}

	public MediaType getAccept(HttpServletRequest request) {
		return MediaType.parseMediaType(request.getHeader("accept"));
	}

	/**
	 * True only for a non-blank form Content-Type; handleRequest uses this to decide whether a
	 * lone unannotated parameter is bound from the body.
	 */
	private boolean isFormRequest(HttpServletRequest request){
		String contentType = request.getContentType();
		if (StringUtil.isNotBlank(contentType) && MediaType.isFormMime(contentType)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Binds the whole request to paramClass according to Content-Type. Blank, form and
	 * unrecognised types read request parameters; JSON and XML parse the raw body. Plain text
	 * returns the raw body String whatever paramClass is.
	 */
	private Object preRequest(RequestSupport support, Class<?> paramClass) {
		HttpServletRequest request = RequestSupport.getRequest();
		String contentType = request.getContentType();

		if(StringUtil.isBlank(contentType)){
			return support.getObjectFromParameters(paramClass, DEFAULT_CHARSET);
		}
		if (MediaType.isJsonMime(contentType)) {
			String body = support.getRawBody();
			return JSON.toBean(body, paramClass);
		} else if (MediaType.isFormMime(contentType)) {
			return support.getObjectFromParameters(paramClass, DEFAULT_CHARSET);
		} else if (MediaType.isXmlMime(contentType)) {
			String body = support.getRawBody();
			return Convert.xmlToObject(body, paramClass);
		}else if (MediaType.isPlainMime(contentType)) {
			return support.getRawBody();
		}else {
			return support.getObjectFromParameters(paramClass, DEFAULT_CHARSET);
		}
	}

	/**
	 * Writes the result straight to the response in the most preferred Accept type; unlike render,
	 * it does not call doAfterIntercept. A blank Accept throws InvalidMediaTypeException, which
	 * handleRequest's catch turns into a 500. Example: Accept "text/xml;charset=GBK" picks XML and
	 * serialises with GBK.
	 */
	private void renderBody(RequestSupport support, Object result) {
		HttpServletRequest request = RequestSupport.getRequest();
		String accept = request.getHeader("Accept");
		if (StringUtil.isBlank(accept)){
			throw new InvalidMediaTypeException(null, "Accept must be not empty");
		}
		List<MediaType> types = MediaType.parseMediaTypes(accept);
		// If Accept parses to no types, the result is sent as text, and null becomes "{}".
		if(CollectionUtil.isEmpty(types)){
			if (result != null){
				support.outText(result.toString());
			}else{
				support.outText("{}");
			}
			return;
		}
		MediaType.sortBySpecificityAndQuality(types);
		MediaType mediaType = types.get(0);
		String charset = DEFAULT_CHARSET;
		// The charset parameter of the chosen type wins; otherwise UTF-8 is used.
		if (mediaType.getCharset() != null){
			charset = mediaType.getCharset().name();
		}
		if (MediaType.isJsonMime(mediaType)) {
			if (result != null){
				support.outJson(JSON.toJSONObjectString(result));
			}else{
				support.outJson("{}");
			}
		} else if (MediaType.isXmlMime(mediaType)) {
			// A null result gives an empty XML body, while JSON and text send "{}".
			String xml = "";
			if (result != null) {
				xml = Convert.objectToXML(result, charset, false);
			}
			support.outXML(xml);
		} else if (MediaType.isPlainMime(mediaType)) {
			if (result != null){
				support.outText(result.toString());
			}else{
				support.outText("{}");
			}
		} else if (MediaType.isStreamMime(mediaType)) {
			// Stream types pass the result object through unconverted, null included.
			support.outObject(result, mediaType.getType(), charset);
		} else {
			if (result != null) {
				support.out(result.toString(), mediaType.getType(), charset);
			} else {
				support.out(null, mediaType.getType(), charset);
			}
		}
	}

	/**
	 * The overloads use errorCode 0 to mean "leave the status as it is", since the full render
	 * only sets the status when errorCode is positive.
	 */
	private void render(RequestSupport support) {
		render(support, null, null, HttpServletResponse.SC_OK);
	}

	private void render(RequestSupport support, int errorCode) {
		render(support, null, null, errorCode);
	}

	private void render(RequestSupport support, Template template) {
		render(support, template, null, 0);
	}

	private void render(RequestSupport support, Throwable t) {
		render(support, null, t, 0);
	}

	private void render(RequestSupport support, Throwable t, int errorCode) {
		render(support, null, t, errorCode);
	}

	/**
	 * Sets the status, prints any throwable, and lets doAfterIntercept see the throwable; BREAK or
	 * a missing template ends the request with nothing more written here. When merging fails, the
	 * status becomes errorCode if one was given, otherwise 404 for a missing template and 500 for
	 * any other failure. Example: the 401 path keeps 401 even if its template cannot be merged.
	 */
	private void render(RequestSupport support, Template template, Throwable t, int errorCode) {
		if (errorCode > 0) {
			support.response.setStatus(errorCode);
		}
		if (t != null) {
			t.printStackTrace();
		}
		String inter = doAfterIntercept(support, t);
		if (WebInterceptor.BREAK.equals(inter)) {
			return;
		}
		if (template == null) {
			return;
		}

		try {
			// getWriter fails if the response's output stream was already taken; that lands in the
			// catch-all and gives a 500.
			template.merge(support.ctx, support.response.getWriter());
		} catch (ResourceNotFoundException e) {
			support.response.setStatus(errorCode > 0 ? errorCode : HttpServletResponse.SC_NOT_FOUND);
		} catch (ParseErrorException e) {
			support.response.setStatus(errorCode > 0 ? errorCode : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (MethodInvocationException e) {
			support.response.setStatus(errorCode > 0 ? errorCode : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			support.response.setStatus(errorCode > 0 ? errorCode : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			support.response.setStatus(errorCode > 0 ? errorCode : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Runs the dispatch pipeline for one request. Every early exit returns after rendering or
	 * dispatching, and later steps depend on earlier ones: resources are served before the
	 * encoding and content type are set, the verb is checked before interceptors, and RBAC is
	 * checked before the controller is created.
	 */
	public void handleRequest(HttpServletRequest request, HttpServletResponse response, Context ctx) {

		String homeUrl = (String) ctx.get("HOME_URL");
		// _URL is the base URL plus the servlet path and path info; WEB_URL stops at the servlet
		// path.
		ctx.put("_URL", homeUrl + request.getServletPath() + StringUtil.defaultIfBlank(request.getPathInfo(), ""));
		ctx.put("WEB_URL", homeUrl + request.getServletPath());
		Object result = null;
		RequestSupport support = new RequestSupport();
		support.setRequest(request);
		support.setResponse(response);
		support.setCtx(ctx);
		RbacTool rbac = new RbacTool(support);
		ctx.put("rbac", rbac);

		/* 对servletPath进行预处理 */
		String servletPath = peReq.getServletPath(request);
		if (peReq.isExcluded(servletPath)) { // 如果请求路径在非处理路径中，则不处理
			resourceDispatcher(support, servletPath);
			return;
		}

		if (exist(support, servletPath)) { // 如果请求路径，存在,则不处理
			resourceDispatcher(support, servletPath);
			return;
		}
		// The route key is the path info; when the servlet is mapped as "/" or by extension, path
		// info is null and the servlet path is used.
		String path = request.getPathInfo();
		if (path == null) {
			path = request.getServletPath();
		}
		String namespace = path;
		try {
			// Request encoding only affects parameters not yet read, so it is set before any
			// argument binding below.
			request.setCharacterEncoding(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		response.setCharacterEncoding(DEFAULT_CHARSET);
		response.setContentType("text/html;charset=" + DEFAULT_CHARSET);
		// Only one trailing slash is removed: "/user/" looks up "/user", and "/" becomes "", which
		// reaches the welcome-page check.
		if (namespace.endsWith("/")) {
			namespace = namespace.substring(0, namespace.length() - 1);
		}

		/* 根据请求路径查找要处理的方法 */
		Method method = HANDLE_METHOD_MAP.get(namespace);
		if (method == null) {

			// Example: with welcome.file "/index", a request for "/" that has no "" route
			// redirects to the base URL + "/index". With the default "/", it falls through to 404.
			if ("".equals(namespace) && !"/".equals(WELCOME_FILE)) {
				support.redirectURL(homeUrl + WELCOME_FILE);
				return;// 如果输入的是空白字符串，则跳转到欢迎页
			}
			LOGGER.debug("path not found:" + namespace);
			render(support, HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		RequestHandleMapping methodReqMapping = method.getAnnotation(RequestHandleMapping.class);
		if (methodReqMapping == null) {
			render(support, HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		HttpMethod[] httpMethods = methodReqMapping.method();
		// A verb that has no HttpMethod constant matches no restriction. An empty method() array
		// accepts every verb.
		HttpMethod verb = null;
		try {
			verb = HttpMethod.valueOf(request.getMethod());
		} catch (IllegalArgumentException e) {
		}
		if (ArrayUtil.isNotEmpty(httpMethods) && !ArrayUtil.contains(httpMethods, verb)) {
			render(support, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		// The before-interceptor runs after the verb check; on BREAK nothing is rendered, so the
		// response holds only what the interceptor wrote.
		String inter = doBeforeIntercept(support); // 执行前拦截
		if (WebInterceptor.BREAK.equals(inter)) {
			return;
		}
		// A params mismatch answers 400 while a headers mismatch answers 404, and both go through
		// render, so the after-interceptor sees the exception.
		if (!checkParams(methodReqMapping, request)) {
			ServletException e = new ServletException("The setted parameters were not contained by parameters of request, namespace:" + namespace + ".");
			LOGGER.error(e.getMessage());
			render(support, e, HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if (!checkHeaders(methodReqMapping, request)) {
			ServletException e = new ServletException("The setted headers were not contained by headers of request, namespace:" + namespace + ".");
			LOGGER.error(e.getMessage());
			render(support, e, HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		/* 方法所在类的Class对象 */
		Class<?> clazz = method.getDeclaringClass();
		/* 方法的参数类型集合 */
		Class<?>[] methodParaTypes = method.getParameterTypes();
		/* 方法的参数注解集合 */
		Annotation[][] paramAnnotations = method.getParameterAnnotations();
		/* 当前类的名字存入模板上下文对象中 */
		ctx.put(CURRENT_CLASSNAME_ATTR_FOR_VELOCITY_CONTEXT, clazz.getCanonicalName());
		/* 权限检测在这里进行 */
		if (!checkRbac(support, clazz, method)) {
			// A fresh IOException is passed only so that render prints a trace and
			// doAfterIntercept receives a non-null throwable.
			unauthorizedReq(support, new IOException());
			return;
		}

		// 通过反射创建控制器实例
		Constructor<?> ct = null;
		Object obj = null;
		try {
			// Controllers need a public no-argument constructor; a new instance is made on every
			// request.
			ct = clazz.getConstructor();
		} catch (SecurityException e) {
			unauthorizedReq(support, e);
			return;
		} catch (NoSuchMethodException e) {
			LOGGER.error("Namespace '{}' is not found in '{}', maybe method getConstructor() of class '{}' was failed.", namespace, clazz, clazz);
			// On failure the default resource handler serves the request first; render then runs
			// the after-interceptor with status code 0, so the handler's status is kept.
			resourceDispatcher(support);
			render(support, e);
			return;
		}
		try {
			obj = ct.newInstance();
			// Injection happens only when the controller extends RequestSupport, by writing
			// RequestSupport's own request, response and ctx fields through reflection, so the
			// controller sees this request's objects.
			List<Class<?>> classList = ClassUtil.getSuperclasses(clazz);
			/* RequestSupport注入 */
			if (classList.contains(RequestSupport.class)) {
				Class<?> superClass = RequestSupport.class;
				// request
				Field supportField = superClass.getDeclaredField("request");
				if (supportField.getType() == HttpServletRequest.class) {
					supportField.setAccessible(true);
					supportField.set(obj, request);
				}
				supportField = superClass.getDeclaredField("response");
				if (supportField.getType() == HttpServletResponse.class) {
					supportField.setAccessible(true);
					supportField.set(obj, response);
				}
				supportField = superClass.getDeclaredField("ctx");
				if (supportField.getType() == Context.class) {
					supportField.setAccessible(true);
					supportField.set(obj, ctx);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Class {} newInstance() failed.", clazz);
			resourceDispatcher(support);
			render(support, e);
			return;
		}
		HandleCache.push(clazz);
		try {
			List<HandleReflectionMetadata> metadataList = HandleCache.getMetadata(clazz);

			if (CollectionUtil.isNotEmpty(metadataList)) {

				// Each cached field is filled with the Spring bean of the same name. A missing
				// bean is only logged, a failing getBean skips the field, and a field without a
				// setter is written directly; exceptions thrown by a setter are ignored.
				for (HandleReflectionMetadata metadata : metadataList) {
					Field field = metadata.getField();
					if (!context.containsBean(field.getName())) {
						// 容器中不包括此bean时只记录日志
						LOGGER.debug("Field[{}] was not found within {} by spring beans.", field.getName(), clazz.getSimpleName());
					}

					Object fieldObj = null;
					try {
						fieldObj = context.getBean(field.getName());
					} catch (Exception e1) {
						// 如果注入发生异常，则跳过此字段注入
						LOGGER.debug("Get bean '{}' error.", field.getName());
						continue;
					}
					if (!metadata.isHasSetter()) {
						// 如果没有此字段的setter方法，则直接写入字段
						field.setAccessible(true);
						field.set(obj, fieldObj);
						continue;
					}
					try {
						metadata.write(obj, fieldObj);
					} catch (Exception e) {
					}
				}
			}
			ResponseBody respBody = method.getAnnotation(ResponseBody.class);
			if (ArrayUtil.isEmpty(methodParaTypes)) { // 如果方法没有参数
				// 直接invoke即可
				result = method.invoke(obj);
				
				// A Template result is merged into the response. Because invoke returns null for a
				// void method, a void handler with ResponseBody still reaches renderBody and sends
				// "{}" as JSON or text.
				if (result instanceof Template) {
					render(support, (Template) result);
					return;
				}
				if (respBody != null && (!(result instanceof Void))) {
					renderBody(support, result);
					return;
				}
				// With no template, render only sets nothing and runs the after-interceptor, so
				// the response holds what the controller wrote itself.
				render(support, null, null, 0);
				return;
			}
			List<Object> paraValList = new ArrayList<Object>(methodParaTypes.length);
			// A lone parameter with no annotation on a request that is not a form is bound from the
			// whole body. A bean type is parsed according to the Content-Type, a String gets the raw
			// body, and any other simple type gets null.
			if(!isFormRequest(request) && methodParaTypes.length == 1 && ArrayUtil.isEmpty(paramAnnotations[0])){
				// 如果请求不是表单
				Class<?> paraType = methodParaTypes[0];
				// Example: a lone Date or bean parameter on a JSON request is parsed from the
				// body, while a lone Long gets null.
				boolean isObjectClass = checkIsObjectClass(paraType);
				if(isObjectClass){
					Object valObj = preRequest(support, paraType);
					paraValList.add(valObj);
				}else{
					if(String.class.equals(paraType)){
						paraValList.add(support.getRawBody());
					}else{
						paraValList.add(null);
					}
				}
			}else{
				for (int i = 0; i < methodParaTypes.length; i++) {
					Class<?> paraType = methodParaTypes[i];
					Annotation[] annotations = paramAnnotations[i];

					// A parameter with no annotation that is a simple type gets null.
					if (ArrayUtil.isEmpty(annotations)) {
						// RequestParam参数没有注解，则按照对象处理，将请求所有的参数转换为当前对象。
						boolean isObjectClass = checkIsObjectClass(paraType);
						if (isObjectClass) {
							Object valObj = support.getObjectFromParameters(paraType, DEFAULT_CHARSET);
							paraValList.add(valObj);
						} else {
							paraValList.add(null);
						}
					} else if (annotations[0] instanceof RequestParam) {
						RequestParam paramAnnotation = (RequestParam) annotations[0];
						// value() takes precedence over name(); if both are blank, the exception
						// below ends in the outer catch as a 500.
						String pName = StringUtil.defaultIfBlank(paramAnnotation.value(), paramAnnotation.name());

						if (StringUtil.isBlank(pName)) {
							throw new RequestParameterException(pName, paraType.getName(), RequestParameterException.MISS_REQUEST_PARAMETER_EXCEPTION);
						}
						String pVal = support.getParameter(pName);
						// A missing parameter with a declared default gets the default; without
						// one it counts as missing when it is required.
						if (pVal == null && !ValueConstants.NONE.equals(paramAnnotation.defaultValue())) {
							pVal = paramAnnotation.defaultValue();
						}
						// Example: required, no default and the parameter absent throws; an
						// optional parameter with no default stays null.
						if (pVal == null && paramAnnotation.required() && ValueConstants.NONE.equals(paramAnnotation.defaultValue())) {
							throw new RequestParameterException(pName, paraType.getName(), RequestParameterException.MISS_REQUEST_PARAMETER_EXCEPTION);
						}

						try {
							// 尝试着将值转化为String之外指定的类型
							Object castVal = castToObject(paraType, pVal);
							paraValList.add(castVal);
						} catch (Exception e) {
							throw new RequestParameterException(pName, paraType.getName(), RequestParameterException.REQUEST_PARAMETER_TYPE_CAST_EXCEPTION);
						}
					} else {
						paraValList.add(null);
					}
				}
			}
			result = method.invoke(obj, paraValList.toArray(new Object[] {}));
			if (result instanceof Template) {
				render(support, (Template) result);
				return;
			}
			// Results are handled the same way as in the no-argument branch: a template is merged,
			// ResponseBody sends the body, and anything else only runs render.
			if (respBody == null  || (result instanceof Void)) {
				render(support, null, null, 0);
				return;
			}
			renderBody(support, result);
		} catch (Throwable ex) {
			if ("1".equals(DEV_MODE)) {
				if (!isExistAfterInterceptor()) {
					try {
						// If writing the first trace fails, the exception from that attempt is
						// written instead.
						stackTrace2Str(ex, response.getWriter());
					} catch (Exception e) {
						try {
							stackTrace2Str(e, response.getWriter());
						} catch (IOException e1) {
						}
					}
				}
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				render(support, ex);
				return;
			}
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			render(support, ex);
			return;
		}
	}

	/**
	 * JSP paths go to the JSP handler and everything else to the default handler. A
	 * ServletException gives 500 and an IOException gives 404, and both are logged.
	 */
	private void resourceDispatcher(RequestSupport support, String servletPath) {
		try {
			if (JspServletHttpRequestHandle.isContainJsp(servletPath)) {
				JspServletHttpRequestHandle jspHandle = new JspServletHttpRequestHandle();
				jspHandle.setServletContext(this.servletContext);
				jspHandle.handleRequest(RequestSupport.getRequest(), RequestSupport.getResponse());
				return;
			}
			DefaultServletHttpRequestHandle handle = new DefaultServletHttpRequestHandle();
			handle.setServletContext(this.servletContext);
			handle.handleRequest(RequestSupport.getRequest(), RequestSupport.getResponse());
		} catch (ServletException e) {
			RequestSupport.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOGGER.error(e.getMessage());
		} catch (IOException e) {
			RequestSupport.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Always uses the default handler, with the same status mapping as the path-based overload.
	 */
	private void resourceDispatcher(RequestSupport support) {
		DefaultServletHttpRequestHandle handle = new DefaultServletHttpRequestHandle();
		handle.setServletContext(this.servletContext);
		try {
			handle.handleRequest(RequestSupport.getRequest(), RequestSupport.getResponse());
		} catch (ServletException e) {
			RequestSupport.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOGGER.error(e.getMessage());
		} catch (IOException e) {
			RequestSupport.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
			LOGGER.error(e.getMessage());
		}
	}

	private boolean exist(RequestSupport support, String servletPath) {
		DefaultServletHttpRequestHandle handle = new DefaultServletHttpRequestHandle();
		handle.setServletContext(this.servletContext);
		// Lets handleRequest serve a path that the default handler can find before controller
		// lookup is tried.
		return handle.exist(servletPath);
	}

	/**
	 * The platform line separator is replaced with "<br/>\n" so the trace stays readable in an
	 * HTML page; the exception is logged at error level too.
	 */
	private void stackTrace2Str(Throwable e, PrintWriter print) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String stackTrace = sw.toString();
		String err = stackTrace.replace(System.getProperty("line.separator"), "<br/>\n");
		print.println(err);
		LOGGER.error("web请求出错", e);
	}

	/**
	 * The status is set to 401 first, so the template-less fallbacks, which pass code 0, keep it.
	 * Any failure while loading the configured template also falls back to rendering without it.
	 */
	private void unauthorizedReq(RequestSupport support, Throwable ex) {
		support.response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		if (SC_UNAUTHORIZED_TEMPLATE_FILE == null) {
			render(support, ex);
			return;
		}
		try {
			render(support, Velocity.getTemplate(SC_UNAUTHORIZED_TEMPLATE_FILE), ex, HttpServletResponse.SC_UNAUTHORIZED);
		} catch (Exception e) {
			render(support, ex);
		}
	}

	/**
	 * Converts a parameter string to the wrapper type of clazz. String is returned unchanged and
	 * Character needs exactly one char, or the result is null. Other types call their static
	 * valueOf(String) by reflection. Example: Long with "42" gives 42L; Character with "ab" gives
	 * null.
	 */
	private Object castToObject(Class<?> clazz, String value) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		Class<?> wrapperClass = ClassUtil.getNonPrimitiveType(clazz);
		if (wrapperClass == null) {
			return null;
		}
		if (wrapperClass.equals(String.class)) {
			return value;
		}
		if (wrapperClass.equals(Character.class)) {
			if (value != null && value.length() == 1) {
				return value.charAt(0);
			} else {
				return null;
			}
		} else {
			Method valueOfMethod = wrapperClass.getMethod("valueOf", String.class);
			valueOfMethod.setAccessible(true);
			return valueOfMethod.invoke(null, value);
		}
	}

	/**
	 * Returns false for primitives, String and the eight wrapper types and true for every other
	 * type, so a Date, List or array parameter is treated as a bean and bound from the request.
	 */
	private boolean checkIsObjectClass(Class<?> clazz) {
		if (clazz.isPrimitive()) {
			return false;
		}
		Class<?> wrapperClass = ClassUtil.getNonPrimitiveType(clazz);
		if (wrapperClass == null) {
			return false;
		}
		if (wrapperClass.equals(String.class)) {
			return false;
		}
		if (wrapperClass.equals(Long.class)) {
			return false;
		}
		if (wrapperClass.equals(Integer.class)) {
			return false;
		}
		if (wrapperClass.equals(Short.class)) {
			return false;
		}
		if (wrapperClass.equals(Byte.class)) {
			return false;
		}
		if (wrapperClass.equals(Double.class)) {
			return false;
		}
		if (wrapperClass.equals(Float.class)) {
			return false;
		}
		if (wrapperClass.equals(Boolean.class)) {
			return false;
		}
		if (wrapperClass.equals(Character.class)) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	private boolean isExistAfterInterceptor() {
		// 判断当前是否存在afterHandle拦截器
		List<AfterHandleInterceptor> afterHandleList = InterceptorContext.getAfterInterceptors();
		if (CollectionUtil.isNotEmpty(afterHandleList)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private void param2Ctx(Object target, Context ctx, String key, Object value) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(key, value);
			Object reqParam = BeanUtil.dynamicClass(target, params);
			ctx.put("param", reqParam);
		} catch (Exception e) {
			LOGGER.error("Bean dynamic properties create error.", e);
		}
	}

	/**
	 * Every rule must pass and a blank rule fails the check. Example: "type!=0" accepts type=1 and
	 * rejects type=0 or a request without type.
	 */
	private boolean checkParams(RequestHandleMapping methodReqMapping, HttpServletRequest request) {
		// params
		String[] params = methodReqMapping.params();
		if (ArrayUtil.isEmpty(params)) {
			return true;
		}
		for (String param : params) {
			if (StringUtil.isBlank(param)) {
				return false;
			}

			// "k!=v" requires that parameter k is present and not equal to v. "k=v" requires that
			// k equals v. A rule with no "=" only requires that k is present. A rule starting with
			// "!=" is not a negation and is parsed by the "=" branch.
			if (param.indexOf("!=") > 0) {
				String[] kv = param.split("!=", 2);
				if (StringUtil.isBlank(kv[0])) {
					return false;
				}
				String p = request.getParameter(kv[0]);
				if (p == null) {
					return false;
				}
				if (p.equals(kv[1])) {
					return false;
				}
			} else {
				// split with limit 2 keeps later "=" in the value, so "a=b=c" requires parameter a
				// to equal "b=c".
				String[] kv = param.split("=", 2);
				if (StringUtil.isBlank(kv[0])) {
					return false;
				}
				String p = request.getParameter(kv[0]);
				if (p == null) {
					return false;
				}
				if (kv.length > 1 && !p.equals(kv[1])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the same rule syntax as checkParams, but compares the header value with
	 * SelectorUtil.match against the text after the operator instead of using equals.
	 */
	private boolean checkHeaders(RequestHandleMapping methodReqMapping, HttpServletRequest request) {
		// headers
		String[] headers = methodReqMapping.headers();
		if (ArrayUtil.isEmpty(headers)) {
			return true;
		}
		for (String header : headers) {
			if (StringUtil.isBlank(header)) {
				return false;
			}

			if (header.indexOf("!=") > 0) {
				String[] kv = header.split("!=", 2);
				if (StringUtil.isBlank(kv[0])) {
					return false;
				}
				String h = request.getHeader(kv[0]);
				if (h == null) {
					return false;
				}
				if (SelectorUtil.match(kv[1], h, false)) {
					return false;
				}
			} else {
				String[] kv = header.split("=", 2);
				if (StringUtil.isBlank(kv[0])) {
					return false;
				}
				String h = request.getHeader(kv[0]);
				if (h == null) {
					return false;
				}
				if (kv.length > 1 && !SelectorUtil.match(kv[1], h, false)) {
					return false;
				}
			}
		}
		return true;
	}

}
