/*
 * Code and message shared by the reply beans; code is kept as text, not a number.
 */
package com.cytavio.treehole.Bean;

public class ResponseBase {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
