package com.hikvision.isms.csrf;

import java.util.Map;

/**
 * The bic's answer to the service nodes' address query.
 */
public class WhiteIpsResponse {
    private String code;
    private String msg;
    private Map<String, Object> data;

    /**
     * @return the result code, "0" on success
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code the result code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the result message
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @param msg the result message
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @return the answer's data, the service nodes under "list"
     */
    public Map<String, Object> getData() {
        return data;
    }

    /**
     * @param data the answer's data
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
