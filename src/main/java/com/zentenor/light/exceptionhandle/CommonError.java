/*
 * Contract for an error code and message; setErrorMsg returns the error so calls can be chained.
 */
package com.zentenor.light.exceptionhandle;

/**
 * @Description: 异常处理接口
 */
public interface CommonError {

    public String getErrorCode();

    public String getErrorMsg();

    public  CommonError setErrorMsg(String errMsg);
}
