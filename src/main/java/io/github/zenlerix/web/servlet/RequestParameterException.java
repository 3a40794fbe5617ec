/*
 * Signals a bad request parameter, either absent or not convertible to the expected type, and
 * carries the parameter's name, its type and a kind code.
 */
package io.github.zenlerix.web.servlet;

import javax.servlet.ServletException;

/**
 * 请求数据错误异常
 * 
 */
public class RequestParameterException extends ServletException {
    
    private static final long serialVersionUID = 2107358853207012937L;

    private final String parameterName;

    private final String parameterType;

    private final int exceptionType;
    
    public static final int MISS_REQUEST_PARAMETER_EXCEPTION = 0;
    
    public static final int REQUEST_PARAMETER_TYPE_CAST_EXCEPTION = 1;

    public RequestParameterException(String parameterName, String parameterType, int exceptionType) {
        // The empty message passed up is never seen through getMessage, which builds its text from
        // the fields instead.
        super("");
        this.parameterName = parameterName;
        this.parameterType = parameterType;
        this.exceptionType = exceptionType;
    }

    @Override
    public String getMessage() {
        // Only REQUEST_PARAMETER_TYPE_CAST_EXCEPTION (1) gives the cast text; 0 or any other code
        // gives the not-present text. For example, name id, type Long and code 1 yield Required
        // Long parameter 'id' cast type error.
        if (exceptionType == REQUEST_PARAMETER_TYPE_CAST_EXCEPTION) {
            return "Required " + parameterType + " parameter '" + parameterName + "' cast type error";
        }
        return "Required " + parameterType + " parameter '" + parameterName + "' is not present";
    }

    public final String getParameterName() {
        return parameterName;
    }

    public final String getParameterType() {
        return parameterType;
    }

    public final int getExceptionType() {
        return exceptionType;
    }

}
