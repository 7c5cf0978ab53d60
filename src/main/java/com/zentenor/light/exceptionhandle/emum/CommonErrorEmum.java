/*
 * Fixed error catalogue pairing a string code with a message; the 1000x codes name specific
 * failures and 99999 marks an unknown one.
 */
package com.zentenor.light.exceptionhandle.emum;

import com.zentenor.light.exceptionhandle.CommonError;

public enum CommonErrorEmum implements CommonError {

    PARAMETER_VALIDATION_ERROR("10001", "参数不合法"),
    REQUEST_WAY_ERROR("10002", "请求方法不支持"),
    PERMISSION_DENIED("10003", "权限不足"),
    OPERATION_FAIL("10004", "操作失败"),
    FILE_UPLOAD_ERROR("10005", "文件上传失败"),
    UNKNOW_CODE("99999", "未知错误");

    private String errCode;
    private String errMsg;

    private CommonErrorEmum(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String getErrorCode() {
        return this.errCode;
    }

    @Override
    public String getErrorMsg() {
        return this.errMsg;
    }

    @Override
    public CommonError setErrorMsg(String errMsg) {
        // Overwrites the message on the single shared constant, so every later getErrorMsg call on
        // it in this JVM sees the change.
        this.errMsg = errMsg;
        return this;
    }

}
