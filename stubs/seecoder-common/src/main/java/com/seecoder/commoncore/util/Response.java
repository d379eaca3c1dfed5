// Stand-in for the maker's common-core reply class; not its code.
package com.seecoder.commoncore.util;

/**
 * Stand-in for the maker's common-core reply class (not its code): only the members that the pay
 * service calls. Written to JSON as {"code": ..., "msg": ..., "result": ...}.
 */
public class Response<T> {
    private final String code;
    private final String msg;
    private final T result;

    private Response(String code, String msg, T result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    public static <T> Response<T> failed(String code, String msg) {
        return new Response<>(code, msg, null);
    }

    public static <T> Response<T> failed(String msg) {
        return failed("FAILED", msg);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
