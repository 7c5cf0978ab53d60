/*
 * Catches any exception thrown out of a controller, prints its stack trace and answers with HTTP
 * 200. The body is built by CommonReturnType.create with "fail" and a map of errCode and errMsg. A
 * CommonException supplies its own code and message. A missing request parameter and an
 * unsupported HTTP method map to their catalogue entries, and anything else becomes the
 * unknown-error entry.
 */
package com.zentenor.light.exceptionhandle.handle;

import com.zentenor.light.exceptionhandle.CommonException;
import com.zentenor.light.exceptionhandle.emum.CommonErrorEmum;
import com.zentenor.light.response.CommonReturnType;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class ExceptionHandle {

    /**
     * Errors still return status 200, so callers detect them from the body built below, not from
     * the HTTP code.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public CommonReturnType handleException(HttpServletRequest request, Exception e) {
        e.printStackTrace();

        HashMap<String, Object> responseData = new HashMap<>();
        if (e instanceof CommonException) {
            CommonException commonException = (CommonException) e;//强转为自定义异常
            responseData.put("errCode", commonException.getErrorCode());
            responseData.put("errMsg", commonException.getErrorMsg());

        } else if (e instanceof MissingServletRequestParameterException) {//缺少请求参数
            responseData.put("errCode", CommonErrorEmum.PARAMETER_VALIDATION_ERROR.getErrorCode());
            responseData.put("errMsg", CommonErrorEmum.PARAMETER_VALIDATION_ERROR.getErrorMsg());

        } else if (e instanceof HttpRequestMethodNotSupportedException) {//请求方法不支持
            // Example: a GET sent to the POST-only setAllLightStat ends up here and yields errCode
            // "10002".
            responseData.put("errCode", CommonErrorEmum.REQUEST_WAY_ERROR.getErrorCode());
            responseData.put("errMsg", CommonErrorEmum.REQUEST_WAY_ERROR.getErrorMsg());

        }else{

            responseData.put("errCode", CommonErrorEmum.UNKNOW_CODE.getErrorCode());
            responseData.put("errMsg", CommonErrorEmum.UNKNOW_CODE.getErrorMsg());

        }

        return CommonReturnType.create("fail", responseData);
    }

}
