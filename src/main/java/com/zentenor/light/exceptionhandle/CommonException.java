/*
 * Checked exception that hands its code and message over to a wrapped CommonError.
 */
package com.zentenor.light.exceptionhandle;

import com.zentenor.light.exceptionhandle.emum.CommonErrorEmum;

/**
 * @Description: 输出异常信息
 */
public class CommonException extends Exception implements CommonError{

    /**
     * Stays null if a constructor receives null, and then each getter throws NullPointerException.
     */
    private CommonError commonError;

    public CommonException(CommonErrorEmum commonError){
        this.commonError = commonError;
    }

    public CommonException(CommonError commonError){
        this.commonError = commonError;
    }

    @Override
    public String getErrorCode() {
        return this.commonError.getErrorCode();
    }

    @Override
    public String getErrorMsg() {
        return this.commonError.getErrorMsg();
    }

    @Override
    public  CommonError setErrorMsg(String errMsg) {
        this.commonError.setErrorMsg(errMsg);
        // Returns this exception rather than the wrapped error; when the wrapped error is an enum
        // constant, the new message changes that shared constant.
        return this;
    }
}
