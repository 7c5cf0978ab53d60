/*
 * Response envelope for every endpoint. create(data) sets the status to "success", and the
 * two-argument form takes any status. Getters expose both fields when the response is serialized.
 */
package com.zentenor.light.response;

/**
 * @Description: 所有接口的返回体 {"status": ..., "data": ...}
 */
public class CommonReturnType {

    private String status;
    private Object data;

    public static CommonReturnType create(Object data) {
        return CommonReturnType.create("success", data);
    }

    public static CommonReturnType create(String status, Object data) {
        CommonReturnType type = new CommonReturnType();
        type.status = status;
        type.data = data;
        return type;
    }

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
