/*
 * The result of one controller operation, built only through the success and error factories, so a
 * response carries either data or an exception, never both. The getters read the data as an
 * object, an int or a string.
 */
package com.ralbebex.jaltatia.protocol;

/**
 * 操作结果：成功时可携带数据，失败时携带异常。
 */
public class OperationResponse {

    private final boolean success;
    private final Object data;
    private final Exception error;

    private OperationResponse(boolean success, Object data, Exception error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public static OperationResponse success() {
        return new OperationResponse(true, null, null);
    }

    public static OperationResponse success(Object data) {
        return new OperationResponse(true, data, null);
    }

    /**
     * With a null exception the response still reports failure, but getError returns null.
     */
    public static OperationResponse error(Exception e) {
        return new OperationResponse(false, null, e);
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getError() {
        return error;
    }

    public Object getData() {
        return data;
    }

    /* 数字数据的整数值；没有数字数据时为 0 */
    public int getIntData() {
        // Non-numbers and null give 0, so 0 alone does not tell a real zero from missing data; a
        // decimal is truncated, e.g. 12.9 gives 12.
        return data instanceof Number ? ((Number) data).intValue() : 0;
    }

    public String getStringData() {
        // Any object is rendered through toString, e.g. an Integer 42 gives "42"; only null data
        // gives null.
        return data == null ? null : data.toString();
    }
}
