/*
 * Serializable reply with a code, "success" by default, and an empty message; fluent setters
 * return this for chaining.
 */
package com.mivitra.charge.beans;

import java.io.Serializable;

public class JsMsgBean implements Serializable {

    private String code = "success";
    private String message = "";

    public JsMsgBean code(String code){
        this.code = code;
        return this;
    }

    public JsMsgBean message(String message){
        this.message = message;
        return this;
    }

}
