// Stand-in for the app's backend (test code, not shipped): an application error that a path answers with.
// It becomes HTTP 200 {"code":<code>,"msg":<msg>}; the codes are those of server.md section 1.6.
package com.tq.stub.server;

public final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** Code 1: bad or missing parameter. */
    public static ApiError badParam() {
        return new ApiError(1, "参数错误");
    }

    public static ApiError badParam(String msg) {
        return new ApiError(1, msg);
    }

    /** Code 2: not found. */
    public static ApiError notFound(String msg) {
        return new ApiError(2, msg);
    }

    /** Code 3: the caller does not own the item. */
    public static ApiError notAllowed() {
        return new ApiError(3, "无权操作");
    }

    /** Code 4: the item's state does not allow it. */
    public static ApiError badState(String msg) {
        return new ApiError(4, msg);
    }

    /** Code 17: no valid session. */
    public static ApiError needLogin() {
        return new ApiError(17, "登录已过期，请重新登录");
    }
}
